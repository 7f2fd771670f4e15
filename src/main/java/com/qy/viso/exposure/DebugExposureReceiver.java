/*
 * A broadcast receiver whose static register method and onReceive both have empty bodies, so
 * calling or delivering to them has no effect.
 */
package com.qy.viso.exposure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DebugExposureReceiver extends BroadcastReceiver {
    public static void register(Context context) {}

    @Override
    public void onReceive(Context context, Intent intent) {}
}
