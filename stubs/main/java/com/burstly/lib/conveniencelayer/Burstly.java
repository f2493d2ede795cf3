package com.burstly.lib.conveniencelayer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Burstly ad SDK's entry point (the SDK and its ad server cannot be had): keeps
 * the app id and the logging switch and logs the activity's lifecycle.
 */
public final class Burstly {
    static String appId;
    static boolean logging;

    private Burstly() {
    }

    public static void init(Context context, String id) {
        appId = id;
        Log.i("Burstly", "init " + id);
    }

    public static void setLoggingEnabled(boolean enabled) {
        logging = enabled;
    }

    public static void onResumeActivity(Context context) {
        Log.i("Burstly", "resume " + context);
    }

    public static void onPauseActivity(Context context) {
        Log.i("Burstly", "pause " + context);
    }

    public static void onDestroyActivity(Context context) {
        Log.i("Burstly", "destroy " + context);
    }
}
