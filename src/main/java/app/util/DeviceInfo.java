/*
 * Collects device identifiers and screen metrics, caching each in a static field after the first
 * non-empty lookup. getDeviceKey joins the IMEI, a digit string derived from Build fields, the
 * Android ID and the Wi-Fi MAC into one cached key. A piece that cannot be read contributes "".
 * The size helpers share a cached density, screen height and status bar height, and use the
 * application instance when no Context is given.
 */
package app.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.netease.nim.uikit.common.util.string.StringUtil;
import com.qy.viso.MOKOApplication;

/**
 * 设备信息 + 尺寸/缩放工具。
 */
public abstract class DeviceInfo {

    // ========== 设备 ID 系列 ==========
    private static String cachedDeviceKey;
    private static String imei;
    private static String androidId;
    private static String buildInfo;
    private static String wifiMac;

    public static String getDeviceKey(Context context) {
        // Cached only once built. If the built key is empty, it is rebuilt on each call.
        if (StringUtil.isEmpty(cachedDeviceKey)) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append(getImei(context))
                    .append(getBuildInfo())
                    .append(getAndroidId(context))
                    .append(getMacAddress2());

            cachedDeviceKey = buffer.toString();
        }
        return cachedDeviceKey;
    }

    public static String getAndroidId(Context context) {
        String id = "";
        try {
            if (!StringUtil.isEmpty(androidId)) {
                return androidId;
            }
            // A null from Settings is returned as is, and StringBuffer.append then writes it as
            // the text "null" in the device key. An exception returns "".
            androidId = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            id = androidId;
        } catch (final Exception e) {

        }
        return id;
    }

    public static String getImei(Context context) {
        if (!StringUtil.isEmpty(imei)) {
            return imei;
        }
        try {
            // Any exception from the cast or from getDeviceId is swallowed, and "" is returned.
            imei = ((TelephonyManager) context.getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE)).getDeviceId();
            if (!StringUtil.isEmpty(imei)) {
                return imei;
            }
        } catch (final Exception e) {

        }
        return "";
    }

    public static String getMacAddress2() {
        if (!StringUtil.isEmpty(wifiMac)) {
            return wifiMac;
        }

        // Unlike the other getters, there is no try/catch here, so an exception from the Wi-Fi
        // service reaches getDeviceKey's caller.
        wifiMac = ((WifiManager) MOKOApplication.getInstance().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        if (!StringUtil.isEmpty(wifiMac)) {
            return wifiMac;
        }

        return "";
    }

    private static String getBuildInfo() {
        if (!StringUtil.isEmpty(buildInfo)) {
            return buildInfo;
        }

        // The expression starts with a String, so each + appends a digit rather than summing. Each
        // term is a field length modulo 10, its last decimal digit. A BRAND of "google"
        // contributes 6, and the result is "35" followed by 13 such digits.
        buildInfo = "35"
                + (Build.BOARD.length() % 10)
                + Build.BRAND.length() % 10
                + (Build.CPU_ABI.length() % 10)
                + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10
                + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10
                + Build.USER.length() % 10;

        return buildInfo;
    }

    // ========== 尺寸/密度系列 ==========
    private static float density;
    private static int screenHeight;
    /**
     * Public and cached: once it is non-zero, getStatusBarHeight returns it without any lookup.
     */
    public static int statusBarHeight;

    public static int dpToPx(int dp) {
        // A value of 0 returns early; other values round to nearest. For example, 3 dp at density
        // 2.75 gives (int)(8.25+0.5) = 8.
        if (dp == 0) return 0;
        return (int) (dp * getDensity(MOKOApplication.getInstance()) + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        if (dp == 0) return 0;
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static float getDensity(Context context) {
        if (context == null) context = MOKOApplication.getInstance();
        // The density is cached on the first call, so later calls ignore the context passed in.
        if (density != 0) return density;
        density = context
                .getApplicationContext()
                .getResources()
                .getDisplayMetrics().density;
        return density;
    }

    public static int getScreenHeight() {
        return getScreenHeight(null);
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight != 0) return screenHeight;
        if (context == null) context = MOKOApplication.getInstance();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Read once and cached. A non-positive result is replaced by 1920, so callers never get 0
        // or a negative height.
        screenHeight = wm.getDefaultDisplay().getHeight();
        if (screenHeight <= 0) screenHeight = 1920;
        return screenHeight;
    }

    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight == 0) {
            try {
                // Reads the platform's internal status_bar_height dimension id through reflection.
                // Any failure is printed and falls through to the 25 dp default below.
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object object = clazz.newInstance();
                int status_bar_height = (Integer) clazz.getField("status_bar_height").get(object);
                statusBarHeight = context
                        .getApplicationContext().getResources()
                        .getDimensionPixelSize(status_bar_height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also covers a resource that resolves to 0 px.
        if (statusBarHeight == 0) {
            statusBarHeight = dpToPx(context, 25);
        }
        return statusBarHeight;
    }
}
