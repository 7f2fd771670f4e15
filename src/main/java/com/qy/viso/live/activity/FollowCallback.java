/*
 * Handles the reply to the end screen's follow request: a result of 1 hides the activity's follow
 * button, and a network failure shows a toast instead.
 */
package com.qy.viso.live.activity;

import android.view.View;

import com.chat.moko.R;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.common.net.DataJsonHandler;

import app.util.AppUtils;

class FollowCallback extends DataJsonHandler {
    final LiveEndActivity activity;

    FollowCallback(LiveEndActivity activity, Class<?> responseClass) {
        super(responseClass);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object response) {
        // The reply is cast to HttpBaseResponse, so the class given to the constructor must
        // produce one.
        onSuccess((HttpBaseResponse) response);
    }

    public void onSuccess(HttpBaseResponse resp) {
        if (resp.getResult() == 1) {
            activity.followView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        AppUtils.showToastResource(R.string.fail_to_net);
    }
}
