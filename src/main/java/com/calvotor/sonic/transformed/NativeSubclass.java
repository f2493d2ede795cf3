package com.calvotor.sonic.transformed;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;

import com.calvotor.sdk.agent.SGAgent;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SGAgent.init(this);
    }

    /** The Facebook login started by SGAgent.loginWithFB answers here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SGAgent.getFacebookInstance().authorizeCallback(requestCode, resultCode, data);
    }
}
