package com.netease.nim.uikit.common.util.sys;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen metrics of the chat kit, from the system display metrics.
 */
public class ScreenUtil {

    public static int dip2px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** Height of the status bar from the framework's dimension, or 25dp when it has none. */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : dip2px(25);
    }
}
