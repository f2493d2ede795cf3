package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the APK expansion-file downloader's service (the library and Google Play's licence
 * and download servers cannot be had). No download can be made, so each start does what the
 * downloader does when it cannot reach its server: it sets an alarm that retries through the
 * subclass's alarm receiver a minute later, and stops.
 */
public abstract class DownloaderService extends Service {
    private static final long RETRY_MILLIS = 60 * 1000;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("DownloaderService", "no download server: retry in " + RETRY_MILLIS + " ms");
        Intent retry = new Intent().setClassName(this, getAlarmReceiverClassName());
        PendingIntent operation = PendingIntent.getBroadcast(this, 0, retry, PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + RETRY_MILLIS, operation);
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
