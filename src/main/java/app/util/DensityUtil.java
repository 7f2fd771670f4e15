package app.util;

import android.content.Context;

import com.qy.viso.MOKOApplication;

public abstract class DensityUtil {

    public static int dpToPx(float dp) {
        return (int)((dp * screenDensity) + 0.5f);
    }

    /** The same conversion with the density of the given context. */
    public static int dpToPx(Context context, double dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static int dpToPxInt(int dp) {
        return (int)((dp * screenDensity) + 0.5f);
    }

    /**
     * Read once at class load, before either method can run. Later density changes are not picked
     * up.
     */
    private static float screenDensity = MOKOApplication
            .getInstance()
            .getResources()
            .getDisplayMetrics()
            .density;

    public static float scaleFactor = 0.95f;

    /** Left edge of the call's floating window, kept where the user last dragged it. */
    public static float floatWindowX;
}
