/*
 * Timer task that, for one room and sequence number, advances the activity's PK state and
 * refreshes the PK layout. It stops the activity's shared pkTimer once the callback is stale or
 * the PK has ended.
 */
package com.qy.viso.live.activity;

import java.util.TimerTask;

class PkTimeoutTask extends TimerTask {
    final LiveRoomActivity activity;
    final int seq;
    final String roomId;

    PkTimeoutTask(LiveRoomActivity liveRoomActivity, int seq, String roomId) {
        this.activity = liveRoomActivity;
        this.seq = seq;
        this.roomId = roomId;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        // Timer tasks run on the timer's own thread, so every read and write of activity state is
        // moved onto the UI thread.
        this.activity.runOnUiThread(() -> {
            if (this.activity.shouldIgnoreRoomCallback(this.seq, this.roomId, "pk_timer")) {
                if (this.activity.pkTimer != null) {
                    this.activity.pkTimer.cancel();
                    this.activity.pkTimer = null;
                    return;
                }
                return;
            } else if (!this.activity.isPkActive) {
                if (this.activity.pkTimer != null) {
                    this.activity.pkTimer.cancel();
                    this.activity.pkTimer = null;
                    return;
                }
                return;
            } else {
                this.activity.tickPkState();
                // tickPkState can end the PK; the layout is then not updated here, and any later
                // run stops the timer.
                if (this.activity.isPkActive) {
                    this.activity.pkLayout.updatePkState(this.activity.pkState);
                    return;
                }
                return;
            }
        });
    }
}
