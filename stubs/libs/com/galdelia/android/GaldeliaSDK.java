// Stand-in for the attribution SDK behind com.galdelia.android.GaldeliaSDK (the tree holds its utils):
// no attribution server here, so the events are logged and kept in memory where a run or a test can
// read them, each with the customer id and device ids known when it was sent.
package com.galdelia.android;

import android.content.Context;
import android.util.Log;

import com.galdelia.android.utils.AppSetIdProvider;
import com.galdelia.android.utils.FirebaseAppInstanceIdProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GaldeliaSDK {
    private static GaldeliaSDK instance;
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private final Context context;
    private final String apiKey;
    private volatile AppStoreType appStore;
    private volatile String customerUserId;
    private volatile String appSetId;
    private volatile String appInstanceId;
    private volatile boolean connected;

    private GaldeliaSDK(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }

    public static synchronized GaldeliaSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new GaldeliaSDK(context, apiKey);
        }
        return instance;
    }

    public void setAppStore(AppStoreType store) {
        appStore = store;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /** Starts a session: the device ids are fetched off the calling thread, as they can block. */
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        new Thread(() -> {
            appSetId = new AppSetIdProvider(context).getAppSetId();
            appInstanceId = new FirebaseAppInstanceIdProvider().fetch(context);
            record("session", null);
        }, "galdelia-connect").start();
    }

    public void eventWithName(String name) {
        record(name, null);
    }

    public void eventWithNameAndValue(String name, String value) {
        record(name, value);
    }

    public void transaction(String productId, String currency, int quantity, double price) {
        record("transaction", productId + " " + quantity + "x" + price + " " + currency);
    }

    public void transaction(String productId, String currency, int quantity, double price, String signedData,
                            String signature) {
        record("transaction", productId + " " + quantity + "x" + price + " " + currency + " signed");
    }

    /** Stand-in only: what was sent so far, oldest first. */
    public static List<String> recordedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private void record(String name, String value) {
        String entry = name + (value == null ? "" : " " + value) + " customer=" + customerUserId
                + " store=" + appStore + " appSetId=" + appSetId + " appInstanceId=" + appInstanceId;
        events.add(entry);
        Log.i("GaldeliaSDK", entry);
    }

    public enum AppStoreType {
        googleplay
    }
}
