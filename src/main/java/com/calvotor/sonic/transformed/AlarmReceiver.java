/*
 * Handles a broadcast by asking the expansion downloader library to start ASRDownloaderService if
 * the download still needs doing.
 */
package com.calvotor.sonic.transformed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) 
	{
        try 
        {
            // Start the DownloaderService if the download needs to be done.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ASRDownloaderService.class);
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            // If the package lookup fails, the trace is printed and the broadcast ends without
            // starting the service.
            e.printStackTrace();
        }
    }
}
