/*
 * Records the result of joining an RTM channel on the live room activity. Both success and failure
 * switch to the UI thread, clear isPkRunning, and set rtmJoined to whether the join worked. The
 * channel name is used only in the log lines.
 */
package com.qy.viso.live.activity;

import android.util.Log;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

/**
 * Callback invoked when RTM channel join completes.
 */
class JoinChannelCallback implements ResultCallback<Void> {
    final LiveRoomActivity liveRoom;
    final String channelName;

    JoinChannelCallback(LiveRoomActivity activity, String channelName) {
        liveRoom = activity;
        this.channelName = channelName;
    }

    @Override
    public void onSuccess(Void aVoid) {
        Log.d(LiveRoomActivity.TAG3, "xdf join rtm channel success " + channelName);
        // Both flags are set inside one UI task, so code on the UI thread never sees one of them
        // updated without the other.
        liveRoom.runOnUiThread(() -> {
            liveRoom.isPkRunning = false;
            liveRoom.rtmJoined = true;
        });
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        Log.e(LiveRoomActivity.TAG3, "xdf join rtm channel failed " + channelName + " msg:" + errorInfo.toString());
        liveRoom.runOnUiThread(() -> {
            liveRoom.isPkRunning = false;
            liveRoom.rtmJoined = false;
        });
    }
}
