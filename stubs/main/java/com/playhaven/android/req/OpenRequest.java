package com.playhaven.android.req;

import android.content.Context;
import android.util.Log;

/** Stand-in for the PlayHaven SDK's session-open request (its server cannot be had): logged. */
public class OpenRequest {
    public void send(Context context) {
        Log.i("PlayHaven", "open " + context.getPackageName());
    }
}
