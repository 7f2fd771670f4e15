/*
 * Connects the background-music action sheet to the room's RTC engine. Choosing a track stores its
 * URL and index on the activity and starts audio mixing. Stopping halts the mixing and resets the
 * URL to null and the index to -1.
 */
package com.qy.viso.live.activity;

import android.util.Log;

import io.agora.vlive.ui.actionsheets.BackgroundMusicActionSheet;

class BackgroundMusicSheetListener implements BackgroundMusicActionSheet.BackgroundMusicActionSheetListener {
    final LiveRoomActivity liveRoom;

    BackgroundMusicSheetListener(LiveRoomActivity activity) {
        this.liveRoom = activity;
    }

    @Override
    public void onActionSheetMusicSelected(int selectIndex, String musicName, String musicUrl) {
        Log.d(LiveRoomActivity.TAG3, "xdf music selected index " + selectIndex);
        this.liveRoom.currentMusicUrl = musicUrl;
        this.liveRoom.currentGiftId = selectIndex;
        // The loop count of -1 makes the engine repeat the track until stopAudioMixing is called.
        // The two false flags mix the track into the published audio alongside the microphone.
        this.liveRoom.getRtcEngine().startAudioMixing(this.liveRoom.currentMusicUrl, false, false, -1, 0);
    }

    @Override
    public void onActionSheetMusicStopped() {
        Log.d(LiveRoomActivity.TAG3, "xdf music stopped ");
        this.liveRoom.getRtcEngine().stopAudioMixing();
        this.liveRoom.currentMusicUrl = null;
        this.liveRoom.currentGiftId = -1;
    }
}
