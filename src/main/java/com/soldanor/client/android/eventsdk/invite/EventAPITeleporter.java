package com.soldanor.client.android.eventsdk.invite;

import com.soldanor.client.android.eventsdk.EventTransport;

/**
 * Allows Spitfire to be initialized and for the Spitfire SDK to communicate with the internal sdks.
 *
 */
public class EventAPITeleporter {
    /**
     * Volatile so the instance set on one thread is visible to all readers.
     */
    private static volatile EventTransport s_instance;

    static EventTransport getInstance() {
        return s_instance;
    }

    /**
     * An instance needs to be set for Spitfire to function.
     * It may only be set once.
     *
     * @param instance an instance of EventTransport
     */
    public static void setInstance(EventTransport instance) {
        // Only the first non-null instance is kept; a later call throws. getInstance returns null
        // before then.
        if (s_instance != null) {
            throw new IllegalStateException();
        }

        s_instance = instance;
    }
}
