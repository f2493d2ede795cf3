/*
 * Forwards Burstly ad events to NativeSubclass.OnAdvertCallback and logs each event with the ad's
 * zone id. A failure sends code 1, show and present-fullscreen both send 2, and dismiss-fullscreen
 * sends 3. The cache event does nothing, and click and hide are only logged. Each forwarding call
 * passes an empty string, 0 and 1 after the code, with the zone id last.
 */
package com.calvotor.sonic.transformed;

import android.util.Log;

import com.burstly.lib.conveniencelayer.BurstlyBaseAd;
import com.burstly.lib.conveniencelayer.IBurstlyListener;
import com.burstly.lib.conveniencelayer.events.AdCacheEvent;
import com.burstly.lib.conveniencelayer.events.AdClickEvent;
import com.burstly.lib.conveniencelayer.events.AdDismissFullscreenEvent;
import com.burstly.lib.conveniencelayer.events.AdFailEvent;
import com.burstly.lib.conveniencelayer.events.AdHideEvent;
import com.burstly.lib.conveniencelayer.events.AdPresentFullscreenEvent;
import com.burstly.lib.conveniencelayer.events.AdShowEvent;

/**
 * One instance is attached to each interstitial that JavaAccessorJNI creates. It keeps no state,
 * so instances are interchangeable.
 */
class MyBurstlyListener implements IBurstlyListener
{
    public void onCache(final BurstlyBaseAd burstlyBaseAd, final AdCacheEvent adCacheEvent) {
    }
    
    public void onClick(final BurstlyBaseAd burstlyBaseAd, final AdClickEvent adClickEvent) {
        Log.e("RacingApp", "AdServ BurstlyListener - onClick " + burstlyBaseAd.getZoneId() + "- UNHANDLED");
    }
    
    public void onDismissFullscreen(final BurstlyBaseAd burstlyBaseAd, final AdDismissFullscreenEvent adDismissFullscreenEvent) {
        // The fourth argument, 1, is the same value as JavaAccessorJNI._TYPE_BURSTLY.
        NativeSubclass.OnAdvertCallback(3, "", 0, 1, burstlyBaseAd.getZoneId());
        Log.e("RacingApp", "AdServ BurstlyListener - onDismiss " + burstlyBaseAd.getZoneId());
    }
    
    public void onFail(final BurstlyBaseAd burstlyBaseAd, final AdFailEvent adFailEvent) {
        NativeSubclass.OnAdvertCallback(1, "", 0, 1, burstlyBaseAd.getZoneId());
        Log.e("RacingApp", "AdServ BurstlyListener - onFail " + burstlyBaseAd.getZoneId());
    }
    
    public void onHide(final BurstlyBaseAd burstlyBaseAd, final AdHideEvent adHideEvent) {
        Log.e("RacingApp", "AdServ BurstlyListener - onHide " + burstlyBaseAd.getZoneId() + "- UNHANDLED");
    }
    
    public void onPresentFullscreen(final BurstlyBaseAd burstlyBaseAd, final AdPresentFullscreenEvent adPresentFullscreenEvent) {
        NativeSubclass.OnAdvertCallback(2, "", 0, 1, burstlyBaseAd.getZoneId());
        Log.e("RacingApp", "AdServ BurstlyListener - onPresent " + burstlyBaseAd.getZoneId());
    }
    
    /**
     * Sends the same code as onPresentFullscreen, so if both events fire for one ad,
     * NativeSubclass receives 2 twice.
     */
    public void onShow(final BurstlyBaseAd burstlyBaseAd, final AdShowEvent adShowEvent) {
        NativeSubclass.OnAdvertCallback(2, "", 0, 1, burstlyBaseAd.getZoneId());
        Log.e("RacingApp", "AdServ BurstlyListener - onShow " + burstlyBaseAd.getZoneId() + "- UNHANDLED");
    }
}
