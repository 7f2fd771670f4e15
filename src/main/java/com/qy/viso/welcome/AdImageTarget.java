/*
 * Receives the ad image that Glide loads on the splash screen. Once the image is ready, it shows
 * the image, reveals the skip button and attaches the skip and ad-tap listeners. Both listeners
 * reach the activity and the ad data through this target.
 */
package com.qy.viso.welcome;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;

import com.bumptech.glide.request.transition.Transition;

class AdImageTarget extends SimpleTarget {
    final InitConfigCallback callback;
    final PayProportionResponse response;

    AdImageTarget(InitConfigCallback cb, PayProportionResponse resp) {
        super();
        this.callback = cb;
        this.response = resp;
    }

    public void showAdImage(Drawable drawable, Transition transition) {
        // If the drawable is null, the existing splash image stays, but the skip button and both
        // click listeners are still installed.
        if (drawable != null) callback.activity.splashImage.setImageDrawable(drawable);
        callback.activity.skipView.setVisibility(View.VISIBLE);
        callback.activity.skipView.setOnClickListener(new SkipClickListener(this));
        callback.activity.splashImage.setOnClickListener(new AdClickListener(this));
    }

    @Override
    public void onResourceReady(Object obj, Transition transition) {
        // The raw SimpleTarget passes an Object, so it is cast to the Drawable that the Glide
        // request produces.
        showAdImage((Drawable) obj, transition);
    }
}
