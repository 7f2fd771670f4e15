// Stand-in for the Adjust SDK (com.adjust.sdk, v5 API): no attribution server here, so tracked events
// are logged and kept in memory where a run or a test can read them. Events before initSdk are dropped.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private static volatile AdjustConfig config;
    private static volatile boolean resumed;

    public static void initSdk(AdjustConfig adjustConfig) {
        if (adjustConfig == null || adjustConfig.appToken == null || adjustConfig.appToken.isEmpty()) {
            Log.e("Adjust", "Missing app token, SDK not started");
            return;
        }
        config = adjustConfig;
        Log.i("Adjust", "SDK started in " + adjustConfig.environment);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        AdjustConfig current = config;
        if (current == null) {
            Log.w("Adjust", "SDK not started, event dropped: " + event.eventToken);
            return;
        }
        // Sent at once in the foreground; in the background only when the config allows it.
        String entry = event + (resumed || current.sendInBackground ? "" : " (queued)");
        events.add(entry);
        Log.i("Adjust", entry);
    }

    /** Stand-in only: what was tracked so far, oldest first. */
    public static List<String> recordedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
