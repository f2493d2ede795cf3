/*
 * Sends every attribute marked for adding to the server in one form-encoded POST, then uses the
 * response to decide which local attributes count as synced. buildPairs reads each name's stored
 * values from the shared UserAttributes, flags the name as updating and turns every value into its
 * own form field, so a multi-valued attribute repeats its name. addAttributes then posts the form
 * with the API key header. On a 2xx or 4xx status it sets each name back to Normal and clears its
 * updating flag.
 */
package com.soldanor.client.android.eventsdk.userattributes;

import android.util.Log;

import com.soldanor.client.android.eventsdk.EventAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * @hide
 */
public final class AddAttributeClient {
    private String medioUserId;
    private String channel;
    private String org;
    private String ccpUrl;
    private String apiKey;
    private UserAttributes userAttributes;

    private HttpClient httpClient;
    
    private static final String TAG = "AddAttributeClient";
    private static final boolean loggable = Log.isLoggable(TAG, Log.DEBUG);

    /**
     * @hide
     */
    public AddAttributeClient(String ccpUrl, String org, String channel, String medioUserId,
        UserAttributes userAttributes, HttpClient httpClient) {
        // The API key is read from EventAPI once, when the client is built, and used for every
        // request it sends.
        this(EventAPI.getApiKey(), ccpUrl, org, channel, medioUserId, userAttributes, httpClient);
     }

    /**
     * @hide
     */
    private AddAttributeClient(String apiKey, String ccpUrl, String org, String channel,
            String medioUserId, UserAttributes userAttributes,
            HttpClient httpClient) {
        this.apiKey = apiKey;
        this.org = org;
        this.channel = channel;
        this.ccpUrl = ccpUrl;
        this.medioUserId = medioUserId;
        this.httpClient = httpClient;
        this.userAttributes = userAttributes;
    }

    /**
     * @hide
     */
    public final void addAttributes(Set<String> names) {
        // An empty or null set sends no request, so a sync with nothing to add costs no round
        // trip.
        if (names == null || names.size() == 0) {
            if (loggable) {
                Log.d(TAG, "No attributes to add.");
            }
            return;
        }

        String url =
                String.format("%s/ccp-ws/v1/orgs/%s/channels/%s/users/%s/simplevalues/",
                        ccpUrl, org, channel, medioUserId);

        if (loggable) {
            Log.d(TAG, "POST: " + url);
        }

        try {
            HttpPost httpPost = new HttpPost(url);
            // Must run before execute: building the pairs also marks each name as updating and
            // resets names with no stored values to Normal.
            List<NameValuePair> nameValuePairs = buildPairs(names);
            UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            httpPost.setEntity(form);
            httpPost.addHeader("x-avalanche-api-key", apiKey);
            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();

            if (loggable) {
                Log.d(TAG, "Status Code: " + statusCode);
            }

            // Drops the last two digits to get the status class, e.g. 201 gives 200 and 404 gives
            // 400.
            int code = 100 * (statusCode / 100);
            // A 4xx also clears the names, so a request the server rejects is not sent again on
            // the next sync; a 5xx or an IOException leaves them in Add for a retry.
            if (code == 200 || code == 400) {
                for (String name : names) {
                    userAttributes.updateState(name, UserAttributes.State.Normal);
                    userAttributes.setUpdating(name, false);
                }
            }
            if (code != 200) {
                Log.e(TAG, "HTTP " + statusCode);
                HttpEntity entity = response.getEntity();
                String output = EntityUtils.toString(entity);
                Log.e(TAG, output);
            } else if (response.getEntity() != null) {
                // The body is read to the end, so the client's connection is free for the removals
                // that follow in the same sync.
                response.getEntity().consumeContent();
            }
        } catch (IOException e) {
            Log.e(TAG, "Setting User Attribute failed", e);
        }
    }

    /**
     * @hide
     */
    private List<NameValuePair> buildPairs(Set<String> names) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        
        for (String name : names) {
            String[] values = userAttributes.getValues(name);
            // A name with no stored values yields no form field and is set to Normal at once, so
            // later syncs skip it.
            if (values == null || values.length == 0) {
                userAttributes.updateState(name, UserAttributes.State.Normal);
                continue;
            }
            
            userAttributes.setUpdating(name, true);
            for (String value : values) {
                if (loggable) {
                    Log.d(TAG, "Name: " + name);
                    Log.d(TAG, "Value: " + value);
                }
                NameValuePair pair = new BasicNameValuePair(name, value);
                nameValuePairs.add(pair);
            }
        }

        return nameValuePairs;
    }
}
