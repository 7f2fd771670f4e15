package app.util;

import android.util.DisplayMetrics;

import core.AppContext;

/** The screen size in pixels, read once from the application's display metrics. */
public final class ScreenMetrics {

    public static final float screenWidth;
    public static final float screenHeight;

    static {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private ScreenMetrics() {
    }
}
