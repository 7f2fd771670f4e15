// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): no crash server here, so the
// custom keys are kept in memory (and logged) for a crash report to read.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private final Map<String, String> customKeys = new LinkedHashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCustomKey(String key, String value) {
        put(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public void setCustomKey(String key, int value) {
        put(key, String.valueOf(value));
    }

    /** Stand-in only: the value last set under key, or null. */
    public synchronized String getCustomKey(String key) {
        return customKeys.get(key);
    }

    private synchronized void put(String key, String value) {
        customKeys.put(key, value);
        Log.d("FirebaseCrashlytics", key + "=" + value);
    }
}
