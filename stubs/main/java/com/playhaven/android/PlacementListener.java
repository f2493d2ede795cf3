package com.playhaven.android;

import android.os.Bundle;
import com.playhaven.android.view.PlayHavenView;

/** Stand-in for the PlayHaven SDK's placement listener (the SDK cannot be had). */
public interface PlacementListener {
    void contentLoaded(Placement placement);

    void contentFailed(Placement placement, PlayHavenException e);

    void contentDismissed(Placement placement, PlayHavenView.DismissType dismissType, Bundle data);
}
