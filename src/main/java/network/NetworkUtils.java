/*
 * Reads the active network from ConnectivityManager and reduces it to a type code, with -1
 * standing for no connection.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The device's current connection. */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** The active network's type (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, …), or -1 when offline. */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing manager, no active network, or a network that exists but is not connected all
        // give -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != -1;
    }
}
