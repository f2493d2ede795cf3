/*
 * Asks one location provider for a single fix and reports exactly one outcome to the listener:
 * either the fix or a timeout. The update listener and the timeout runnable each cancel the other,
 * and both run on the main looper, so whichever fires first wins. A SecurityException from the
 * request is reported as a timeout, and no timer is started.
 */
package com.soldanor.client.android.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks a location provider for one fix and reports it, or a timeout when none comes in time.
 * A missing location permission counts as a timeout.
 */
public class LocationFixRequester {
    private final LocationFixListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationFixRequester(LocationFixListener listener) {
        this.listener = listener;
    }

    public void requestFix(final LocationManager locationManager, final String provider, long timeoutMillis) {
        // This one-slot array lets the timeout runnable, which is built first, remove the update
        // listener that is created after it.
        final LocationListener[] updates = new LocationListener[1];
        final Runnable timeout = new Runnable() {
            public void run() {
                locationManager.removeUpdates(updates[0]);
                listener.onLocationFixTimeout();
            }
        };
        updates[0] = new LocationListener() {
            public void onLocationChanged(Location location) {
                // A fix cancels the pending timeout, so the listener never gets both callbacks.
                handler.removeCallbacks(timeout);
                locationManager.removeUpdates(this);
                listener.onLocationFix(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        try {
            locationManager.requestSingleUpdate(provider, updates[0], Looper.getMainLooper());
            // The timer is posted only once the request has been accepted. A refused request
            // therefore gets a single, immediate timeout instead.
            handler.postDelayed(timeout, timeoutMillis);
        } catch (SecurityException e) {
            listener.onLocationFixTimeout();
        }
    }
}
