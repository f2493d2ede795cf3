package com.soldanor.client.android.location;

import android.location.Location;

/**
 * Hears the outcome of one LocationFixRequester request, on the main thread.
 */
public interface LocationFixListener {
    void onLocationFix(Location location);

    void onLocationFixTimeout();
}
