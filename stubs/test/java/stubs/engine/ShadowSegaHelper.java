/*
 * Callbacks only record through Engine, and some shrink their arguments first: fetched
 * leaderboards to their count, friends to one text line each, a bitmap to its size.
 */
package stubs.engine;

import android.graphics.Bitmap;
import com.Valdador.SlSegaID.SegaHelper;
import com.calvotor.sdk.agent.leaderboard.SGLeaderboard;
import com.calvotor.sdk.agent.leaderboard.SGPlayer;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the native engine's side of SegaHelper's callbacks, recorded by {@link Engine}.
 * A player reads as {@code fbId name #rank score metadata}, a bitmap as {@code WxH}.
 */
@Implements(SegaHelper.class)
public class ShadowSegaHelper {

    @Implementation
    protected static void LoginComplete(boolean bFailed) {
        Engine.receive("LoginComplete", bFailed);
    }

    @Implementation
    protected static void ConfigurationonSuccess() {
        Engine.receive("ConfigurationonSuccess");
    }

    @Implementation
    protected static void ConfigurationonError(String error) {
        Engine.receive("ConfigurationonError", error);
    }

    @Implementation
    protected static void LeaderboardonError(String errorMessage) {
        Engine.receive("LeaderboardonError", errorMessage);
    }

    @Implementation
    protected static void LeaderboardonRecordScoreSuccess() {
        Engine.receive("LeaderboardonRecordScoreSuccess");
    }

    @Implementation
    protected static void LeaderboardonFetchLeaderboards(String leaderboard_name, List<SGLeaderboard> varList) {
        Engine.receive("LeaderboardonFetchLeaderboards", leaderboard_name, varList.size());
    }

    @Implementation
    protected static void LeaderboardonFetchFriendsScore(String leaderboard_name, SGPlayer[] playerList) {
        List<String> players = new ArrayList<>();
        for (SGPlayer p : playerList) {
            players.add(p.getFbId() + " " + p.getName() + " #" + p.getRank() + " " + p.getScore() + " " + p.getMetadata());
        }
        Engine.receive("LeaderboardonFetchFriendsScore", leaderboard_name, players);
    }

    @Implementation
    protected static void LeaderboardonFetchProfilePicture(String leaderboardID, boolean bSuccess, Bitmap bitmap) {
        Engine.receive("LeaderboardonFetchProfilePicture", leaderboardID, bSuccess,
                bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
