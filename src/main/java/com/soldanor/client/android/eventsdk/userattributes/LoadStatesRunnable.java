/*
 * Copies every attribute state persisted in SharedPreferences into the in-memory state map.
 * UserAttributes submits it first to its single-thread executor, so the map is filled before any
 * queued set, unset or sync runs.
 */
package com.soldanor.client.android.eventsdk.userattributes;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

/**
 * @hide
 */
final class LoadStatesRunnable implements Runnable {
    private Map<String, UserAttributes.State> attributeStates;
    private SharedPreferences statesStorage;

    private static final String TAG = "LoadStatesRunnable";
    private static final boolean loggable = Log.isLoggable(TAG, Log.DEBUG);

    /**
     * @hide
     */
    public LoadStatesRunnable(SharedPreferences statesStorage, Map<String,
            UserAttributes.State> attributeStates) {
        this.statesStorage = statesStorage;
        this.attributeStates = attributeStates;
    }

    /**
     * @hide
     */
    public final void run() {
        Map<String, ?> states = statesStorage.getAll();
        for (String name : states.keySet()) {
            String stateName = states.get(name).toString();
            if (loggable) {
                Log.d(TAG, "Loading User Attribute State: <" + name +
                    ", " + stateName + ">");
            }
            // Each stored value must be the exact name of a State constant, as persistState writes
            // it; any other text makes valueOf throw and ends the load.
            attributeStates.put(name, UserAttributes.State.valueOf(stateName));
        }
    }
}
