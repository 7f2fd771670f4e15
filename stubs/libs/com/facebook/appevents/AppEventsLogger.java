// Stand-in for the Facebook SDK's app events (com.facebook.appevents): no Graph server here, so the
// events are logged and kept in memory where a run or a test can read them.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName + " " + (parameters == null ? "{}" : parameters.toString()));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName + " value=" + valueToSum + " " + (parameters == null ? "{}" : parameters.toString()));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        record("fb_mobile_purchase value=" + purchaseAmount + " currency=" + currency.getCurrencyCode());
    }

    /** Stand-in only: what was logged so far, oldest first. */
    public static List<String> recordedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void record(String entry) {
        events.add(entry);
        Log.i("AppEventsLogger", entry);
    }
}
