package com.calvotor.sdk.agent.handler.helper;

import static com.calvotor.sdk.agent.handler.SGConfigurationHandlerTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import com.calvotor.sdk.agent.SGAgent;
import com.calvotor.sdk.agent.leaderboard.SGLeaderboard;
import com.calvotor.sdk.agent.leaderboard.SGPlayer;
import com.calvotor.sdk.agent.leaderboard.SGPlayerImage;
import com.calvotor.sdk.agent.listener.SGLeaderboardListener;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.util.SGSharedVars;
import com.calvotor.sonic.transformed.NativeSubclass;
import com.soldanor.client.android.eventsdk.invite.InviteUiTesting;
import com.sun.net.httpserver.HttpServer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import stubs.server.AgentServer;
import stubs.server.StandInServer;

/**
 * Friends' scores: metadata filters, the picture cache and a new login when the session is gone;
 * a score queued while the server refused connections keeps its direction.
 */
@RunWith(RobolectricTestRunner.class)
public class SGLeaderboardHelperTest {
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private final SGLeaderboardListener listener = new SGLeaderboardListener() {
        @Override
        public void onError(String error) {
            heard.add("error " + error);
        }

        @Override
        public void onRecordScoreSuccess() {
            heard.add("recorded");
        }

        @Override
        public void onFetchLeaderboards(String event, List<SGLeaderboard> leaderboards) {
            heard.add("leaderboards");
        }

        @Override
        public void onFetchFriendsScore(String event, List<SGPlayer> players) {
            // Reduces each friends-score callback to the event and the player names in the order
            // received, so the tests check both the filtering and the ordering.
            List<String> names = new ArrayList<>();
            for (SGPlayer player : players) {
                names.add(player.getName());
            }
            heard.add(event + " " + names);
        }

        @Override
        public void onFetchProfilePicture(String fbId, SGPlayerImage image, boolean success) {
            // Records the id, the success flag and whether non-empty image bytes came back.
            heard.add("picture " + fbId + " " + success + " " + (image != null && image.getImage().length > 0));
        }
    };
    private NativeSubclass game;

    @Before
    public void setUp() throws Exception {
        agentServerAndFriends();
        Facebook.addUser("400", "Dee", true);
        // Scores are 120 for Ann, 150 for Bob and 130 for Dee. The test without a session expects
        // the order Ann, Dee, Bob.
        AgentServer.keepScore("race", "100", "Ann", 120, true, Collections.singletonMap("team", "blue"));
        Map<String, String> bob = new HashMap<>();
        bob.put("team", "red");
        bob.put("tier", "gold");
        AgentServer.keepScore("race", "200", "Bob", 150, true, bob);
        Map<String, String> dee = new HashMap<>();
        dee.put("team", "red");
        dee.put("tier", "silver");
        AgentServer.keepScore("race", "400", "Dee", 130, true, dee);
        game = Robolectric.buildActivity(NativeSubclass.class).setup().get();
    }

    /** A fresh agent server, and the Facebook users Ann and Bob, who play the game. */
    public static void agentServerAndFriends() throws Exception {
        AgentServer.install(StandInServer.start());
        AgentServer.reset();
        Facebook.clearUsers();
        // Makes the ProxyAuth component resolvable in the shared application's package manager, so
        // the Facebook login's intent finds an activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
        Facebook.addUser("100", "Ann", true);
        Facebook.addUser("200", "Bob", true);
    }

    private void answerLogin() throws InterruptedException {
        ShadowActivity.IntentForResult started = null;
        // Polls up to 100 × 50 ms, since the login activity may be started after the calling
        // method returns. If none appears by then, started stays null and answering it fails the
        // test.
        for (int i = 0; i < 100 && (started = shadowOf(game).peekNextStartedActivityForResult()) == null; i++) {
            Thread.sleep(50);
        }
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
    }

    private void login() throws InterruptedException {
        SGAgent.loginWithFB(game, new SGWebLoginListener() {
            @Override
            public void onLoginComplete(Bundle values) {
            }

            @Override
            public void onLoginError(String error) {
            }
        });
        answerLogin();
    }

    @Test
    public void friendsAreFilteredByIncludedAndExcludedMetadata() throws Exception {
        login();
        // Including team=red keeps Bob and Dee; excluding tier=silver then drops Dee, which leaves
        // only Bob.
        SGAgent.getFriendsScore(game, "race", true, 8, 8, Collections.singletonMap("team", "red"),
                Collections.singletonMap("tier", "silver"), listener);
        // the picture step ends too, so no thread of this test is left holding the helper's lock
        assertEquals("race [Bob]", await(heard, 2).get(0));
    }

    @Test
    public void cachedPictureIsUsedWhenTheServerNoLongerHasIt() throws Exception {
        login();
        // The first run finds Bob's picture on the server and reports success with bytes. The
        // second run, after the server's pictures are cleared, must still report success from the
        // helper's cache.
        AgentServer.pictures.put("200", new byte[] {1, 2, 3});
        SGAgent.getFriendsScore(game, "race", true, 8, 8, Collections.singletonMap("tier", "gold"), null, listener);
        assertEquals("[race [Bob], picture 200 true true]", await(heard, 2).toString());

        AgentServer.pictures.clear();
        heard.clear();
        SGAgent.getFriendsScore(game, "race", true, 8, 8, Collections.singletonMap("tier", "gold"), null, listener);
        assertEquals("[race [Bob], picture 200 true true]", await(heard, 2).toString());
    }

    @Test
    public void withoutASessionTheUserIsAskedToLogInThenScoresArrive() throws Exception {
        // No login has happened, so this call itself starts one. answerLogin completes it, and the
        // id 100 is then stored under fb_id.
        SGAgent.getFriendsScore(game, "race", false, 8, 8, null, null, listener);
        answerLogin();
        // With no filters, all three friends appear in the scores.
        assertEquals("race [Ann, Dee, Bob]", await(heard, 4).get(0));
        assertEquals("100", new SGSharedVars(game).getKey("fb_id"));
    }

    @Test
    public void scoreQueuedWhileTheServerRefusedIsSentHigherIsBetter() throws Exception {
        // The server already holds 1000 for the empty player id. Every running server is then
        // stopped, so the new score can only be queued.
        AgentServer.keepScore("race", "", "", 1000, true, Collections.<String, String>emptyMap());
        for (Object server : (List<?>) System.getProperties().remove("stubs.server.running")) {
            ((HttpServer) server).stop(0);
        }
        SGSharedVars vars = new SGSharedVars(game);
        // 1100 beats 1000 when higher is better, and recordScore still reports "recorded" while
        // connections are refused.
        SGLeaderboardHelper.recordScore(vars, "race", 1100, true, null, listener);
        assertEquals("[recorded]", await(heard, 1).toString());
        SGLeaderboardHelper.postAllScores(vars);
        // Waits until the failed post has left the score queued under sg_lb_scores.
        InviteUiTesting.await(() -> vars.getKey("sg_lb_scores").length() > 0);
        StandInServer.start();
        SGLeaderboardHelper.postAllScores(vars);
        // After the restart, the queued 1100 replaces 1000, which shows the higher-is-better
        // direction survived the queue.
        InviteUiTesting.await(() -> AgentServer.scores("race").get("").optLong("score") == 1100);
    }
}
