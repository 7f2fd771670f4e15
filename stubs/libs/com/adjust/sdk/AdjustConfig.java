// Stand-in for the Adjust SDK (com.adjust.sdk, v5 API): the settings the app starts it with.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    final Context context;
    final String appToken;
    final String environment;
    boolean sendInBackground;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void enableSendingInBackground() {
        sendInBackground = true;
    }
}
