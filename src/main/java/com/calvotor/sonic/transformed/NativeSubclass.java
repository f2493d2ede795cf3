package com.calvotor.sonic.transformed;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calvotor.sdk.agent.SGAgent;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.playhaven.android.Placement;

import java.io.File;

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
    protected void onCreate(Bundle savedInstanceState)
    {
        // The engine's first calls, made from super.onCreate on a device, find the agent ready.
        SGAgent.init(this);
        super.onCreate(savedInstanceState);
        // The expansion file is downloaded while its main file is missing or not of its full size.
        File main = new File(JavaAccessorJNI.GetAPKMainFilename(this));
        if (OBBFileHelper.download_obb && main.length() != OBBFileHelper.main_size) {
            try {
                DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), ASRDownloaderService.class);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Purchase results go to the billing helper that started the purchase flow.
        if (AppPurchasePlatform.mHelper == null || !AppPurchasePlatform.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // The Facebook login started by SGAgent.loginWithFB answers here too.
        SGAgent.getFacebookInstance().authorizeCallback(requestCode, resultCode, data);
    }

    /** Shows a PlayHaven placement's content; PlayHavenHelper hears what happens to it. */
    public void PlayHaven_RequestPlacement(String placementTag)
    {
        Placement placement = new Placement(placementTag);
        placement.setListener(PlayHavenHelper.getInstance());
        placement.show(this);
    }
}
