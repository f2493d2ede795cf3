/*
 * Deletes attributes marked for removal from the server, one DELETE request per name, on the
 * HttpClient shared with the add client. Each name is flagged as updating before its request. A
 * 2xx or 4xx response sets the name back to Normal and clears the flag. Any other status or an
 * IOException leaves it in Remove, so the next sync tries again, and a failure for one name does
 * not stop the loop.
 */
package com.soldanor.client.android.eventsdk.userattributes;

import android.net.Uri;
import android.util.Log;

import com.soldanor.client.android.eventsdk.EventAPI;

import java.io.IOException;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.util.EntityUtils;

/**
 * @hide
 */
public final class RemoveAttributeClient {
    private String medioUserId;
    private String channel;
    private String org;
    private String ccpUrl;
    private String apiKey;
    private UserAttributes userAttributes;

    private HttpClient httpClient;
    
    private static final String TAG = "RemoveAttributeClient";
    private static final boolean loggable = Log.isLoggable(TAG, Log.DEBUG);
    
    /**
     * @hide
     */
    public RemoveAttributeClient(String ccpUrl, String org, String channel, String medioUserId,
            UserAttributes userAttributes, HttpClient httpClient) {
        // The API key is taken from EventAPI when the client is built.
        this(EventAPI.getApiKey(), ccpUrl, org, channel, medioUserId, userAttributes, httpClient);
     }

    /**
     * @hide
     */
    private RemoveAttributeClient(String apiKey, String ccpUrl, String org, String channel,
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
    public final void removeAttributes(Set<String> names) {
        // A null or empty set sends nothing.
        if (names == null || names.size() == 0) {
            if (loggable) {
                Log.d(TAG, "No attributes to remove.");
            }
            return;
        }

        for (String name : names) {
            userAttributes.setUpdating(name, true);
            // The name is URI-encoded because it forms the last path segment; a name holding a
            // slash would otherwise add a segment to the path.
            String url =
                    String.format("%s/ccp-ws/v1/orgs/%s/channels/%s/users/%s/values/%s",
                            ccpUrl, org, channel, medioUserId, Uri.encode(name));

            if (loggable) {
                Log.d(TAG, "DELETE: " + url);
            }

            try {
                HttpDelete httpDelete = new HttpDelete(url);
                httpDelete.addHeader("x-avalanche-api-key", apiKey);
                HttpResponse response = httpClient.execute(httpDelete);
                int statusCode = response.getStatusLine().getStatusCode();

                if (loggable) {
                    Log.d(TAG, "Status Code: " + statusCode);
                }

                // Status class by integer division, e.g. 204 gives 200 and 404 gives 400, so a 404
                // counts as done just like a 204.
                int code = 100 * (statusCode / 100);
                if (code != 200 && code != 400) {
                    Log.e(TAG, "HTTP " + statusCode);
                    HttpEntity entity = response.getEntity();
                    String output = EntityUtils.toString(entity);
                    Log.e(TAG, output);
                    // Skips the state reset below, so the name keeps its Remove state and its
                    // updating flag.
                    continue;
                }

                userAttributes.setUpdating(name, false);
                userAttributes.updateState(name, UserAttributes.State.Normal);
                // Its body is read to the end, so the client's connection is free for the next
                // name.
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    entity.consumeContent();
                }
            } catch (IOException e) {
                Log.e(TAG, "Deleting User Attribute failed", e);
            }
        }
    }
}
