/*
 * Handles the reply to the init-config request made by WelcomeActivity. On success with result 1,
 * it stores the config, starts loading the ad image into an AdImageTarget and arms the activity's
 * delayed jump. Without data or without an ad, it leaves at once. On a network failure or any
 * other result, it shows a toast and still leaves after the splash delay, so the splash never
 * stays open. Every path ends in the activity's goNext, either directly or through jumpRunnable.
 */
package com.qy.viso.welcome;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chat.moko.R;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.common.net.BaseJsonHandler;

import core.AppContext;
import app.login.LoginManager;
import app.util.AppUtils;
import app.util.StoragePaths;

class InitConfigCallback extends BaseJsonHandler {
    final WelcomeActivity activity;

    InitConfigCallback(WelcomeActivity activity, Class clazz) {
        super(clazz);
        this.activity = activity;
    }

    @Override
    public void onFailure(Throwable error) {
        // The delayed jump is posted before the toast, so the app moves on after splashDelayMs
        // even though the config could not be fetched.
        activity.handler.postDelayed(activity.jumpRunnable, activity.splashDelayMs);
        AppUtils.showToastRes(R.string.fail_to_net);
    }

    @Override
    public void onSuccess(HttpBaseResponse response) {
        // Only result 1 counts as success. Any other result shows the message and moves on after
        // the splash delay.
        if (response.getResult() == 1) {
            final PayProportionResponse response1 = (PayProportionResponse) response;
            if (response1.getData() != null) {
                // The mission tick seconds are kept in a static field that other code reads.
                StoragePaths.recordState = response1.getData().getMissionTickSecond();
                LoginManager.getInstance().saveConfig(response1.getData());
                // Show the ad image and move on automatically after the splash delay
                if (response1.getData().getAdx() != null) {
                    Glide.with(AppContext.getContext()).load(response1.getData().getAdx().getImg()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).transition(DrawableTransitionOptions.withCrossFade()).into(
                            new AdImageTarget(this, response1)
                    );
                    // The timer runs while the image loads; a tap on skip or on the ad removes it
                    // before jumping, and otherwise it fires after 2000 ms.
                    activity.handler.postDelayed(activity.jumpRunnable, activity.splashDelayMs);
                    return;
                }
            }
            // Result 1 with no data or no ad moves on immediately, without a splash delay.
            activity.goNext(null, null);
        } else {
            activity.handler.postDelayed(activity.jumpRunnable, activity.splashDelayMs);
            AppUtils.showToast(response.getMsg());
        }
    }
}
