// Stand-in for the PictureSelector fork (com.luck.picture.lib.tools.DoubleUtils): tells whether a
// click came too soon after the previous one (800 ms, or 2 s for the 2s variant).
package com.luck.picture.lib.tools;

import android.os.SystemClock;

public class DoubleUtils {

    private static final long TIME = 800;
    private static final long TIME_2S = 2000;
    private static long lastClickTime;
    private static long last2sClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static synchronized boolean isFastDouble2sClick() {
        long now = SystemClock.elapsedRealtime();
        if (last2sClickTime != 0 && now - last2sClickTime < TIME_2S) {
            return true;
        }
        last2sClickTime = now;
        return false;
    }
}
