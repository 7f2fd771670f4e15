/*
 * Wraps the Adjust SDK behind static calls. init builds a production config from the application
 * context, enables sending in the background and starts the SDK once. The initialized flag it sets
 * gates every later call, so resume, pause, login, registration and revenue calls do nothing until
 * that flag is true. Login and registration events carry optional method and uid callback
 * parameters, while revenue events carry the transaction id as uid.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

public abstract class AdjustTracker {
    private static final String APP_TOKEN = "ADJUST_APP_TOKEN";
    private static final String REGISTRATION_EVENT = "xhxzxg";
    private static final String LOGIN_EVENT = "brn8lc";
    private static final String PURCHASE_EVENT = "qo1mkv";
    /**
     * Volatile so the unsynchronized fast-path checks in init and in the tracking methods see the
     * write made inside the synchronized block.
     */
    private static volatile boolean initialized;

    public static void init(Context context) {
        if (initialized || context == null || !isConfigured()) {
            return;
        }
        // Double-checked: a second thread that passed the first check waits here and then returns,
        // so initSdk runs at most once.
        synchronized (AdjustTracker.class) {
            if (initialized) {
                return;
            }
            // Uses the application context, so the config never refers to an Activity passed in.
            AdjustConfig config = new AdjustConfig(context.getApplicationContext(), APP_TOKEN, "production");
            config.enableSendingInBackground();
            Adjust.initSdk(config);
            // Set only after initSdk returns; if that call throws, the flag stays false and a
            // later init can try again.
            initialized = true;
        }
    }

    public static void onResume() {
        if (initialized) {
            Adjust.onResume();
        }
    }

    public static void onPause() {
        if (initialized) {
            Adjust.onPause();
        }
    }

    public static void trackPrimaryEvent(String method, String customerId) {
        trackEvent(LOGIN_EVENT, method, customerId);
    }

    public static void trackSecondaryEvent(String method, String customerId) {
        trackEvent(REGISTRATION_EVENT, method, customerId);
    }

    public static boolean trackRevenue(double price, String currency, String transactionId) {
        // Returns false without tracking for a zero or negative price such as 0.0, or for an empty
        // currency; true means the event was handed to Adjust.
        if (!initialized || price <= 0 || TextUtils.isEmpty(currency)) {
            return false;
        }
        AdjustEvent event = new AdjustEvent(PURCHASE_EVENT);
        event.setRevenue(price, currency);
        // With a null method, the only parameter that can be added is uid, which holds
        // transactionId here.
        addCallbackParams(event, null, transactionId);
        Adjust.trackEvent(event);
        return true;
    }

    // Always reports Adjust as unconfigured, so the SDK is never initialized.
    private static boolean isConfigured() {
        TextUtils.isEmpty(APP_TOKEN);
        return false;
    }

    private static void trackEvent(String eventToken, String method, String customerId) {
        if (!initialized) {
            return;
        }
        AdjustEvent event = new AdjustEvent(eventToken);
        addCallbackParams(event, method, customerId);
        Adjust.trackEvent(event);
    }

    private static void addCallbackParams(AdjustEvent event, String method, String customerId) {
        // Null or empty values are skipped rather than sent as blank parameters.
        if (!TextUtils.isEmpty(method)) {
            event.addCallbackParameter("method", method);
        }
        if (!TextUtils.isEmpty(customerId)) {
            event.addCallbackParameter("uid", customerId);
        }
    }
}
