package com.calvotor.sdk.util;

import android.util.Log;

/**
 * The SDK's log. Tags read as prefixes ("SG_..._HELPER : "), so every line goes under one tag with
 * the tag in front; a null message (e.getMessage()) is logged as "null".
 */
public final class SGLog {
    private static final String TAG = "SGAgent";

    private SGLog() {
    }

    public static void logError(String tag, String msg) {
        Log.e(TAG, tag + String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(TAG, tag + String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(TAG, tag + String.valueOf(msg));
    }
}
