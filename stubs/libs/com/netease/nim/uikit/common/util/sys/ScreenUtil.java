// Stand-in for NIM UIKit's ScreenUtil (the UIKit source module is not published): dp to pixels by
// the display density, and the status bar height from the platform's dimension.
package com.netease.nim.uikit.common.util.sys;

import android.content.Context;
import android.content.res.Resources;

public final class ScreenUtil {

    private ScreenUtil() {
    }

    /** Pixels for a size in dp, rounded to the nearest pixel. */
    public static int dip2px(float dipValue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dipValue * density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
