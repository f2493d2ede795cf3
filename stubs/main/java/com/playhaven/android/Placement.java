package com.playhaven.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.playhaven.android.view.PlayHavenView;

/**
 * Stand-in for the PlayHaven SDK's placement (the SDK and its content server cannot be had). Its
 * content is an empty placeholder: preloading reports it loaded, showing reports it loaded and then
 * closed by the user, on the main thread. Before PlayHaven.configure no content can be had, which
 * is reported as a failure.
 */
public class Placement {
    private final String tag;
    private PlacementListener listener;

    public Placement(String tag) {
        this.tag = tag;
    }

    public String getPlacementTag() {
        return tag;
    }

    public void setListener(PlacementListener listener) {
        this.listener = listener;
    }

    public void preload(Context context) {
        deliver(false);
    }

    public void show(Context context) {
        deliver(true);
    }

    private void deliver(final boolean show) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (PlayHaven.token == null) {
                    listener.contentFailed(Placement.this, new PlayHavenException("PlayHaven is not configured"));
                    return;
                }
                listener.contentLoaded(Placement.this);
                if (show) {
                    listener.contentDismissed(Placement.this, PlayHavenView.DismissType.Closed, null);
                }
            }
        });
    }
}
