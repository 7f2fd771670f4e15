// Stand-in for Huawei AGConnect core's internal instance implementation (com.huawei.agconnect.core.a):
// no Huawei services here; it keeps one instance per options, the default one built at initialize from
// the app's own options.
package com.huawei.agconnect.core.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.agconnect.AGConnectInstance;
import app.agconnect.AGConnectOptions;
import app.agconnect.AGConnectOptionsBuilder;

public class AGConnectInstanceImpl extends AGConnectInstance {
    private static final Map<String, AGConnectInstance> instances = new HashMap<>();
    private static AGConnectInstance defaultInstance;

    private final AGConnectOptions options;

    private AGConnectInstanceImpl(AGConnectOptions options) {
        this.options = options;
    }

    public static synchronized void initialize(Context context) {
        if (defaultInstance == null) {
            defaultInstance = getInstance(new AGConnectOptionsBuilder().build(context.getApplicationContext()));
        }
    }

    public static synchronized AGConnectInstance getInstance(AGConnectOptions options) {
        AGConnectInstance instance = instances.get(options.getIdentifier());
        if (instance == null) {
            instance = new AGConnectInstanceImpl(options);
            instances.put(options.getIdentifier(), instance);
        }
        return instance;
    }

    /** Null until initialize has run, as with the SDK. */
    public static synchronized AGConnectInstance getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public AGConnectOptions getOptions() {
        return options;
    }

    @Override
    public Context getContext() {
        return options.getContext();
    }
}
