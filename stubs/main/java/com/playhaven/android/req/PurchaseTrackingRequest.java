package com.playhaven.android.req;

import android.content.Context;
import android.util.Log;
import com.playhaven.android.data.Purchase;

/** Stand-in for the PlayHaven SDK's purchase tracking request (its server cannot be had): logged. */
public class PurchaseTrackingRequest {
    private final Purchase purchase;

    public PurchaseTrackingRequest(Purchase purchase) {
        this.purchase = purchase;
    }

    public void send(Context context) {
        Log.i("PlayHaven", "track purchase " + purchase);
    }
}
