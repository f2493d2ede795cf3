package com.soldanor.client.android.eventsdk.userattributes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * User attributes represents demographic data about a device's owner.
 * <p>
 * Basic usage consists of:
 *   <ol>
 *     <li> Using <code>set</code> to set or overwrite attribute values.</li>
 *     <li> Using <code>unset</code> to remove attributes.</li>
 *     <li> Calling <code>sync</code> to flush changes to the server.</li>
 *   </ol>
 */
public class UserAttributes {
    /**
     * Predefined attribute names for set and setDate; they are also the keys in the attribute
     * preferences file.
     */
    public static final String GENDER = "medio.gender";
    public static final String DATE_OF_BIRTH = "medio.dateOfBirth";

    /**
     * Values meant for the GENDER attribute.
     */
    public static final String GENDER_FEMALE = "female";
    public static final String GENDER_MALE = "male"; 
    
    private SharedPreferences attributePrefs;
    private SharedPreferences statesPrefs;
    private Context context;
    private ExecutorService executor;
    private StringArraySerializer serializer;

    /**
     * Sync state per attribute name. LoadStatesRunnable fills it from statesPrefs, and
     * SyncRunnable reads it to decide which names to add or remove.
     */
    private HashMap<String, State> states = new HashMap<String, State>();
    /**
     * Holds names whose values are part of a server request in progress; it is only changed
     * through setUpdating.
     */
    private HashSet<String> updatingAttributes = new HashSet<String>();

    private static final String TAG = "UserAttributes";
    private static final boolean loggable = Log.isLoggable(TAG, Log.DEBUG);

    /**
     * @hide
     */
    private UserAttributes(Context context, StringArraySerializer serializer) {
        this.context = context;
        attributePrefs = this.context.getSharedPreferences(
                "com.soldanor.UserAttributes",
                Context.MODE_PRIVATE);
        statesPrefs = this.context.getSharedPreferences(
                "com.soldanor.UserAttributesStates",
                Context.MODE_PRIVATE);
        this.serializer = serializer;
        // One thread runs every disk write and every sync in the order submitted, so a set
        // followed by sync is stored before the sync reads it.
        executor = Executors.newSingleThreadExecutor();
        // Queued first, so saved states are loaded before any set, unset or sync task runs.
        executor.submit(new LoadStatesRunnable(statesPrefs, states));
    }

    /**
     * @hide
     */
    public UserAttributes(Context context) {
        this(context, new StringArraySerializer());
    }

    /**
     * Sets a named attribute or list of attributes.
     * 
     * Overwrites any existing values for the specified attribute.
     * Values are saved to disk in the background.
     * Server update is deferred until later, see sync().
     *
     * @param attributeName name of the attribute. See UserAttributes values above.
     * @param attributeVals single- or multi-value(s) for the attribute.
     */
    public void set(String attributeName, String ... attributeVals) {
        if (attributeName == null) {
            Log.e(TAG, "Unexpected null attribute name parameter calling set");
            return;
        }
        // An empty value list is still stored and marked Add, but the next sync settles it as
        // Normal without sending anything.
        executor.submit(new SetRunnable(this, attributeName, attributeVals));
    }

    /**
     * Sets a date attribute
     * 
     * Overwrites any existing values for the specified attribute.
     * Values are saved to disk in the background.
     * Server update is deferred until later, see sync().
     *
     * @param attributeName name of the attribute. See UserAttributes values above.
     * @param year the year of the date
     * @param month the month of the date
     * @param day the day of the month
     */
    public void setDate(String attributeName, int year, int month, int day) {
        if (attributeName == null) {
            Log.e(TAG, "Unexpected null attribute name parameter calling setDate");
            return;
        }

        // There is no zero padding and no range check: 2001, 3, 7 becomes "2001-3-7". Locale.US
        // keeps the digits ASCII whatever the device locale.
        String date = String.format(Locale.US, "%d-%d-%d", year, month, day);
        set(attributeName, date);
    }

    /**
     * Removes an attribute from the local store.
     *
     * @param attributeName name of the attribute to remove.
     */
    public void unset(String attributeName) {
        if (attributeName == null) {
            Log.e(TAG, "Unexpected null attribute name parameter calling unset");
            return;
        }
        // Removal reaches the server only at the next sync, which deletes names in the Remove
        // state.
        executor.submit(new UnsetRunnable(this, attributeName));
    }
    
    /**
     * Sends pending attribute changes to the server in the background.
     * 
     * @hide
     */
    public void sync() {
        // The URL is read now, on the calling thread, so EventSdkHolder must already hold an
        // instance.
        String ccpUrl = EventSdkHolder.getInstance().getCcpUrl();
        executor.submit(new SyncTask(ccpUrl));
    }
    
    /**
     * @hide
     */
    /* package */ final String[] getValues(String attributeName) {
        // Returns null when the name was never set or was unset, and an empty array when it was
        // set with no values.
        String[] values = null;
        if (attributeName == null) {
            Log.e(TAG, "Unexpected null attribute name parameter calling get");
            return values;
        } else {
            String valStr = attributePrefs.getString(attributeName, null);
            if (valStr != null) {
                values = StringArraySerializer.deserialize(valStr);
            }
        }
        return values;
    }

    /**
     * @hide
     */
    /* package */ final Map<String, State> getStates() {
        // This is a read-only view over the live map, not a copy, so later updateState calls show
        // through it.
        return Collections.unmodifiableMap(states);
    }

    /**
     * @hide
     */
    /* package */ final void updateState(final String attributeName, final State state) {
        // Called from the sync clients, which run on the executor thread: the disk write goes
        // straight through, before a set or unset queued during the sync writes its own state.
        applyState(attributeName, state);
    }

    /**
     * @hide
     */
    /* package */ final void applyState(String attributeName, State state) {
        // Called by tasks already on the executor thread, so it writes straight through instead of
        // queueing.
        if (loggable) {
            Log.d(TAG, "Setting attribute state: <" + attributeName + ", " + state + ">");
        }
        states.put(attributeName, state);
        persistState(attributeName, state);
    }

    /**
     * @hide
     */
    private void persistState(String attributeName, State state) {
        SharedPreferences.Editor editor = statesPrefs.edit();
        editor.putString(attributeName, state.name());
        editor.commit();
    }

    /**
     * @hide
     */
    /* package */ final SharedPreferences getAttributePrefs() {
        return attributePrefs;
    }

    /**
     * @hide
     */
    /* package */ final void setUpdating(String attributeName, boolean updating) {
        if (updating) {
            updatingAttributes.add(attributeName);
        } else {
            updatingAttributes.remove(attributeName);
        }
    }

    /**
     * @hide
     */
    /* package */ enum State {
        /**
         * States are saved with name() and read back with valueOf, so renaming a constant stops
         * saved states from loading.
         */
        Normal, Add, Remove;
    }
}
