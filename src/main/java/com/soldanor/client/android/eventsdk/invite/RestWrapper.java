/*
 * Runs one GET synchronously and returns the value from an injected RestResponseParser, rather
 * than storing it the way RestRunnable does. The String overload builds a GET with a JSON Accept
 * header and hands it to the request overload. That overload adds the X-Medio-droid device header
 * when missing, executes on a new AndroidHttpClient closed in finally, and parses only on status
 * 200. A bad URL, any other status or an IOException yields null.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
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

public class RestWrapper<T> {

    private static final String CLASS_TAG = RestWrapper.class.getSimpleName();

    /**
     * Supplies the body parsing; RegInviteAsyncTask passes itself.
     */
    private RestResponseParser<T> m_parser;

    public RestWrapper(RestResponseParser<T> parser) {
        m_parser = parser;
    }

    T doRestCall(String urlString) {

        // The URL is logged at debug level before it is parsed, so an invalid string still shows
        // up in the log.
        Log.d(CLASS_TAG, urlString);

        T ret = null;

        try {
            URI url = new URI(urlString);
            HttpUriRequest request = new HttpGet(url);
            request.addHeader("Accept", "application/json");
            ret = doRestCall(request);
        } catch (URISyntaxException e) {
            Log.e(CLASS_TAG, e.getMessage());
        }

        return ret;
    }

    T doRestCall(HttpUriRequest request) {

        Log.d(CLASS_TAG, "Making REST call");

        // A header set by the caller, as RegInviteAsyncTask requests may have, is left as it is.
        String deviceId = EventAPI.getDeviceId();
        if (deviceId != null && !request.containsHeader("X-Medio-droid")) {
            request.addHeader("X-Medio-droid", deviceId);
        }

        T ret = null;

        AndroidHttpClient httpclient = AndroidHttpClient.newInstance(Constants.USER_AGENT);

        try {
            HttpResponse response = httpclient.execute(request);

            HttpEntity resEntity = response.getEntity();

            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 is parsed. Unlike RestRunnable, a 204 takes the error branch and returns
            // null.
            if (statusCode == 200) {

                JsonFactory f = new JsonFactory();
                JsonParser jsonp = f.createJsonParser(resEntity.getContent());

                ret = m_parser.parseResponse(jsonp);
                jsonp.close();

                Log.d(CLASS_TAG, "Successfully loaded response");
            } else {
                // The error body is logged, and ret stays null for the caller.
                String output = EntityUtils.toString(resEntity);
                Log.e(CLASS_TAG, output);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(CLASS_TAG, e.toString());
            // The return happens here, but finally still closes the client first.
            return null;
        } finally {
            httpclient.close();
        }

        return ret;
    }
}
