/*
 * After an RTM login succeeds, sets up the activity's message manager and then joins the given
 * channel, both on the UI thread. A failure is only logged, so no join is attempted and nothing is
 * retried here.
 */
package com.qy.viso.live.activity;

import android.util.Log;

import io.agora.vlive.AgoraContext;

/**
 * Callback invoked when RTM login completes. Joins the RTM channel on success.
 */
class RtmLoginCallback implements AgoraContext.RtmLoginListener {
    final LiveRoomActivity liveRoom;
    final String channelName;

    RtmLoginCallback(LiveRoomActivity activity, String channelName) {
        liveRoom = activity;
        this.channelName = channelName;
    }

    @Override
    public void onSuccess() {
        Log.d(LiveRoomActivity.TAG3, "xdf RTM login success");
        liveRoom.runOnUiThread(() -> {
            liveRoom.initMessageManager();
            liveRoom.joinRtmChannel(channelName);
        });
    }

    @Override
    public void onFailure(int code, String msg) {
        Log.e(LiveRoomActivity.TAG3, "xdf RTM login failed: " + msg);
    }
}
