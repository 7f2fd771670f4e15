package app.analytics;

import android.content.Context;

/**
 * Sends attribution events to exactly one backend: Adjust when isAdjustEnabled is true, Galdelia
 * otherwise.
 */
public abstract class AnalyticsRouter {
    public static void initialize(Context context) {
        if (isAdjustEnabled()) {
            AdjustTracker.init(context);
        } else {
            GaldeliaTracker.init(context);
        }
    }

    public static void onResumeAll(Context context) {
        if (isAdjustEnabled()) {
            AdjustTracker.onResume();
        } else {
            GaldeliaTracker.connect(context);
        }
    }

    /**
     * Only the Adjust path has a pause call.
     */
    public static void onPauseAll() {
        if (isAdjustEnabled()) {
            AdjustTracker.onPause();
        }
    }

    public static void trackRegistration(Context context, String method, String customerId) {
        if (isAdjustEnabled()) {
            AdjustTracker.trackSecondaryEvent(method, customerId);
        } else {
            GaldeliaTracker.trackRegistration(context, method, customerId);
        }
    }

    public static void trackLogin(Context context, String method, String customerId) {
        if (isAdjustEnabled()) {
            AdjustTracker.trackPrimaryEvent(method, customerId);
        } else {
            GaldeliaTracker.trackLogin(context, method, customerId);
        }
    }

    /**
     * signedData and signature reach only Galdelia, and transactionId only Adjust. The result says
     * whether the chosen backend took the event.
     */
    public static boolean trackPurchase(Context context, String productId, String currency, double price,
                                        String signedData, String signature, String transactionId) {
        if (isAdjustEnabled()) {
            return AdjustTracker.trackRevenue(price, currency, transactionId);
        }
        return GaldeliaTracker.trackPurchase(context, productId, currency, price, signedData, signature);
    }

    /**
     * Fixed at false, so every call goes to GaldeliaTracker.
     */
    public static boolean isAdjustEnabled() {
        return false;
    }
}
