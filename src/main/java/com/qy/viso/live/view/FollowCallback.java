/*
 * Handles the reply to a follow request sent from LiveRoomTopView: a network failure shows a
 * toast, and a response whose result is 1 hides that view's follow button.
 */
package com.qy.viso.live.view;

import android.view.View;

import com.chat.moko.R;
import com.qy.viso.common.net.DataJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import app.util.AppUtils;

class FollowCallback extends DataJsonHandler {
    final LiveRoomTopView liveRoomTopView;

    @Override
    public void onFailure(Throwable error) {
        AppUtils.showToast(R.string.fail_to_net);
    }

    @Override
    public void onSuccess(Object data) {
        // Casts to HttpBaseResponse and delegates, because the handler delivers the reply as an
        // untyped object.
        onSuccess((HttpBaseResponse) data);
    }

    public void onSuccess(HttpBaseResponse response) {
        if (response.getResult() == 1) {
            this.liveRoomTopView.followButton.setVisibility(View.GONE);
        }
    }

    FollowCallback(LiveRoomTopView liveRoomTopView2, Class cls) {
        super(cls);
        this.liveRoomTopView = liveRoomTopView2;
    }
}
