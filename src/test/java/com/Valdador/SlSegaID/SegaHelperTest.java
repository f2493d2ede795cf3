/*
 * Runs SegaHelper's calls against a local agent server and a recording engine. The flow covers
 * configuration download, Facebook login, score posting, offline score queueing and later sending,
 * friends' scores and profile pictures, and bitmap resizing. Each test resets the engine's
 * recorded calls. Most tests start the game activity first, then await the text of the engine call
 * that SegaHelper makes, and check what was stored in shared vars, files or the server.
 */
package com.Valdador.SlSegaID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.calvotor.sdk.agent.handler.helper.SGLeaderboardHelper;
import com.calvotor.sdk.agent.handler.helper.SGLeaderboardHelperTest;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.util.SGSharedVars;
import com.calvotor.sonic.transformed.NativeSubclass;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.engine.Engine;
import stubs.server.AgentServer;

/** The engine's SDK calls through SegaHelper, from the game's start to the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SegaHelperTest {
    /**
     * SGSharedVars is built from this same application context, so it reads what SegaHelper
     * stored.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private NativeSubclass game;
    /**
     * The first active network is kept, so that going back online can restore it after it was set
     * to null.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        SGLeaderboardHelperTest.agentServerAndFriends();
        Facebook.addUser("300", "Cy", false);
        // Engine calls from an earlier test must not satisfy this test's awaits.
        Engine.clear();
    }

    /**
     * Runs the activity through creation, start and resume. Work tied to game start begins here,
     * so server and queue state must be prepared before the call.
     */
    private void start() {
        game = Robolectric.buildActivity(NativeSubclass.class).setup().get();
    }

    /**
     * Takes the intent that LoginWithFacebook started for a result, feeds the given result code
     * back with empty data, and returns the engine's LoginComplete text.
     */
    private String login(int resultCode) throws Exception {
        SegaHelper.LoginWithFacebook(game);
        Intent login = shadowOf(game).peekNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(login, resultCode, new Intent());
        return Engine.await("LoginComplete", 15000);
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s in total, then asserts, so a condition that never
     * holds fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A red PNG of the given size. PNG is lossless, so the quality argument of 100 has no effect.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void configurationIsDownloadedAndStored() throws Exception {
        start();
        // Content version 3 must end up both as content_ver in shared vars and as "v" in the
        // stored configuration file.
        AgentServer.putConfiguration(3, "{\"global\":{\"k\":\"00\"}}");
        SegaHelper.downloadConfiguration();
        assertEquals("ConfigurationonSuccess()", Engine.await("Configuration", 15000));
        SGSharedVars vars = new SGSharedVars(app);
        assertEquals(3, vars.getIntKey("content_ver"));
        File stored = app.getFileStreamPath("sg_configurationFile");
        assertEquals(3, new JSONObject(new String(Files.readAllBytes(stored.toPath()))).getInt("v"));
    }

    @Test
    public void facebookLoginReachesTheEngineAndIsStored() throws Exception {
        start();
        // The flag is false on success and true on cancel, as the next test shows.
        assertEquals("LoginComplete(false)", login(Activity.RESULT_OK));
        SGSharedVars vars = new SGSharedVars(app);
        // The user "100" named "Ann" with the email permission is the logged-in account prepared
        // in setUp.
        assertEquals("100", vars.getKey("fb_id"));
        assertEquals("Ann", vars.getKey("fb_realname"));
        assertEquals("email", vars.getKey("fb_permission"));
    }

    @Test
    public void canceledLoginFails() throws Exception {
        start();
        assertEquals("LoginComplete(true)", login(Activity.RESULT_CANCELED));
        // A canceled login leaves fb_id as an empty string.
        assertEquals("", new SGSharedVars(app).getKey("fb_id"));
    }

    @Test
    public void postedScoreIsKeptByTheServer() throws Exception {
        start();
        login(Activity.RESULT_OK);
        // The score's extra value 7 is kept by the server as the string "7" under Data, on the
        // record for id "100".
        SegaHelper.postScore("race", 120, 7, false);
        assertEquals("LeaderboardonRecordScoreSuccess()", Engine.await("Leaderboard", 15000));
        JSONObject kept = AgentServer.scores("race").get("100");
        assertEquals(120, kept.getLong("score"));
        assertEquals("Ann", kept.getString("fbname"));
        assertEquals("7", kept.getString("Data"));
    }

    @Test
    public void offlineScoresAreQueuedAndTheBetterOneWins() throws Exception {
        start();
        setOnline(false);
        // scores are long: past 2^31 they still compare
        for (long lap : new long[] {5000000050L, 5000000040L, 5000000045L}) {
            Engine.clear();
            // Each offline post still reports success to the engine.
            SegaHelper.postScore("lap", lap, true);
            assertEquals("LeaderboardonRecordScoreSuccess()", Engine.await("Leaderboard", 15000));
        }
        JSONArray queue = new JSONArray(new SGSharedVars(app).getKey("sg_lb_scores"));
        // Three posts to one board leave a single queued entry: the lowest, 5000000040, marked
        // isHigher false. Nothing reaches the server.
        assertEquals(1, queue.length());
        assertEquals("5000000040", queue.getJSONObject(0).getString("sc"));
        assertEquals(false, queue.getJSONObject(0).getBoolean("isHigher"));
        assertTrue(AgentServer.scores("lap").isEmpty());
    }

    @Test
    public void queuedScoresAreSentWhenTheGameStarts() throws Exception {
        SGSharedVars vars = new SGSharedVars(app);
        setOnline(false);
        // The score is recorded before any activity exists. The wait covers the queue being
        // written.
        SGLeaderboardHelper.recordScore(vars, "race", 90, true, null, null);
        waitFor(() -> vars.getKey("sg_lb_scores").length() > 0);
        setOnline(true);
        start();
        // Without a login the score is kept under the empty id. Once it is sent, the queue is
        // reset to an empty string.
        waitFor(() -> AgentServer.scores("race").containsKey(""));
        assertEquals(90, AgentServer.scores("race").get("").getLong("score"));
        assertEquals("", vars.getKey("sg_lb_scores"));
    }

    @Test
    public void friendsScoresAndPicturesReachTheEngine() throws Exception {
        start();
        login(Activity.RESULT_OK);
        // User 300 has the best score, 500, yet is absent from the friends result expected below.
        // Bob and Ann are ranked #1 and #2 by score.
        AgentServer.keepScore("race", "200", "Bob", 150, true, Collections.singletonMap("Data", "1"));
        AgentServer.keepScore("race", "100", "Ann", 120, true, Collections.emptyMap());
        AgentServer.keepScore("race", "300", "Cy", 500, true, Collections.emptyMap());
        AgentServer.pictures.put("100", png(8, 8));
        Engine.clear();

        // Asks for 8x8 pictures. Ann's is served, while Bob's fetch fails and is reported without
        // an image.
        assertTrue(SegaHelper.readFriendsFromBoard(game, "race", null, null, 0, true, 8, 8));
        assertEquals("LeaderboardonFetchFriendsScore(race, [200 Bob #1 150 {Data=1}, 100 Ann #2 120 {}])",
                Engine.await("LeaderboardonFetchFriendsScore", 15000));
        assertEquals("LeaderboardonFetchProfilePicture(100, true, 8x8)",
                Engine.await("LeaderboardonFetchProfilePicture(100", 15000));
        // Bob has no picture: the failure reaches the engine without an image
        assertEquals("LeaderboardonFetchProfilePicture(200, false, null)",
                Engine.await("LeaderboardonFetchProfilePicture(200", 15000));
        // Pictures are cached on disk under the user id plus the asked size.
        assertTrue(new File(SGLeaderboardHelper.getDiskCacheDir(app), "100-8x8").exists());
    }

    @Test
    public void resizedBitmapHasTheAskedSize() {
        // Going from 8x8 to 4x2 shows the aspect ratio is not kept.
        Bitmap resized = SegaHelper.ResizeBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 4, 2);
        assertEquals(4, resized.getWidth());
        assertEquals(2, resized.getHeight());
    }
}
