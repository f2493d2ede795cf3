/*
 * Posts accepted invites as JSON to the accept-reward endpoint off the UI thread and parses the
 * reply into a JsonSuccess. The constructor fixes the URL, with the api key, device id and
 * optional user id as query parameters, and the language. doInBackground serializes the invites
 * with InviteJsonGenerator and sends them through RestWrapper, which is given this task as its
 * RestResponseParser. The result is null when serialization or the call throws an IOException.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.invite.model.AcceptedInvite;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

class AcceptRewardAsyncTask extends AsyncTask<AcceptedInvite, Void, JsonSuccess> implements RestResponseParser<JsonSuccess>{
    private static final boolean debugEnabled = true;
	private static final String URL_PATH = "accept-reward";
    private static final String CLASS_TAG = AcceptRewardAsyncTask.class.getSimpleName();
    
    private String m_language;
    private String m_url;

    public AcceptRewardAsyncTask() {	
    	this(EventAPI.getApiKey(), EventAPI.getDeviceId(), EventAPITeleporter.getInstance().getMedioUserId(), EventAPI.getLanguageString());
    }

	/**
	 * A null medioUserId leaves out the medio_user_id parameter. The URL and language are captured
	 * once here, so later changes to the API globals do not affect this task.
	 */
	public AcceptRewardAsyncTask(String apiKey, String deviceId, String medioUserId, String language) {
        Uri.Builder builder = Uri.parse(RestAsyncTask.SERVICE_BASE_URL).buildUpon();
        builder.appendPath(URL_PATH);
        builder.appendQueryParameter("apikey", apiKey);
        builder.appendQueryParameter("device_id", deviceId);
        if (medioUserId != null) {
            builder.appendQueryParameter("medio_user_id", medioUserId);
        }
        m_url = builder.toString();
        m_language = language;
    }

	@Override
	public JsonSuccess parseResponse(JsonParser jp)	throws JsonParseException, IOException {
		SpitfireJsonParser parser = new SpitfireJsonParser(jp);
		return parser.parseJsonSuccess();
	}

	@Override
	protected JsonSuccess doInBackground(AcceptedInvite... invites) {
		
		JsonSuccess response = null;
		RestWrapper<JsonSuccess> rest = new RestWrapper<JsonSuccess>(this);
		HttpPost post = new HttpPost(m_url);
        post.addHeader("Accept", "application/json");
        post.addHeader("Accept-Language", m_language);
        post.addHeader("Content-Type","application/json");
		String deviceId = EventAPI.getDeviceId();
        // The device header is added only when a device id is known.
        if (deviceId != null && !post.containsHeader("X-Medio-droid")) {
            post.addHeader("X-Medio-droid", deviceId);
        }
		try {
			String json = new InviteJsonGenerator().write(invites);
		    post.setEntity(new StringEntity(json, "UTF-8")); 
		    response = rest.doRestCall(post);
	        // The body is logged only when the call returned without throwing.
	        if(debugEnabled){
	        	Log.d(CLASS_TAG, json);	        	
	        }
	    } catch (IOException e) {
            Log.e(CLASS_TAG, "Unable to serialize invite.");
	    }
        
	    // Null after an IOException, or whatever doRestCall returned.
	    return response;
	}
}
