/* Stand-in for the old Facebook SDK's Util: only parseJson (see Facebook). */
package com.calvotor.sdk.lib.fb;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    private Util() {
    }

    /** Parses a Graph answer; an answer holding "error" throws a FacebookError with its message. */
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            throw new FacebookError(json.getJSONObject("error").optString("message"));
        }
        return json;
    }
}
