package com.burstly.lib.conveniencelayer;

import android.content.Context;
import com.burstly.lib.conveniencelayer.events.AdCacheEvent;
import com.burstly.lib.conveniencelayer.events.AdDismissFullscreenEvent;
import com.burstly.lib.conveniencelayer.events.AdFailEvent;
import com.burstly.lib.conveniencelayer.events.AdHideEvent;
import com.burstly.lib.conveniencelayer.events.AdPresentFullscreenEvent;
import com.burstly.lib.conveniencelayer.events.AdShowEvent;

/**
 * Stand-in for the Burstly ad SDK's interstitial (the SDK and its ad server cannot be had). Its ad
 * is an empty placeholder: caching reports it cached, showing reports it shown full screen and then
 * closed by the user, on the main thread. Without Burstly.init no ad can be had, which is reported
 * as a failure.
 */
public class BurstlyInterstitial extends BurstlyBaseAd {
    public BurstlyInterstitial(Context context, String zoneId, String name, boolean monitorActivity) {
        super(zoneId);
    }

    public void cacheAd() {
        main.post(new Runnable() {
            public void run() {
                for (IBurstlyListener listener : listeners) {
                    if (Burstly.appId == null) {
                        listener.onFail(BurstlyInterstitial.this, new AdFailEvent());
                    } else {
                        listener.onCache(BurstlyInterstitial.this, new AdCacheEvent());
                    }
                }
            }
        });
    }

    public void showAd() {
        main.post(new Runnable() {
            public void run() {
                for (IBurstlyListener listener : listeners) {
                    if (Burstly.appId == null) {
                        listener.onFail(BurstlyInterstitial.this, new AdFailEvent());
                        continue;
                    }
                    listener.onShow(BurstlyInterstitial.this, new AdShowEvent());
                    listener.onPresentFullscreen(BurstlyInterstitial.this, new AdPresentFullscreenEvent());
                    listener.onDismissFullscreen(BurstlyInterstitial.this, new AdDismissFullscreenEvent());
                    listener.onHide(BurstlyInterstitial.this, new AdHideEvent());
                }
            }
        });
    }
}
