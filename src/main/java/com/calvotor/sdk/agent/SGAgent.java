package com.calvotor.sdk.agent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AndroidException;

import com.calvotor.sdk.agent.handler.SGConfigurationHandler;
import com.calvotor.sdk.agent.handler.helper.SGLeaderboardHelper;
import com.calvotor.sdk.agent.listener.SGConfigurationListener;
import com.calvotor.sdk.agent.listener.SGLeaderboardListener;
import com.calvotor.sdk.agent.listener.SGWebLoginListener;
import com.calvotor.sdk.lib.fb.DialogError;
import com.calvotor.sdk.lib.fb.Facebook;
import com.calvotor.sdk.lib.fb.FacebookError;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedVars;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The SDK's entry: init once from the game's start, then the configuration, Facebook login and
 * leaderboard calls. Results arrive through the listeners, mostly on worker threads.
 */
public final class SGAgent {
    private static final String TAG = "SG_AGENT : ";
    private static final String[] FB_PERMISSIONS = { "email" };
    private static final String NOT_INITIALISED = "SGAgent.init has not run";

    private static SGSharedVars sharedVars;
    private static Facebook facebook;

    private SGAgent() {
    }

    /**
     * Reads the settings, stores the game id under "sg_gameid" and a metrics id under "mat_id" when
     * there is none, and sends the scores queued while offline. Runs once per application.
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (sharedVars != null && sharedVars.getAppContext() == app) {
            return;
        }
        sharedVars = new SGSharedVars(app);
        sharedVars.storeKeyValue("sg_gameid", sharedVars.getSegaGameId());
        if (sharedVars.getKey("mat_id").length() == 0) {
            sharedVars.storeKeyValue("mat_id", UUID.randomUUID().toString());
        }
        Object appId = sharedVars.getBundle("com.calvotor.sdk.fbappid");
        facebook = new Facebook(appId == null ? null : appId.toString());
        SGLeaderboardHelper.postAllScores(sharedVars);
    }

    /** Null until init has run. */
    public static Facebook getFacebookInstance() {
        return facebook;
    }

    public static void downloadConfiguration(SGConfigurationListener listener) {
        if (sharedVars == null) {
            if (listener != null) {
                listener.onError(NOT_INITIALISED);
            }
            return;
        }
        new SGConfigurationHandler(sharedVars.getAppContext()).downloadConfiguration(sharedVars, listener);
    }

    /**
     * Signs in to Facebook, then stores the user's id, name and the granted permissions
     * ("fb_id", "fb_realname", "fb_permission") for the leaderboard calls.
     */
    public static void loginWithFB(Activity activity, final SGWebLoginListener listener) {
        final Facebook fb = facebook;
        if (fb == null) {
            listener.onLoginError(NOT_INITIALISED);
            return;
        }
        fb.authorize(activity, FB_PERMISSIONS, new Facebook.DialogListener() {
            @Override
            public void onComplete(final Bundle values) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject me = new JSONObject(fb.request("me", new Bundle()));
                            if (me.has("error")) {
                                listener.onLoginError(me.getJSONObject("error").optString("message"));
                                return;
                            }
                            sharedVars.storeKeyValue("fb_id", me.getString("id"));
                            sharedVars.storeKeyValue("fb_realname", me.optString("name"));
                            sharedVars.storeKeyValue("fb_permission", TextUtils.join(",", FB_PERMISSIONS));
                            listener.onLoginComplete(values);
                        } catch (Exception e) {
                            SGLog.logError(TAG, e.getMessage());
                            listener.onLoginError(String.valueOf(e.getMessage()));
                        }
                    }
                }, "sglogin").start();
            }

            @Override
            public void onFacebookError(FacebookError e) {
                listener.onLoginError(e.getMessage());
            }

            @Override
            public void onError(DialogError e) {
                listener.onLoginError(e.getMessage());
            }

            @Override
            public void onCancel() {
                listener.onLoginError("Facebook login canceled");
            }
        });
    }

    /** lowerIsBetter: a lower score is the better one (the helper's isHigher is its opposite). */
    public static void recordScore(String event, long score, boolean lowerIsBetter, Map<String, String> metaData,
            SGLeaderboardListener listener) throws AndroidException {
        SGLeaderboardHelper.recordScore(initialised(), event, score, !lowerIsBetter, metaData, listener);
    }

    /**
     * isReverse: rank the higher scores first. Without a Facebook session it signs in through
     * loginWithFB first, so the user's id is stored for the later scores.
     */
    public static void getFriendsScore(final Activity activity, final String event, final boolean isReverse,
            final int width, final int height, final Map<String, String> includeMetaData,
            final Map<String, String> excludeMetaData, final SGLeaderboardListener listener) throws AndroidException {
        final SGSharedVars vars = initialised();
        SGWebLoginListener fetch = new SGWebLoginListener() {
            @Override
            public void onLoginComplete(Bundle values) {
                SGLeaderboardHelper.getFriendsScore(activity, facebook, vars, event, isReverse, width, height,
                        includeMetaData, excludeMetaData, listener);
            }

            @Override
            public void onLoginError(String error) {
                listener.onError(error);
            }
        };
        if (facebook.isSessionValid()) {
            fetch.onLoginComplete(null);
        } else {
            loginWithFB(activity, fetch);
        }
    }

    private static SGSharedVars initialised() throws AndroidException {
        if (sharedVars == null) {
            throw new AndroidException(NOT_INITIALISED);
        }
        return sharedVars;
    }
}
