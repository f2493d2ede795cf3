/*
 * Stores one attribute's values and marks it for adding, on the UserAttributes executor thread.
 * The values are packed into a single string by StringArraySerializer and committed to the
 * attribute preferences before the state changes to Add. A sync that sees Add therefore finds the
 * values already on disk.
 */
package com.soldanor.client.android.eventsdk.userattributes;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * @hide
 */
final class SetRunnable implements Runnable {
    private String[] values;
    private SharedPreferences prefs;
    private String attributeName;
    private UserAttributes userAttributes;
    private StringArraySerializer serializer;

    private static final String TAG = "SetRunnable";
    private static final boolean loggable = Log.isLoggable(TAG, Log.DEBUG);

    /**
     * @hide
     */
    public SetRunnable(UserAttributes userAttributes, String attributeName,
            String... values) {
        this(new StringArraySerializer(), userAttributes, attributeName, values);
    }

    /**
     * @hide
     */
    private SetRunnable(StringArraySerializer serializer,
            UserAttributes userAttributes, String attributeName,
            String... values) {
        prefs = userAttributes.getAttributePrefs();
        this.attributeName = attributeName;
        this.values = values;
        this.userAttributes = userAttributes;
        this.serializer = serializer;
    }

    /**
     * @hide
     */
    public final void run() {
        String serializedValues = serializer.serialize(values);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(attributeName, serializedValues);
        editor.commit();
        if (loggable) {
            Log.d(TAG, "Setting attribute: " + attributeName);
        }
        // applyState writes the state both to the in-memory map and to the state preferences, so
        // the pending add survives a restart.
        userAttributes.applyState(attributeName, UserAttributes.State.Add);
    }
}
