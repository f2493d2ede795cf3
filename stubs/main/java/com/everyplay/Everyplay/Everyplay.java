package com.everyplay.Everyplay;

import android.app.Activity;
import android.util.Log;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Everyplay game-recording SDK (the SDK and its video service cannot be had). It
 * keeps the session's developer data, merging each map into it and logging the result, and tells
 * the listener that recording is ready; recordings are made by the engine, which is not here.
 */
public final class Everyplay {
    private static final Map<String, Object> sessionData = new TreeMap<String, Object>();

    private Everyplay() {
    }

    public static void configureEveryplay(String clientId, String clientSecret, String redirectUri) {
        Log.i("Everyplay", "configured " + clientId + " " + redirectUri);
    }

    public static void initEveryplay(IEveryplayListener everyplayListener, Activity activity) {
        everyplayListener.onEveryplayReadyForRecording(1);
    }

    public static void setMotionFactor(int factor) {
        Log.i("Everyplay", "motion factor " + factor);
    }

    public static void mergeSessionDeveloperData(Map<String, ?> data) {
        sessionData.putAll(data);
        Log.i("Everyplay", "session developer data " + sessionData);
    }
}
