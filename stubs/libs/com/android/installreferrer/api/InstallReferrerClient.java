// Stand-in for the Play Install Referrer library (com.android.installreferrer.api): no Play Store here, so
// the details come from this install itself (its install time and version) and no campaign referred it.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    /** The referrer the store gives an install that no campaign link led to. */
    static final String ORGANIC_REFERRER = "utm_source=(not%20set)&utm_medium=(not%20set)";

    private final Context context;
    private volatile boolean connected;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        connected = true;
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK));
    }

    public ReferrerDetails getInstallReferrer() {
        if (!connected) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new ReferrerDetails(ORGANIC_REFERRER, info.firstInstallTime / 1000L, info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void endConnection() {
        connected = false;
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new InstallReferrerClient(context.getApplicationContext());
        }
    }

    public @interface InstallReferrerResponse {
        int OK = 0;
        int FEATURE_NOT_SUPPORTED = 2;
    }
}
