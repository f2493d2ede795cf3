package com.calvotor.sdk.agent.leaderboard;

/** A player's profile picture: its address, size and encoded bytes. */
public class SGPlayerImage {
    private final String url;
    private final int width;
    private final int height;
    private final byte[] image;

    public SGPlayerImage(String url, int width, int height, byte[] image) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.image = image;
    }

    public byte[] getImage() {
        return image;
    }
}
