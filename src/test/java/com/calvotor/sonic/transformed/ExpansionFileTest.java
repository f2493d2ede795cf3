/*
 * Checks, under Robolectric, when the game activity starts ASRDownloaderService and how the
 * service's retry brings it back. The first test grows the main expansion file on disk from
 * missing, to one byte short, to full size, and launches the activity each time before reading the
 * next started service. The second test starts the service directly, takes the alarm it schedules
 * and fires that alarm's intent by hand.
 */
package com.calvotor.sonic.transformed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import com.google.android.vending.expansion.downloader.Helpers;
import java.io.File;
import java.io.RandomAccessFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFileTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gameStartsTheDownloadWhileTheMainFileIsMissing() throws Exception {
        Robolectric.buildActivity(NativeSubclass.class).setup();
        // With no main file on disk yet, setup alone starts the download service.
        // getNextStartedService also consumes that start, so later checks see only new ones.
        assertEquals(ASRDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        File main = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, OBBFileHelper.main_version)));
        main.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(main, "rw")) {
            // A file one byte short of main_size is treated like a missing one, so this launch
            // starts the download again.
            file.setLength(OBBFileHelper.main_size - 1);
        }
        Robolectric.buildActivity(NativeSubclass.class).setup();
        assertEquals(ASRDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        try (RandomAccessFile file = new RandomAccessFile(main, "rw")) {
            file.setLength(OBBFileHelper.main_size);
        }
        Robolectric.buildActivity(NativeSubclass.class).setup();
        // Only a file of exactly the expected size lets the launch go on with no service started.
        assertNull(shadowOf(app).getNextStartedService());
        main.delete();
    }

    @Test
    public void downloadRetriesThroughTheAlarmReceiver() {
        // The service is started with flags 0 and start id 1. The start leaves a retry alarm
        // scheduled, which is read next.
        Robolectric.buildService(ASRDownloaderService.class).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm retry = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm's PendingIntent keeps the intent it wraps, so the test can deliver that intent
        // at once instead of waiting for the alarm time.
        Intent fired = shadowOf(retry.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        new AlarmReceiver().onReceive(app, fired);
        assertEquals(ASRDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
