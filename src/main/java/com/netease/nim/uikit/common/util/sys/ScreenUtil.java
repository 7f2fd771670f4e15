package com.netease.nim.uikit.common.util.sys;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen sizes in pixels: dp values converted with the display density, and the status bar
 * height the system reserves.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int dip2px(float dipValue) {
        return (int) (dipValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** The system's status_bar_height dimension; 25dp where the system defines none. */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : dip2px(25);
    }
}
