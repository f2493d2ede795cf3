package com.playhaven.android;

/** Stand-in for the PlayHaven SDK's exception (the SDK cannot be had). */
public class PlayHavenException extends Exception {
    public PlayHavenException(String message) {
        super(message);
    }
}
