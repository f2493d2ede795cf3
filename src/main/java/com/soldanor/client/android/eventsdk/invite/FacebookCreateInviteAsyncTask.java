package com.soldanor.client.android.eventsdk.invite;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.soldanor.client.android.eventsdk.EventAPI;

import java.io.IOException;

/**
 * An AsyncTask that invokes the <code>fb-create-invite</code> API.
 */
class FacebookCreateInviteAsyncTask extends RestAsyncTask<JsonSuccess> {

    private static final String URL_PATH = "fb-create-invite";

    /**
     * Creates a Facebook invite through the API.
     *
     * @param campaignId The offer users are being invited to
     * @param transId The transaction ID
     * @param inviteeIds The IDs of the invitees
     */
    public FacebookCreateInviteAsyncTask(String campaignId, String transId, String inviteeIds) {
        // Fills defaults from EventAPI; the teleporter must be set first, otherwise getInstance()
        // returns null and this throws.
        this(EventAPI.getApiKey(),
                EventAPI.getDeviceId(),
                EventAPITeleporter.getInstance().getMedioUserId(),
                campaignId,
                transId,
                inviteeIds,
                EventAPI.getLanguageString());
    }

    public FacebookCreateInviteAsyncTask(String apikey, String deviceId, String medioUserId, String campaignId, String transId, String inviteeIds, String lang) {
        // Gives SERVICE_BASE_URL plus "/fb-create-invite?apikey=...&device_id=...", with
        // parameters in the order appended and values encoded.
        Uri.Builder builder = Uri.parse(RestAsyncTask.SERVICE_BASE_URL).buildUpon();

        builder.appendPath(URL_PATH);

        builder.appendQueryParameter("apikey", apikey);
        builder.appendQueryParameter("device_id", deviceId);

        // medio_user_id is left out entirely when null.
        if (medioUserId != null) {
            builder.appendQueryParameter("medio_user_id", medioUserId);
        }

        builder.appendQueryParameter("campaign_id", campaignId);
        builder.appendQueryParameter("trans_id", transId);
        builder.appendQueryParameter("invitee_ids", inviteeIds);

        setUrl(builder.toString());
        // Language goes through setLanguage, not the query string.
        setLanguage(lang);
    }


    @Override
    protected JsonSuccess parseResponse(final JsonParser jp) throws JsonParseException, IOException {
        SpitfireJsonParser sjp = new SpitfireJsonParser(jp);
        return sjp.parseJsonSuccess();
    }
}
