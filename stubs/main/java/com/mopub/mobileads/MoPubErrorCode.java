package com.mopub.mobileads;

/** Stand-in for the MoPub SDK's error codes (the SDK cannot be had). */
public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
