/*
 * Holds the one EventTransport that the package reads its user ID and server URL from; it can be
 * set only once, and a second set throws IllegalStateException.
 */
package com.soldanor.client.android.eventsdk.userattributes;

import com.soldanor.client.android.eventsdk.EventTransport;

/**
 * @hide
 */
public final class EventSdkHolder {
    private static volatile EventTransport instance;

    /**
     * @hide
     */
    static EventTransport getInstance() {
        return instance;
    }

    /**
     * @hide
     */
    public static void setInstance(EventTransport instance) {
        if (EventSdkHolder.instance != null) {
            throw new IllegalStateException();
        }
        EventSdkHolder.instance = instance;
    }
}
