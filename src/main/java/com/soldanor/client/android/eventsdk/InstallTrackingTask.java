/*
 * Sends one install-tracking GET request on a background thread and records the outcome as an
 * event. The constructor captures the WebView user agent, and the request is sent with that
 * User-Agent. doInBackground builds the URL from the API key, device id and anonymous id, then
 * sends it. A 200 response logs a fingerprint event and marks fingerprinting as launched. Any
 * other status, or an exception, falls through to a fingerprintfailed event, which carries the
 * reason phrase when a response arrived.
 */
package com.soldanor.client.android.eventsdk;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

/**
 * Requests the install tracking URL with the phone's user agent string and logs an install
 * tracking event with the outcome.
 */
public class InstallTrackingTask extends AsyncTask {

	private Context context;
	private String userAgent;
	private static final String TAG = InstallTrackingTask.class.getSimpleName();
	private static final boolean DEBUG_ENABLED = Log.isLoggable(TAG, Log.DEBUG);

	@Override
	protected Object doInBackground(Object[] params) {

		return sendInstallTracking();
	}

	public InstallTrackingTask(Context context) {
		super();
		// The application context is kept instead of the caller's context, so the task holds no
		// reference to a shorter-lived component.
		this.context = context.getApplicationContext();

		// User-Agent of the device's WebView
		WebView v = new WebView(this.context);
		// The WebView is created in the constructor, so it is built on the thread that constructs
		// the task, not on the background thread.
		this.userAgent = v.getSettings().getUserAgentString();
	}

	private Void sendInstallTracking() {
		final AndroidHttpClient httpclient = AndroidHttpClient.newInstance(this.userAgent);
		StatusLine statusLine = null;

		try {
			URI url = null;
			try {
				url = new URI(new StringBuilder(EventAPI.INSTALL_TRACKING_URL).append("?apikey=")
						.append(URLEncoder.encode(EventAPI.getApiKey(), "UTF-8"))
						.append("&device_id=").append(EventAPI.getDeviceId())
						.append("&anon_id=").append(EventAPI.getAnonymousId(this.context)).toString());
				final HttpGet httpget = new HttpGet(url);
				httpget.addHeader("Accept", "application/json");

				// add device id header if not already present
				String deviceId = EventAPI.getDeviceId();
				// A null device id leaves the request without the X-Medio-droid header.
				if (deviceId != null && !httpget.containsHeader("X-Medio-droid")) {
					httpget.addHeader("X-Medio-droid", deviceId);
				}

				final HttpResponse response = httpclient.execute(httpget);
				statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					if (DEBUG_ENABLED) {
						Log.d(TAG, "Install Tracking Loaded: " + url);
						Log.d(TAG, "Install Tracking UA: " + this.userAgent);
					}

					HashMap<String, String> keyValue = new HashMap<String, String>();
					keyValue.put("method", "fingerprint");
					EventAPI.logDssEvent("com.soldanor.client.event.installTracking", null, keyValue);

					EventUtils.markFingerprintLaunched(this.context, true);

					// Returning here skips the failure event below, while the finally block still
					// closes the client.
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			} catch (URISyntaxException e) {
				Log.e(TAG, e.getMessage());
			}
		} finally {
			// The finally block closes the client on success, on a caught error, and on any other
			// exception.
			httpclient.close();
		}

		if (DEBUG_ENABLED) {
			Log.e(TAG, "Fingerprint failed");
		}

		HashMap<String, String> keyValue = new HashMap<String, String>();
		keyValue.put("method", "fingerprintfailed");

		// statusLine stays null when the URI is invalid or the request throws, so the failure
		// event then has no reason. A non-200 response adds its reason phrase.
		if (statusLine != null) {
			String statusText = statusLine.getReasonPhrase();
			if (DEBUG_ENABLED) {
				Log.e(TAG, statusText);
			}

			keyValue.put("reason", statusText);
		}
		EventAPI.logDssEvent("com.soldanor.client.event.installTracking", null, keyValue);

		return null;
	}
}
