package com.calvotor.sonic.transformed;

import android.app.NativeActivity;

/**
 * The game's activity: hosts the native engine, which reports advert events and Medio rewards back
 * through the two natives below.
 */
public class NativeSubclass extends NativeActivity
{
    static {
        System.loadLibrary("JavaToNative_Android_10");
    }

    public static native void OnAdvertCallback(int event, String reward, int quantity, int network, String zone);

    public static native void OnMedioRewards(int totalClaims);
}
