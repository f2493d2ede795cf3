package com.soldanor.client.android.eventsdk.invite;

import java.util.ArrayList;
import java.util.Map;

/**
 * Allows internal sdks to initialize.
 *
 */
public abstract class EventAPIInternal {

    /**
     * Volatile so a value set on one thread is seen by readers on others.
     */
    private static volatile EventAPIInternal s_instance;

    /**
     * Returns null until setInstance has been called.
     */
    static EventAPIInternal getInstance() {
        return s_instance;
    }

    /**
     * An instance of this class's subclass needs to be set for Spitfire to function.
     * It may only be set once.
     *
     * @param instance an instance of a subclass of EventAPIInternal
     */
    public static void setInstance(EventAPIInternal instance) {
        // A second non-null set throws, even with the same instance; setting null leaves it unset.
        if (s_instance != null) {
            throw new IllegalStateException();
        }

        s_instance = instance;
    }

    /**
     * @return the base URL for the CCP
     */
    public abstract String getCcpUrl();

    /**
     * @return internal id used by the internal sdk's backend
     */
    public abstract String getMedioUserId();

    public abstract boolean logInternalSDKEvent(String eventName, ArrayList<String> segments, Map<String, String> params);
}
