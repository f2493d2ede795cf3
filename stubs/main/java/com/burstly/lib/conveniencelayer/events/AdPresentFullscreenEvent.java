package com.burstly.lib.conveniencelayer.events;

/** Stand-in for the Burstly ad SDK's event of the same name (the SDK cannot be had): carries nothing. */
public class AdPresentFullscreenEvent {
}
