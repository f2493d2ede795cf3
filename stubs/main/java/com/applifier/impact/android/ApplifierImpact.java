package com.applifier.impact.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.Map;

/**
 * Stand-in for the Applifier Impact video SDK (the SDK and its campaign server cannot be had). It
 * has one placeholder campaign: its video opens and is skipped by the user, so no reward is given.
 * Without a game id no campaign can be fetched, which is reported as a failure. Events come on the
 * main thread; the newest instance is the static one.
 */
public class ApplifierImpact {
    public static ApplifierImpact instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final IApplifierImpactListener listener;
    private Activity activity;

    public ApplifierImpact(Activity activity, final String gameId, IApplifierImpactListener listener) {
        this.activity = activity;
        this.listener = listener;
        instance = this;
        main.post(new Runnable() {
            public void run() {
                if (gameId == null) {
                    ApplifierImpact.this.listener.onCampaignsFetchFailed();
                } else {
                    ApplifierImpact.this.listener.onCampaignsAvailable();
                }
            }
        });
    }

    public void changeActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean showImpact(Map<String, Object> options) {
        Log.i("Applifier", "show in " + activity + " with " + options);
        main.post(new Runnable() {
            public void run() {
                listener.onImpactOpen();
                listener.onVideoStarted();
                listener.onVideoCompleted(null, true);
                listener.onImpactClose();
            }
        });
        return true;
    }
}
