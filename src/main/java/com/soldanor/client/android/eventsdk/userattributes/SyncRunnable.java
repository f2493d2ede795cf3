/*
 * Runs one sync pass: it splits the current attribute states into names to add and names to
 * remove, then hands them to the add and remove clients, which share one HttpClient. Names in
 * Normal state are left out. Nothing is sent while the user ID is null, and the states stay as
 * they are, so the pending changes go out on a later sync.
 */
package com.soldanor.client.android.eventsdk.userattributes;

import android.util.Log;

import com.soldanor.client.android.eventsdk.EventAPI;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.HttpClient;

/**
 * @hide
 */
final class SyncRunnable implements Runnable {
    private AddAttributeClient addClient;
    private RemoveAttributeClient removeClient;
    private String medioUserId;
    private UserAttributes userAttributes;

    private static final String TAG = "SyncRunnable";
    private static final boolean loggable = Log.isLoggable(TAG, Log.DEBUG);

    /**
     * @hide
     */
    public SyncRunnable(String ccpUrl, HttpClient httpClient) {
        // Needs EventSdkHolder.setInstance to have been called first; with no instance,
        // getInstance returns null and this line throws.
        this(ccpUrl, EventAPI.getOrg(), EventAPI.getChannel(), EventSdkHolder.getInstance()
                .getMedioUserId(), EventAPI.userAttributes(), httpClient);
    }

    /**
     * @hide
     */
    private SyncRunnable(String ccpUrl, String org, String channel, String medioUserId,
            UserAttributes userAttributes, HttpClient httpClient) {
        this(medioUserId, userAttributes, new AddAttributeClient(ccpUrl, org, channel, medioUserId,
                userAttributes, httpClient), new RemoveAttributeClient(ccpUrl, org, channel,
                medioUserId, userAttributes, httpClient));
    }

    /**
     * @hide
     */
    private SyncRunnable(String medioUserId, UserAttributes userAttributes,
            AddAttributeClient addAttributeClient, RemoveAttributeClient removeAttributeClient) {
        this.medioUserId = medioUserId;
        this.userAttributes = userAttributes;
        this.addClient = addAttributeClient;
        this.removeClient = removeAttributeClient;
    }

    /**
     * @hide
     */
    public final void run() {
        if (loggable) {
            Log.d(TAG, "Syncing user attributes");
        }
        
        Map<String, UserAttributes.State> states = userAttributes.getStates();
        Set<String> names = states.keySet();
        // The keys are copied into new sets because the clients change the state map while they
        // work, and getStates returns a live read-only view of it.
        Set<String> addKeys = new HashSet<String>();
        Set<String> removeKeys = new HashSet<String>();

        for (String key : names) {
            UserAttributes.State state = states.get(key);
            if (UserAttributes.State.Add.equals(state)) {
                addKeys.add(key);
            } else if (UserAttributes.State.Remove.equals(state)) {
                removeKeys.add(key);
            }
        }

        // The user ID was read when this runnable was built.
        if (medioUserId != null) {
            if (loggable) {
                Log.d(TAG, "User ID: " + medioUserId);
            }
            // Adds go before removes; both block on their requests in this thread.
            addClient.addAttributes(addKeys);
            removeClient.removeAttributes(removeKeys);
        } else {
            if (loggable) {
                Log.d(TAG, "No user ID, skipping user attributes sync");
            }
        }
    }
}
