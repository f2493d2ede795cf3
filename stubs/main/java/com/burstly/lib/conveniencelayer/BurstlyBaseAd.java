package com.burstly.lib.conveniencelayer;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Burstly ad SDK's base ad (the SDK cannot be had): a zone and its listeners. */
public abstract class BurstlyBaseAd {
    final String zoneId;
    final List<IBurstlyListener> listeners = new ArrayList<IBurstlyListener>();
    final Handler main = new Handler(Looper.getMainLooper());

    BurstlyBaseAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void addBurstlyListener(IBurstlyListener listener) {
        listeners.add(listener);
    }
}
