/*
 * Sends each event to both Firebase Analytics and the Facebook app-events logger. The public
 * helpers all funnel through logEvent2. That method snapshots the caller's map into lastParams,
 * adds a category, turns the non-empty String values into a Bundle and passes it to
 * logToProviders. logToProviders adds label and price keys before logging.
 */
package app.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import core.AppContext;

public abstract class MultiEventLogger {
    /**
     * Shared, unsynchronized snapshot of the most recent params map, taken before the category is
     * added.
     */
    static Map lastParams = new HashMap();

    public static void logToProviders(String eventName, String label, double price, Bundle params) {
        // The label goes under the key lable. A new Bundle is created only when none was passed;
        // otherwise the caller's Bundle is modified in place.
        if (!TextUtils.isEmpty(label)) {
            if (params == null) {
                params = new Bundle();
            }

            params.putString("lable", label);
        }

        // A zero price adds nothing; any other value, including a negative one, is written under
        // both price and item_price.
        if (price != 0) {
            if (params == null) {
                params = new Bundle();
            }

            params.putDouble("price", price);
            params.putDouble("item_price", price);
        }

        try {
            FirebaseAnalytics.getInstance(AppContext.getContext()).logEvent(eventName, params);
            AppEventsLogger.newLogger(AppContext.getContext()).logEvent(eventName, params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logEvent2(String category, String eventName, String label, double price, Map params) {
        if (params == null) {
            params = new HashMap();
        }

        MultiEventLogger.lastParams.clear();
        MultiEventLogger.lastParams.putAll(params);
        // The string "null" in any letter case is treated like a missing category.
        if (category != null && !"null".equalsIgnoreCase(category)) {
            params.put("category", category);
        }

        if (params.isEmpty()) {
            // With no params and no category, the providers get null params unless a label or
            // price creates a Bundle.
            MultiEventLogger.logToProviders(eventName, label, price, null);
            return;
        }

        HashMap paramsCopy = new HashMap();
        paramsCopy.putAll(params);
        Bundle bundle = new Bundle();
        Iterator iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            // Keys and values are cast to String, so a non-String entry throws here uncaught;
            // empty values are left out of the Bundle.
            String value = (String) params.get(key);
            if (!TextUtils.isEmpty(value)) {
                bundle.putString(key, value);
            }
        }

        MultiEventLogger.logToProviders(eventName, label, price, bundle);
    }

    public static void logSimpleEvent(String eventName) {
        MultiEventLogger.logEvent2(null, eventName, null, 0, null);
    }

    public static void logPriceEvent(String eventName, double price) {
        MultiEventLogger.logEvent2(null, eventName, null, price, null);
    }

    public static void logLabelEvent(String eventName, String label) {
        MultiEventLogger.logEvent2(null, eventName, label, 0, null);
    }

    public static void logLabelPriceEvent(String eventName, String label, double price) {
        MultiEventLogger.logEvent2(null, eventName, label, price, null);
    }
}
