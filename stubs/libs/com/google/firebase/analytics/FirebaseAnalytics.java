// Stand-in for Firebase Analytics (com.google.firebase.analytics): no Firebase project or Play services
// here, so events are logged and kept in memory where a run or a test can read them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        record(name + " " + (params == null ? "{}" : params.toString()));
    }

    public void setUserId(String id) {
        record("user_id=" + id);
    }

    public void setUserProperty(String name, String value) {
        record("user_property " + name + "=" + value);
    }

    /**
     * Completes at once with an id drawn at random when the instance is made, so it changes with
     * every process; Firebase keeps the app instance id across launches.
     */
    public Task<String> getAppInstanceId() {
        return Tasks.forResult(appInstanceId);
    }

    /** Stand-in only: what was logged so far, oldest first. */
    public static List<String> recordedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void record(String entry) {
        events.add(entry);
        Log.i("FirebaseAnalytics", entry);
    }

    public static class Event {
        public static final String LOGIN = "login";
        public static final String SIGN_UP = "sign_up";
    }

    public static class Param {
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String CURRENCY = "currency";
        public static final String METHOD = "method";
        public static final String PRICE = "price";
    }
}
