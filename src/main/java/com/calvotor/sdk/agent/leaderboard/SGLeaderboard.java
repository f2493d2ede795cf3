package com.calvotor.sdk.agent.leaderboard;

import java.util.List;

/** One named section of a leaderboard answer. */
public class SGLeaderboard {
    private String name;
    private List<SGPlayer> players;

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayers(List<SGPlayer> players) {
        this.players = players;
    }
}
