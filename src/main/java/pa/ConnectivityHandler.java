package pa;

import android.content.Context;

import logging.Logger2;
import network.NetworkUtils;

/** Handles the connectivity broadcasts NetStateUtil's receiver forwards. */
public final class ConnectivityHandler {

    private static int lastNetworkType = Integer.MIN_VALUE;

    private ConnectivityHandler() {
    }

    /** Records the new connection and logs when its type changed (-1 means offline). */
    public static void onNetworkChanged(Context context) {
        int type = NetworkUtils.getNetworkType(context);
        if (type != lastNetworkType) {
            Logger2.getInstance().info("ConnectivityHandler", "network type " + lastNetworkType + " -> " + type);
            lastNetworkType = type;
        }
    }

    public static int getLastNetworkType() {
        return lastNetworkType;
    }
}
