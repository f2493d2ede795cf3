/*
 * Deletes one attribute's stored values and marks it for removal, on the UserAttributes executor
 * thread; the next sync then sends a DELETE for it.
 */
package com.soldanor.client.android.eventsdk.userattributes;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * @hide
 */
final class UnsetRunnable implements Runnable {
    private SharedPreferences prefs;
    private String attributeName;
    private UserAttributes userAttributes;

    private static final String TAG = "UnsetRunnable";
    private static final boolean loggable = Log.isLoggable(TAG, Log.DEBUG);

    /**
     * @hide
     */
    public UnsetRunnable(UserAttributes userAttributes, String attributeName) {
        prefs = userAttributes.getAttributePrefs();
        this.attributeName = attributeName;
        this.userAttributes = userAttributes;
    }

    /**
     * @hide
     */
    public final void run() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(attributeName);
        editor.commit();
        if (loggable) {
            Log.d(TAG, "Unsetting attribute: " + attributeName);
        }
        // The value is removed from disk before the state turns to Remove; a later set of the same
        // name puts it back to Add.
        userAttributes.applyState(attributeName, UserAttributes.State.Remove);
    }
}
