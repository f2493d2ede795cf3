/*
 * Callbacks for the leaderboard calls: one method per kind of result, with onError for the
 * failures.
 */
package com.calvotor.sdk.agent.listener;

import com.calvotor.sdk.agent.leaderboard.SGLeaderboard;
import com.calvotor.sdk.agent.leaderboard.SGPlayer;
import com.calvotor.sdk.agent.leaderboard.SGPlayerImage;

import java.util.List;

public interface SGLeaderboardListener {

    /**
     * Also carries the Facebook login failures of SGAgent.getFriendsScore, which can arrive on
     * SGAgent's "sglogin" worker thread.
     */
    public void onError(String error);

    public void onRecordScoreSuccess();

    public void onFetchLeaderboards(String event, List<SGLeaderboard> leaderboards);

    public void onFetchFriendsScore(String event, List<SGPlayer> players);

    public void onFetchProfilePicture(String fbId, SGPlayerImage image, boolean success);

}
