/*
 * Requests the invite message for a campaign from the fb-get-invite-message endpoint. The long
 * constructor builds the request URL from the service base URL plus query parameters and hands it,
 * with the language, to RestAsyncTask. The short constructor fills in everything except the
 * campaign from EventAPI. parseResponse turns the JSON reply into a RegInviteResponseWrapper
 * through SpitfireJsonParser.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.invite.model.RegInviteResponseWrapper;

import java.io.IOException;

/**
 * An AsyncTask that invokes the <code>fb-get-invite-message</code> API.
 *
 */
class FacebookGetInviteMessageAsyncTask extends RestAsyncTask<RegInviteResponseWrapper> {

    private static final String URL_PATH = "fb-get-invite-message";

    /**
     *
     * Gets a Facebook invite message from the API.
     *
     * @param campaignId The offer users are being invited to
     */
    public FacebookGetInviteMessageAsyncTask(final String campaignId) {
        // Defaults come from EventAPI; the teleporter must be set first or getInstance() returns
        // null and this throws.
        this(EventAPI.getApiKey(),
             EventAPI.getDeviceId(),
             EventAPITeleporter.getInstance().getMedioUserId(),
             campaignId,
             EventAPI.getLanguageString());
    }

    public FacebookGetInviteMessageAsyncTask(final String apikey,
                                             final String deviceId,
                                             final String medioUserId,
                                             final String campaignId,
                                             final String lang) {
        super();
        
        Uri.Builder builder = Uri.parse(RestAsyncTask.SERVICE_BASE_URL).buildUpon();

        // appendPath adds this as a new segment after the base URL's path.
        builder.appendPath(URL_PATH);

        builder.appendQueryParameter("apikey", apikey);
        builder.appendQueryParameter("device_id", deviceId);

        // medio_user_id is left out when null. So with apikey K, device D and campaign C, the URL
        // ends in fb-get-invite-message?apikey=K&device_id=D&campaign_id=C.
        if (medioUserId != null) {
            builder.appendQueryParameter("medio_user_id", medioUserId);
        }
        
        builder.appendQueryParameter("campaign_id", campaignId);

        setUrl(builder.toString());
        setLanguage(lang);
        
    }
    
    @Override
    protected RegInviteResponseWrapper parseResponse(final JsonParser jp) throws JsonParseException, IOException {
        SpitfireJsonParser sjp = new SpitfireJsonParser(jp);
        return sjp.parseRegInviteResponseWrapper();
    }

}
