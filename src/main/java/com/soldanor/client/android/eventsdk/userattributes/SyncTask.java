/*
 * Runs a SyncRunnable when EventAPI reports that it is configured, using an AndroidHttpClient made
 * for this run; any exception is logged, and the client is closed in every case.
 */
package com.soldanor.client.android.eventsdk.userattributes;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.soldanor.client.android.eventsdk.EventAPI;

/**
 * @hide
 */
final class SyncTask implements Runnable {
    private String ccpUrl;

    public SyncTask(String ccpUrl) {
        this.ccpUrl = ccpUrl;
    }

    public final void run() {
        if (EventAPI.isConfigured()) {
            AndroidHttpClient httpClient = AndroidHttpClient.newInstance("MedioEvent 3.12.113582.38 android");
            try {
                new SyncRunnable(ccpUrl, httpClient).run();
            } catch (Exception e) {
                Log.e("SyncRunnable", "Error running SyncRunnable", e);
            } finally {
                httpClient.close();
            }
        }
    }
}
