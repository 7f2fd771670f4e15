package com.qy.viso.agora.helper;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs while a call is connected: ticks once a second so the manager reports the call duration
 * to the screen, and keeps the latest duration and the last snapshot taken without a caller.
 */
class CallSessionHelper {
    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AgoraAVChatManager manager;
    private boolean beautyShown;
    private long duration;
    private Bitmap lastSnapshot;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (manager == null) {
                return;
            }
            manager.reportCallDuration();
            handler.postDelayed(this, TICK_MS);
        }
    };

    void start(AgoraAVChatManager manager, boolean showBeauty) {
        this.manager = manager;
        this.beautyShown = showBeauty;
        duration = 0;
        lastSnapshot = null;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    void stop() {
        handler.removeCallbacks(tick);
        manager = null;
    }

    void updateDuration(long duration) {
        this.duration = duration;
    }

    void onSnapshot(Bitmap bitmap) {
        lastSnapshot = bitmap;
    }
}
