/*
 * Keeps one InstanceCache per package name in a static map. A PackageInstance is created on the
 * first request under a shared lock, so concurrent callers get the same object. Later requests
 * return the cached instance whatever context they pass.
 */
package app.provider;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.provider.impl.PackageInstance;
import app.agconnect.AGConnectOptions;

public abstract class InstanceCache implements AGConnectOptions {
    private static final Map instances = new HashMap();
    private static final Object instancesLock = new Object();

    public static InstanceCache getInstanceForPackage(Context context, String packageName) {
        InstanceCache instance;
        synchronized (instancesLock) {
            instance = (InstanceCache) instances.get(packageName);
            if (instance == null) {
                instance = new PackageInstance(context, packageName);
                instances.put(packageName, instance);
            }
        }
        return instance;
    }

    public static InstanceCache getDefaultInstance(Context context) {
        // Prefers the application context and falls back to the given one when that is null; the
        // package name comes from whichever is used.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }
        return getInstanceForPackage(applicationContext, applicationContext.getPackageName());
    }
}
