package ui;

import android.content.res.Resources;

/** Size conversions against the device's display density. */
public final class SizeUtils {

    private SizeUtils() {
    }

    /** dp to whole pixels, rounded. */
    public static int dp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
