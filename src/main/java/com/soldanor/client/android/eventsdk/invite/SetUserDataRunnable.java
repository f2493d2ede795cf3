/*
 * Sends one JSON POST to the event server's user-data path, carrying the user id under a single
 * key, with the API key and device id as query parameters. The constructor builds the URL and
 * serialises the payload once. createRequest then adds the content type, an Accept-Language header
 * from the stored language, a device-id header when one is known, and the JSON body. run performs
 * the base-class request, then passes getResponse() to onPostExecute, which calls the
 * SuccessHandler only on a TRUE result.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.net.Uri;
import android.util.Log;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.soldanor.client.android.eventsdk.EventAPI;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

/**
 * Calls the event server to set user data (in our case, that's just the userId).
 *
 */
public class SetUserDataRunnable extends RestRunnable<Boolean> {

    private static final String CLASS_TAG = SetUserDataRunnable.class.getSimpleName();

    private static final String URL_PATH = "user-data";

    private SuccessHandler m_successHandler;
    protected String m_jsonString;
    private String m_language;

    /**
     * All four values are read from EventAPI's static state at construction time, not when the
     * request runs.
     */
    public SetUserDataRunnable(SuccessHandler successHandler) {
        this(successHandler,
             EventAPI.getApiKey(),
             EventAPI.getDeviceId(),
             EventAPI.getUserId(),
             EventAPI.getLanguageString());
    }

    public SetUserDataRunnable(SuccessHandler successHandler,
                               String apiKey,
                               String deviceId,
                               String userId,
                               String language) {

        m_successHandler = successHandler;

        // For example, the base URL gains a user-data path segment, followed by the apikey and
        // device_id parameters, each encoded by appendQueryParameter.
        Uri.Builder builder = Uri.parse(RestAsyncTask.SERVICE_BASE_URL).buildUpon();
        builder.appendPath(URL_PATH);
        builder.appendQueryParameter("apikey", apiKey);
        builder.appendQueryParameter("device_id", deviceId);

        setUrl(builder.toString());

        m_language = language;

        UserDataJsonGenerator generator = new UserDataJsonGenerator();

        HashMap<String, String> userData = new HashMap<String, String>();
        // The map holds just this one entry, and the generator turns it into the request body
        // string.
        userData.put("__medio_user_id", userId);

        // Generation errors are logged and not rethrown, so construction always completes.
        try {
            m_jsonString = generator.write(userData);
        } catch (JsonGenerationException e) {
            Log.e(CLASS_TAG, "Error generating JSON payload.", e);
        } catch (IOException e) {
            Log.e(CLASS_TAG, "Error generating JSON payload.", e);
        }

    }


    /**
     * The response body is never read; any response that reaches parsing counts as success.
     */
    @Override
    protected Boolean parseResponse(JsonParser parser) throws JsonParseException,
            IOException {
        // nothing to parse
        return true;
    }


    @Override
    protected HttpUriRequest createRequest(URI uri) throws IOException {
        HttpPost request = new HttpPost(uri);

        request.addHeader("Content-Type", "application/json");
        request.addHeader("Accept-Language", m_language);
        // The device id is read again from EventAPI here, so this header can differ from the
        // device_id query parameter when the second constructor was given a different id.
        String deviceId = EventAPI.getDeviceId();
        // The containsHeader check keeps the header from being added twice.
        if (deviceId != null && !request.containsHeader("X-Medio-droid")) {
            request.addHeader("X-Medio-droid", deviceId);
        }
        // The JSON string is encoded as UTF-8 for the body.
        request.setEntity(new StringEntity(m_jsonString, "UTF-8"));

        return request;
    }


    @Override
    public void run() {
        super.run();
        // The callback runs directly on the thread that called run, right after the request
        // finishes.
        onPostExecute(getResponse());
    }


    /**
     * Only a Boolean.TRUE result notifies the handler; a null or false result, or a missing
     * handler, does nothing.
     */
    protected void onPostExecute(Boolean success) {

        // notify if needed
        if (success == Boolean.TRUE && m_successHandler != null) {
            m_successHandler.onSuccess();
        }

    }



    /**
     * Simple interface to handle the success for the runnable.
     */
    public interface SuccessHandler {

        /**
         * Callback that will get called if the call to the event server
         * succeeds.
         */
        public void onSuccess();

    }

}
