package com.calvotor.sdk.agent.leaderboard;

/** Which part of a leaderboard to fetch: count entries from a start rank, in one direction. */
public class SGLBCriteria {
    private final String leaderboardName;
    private final int count;
    private final int startRank;
    private final boolean higher;

    public SGLBCriteria(String leaderboardName, int count, int startRank, boolean higher) {
        this.leaderboardName = leaderboardName;
        this.count = count;
        this.startRank = startRank;
        this.higher = higher;
    }

    public String getLeaderboardName() {
        return leaderboardName;
    }

    public int getCount() {
        return count;
    }

    public int getStartRank() {
        return startRank;
    }

    public boolean isHigher() {
        return higher;
    }
}
