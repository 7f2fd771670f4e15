/*
 * Turns face-tracking reports into UI changes. It ignores reports in the first 1000 ms after
 * faceStartTime and acts only when the face count changes: dropping to zero or below starts the
 * countdown on the UI thread, and any positive count hides it.
 */
package com.qy.viso.live.activity;

import live.vicq.beauty.IFaceListener;

class FaceTrackingListener implements IFaceListener {
    final LiveRoomActivity liveRoom;

    FaceTrackingListener(LiveRoomActivity activity) {
        this.liveRoom = activity;
    }

    @Override
    public void onTracking(int faceCount) {
        if (System.currentTimeMillis() - liveRoom.faceStartTime >= 1000 && liveRoom.lastFaceState != faceCount) {
            liveRoom.lastFaceState = faceCount;
            liveRoom.runOnUiThread(() -> {
                if (faceCount <= 0) {
                    liveRoom.startFaceCountdown();
                } else {
                    liveRoom.hideFaceCountdown();
                }
            });
        }
    }
}
