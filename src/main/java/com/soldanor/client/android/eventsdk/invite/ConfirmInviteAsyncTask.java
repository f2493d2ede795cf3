/*
 * REST task for the confirm-invite call. The constructor builds the whole request URL, replacing
 * any null API key, device ID, user ID or language with the current EventAPI values. parseResponse
 * reads the reply as a JsonSuccess. The shorter constructors chain to the full one with nulls, so
 * every default comes from the same lookup.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.soldanor.client.android.eventsdk.EventAPI;

import java.io.IOException;

class ConfirmInviteAsyncTask extends RestAsyncTask<JsonSuccess> {
	private static final String CLASS_TAG = "ConfirmAsyncTask";
	/**
	 * Read once when the class loads, so changing the log level later has no effect on this class.
	 */
	private static final boolean debugEnabled = Log.isLoggable(CLASS_TAG,
			Log.DEBUG);
	private static final String URL_PATH = "confirm-invite";

	public ConfirmInviteAsyncTask(String inviteId) {
		this(null, null, null, inviteId);
	}

	public ConfirmInviteAsyncTask(String apiKey, String deviceId,
			String medioUserId, String inviteId) {
		// Passes no invitee IDs, so the varargs parameter arrives as an empty array and no
		// invitee_id parameter is added.
		this(apiKey, deviceId, medioUserId, inviteId, null, null);
	}

	public ConfirmInviteAsyncTask(String apiKey, String deviceId,
			String medioUserId, String inviteId, String requestId,
			String language, String... inviteeIds) {
		if (apiKey == null) {
			apiKey = EventAPI.getApiKey();
		}
		if (deviceId == null) {
			deviceId = EventAPI.getDeviceId();
		}
		if (medioUserId == null) {
			medioUserId = EventAPITeleporter.getInstance().getMedioUserId();
		}
		if (language == null) {
			language = EventAPI.getLanguageString();
		}

		setLanguage(language);

		if (debugEnabled) {
			Log.d(CLASS_TAG, "EventAPI is"
					+ (!EventAPI.isConfigured() ? " not" : "") + " configured");
			
			Log.d(CLASS_TAG, "API Key: " + apiKey);
			Log.d(CLASS_TAG, "Device ID: " + deviceId);

			Log.d(CLASS_TAG, "Medio User ID: " + medioUserId);
		}

		Uri.Builder builder = Uri.parse(SERVICE_BASE_URL).buildUpon();
		builder.appendPath(URL_PATH);
		builder.appendQueryParameter("apikey", apiKey);
		builder.appendQueryParameter("device_id", deviceId);
		// The user ID can still be null after the default lookup; in that case the parameter is
		// left out rather than sent empty.
		if (medioUserId != null) {
			builder.appendQueryParameter("medio_user_id", medioUserId);
		}
		builder.appendQueryParameter("invite_id", inviteId);
		if (requestId != null) {
			builder.appendQueryParameter("request_id", requestId);
		}
		boolean defined = false;
		// invitee_id is added only for a non-null, non-empty array; the && stops length from being
		// read on null. Example: {"a", "b"} is sent as "a,b".
		defined |= inviteeIds != null;
		defined = defined && inviteeIds.length > 0;
		if (defined) {
			builder.appendQueryParameter("invitee_id",
					TextUtils.join(",", inviteeIds));
		}
		setUrl(builder.toString());
	}

	@Override
	protected JsonSuccess parseResponse(JsonParser parser)
			throws JsonParseException, IOException {
		return new SpitfireJsonParser(parser).parseJsonSuccess();
	}
}
