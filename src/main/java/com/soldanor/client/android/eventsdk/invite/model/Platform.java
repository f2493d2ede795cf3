package com.soldanor.client.android.eventsdk.invite.model;

/**
 * The different platforms that we support currently.
 */
public enum Platform {
    /**
     * OTHER covers any platform that is neither iOS nor Android.
     */
    IOS,ANDROID,OTHER;
}
