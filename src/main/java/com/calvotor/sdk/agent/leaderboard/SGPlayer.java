/*
 * A mutable holder for one leaderboard row, filled through its setters; a field that no setter has
 * touched keeps Java's default, which is null for the strings and map and 0 for rank and score.
 */
package com.calvotor.sdk.agent.leaderboard;

import java.util.Map;

/** One leaderboard entry: Facebook id and name, rank, score and the score's metadata. */
public class SGPlayer {
    private String fbId;
    private String name;
    private long rank;
    private long score;
    /**
     * Kept as given, not copied, so setMetadata and getMetadata share one map with the caller and
     * later changes to it show here.
     */
    private Map<String, String> metadata;

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }
}
