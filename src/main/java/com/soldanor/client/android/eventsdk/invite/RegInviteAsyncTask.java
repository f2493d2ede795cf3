/*
 * Registers invitations with the REST service "reg-invite" endpoint off the UI thread, one GET per
 * invitee. The constructor fills in a missing API key, device id, user id and language from
 * EventAPI and EventAPITeleporter, then fixes a base URI that carries the shared query parameters.
 * doInBackground adds contact_id and invitee_name for each invitee and runs the call through
 * RestWrapper. RestWrapper calls back into parseResponse to turn each JSON body into a
 * RegInviteResponseWrapper. The result list follows invitee order but leaves out invitees whose
 * URI failed to build, and it holds null where a call failed.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.invite.model.RegInviteResponseWrapper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

class RegInviteAsyncTask extends AsyncTask<Invitee, Void, List<RegInviteResponseWrapper>> 
    implements RestResponseParser<RegInviteResponseWrapper>
{

    private final static String URL_PATH = "reg-invite";

    private final static String CLASS_TAG = null;

    private final static String QUERY_PARAM_APIKEY = "apikey";
    private final static String QUERY_PARAM_DEVICE_ID = "device_id";
    private final static String QUERY_PARAM_MEDIO_USER_ID = "medio_user_id";
    private final static String QUERY_PARAM_CAMPAIGN_ID = "campaign_id";
    private final static String QUERY_PARAM_CHANNEL = "channel";
    private final static String QUERY_PARAM_CONTACT_ID = "contact_id";
    private final static String QUERY_PARAM_INVITEE_NAME = "invitee_name";

    private Uri m_baseUri;
    
    private String m_language;

    public RegInviteAsyncTask(String campaignId, String channel) {
        // Passing null for the API key, device id, user id and language makes the main constructor
        // look up all four itself.
        this(null, null, null, campaignId, channel, null);
    }

    public RegInviteAsyncTask(String apiKey, String deviceId, String medioUserId, String campaignId, String channel,
            String language) {

        // Each of these arguments falls back to the global value only when the caller passed null.
        if (deviceId == null)
            deviceId = EventAPI.getDeviceId();

        if (apiKey == null)
            apiKey = EventAPI.getApiKey();

        if (medioUserId == null)
            medioUserId = EventAPITeleporter.getInstance().getMedioUserId();

        if (language == null)
            m_language = EventAPI.getLanguageString();
        else
            m_language = language;

        // Build the URL for the API call
        Uri.Builder builder = Uri.parse(RestAsyncTask.SERVICE_BASE_URL).buildUpon();
        builder.appendPath(URL_PATH);

        builder.appendQueryParameter(QUERY_PARAM_APIKEY, apiKey);
        builder.appendQueryParameter(QUERY_PARAM_DEVICE_ID, deviceId);
        // Only the user id is left out when it is still null after the fallback; the other
        // parameters are always appended.
        if(medioUserId != null) builder.appendQueryParameter(QUERY_PARAM_MEDIO_USER_ID, medioUserId);
        builder.appendQueryParameter(QUERY_PARAM_CAMPAIGN_ID, campaignId);
        builder.appendQueryParameter(QUERY_PARAM_CHANNEL, channel);

        // Kept as an immutable base and copied per invitee, so one invitee's contact parameters
        // never leak into the next request.
        m_baseUri = builder.build();
    }

    @Override
    protected List<RegInviteResponseWrapper> doInBackground(Invitee... invitees) {
        RestWrapper<RegInviteResponseWrapper> wrapper = new RestWrapper<RegInviteResponseWrapper>(this);

        List<RegInviteResponseWrapper> ret = new ArrayList<RegInviteResponseWrapper>();

        for (Invitee invitee : invitees) {

            // A fresh builder for each invitee. Appending to a shared builder would pile up
            // contact_id and invitee_name values across iterations.
            Uri.Builder uriBuilder = m_baseUri.buildUpon();
            uriBuilder.appendQueryParameter(QUERY_PARAM_CONTACT_ID, invitee.getInviteeId());
            uriBuilder.appendQueryParameter(QUERY_PARAM_INVITEE_NAME, invitee.getInviteeName());

            try {
                URI url = new URI(uriBuilder.toString());
                HttpUriRequest request = new HttpGet(url);
                request.addHeader("Accept", "application/json");
                // Sent on every request, resolved in the constructor from the argument or from
                // EventAPI.
                request.addHeader("Accept-Language", m_language);

                // doRestCall adds the device header and returns null on a non-200 status or an
                // IOException. That null is still added, so the list keeps one slot per call that
                // was tried.
                ret.add(wrapper.doRestCall(request));
            } catch (URISyntaxException e) {
                // This invitee is skipped and gets no entry, so later results move up one position
                // in the list.
                Log.e(CLASS_TAG, "URISyntaxException while registering invite", e);
            }
        }

        return ret;
    }

    @Override
    public RegInviteResponseWrapper parseResponse(JsonParser jp) throws JsonParseException, IOException {
        SpitfireJsonParser parser = new SpitfireJsonParser(jp);
        return parser.parseRegInviteResponseWrapper();
    }
}
