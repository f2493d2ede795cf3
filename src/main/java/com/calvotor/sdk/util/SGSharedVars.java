/*
 * Wraps one private SharedPreferences file for string and int values, together with the
 * application's manifest meta-data, which is read once when the object is built. Missing values
 * come back as "", 0 or null rather than as errors.
 */
package com.calvotor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The agent's stored values (one private preferences file) and its settings, the application's
 * manifest meta-data (com.calvotor.sdk.gameid, apikey, fbappid, file_based, environment,
 * configfilepath).
 */
public class SGSharedVars {
    private static final String PREFS = "sg_shared_vars";

    private final Context appContext;
    private final SharedPreferences prefs;
    private final Bundle metaData;

    public SGSharedVars(Context context) {
        // Holding the application context rather than the caller's lets an instance live in a
        // static, such as SGAgent's, without keeping an activity alive.
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Bundle data = null;
        try {
            data = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            SGLog.logError("SG_SHARED_VARS : ", e.getMessage());
        }
        // A package lookup that fails, or an application with no meta-data, leaves an empty
        // Bundle, so every later lookup returns null instead of throwing.
        metaData = data != null ? data : new Bundle();
    }

    public Context getAppContext() {
        return appContext;
    }

    /** The stored value, or "" when there is none. */
    public String getKey(String key) {
        return prefs.getString(key, "");
    }

    public int getIntKey(String key) {
        return prefs.getInt(key, 0);
    }

    public void storeKeyValue(String key, String value) {
        // commit() writes to disk before it returns, and each store or remove call is its own
        // write.
        prefs.edit().putString(key, value).commit();
    }

    public void storeIntValue(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void removeKey(String key) {
        prefs.edit().remove(key).commit();
    }

    /** The manifest meta-data value, or null. */
    public Object getBundle(String key) {
        return metaData.get(key);
    }

    public String getSegaGameId() {
        return setting("com.calvotor.sdk.gameid");
    }

    public String getSegaAPIKey() {
        return setting("com.calvotor.sdk.apikey");
    }

    private String setting(String key) {
        Object value = metaData.get(key);
        // toString also covers numeric meta-data: a game id given in the manifest as an integer
        // comes back as its decimal text, and an absent key gives "".
        return value == null ? "" : value.toString();
    }
}
