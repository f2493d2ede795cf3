package com.playhaven.android.view;

/** Stand-in for the PlayHaven SDK's content view (the SDK cannot be had): only why content closed. */
public class PlayHavenView {
    public enum DismissType {
        Closed, Reward, Purchase
    }
}
