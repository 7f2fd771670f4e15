/*
 * Handles the server's reply to accepting a PK. On success it sends an "accept" heartbeat right
 * away and an "accept_retry" one 1500 ms later; on failure it shows a network error toast.
 */
package com.qy.viso.live.activity;

import android.util.Log;

import com.chat.moko.R;
import com.qy.viso.common.net.DataJsonHandler;

import io.agora.vlive.protocol.model.response.PKSyncResponse;

import app.util.AppUtils;

class PkAcceptCallback extends DataJsonHandler {
    final LiveRoomActivity activity;

    PkAcceptCallback(LiveRoomActivity liveRoomActivity, Class cls) {
        super(cls);
        this.activity = liveRoomActivity;
    }

    public void handleResponse(PKSyncResponse.ActionResponse actionResponse) {
        Log.d(LiveRoomActivity.TAG3, "xdf accept pk result: " + actionResponse);
        this.activity.sendHeartbeat("accept");
        // The delayed retry is skipped when the activity has no handler, leaving only the first
        // heartbeat.
        if (this.activity.handler != null) {
            this.activity.handler.postDelayed(() -> this.activity.sendHeartbeat("accept_retry"), 1500L);
        }
    }

    @Override
    public void onFailure(Throwable th) {
        th.printStackTrace();
        Log.d(LiveRoomActivity.TAG3, "xdf invite pk failed");
        AppUtils.showToast(AppUtils.getString(R.string.fail_to_net));
    }

    @Override
    public void onSuccess(Object obj) {
        handleResponse((PKSyncResponse.ActionResponse) obj);
    }
}
