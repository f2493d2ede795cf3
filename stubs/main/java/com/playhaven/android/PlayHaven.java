package com.playhaven.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the PlayHaven SDK's set-up (the SDK and its content server cannot be had): keeps
 * the game's token, secret and project id.
 */
public final class PlayHaven {
    static String token;

    private PlayHaven() {
    }

    public static void configure(Context context, String token, String secret, String projectId) throws PlayHavenException {
        if (token == null || secret == null) {
            throw new PlayHavenException("token and secret are needed");
        }
        PlayHaven.token = token;
        Log.i("PlayHaven", "configured " + token + " project " + projectId);
    }
}
