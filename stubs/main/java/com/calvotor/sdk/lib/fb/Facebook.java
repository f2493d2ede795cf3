/*
 * Stand-in for the SDK's copy of the old Facebook Android SDK (Facebook's login and Graph API cannot
 * be had). authorize starts the Facebook app's login for a result, or without the app asks in a
 * dialog; a RESULT_OK handed back through authorizeCallback gives the session a stand-in access
 * token. Graph requests ("me", "<id>", ".../friends") answer from an in-memory user list that a
 * run or a test fills: the first user is the device's account, the others are its friends.
 * Picture addresses point at the stand-in server (graph.facebook.example).
 */
package com.calvotor.sdk.lib.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
    public static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;
    private static final Pattern PICTURE = Pattern.compile("picture\\.height\\((\\d+)\\)\\.width\\((\\d+)\\)");
    private static final List<JSONObject> users = new ArrayList<JSONObject>();

    private final String appId;
    private String accessToken;
    private DialogListener authListener;

    public Facebook(String appId) {
        this.appId = appId;
    }

    /** Adds a Facebook user; the first one added is the device's account. */
    public static synchronized void addUser(String id, String name, boolean installed) {
        try {
            users.add(new JSONObject().put("id", id).put("name", name).put("installed", installed));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void clearUsers() {
        users.clear();
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public void authorize(final Activity activity, String[] permissions, DialogListener listener) {
        authListener = listener;
        Intent login = new Intent().setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth")
                .putExtra("client_id", appId).putExtra("scope", TextUtils.join(",", permissions));
        if (activity.getPackageManager().resolveActivity(login, 0) != null) {
            activity.startActivityForResult(login, DEFAULT_AUTH_ACTIVITY_CODE);
            return;
        }
        // Without the Facebook app, login asks in a plain two-button dialog; the old SDK instead
        // fell back to its web login dialog.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        authorizeCallback(DEFAULT_AUTH_ACTIVITY_CODE,
                                button == DialogInterface.BUTTON_POSITIVE ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                    }
                };
                new AlertDialog.Builder(activity).setTitle("Facebook").setCancelable(false)
                        .setPositiveButton("Log in", answer).setNegativeButton("Cancel", answer).show();
            }
        });
    }

    /** Finishes a pending authorize; results of other requests are not the login's. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        DialogListener listener = authListener;
        if (requestCode != DEFAULT_AUTH_ACTIVITY_CODE || listener == null) {
            return;
        }
        authListener = null;
        if (resultCode == Activity.RESULT_OK) {
            accessToken = "standin-token-" + appId;
            Bundle values = new Bundle();
            values.putString("access_token", accessToken);
            listener.onComplete(values);
        } else {
            listener.onCancel();
        }
    }

    /**
     * Nothing goes over the network: answers come from the in-memory list, whereas the old SDK
     * sent a GET to the Graph API.
     */
    public String request(String graphPath, Bundle parameters) throws IOException {
        try {
            if (!isSessionValid()) {
                return error("OAuthException", "An active access token must be used");
            }
            String[] path = graphPath.split("/");
            String fields = parameters.getString("fields", "");
            synchronized (Facebook.class) {
                JSONObject user = null;
                for (JSONObject u : users) {
                    if (path[0].equals(u.getString("id")) || ("me".equals(path[0]) && users.get(0) == u)) {
                        user = u;
                    }
                }
                if (user != null && path.length == 1) {
                    return describe(user, fields).toString();
                }
                if (user != null && path.length == 2 && "friends".equals(path[1])) {
                    JSONArray friends = new JSONArray();
                    for (JSONObject u : users) {
                        if (u != user) {
                            friends.put(describe(u, fields));
                        }
                    }
                    return new JSONObject().put("data", friends).toString();
                }
            }
            return error("GraphMethodException", "Unsupported get request");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject describe(JSONObject user, String fields) throws JSONException {
        Matcher size = PICTURE.matcher(fields);
        boolean asked = size.find();
        int height = asked ? Integer.parseInt(size.group(1)) : 50;
        int width = asked ? Integer.parseInt(size.group(2)) : 50;
        String id = user.getString("id");
        JSONObject picture = new JSONObject()
                .put("url", "http://graph.facebook.example/" + id + "/picture?width=" + width + "&height=" + height)
                .put("width", width).put("height", height);
        // All stored fields, installed among them, are copied and a picture is always added,
        // whatever fields asked; the Graph API returns only requested fields.
        return new JSONObject(user.toString()).put("picture", new JSONObject().put("data", picture));
    }

    private static String error(String type, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
    }

    public interface DialogListener {

        public void onComplete(Bundle values);

        public void onFacebookError(FacebookError e);

        public void onError(DialogError e);

        public void onCancel();
    }
}
