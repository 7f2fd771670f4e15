/*
 * Holds one static receiver for connectivity broadcasts and forwards each connectivity-change
 * broadcast, with its context, to ConnectivityHandler.onNetworkChanged, while unregister detaches
 * that receiver from a given context.
 */
package com.qy.viso.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import pa.ConnectivityHandler;

/**
 * <p>
 * 网络状态工具
 * </p>
 **/

public abstract class NetStateUtil {

    public interface NetStateCallback {

    }

    /**
     * A single receiver serves the whole process; while it is null, unregister does nothing.
     */
    private static NetStateBroadcastReceiver receiver;

    /**
     * The listener is cleared first, then the single static receiver held by this class, if any,
     * is unregistered.
     */
    public static void unregister(Context context) {
        if (NetStateUtil.receiver != null) {
            NetStateUtil.receiver.setListener(null);
            context.unregisterReceiver(NetStateUtil.receiver);
        }

    }

    public static class NetStateBroadcastReceiver extends BroadcastReceiver {

        public void setListener(NetStateCallback listener) {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other action delivered to this receiver is ignored.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityHandler.onNetworkChanged(context);
            }
        }

    }

}
