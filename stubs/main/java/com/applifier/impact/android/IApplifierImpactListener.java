package com.applifier.impact.android;

/** Stand-in for the Applifier Impact SDK's listener (the SDK cannot be had). */
public interface IApplifierImpactListener {
    void onImpactClose();

    void onImpactOpen();

    void onVideoStarted();

    void onVideoCompleted(String rewardItemKey, boolean skipped);

    void onCampaignsAvailable();

    void onCampaignsFetchFailed();
}
