/*
 * REST task for the delete-invite call. The constructor builds the request URL from the key,
 * device, optional user ID and invite ID, and parseResponse reads the reply as a JsonSuccess. Only
 * the single-argument constructor fills values from EventAPI; the full constructor uses its
 * arguments exactly as given.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.soldanor.client.android.eventsdk.EventAPI;

import java.io.IOException;

class DeleteInviteAsyncTask extends RestAsyncTask<JsonSuccess> {
	private static final String URL_PATH = "delete-invite";

	public DeleteInviteAsyncTask(String inviteId) {
		this(EventAPI.getApiKey(), EventAPI.getDeviceId(), EventAPITeleporter
				.getInstance().getMedioUserId(), inviteId, EventAPI.getLanguageString());
	}

	public DeleteInviteAsyncTask(String apiKey, String deviceId,
			String medioUserId, String inviteId, String language) {
		Uri.Builder builder = Uri.parse(SERVICE_BASE_URL).buildUpon();
		builder.appendPath(URL_PATH);
		builder.appendQueryParameter("apikey", apiKey);
		builder.appendQueryParameter("device_id", deviceId);
		// A null user ID leaves the parameter out of the URL.
		if (medioUserId != null) {
			builder.appendQueryParameter("medio_user_id", medioUserId);
		}
		builder.appendQueryParameter("invite_id", inviteId);

		setUrl(builder.toString());
		setLanguage(language);
	}

	@Override
	protected JsonSuccess parseResponse(JsonParser parser)
			throws JsonParseException, IOException {
		return new SpitfireJsonParser(parser).parseJsonSuccess();
	}
}
