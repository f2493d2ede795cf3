/*
 * Performs one synchronous HTTP request and keeps the parsed result and a success flag for later
 * reading. setUrl must be called before run. run builds the request through createRequest, adds
 * the X-Medio-droid device header if it is absent, and executes it on a new AndroidHttpClient that
 * is closed on every path. It then passes a Jackson parser over the body to the subclass's
 * parseResponse. Statuses 200 and 204 set success. Any other status sets it false. A bad URL or an
 * IOException leaves the flag unchanged, which means false on a new instance.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.globals.Constants;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public abstract class RestRunnable<T> implements Runnable {

    private static final String CLASS_TAG = RestRunnable.class.getSimpleName();
    /**
     * Read once at class load, so debug logging stays on or off for the life of the process.
     */
    private static final boolean debugEnabled = Log.isLoggable(CLASS_TAG, Log.DEBUG);

    static String SERVICE_BASE_URL = "https://rest.service.example/s/v1";
    private boolean m_success = false;

    protected String m_url;
    private T m_response = null;

    @Override
    public void run() {

        if (debugEnabled) {
            Log.d(CLASS_TAG, "Making REST call");
            Log.d(CLASS_TAG, m_url);
        }

        // A new client is made on each run and closed in finally, so no connection state carries
        // over between calls.
        AndroidHttpClient httpclient = AndroidHttpClient.newInstance(Constants.USER_AGENT);

        try {
            URI url = new URI(m_url);
            HttpUriRequest request = createRequest(url);
            String deviceId = EventAPI.getDeviceId();
            if (deviceId != null && !request.containsHeader("X-Medio-droid")) {
                request.addHeader("X-Medio-droid", deviceId);
            }
            HttpResponse response = httpclient.execute(request);

            // Cleared before the status check, so a non-success status leaves the response null.
            // An exception thrown before this point keeps any earlier response.
            m_response = null;
            HttpEntity resEntity = response.getEntity();

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                if (resEntity != null) {

                    JsonFactory f = new JsonFactory();
                    // Parses straight from the entity stream, and the parser is closed once the
                    // subclass returns.
                    JsonParser jsonp = f.createJsonParser(resEntity.getContent());

                    m_response = parseResponse(jsonp);
                    jsonp.close();
                }else {
                    // A 200 response with no entity still counts as success, and the subclass gets
                    // a null parser.
                    m_response = parseResponse(null);
                }

                m_success = true;
                if (debugEnabled)
                    Log.d(CLASS_TAG, "Successfully loaded response");
            }else if(statusCode == 204)
            {
                // successful call
                m_response = parseResponse(null);
                // A 204 has no body, so the call above passed a null parser and still counts as a
                // success.
                m_success = true;

                if (debugEnabled)
                    Log.d(CLASS_TAG, "Successful no content");

            } else {
                if (resEntity != null) {
                    // On an error status the full body is read into a string and logged before the
                    // status code.
                    String output = EntityUtils.toString(resEntity);
                    Log.e(CLASS_TAG, output);
                }
                Log.e(CLASS_TAG, "HTTP status: " + statusCode);
                m_success = false;
            }
        } catch (IOException e) {
            // Jackson's JsonParseException is an IOException, so parse failures from parseResponse
            // also land here and leave m_success unchanged.
            e.printStackTrace();
            Log.e(CLASS_TAG, e.toString());
        } catch (URISyntaxException e) {
            Log.e(CLASS_TAG, e.getMessage());
        } finally {
            httpclient.close();
        }
    }

    /**
     * Default GET with a JSON Accept header; subclasses may override it, and run still adds the
     * device header if the override leaves it out.
     */
    protected HttpUriRequest createRequest(URI url) throws IOException {
        HttpUriRequest request = new HttpGet(url);
        request.addHeader("Accept", "application/json");
        String deviceId = EventAPI.getDeviceId();
        if (deviceId != null && !request.containsHeader("X-Medio-droid")) {
            request.addHeader("X-Medio-droid", deviceId);
        }
        return request;
    }

    /**
     * Must accept a null parser, which run passes for a 204 and for a 200 without a body.
     */
    protected abstract T parseResponse(JsonParser parser) throws JsonParseException, IOException;

    protected boolean getSuccess(){
        return m_success;
    }

    public T getResponse() {
        return m_response;
    }

    public void setUrl(String url) {
        m_url = url;
    }

    public String getUrl() {
        return m_url;
    }

}
