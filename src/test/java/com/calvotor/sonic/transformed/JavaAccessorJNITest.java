package com.calvotor.sonic.transformed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.invite.InviteUIConfig;
import com.soldanor.client.android.eventsdk.invite.InviteUiTesting;
import com.soldanor.client.android.eventsdk.invite.InviteUiTesting.Contacts;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import stubs.engine.Engine;
import stubs.server.EventServer;
import stubs.server.InviteServer;
import stubs.server.StandInServer;

/** The engine's calls into JavaAccessorJNI, as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JavaAccessorJNITest extends GameTesting {

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void deviceQueriesAnswerFromTheDevice() {
        assertEquals("com.calvotor.sonic.transformed", JavaAccessorJNI.GetPackageName(game));
        String sdCard = JavaAccessorJNI.GetSdCardLocation(game);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), sdCard);
        // The main expansion path is the storage root, then Android/obb/ and the package, then a
        // name built from main, a version and the package with an obb suffix.
        assertEquals(sdCard + "/Android/obb/com.calvotor.sonic.transformed/main.113538689.com.calvotor.sonic.transformed.obb",
                JavaAccessorJNI.GetAPKMainFilename(game));
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        // ANDROID_ID is written through the settings provider first, so the check shows
        // GetDeviceID reading the device's value back.
        assertEquals("device-7", JavaAccessorJNI.GetDeviceID(game));

        // The qualifiers give 640 by 360 dp at xhdpi, which is two pixels per dp. So both the
        // screen and the display report 1280 by 720 pixels.
        assertEquals(1280, JavaAccessorJNI.GetScreenWidth(game));
        assertEquals(720, JavaAccessorJNI.GetScreenHeight(game));
        assertEquals(1280, JavaAccessorJNI.GetDisplayWidth(game));
        assertEquals(720, JavaAccessorJNI.GetDisplayHeight(game));
        assertEquals(0x10000 | 1820, JavaAccessorJNI.GetAndroidType(game));
        Display display = ((WindowManager) game.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        shadowOf(display).setRotation(Surface.ROTATION_90);
        // GetScreenRotation returns the Surface constant of the default display, here set on its
        // shadow to 90 degrees.
        assertEquals(Surface.ROTATION_90, JavaAccessorJNI.GetScreenRotation(game));

        assertTrue(JavaAccessorJNI.isNetworkAvailable(game));
        // Robolectric reports a connected network by default. Clearing the active network info
        // makes the check return false.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(JavaAccessorJNI.isNetworkAvailable(game));

        // The test runs on a thread that later code reuses, so its name and priority are saved
        // here and restored at the end.
        String name = Thread.currentThread().getName();
        int priority = Thread.currentThread().getPriority();
        JavaAccessorJNI.setThreadName("render");
        assertEquals("render", Thread.currentThread().getName());
        // Priorities outside Thread's range of 1 to 10 are clamped: 15 comes out as 10, and 0 as
        // 1.
        JavaAccessorJNI.setThreadPriority(15);
        assertEquals(10, Thread.currentThread().getPriority());
        JavaAccessorJNI.setThreadPriority(0);
        assertEquals(1, Thread.currentThread().getPriority());
        Thread.currentThread().setName(name);
        Thread.currentThread().setPriority(priority);

        JavaAccessorJNI.launchURL("https://racing.example/news", game);
        // The URL goes out as an ACTION_VIEW intent started from the game activity, and is read
        // back from the activity's shadow.
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://racing.example/news", browser.getDataString());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void androidTypeFlagsLargeScreensAndKeepsTheAspectRatio() {
        // A 1280 by 800 dp mdpi screen yields 0x20000 where the xhdpi phone in the test above
        // yields 0x10000, and its low number differs as well.
        assertEquals(0x20000 | 1638, JavaAccessorJNI.GetAndroidType(game));
    }

    @Test
    public void ownerProfileNameAndPicture() throws Exception {
        Contacts.install();
        Contacts.ownerProfile = true;
        Contacts.ownerName = "Sam Racer";
        Contacts.ownerPhoto = File.createTempFile("owner", ".png");
        try (FileOutputStream out = new FileOutputStream(Contacts.ownerPhoto)) {
            // A real 40 by 30 PNG is written, so the size read back comes from decoding the file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("Sam Racer", JavaAccessorJNI.getOwnerName(game));
        // The information call gives the picture's own size as a Point. GetProfilePicture scales
        // to the requested size, and a zero width gives null.
        assertEquals(new Point(40, 30), JavaAccessorJNI.GetProfilePictureInformation(game));
        Bitmap picture = JavaAccessorJNI.GetProfilePicture(game, 20, 10);
        assertEquals(20, picture.getWidth());
        assertEquals(10, picture.getHeight());
        assertNull(JavaAccessorJNI.GetProfilePicture(game, 0, 10));

        // With the profile present but empty, the name falls back to Unknown, the size to 0 by 0
        // and the picture to null. Turning the profile off below gives the same three answers.
        Contacts.ownerName = null;
        Contacts.ownerPhoto = null;
        assertEquals("Unknown", JavaAccessorJNI.getOwnerName(game));
        assertEquals(new Point(0, 0), JavaAccessorJNI.GetProfilePictureInformation(game));
        assertNull(JavaAccessorJNI.GetProfilePicture(game, 20, 10));

        Contacts.ownerProfile = false;
        assertEquals("Unknown", JavaAccessorJNI.getOwnerName(game));
        assertEquals(new Point(0, 0), JavaAccessorJNI.GetProfilePictureInformation(game));
        assertNull(JavaAccessorJNI.GetProfilePicture(game, 20, 10));
    }

    @Test
    public void medioConfiguresTheDashboardPassesRewardsToTheEngineAndSendsEachEventOnce() throws Exception {
        StandInServer standIn = StandInServer.start();
        EventServer events = EventServer.install(standIn);
        InviteServer invites = InviteServer.install(standIn);
        invites.campaign("c1", "CLIENT", "SMS");
        String invite = invites.invite("c1", "SMS", "friend-1", "Ann").id;
        invites.installed(invite);
        invites.installed(invite);

        // the engine boots Medio from its own thread
        Thread boot = new Thread(() -> {
            JavaAccessorJNI.Medio_Init("racing:android", game);
            JavaAccessorJNI.Medio_Start(game);
        });
        boot.start();
        // join makes Init and Start finish before the main looper is idled. The idle then runs
        // whatever they posted to the main thread, and only after that are the dashboard settings
        // checked.
        boot.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(1679116660), InviteUIConfig.dashboardBackgroundColor);
        assertNotNull(InviteUIConfig.dashboardBackgroundImage);
        assertEquals(Integer.valueOf(141), InviteUIConfig.dashboardRewardImageHeight);
        assertEquals(Integer.valueOf(127), InviteUIConfig.dashboardRewardImageWidth);
        // A session id exists at this point because Medio_Start opened a session.
        assertNotNull(EventAPI.getSessionId());
        JavaAccessorJNI.Medio_ShowButton(game);
        // The button starts the invite UI activity, and the start is seen on the application's
        // shadow.
        assertEquals("com.soldanor.client.android.eventsdk.invite.InviteUI",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        JavaAccessorJNI.Medio_Update(game);
        // Update delivers the rewards to the engine off the test thread, so the test polls until
        // OnMedioRewards(2) appears. The invite then has no claims left on the server.
        InviteUiTesting.await(() -> Engine.calls().contains("OnMedioRewards(2)"));
        assertEquals(0, invites.invite(invite).claimAvailableCount);
        // The activity's stop closes the session that Medio_Start opened, so Medio_Stop's close
        // matches none; each event still reaches the server once and leaves the store.
        EventAPI.logEvent("race.started", null);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(game);
        JavaAccessorJNI.Medio_Stop(game);
        assertNull(EventAPI.getSessionId());
        EventAPI.logEvent("race.ended", null);
        // Each pass asks for a new flush, until race.ended is on the server.
        InviteUiTesting.await(() -> {
            EventAPI.flushEvents();
            return !events.events("race.ended").isEmpty();
        });
        // The SDK's on-disk event database is opened directly, and the wait below polls the row
        // count of its EVENTSTORE table until it reaches zero.
        SQLiteDatabase store = SQLiteDatabase.openDatabase(game.getDatabasePath("cmcalClientLoggingDB").getPath(), null, 0);
        // events that tasks log late (install tracking) leave with a later flush
        InviteUiTesting.await(() -> {
            EventAPI.flushEvents();
            return DatabaseUtils.queryNumEntries(store, "EVENTSTORE") == 0;
        });
        store.close();
        // One copy of each event on the server shows that the repeated flushes sent neither event
        // twice.
        assertEquals(1, events.events("race.started").size());
        assertEquals(1, events.events("race.ended").size());
    }

    @Test
    public void advertsAreOffByDefault() {
        // Adverts are off by default, so these queued actions, the service run, init, request and
        // resume cause no engine calls, and InitService and Request answer 1.
        JavaAccessorJNI.AdServ_addAction(0, 1, "burstly-app", "", "");
        JavaAccessorJNI.AdServ_service(game);
        assertEquals(1, JavaAccessorJNI.AdServ_InitService(3, "", "", "", game));
        assertEquals(1, JavaAccessorJNI.AdServ_Request(1, "race-end"));
        JavaAccessorJNI.event_onResume(game);
        assertEquals("[]", engineAfterIdle().toString());

        // TapjoySpendPoints still calls back while adverts are off, here reporting -1 for
        // Integer.MAX_VALUE points.
        JavaAccessorJNI.TapjoySpendPoints(Integer.MAX_VALUE);
        assertEquals("[TapJoyHelper_PointsConsumed(-1)]", engineAfterIdle().toString());
    }

    @Test
    public void advertServiceDrivesBurstlyPlayHavenAndTapJoy() {
        // disable_adverts is static, shared by the tests in this class, so it is switched off only
        // inside the try and set back in finally.
        OBBFileHelper.disable_adverts = false;
        try {
            // Before any action has been queued, Preload, Cancel and InitService all answer 0.
            assertEquals(0, JavaAccessorJNI.AdServ_Preload(1, "race-end"));
            assertEquals(0, JavaAccessorJNI.AdServ_Cancel(0, "store"));
            assertEquals(0, JavaAccessorJNI.AdServ_InitService(3, "", "", "", game));

            // The second argument of AdServ_addAction picks the handler. 1 gives OnAdvertCallback
            // calls with 1 as fourth argument, 0 gives PlayHaven_ calls and 2 gives TapJoyHelper_
            // calls. Nothing runs until AdServ_service takes the queue.
            JavaAccessorJNI.AdServ_addAction(0, 1, "burstly-app", "", "");
            JavaAccessorJNI.AdServ_addAction(0, 0, "ph-token", "ph-secret", "ph-project");
            JavaAccessorJNI.AdServ_addAction(0, 2, "tapjoy-app", "tapjoy-secret", "");
            JavaAccessorJNI.AdServ_service(game);
            List<String> started = engineAfterIdle();
            assertTrue(started.contains("OnAdvertCallback(3, , 0, 1, YOUR_BURSTLY_ZONE_ID)"));
            assertTrue(started.contains("PlayHaven_ContentDismissed(gamelaunch)"));
            // Only the points update is tied to a position: it is the last call of this service
            // run.
            assertTrue(started.get(started.size() - 1).startsWith("TapJoyHelper_PointsUpdated("));

            // These actions use first arguments 1 to 6 with the three handlers and all run in the
            // next service call. The assertions check a sample of the resulting calls, not their
            // order.
            JavaAccessorJNI.AdServ_addAction(3, 1, "race-end", "", "");
            JavaAccessorJNI.AdServ_addAction(4, 1, "race-end", "", "");
            JavaAccessorJNI.AdServ_addAction(3, 0, "more_games", "", "");
            JavaAccessorJNI.AdServ_addAction(4, 0, "store", "", "");
            JavaAccessorJNI.AdServ_addAction(4, 2, "offers", "", "");
            JavaAccessorJNI.AdServ_addAction(1, 0, "", "", "");
            JavaAccessorJNI.AdServ_addAction(5, 1, "race-end", "", "");
            JavaAccessorJNI.AdServ_addAction(2, 1, "", "", "");
            JavaAccessorJNI.AdServ_addAction(6, 0, "log line", "", "");
            JavaAccessorJNI.AdServ_service(game);
            List<String> served = engineAfterIdle();
            assertTrue(served.contains("OnAdvertCallback(2, , 0, 1, race-end)"));
            assertTrue(served.contains("OnAdvertCallback(3, , 0, 1, race-end)"));
            assertTrue(served.contains("PlayHaven_ContentLoaded(more_games)"));
            assertTrue(served.contains("PlayHaven_ContentDismissed(store)"));
            assertTrue(served.contains("TapJoyHelper_OfferWallOpened()"));
            assertTrue(served.contains("OnAdvertCallback(3, , 0, 2, )"));

            // After those actions ran, Cancel answers 1 for handler 1 and race-end. Request,
            // preload and cancel-all on handler 2 answer 0.
            assertEquals(1, JavaAccessorJNI.AdServ_Cancel(1, "race-end"));
            assertEquals(0, JavaAccessorJNI.AdServ_Request(2, "offers"));
            assertEquals(0, JavaAccessorJNI.AdServ_Preload(2, "offers"));
            assertEquals(0, JavaAccessorJNI.AdServ_CancelAll(2));
            // Clears whatever those calls sent, so the lifecycle check starts with no recorded
            // calls.
            engineAfterIdle();

            JavaAccessorJNI.event_onPause(game);
            JavaAccessorJNI.event_onResume(game);
            JavaAccessorJNI.event_onDestroy(game);
            // After pause, resume and destroy, the first engine call is again a points update.
            assertTrue(engineAfterIdle().get(0).startsWith("TapJoyHelper_PointsUpdated("));
            int lifecycle = 0;
            // Each lifecycle call logs one line under this tag that starts with pause, resume or
            // destroy, so exactly three lines match.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Burstly")) {
                if (item.msg.matches("(pause|resume|destroy) .*")) {
                    lifecycle++;
                }
            }
            assertEquals(3, lifecycle);
        } finally {
            OBBFileHelper.disable_adverts = true;
        }
    }
}
