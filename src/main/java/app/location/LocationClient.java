/*
 * A singleton around the application's LocationManager. start resets the state, registers one
 * system listener on each enabled provider and arms a timeout on the main-thread handler. deliver
 * and deliverResult share the resultSent flag, so whichever comes first, the first fix or the
 * timeout, becomes the result and cancels the other. Provider registrations stay until stop, which
 * start also calls first.
 */
package app.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * One location fix from the system LocationManager. start() reports the first fix of the network
 * or GPS provider (or, when none comes within RESULT_TIMEOUT_MS, the last known location, which may
 * be null) once through onLocationResult, and every later fix through onLocationChanged until
 * stop(). Without a location permission or an enabled provider the result is null at once.
 */
public class LocationClient {

    /** Location callbacks, on the main thread. */
    public interface LocationListener {
        void onLocationChanged(Location location);

        void onLocationResult(Location location);
    }

    static final long RESULT_TIMEOUT_MS = 15000;

    private static LocationClient instance;

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationListener listener;
    /**
     * False from start until the first result goes out; after that, fixes go to onLocationChanged
     * instead of onLocationResult.
     */
    private boolean resultSent;

    private final android.location.LocationListener systemListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            deliverResult(lastKnown());
        }
    };

    private LocationClient(Context context) {
        // Keeping the application context means the singleton holds no activity.
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the first caller's context is used; later calls return the same client whatever context
     * they pass.
     */
    public static synchronized LocationClient getInstance(Context context) {
        if (instance == null) {
            instance = new LocationClient(context);
        }
        return instance;
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    public void start(LocationListener locationListener) {
        // Stopping first drops any earlier registration and pending timeout, so a second start
        // replaces the updates rather than doubling them.
        stop();
        this.listener = locationListener;
        this.resultSent = false;
        // The listener is already set here, so the null result of this branch still reaches it.
        if (manager == null || !hasPermission()) {
            deliverResult(null);
            return;
        }
        boolean requested = false;
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                // A zero minimum time and distance ask for every fix; both providers share
                // systemListener, so the first to report gives the result.
                manager.requestLocationUpdates(provider, 0, 0, systemListener, Looper.getMainLooper());
                requested = true;
            }
        }
        // With no enabled provider, the last known location, possibly null, is the result at once
        // and no timeout is armed.
        if (!requested) {
            deliverResult(lastKnown());
            return;
        }
        handler.postDelayed(timeout, RESULT_TIMEOUT_MS);
    }

    public void stop() {
        handler.removeCallbacks(timeout);
        if (manager != null) {
            manager.removeUpdates(systemListener);
        }
        // Once the listener is cleared, any callback still delivered after stop reaches nobody.
        listener = null;
    }

    @SuppressLint("MissingPermission")
    private Location lastKnown() {
        if (manager == null || !hasPermission()) {
            return null;
        }
        Location best = null;
        // Only enabled providers are read, and the newest fix by getTime wins; for example, a
        // network fix at time 1000 beats a GPS fix at time 900.
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    private void deliver(Location location) {
        if (!resultSent) {
            deliverResult(location);
        } else if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private void deliverResult(Location location) {
        // Cancelling the timeout here keeps the last-known fallback from sending a second result
        // after a real fix.
        handler.removeCallbacks(timeout);
        resultSent = true;
        if (listener != null) {
            listener.onLocationResult(location);
        }
    }
}
