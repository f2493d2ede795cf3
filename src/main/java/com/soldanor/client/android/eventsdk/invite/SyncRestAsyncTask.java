package com.soldanor.client.android.eventsdk.invite;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.invite.model.SyncResponseWrapper;

import java.io.IOException;

/**
 * Makes a REST call to the Spitfire server for sync.
 */
class SyncRestAsyncTask extends RestAsyncTask<SyncResponseWrapper> {

    private static final String URL_PATH = "sync";

    /**
     * Sends a sync command to the server using the current device ID and
     * parameters configured with this instance of the SDK.
     */
    public SyncRestAsyncTask() {
        // These values are read once, when the task is constructed, not when it runs.
        this(
                EventAPI.getApiKey(),
                EventAPI.getDeviceId(),
                EventAPITeleporter.getInstance().getMedioUserId(),
                EventAPI.getUserId(),
                EventAPI.getLanguageString()
                );
    }
    
    /**
     * Sends a sync command to the server using the specified device ID and
     * parameters.
     */
    public SyncRestAsyncTask(String apiKey, String deviceId, String medioUserId, String userId, String language) {
        // Uri.Builder encodes the path segment and query values, so raw IDs can be passed in.
        Uri.Builder builder = Uri.parse(SERVICE_BASE_URL).buildUpon();
        
        builder.appendPath(URL_PATH);
        
        // Append query parameters
        builder.appendQueryParameter("apikey", apiKey);
        builder.appendQueryParameter("device_id", deviceId);
        // Optional identifiers are sent only when known. The API key and device ID are always
        // appended.
        if (medioUserId != null) {
            builder.appendQueryParameter("medio_user_id", medioUserId);
        }
        if (userId != null) {
            builder.appendQueryParameter("user_id", userId);
        }
        
        setUrl(builder.toString());
        // The language is not a query parameter. It is handed to the base task separately.
        setLanguage(language);
    }
    
    @Override
    protected SyncResponseWrapper parseResponse(JsonParser parser) throws JsonParseException, IOException {
        SpitfireJsonParser spitfireParser = new SpitfireJsonParser(parser);
        return spitfireParser.parseSyncResponseWrapper();
    }
    
}
