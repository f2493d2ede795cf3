/*
 * Asynchronously asks the server for a user id by POSTing this device's identifiers, and accepts
 * the response body only if MedioIdValidator approves it. doInBackground runs fetchMedioId on a
 * worker thread, and onPostExecute passes the id, or null on any failure, to logResult on the main
 * thread, which only logs it. The constructor stores the context, org, channel and API key that
 * fetchMedioId reads later, and url and statusCode are filled in during the request.
 */
package com.soldanor.client.android.eventsdk;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

class GetMedioIdTask extends AsyncTask<Void, Void, String> {
    private static final String LOG_TAG = "GetMedioIdAsyncTask";
    private static final boolean debugEnabled = Log.isLoggable(LOG_TAG, Log.DEBUG);

    private Context context;
    private String orgId;
    private String channelId;
    private String apiKey;
    private String url;
    /**
     * Set from the response status line; stays 0 if the request fails before a status arrives.
     */
    private int statusCode;

    @Override
    protected String doInBackground(Void... arg) {
        return fetchMedioId();
    }

    @Override
    protected void onPostExecute(String result) {
        logResult(result);
    }

    public GetMedioIdTask(Context context, String orgId, String channelId, String apiKey) {
        this.context = context;
        this.orgId = orgId;
        this.channelId = channelId;
        this.apiKey = apiKey;
    }

    private String fetchMedioId() {
        // Locale.US keeps the formatting the same on every device; the ids are inserted without
        // encoding, so a character that is illegal in a URI makes new URI throw URISyntaxException
        // below.
        this.url = String.format(Locale.US, "%s/ccp-ws/v1/orgs/%s/channels/%s/users/", EventAPI.CCP_SERVER_URL, this.orgId,
                this.channelId);
        
        if (debugEnabled) {
            Log.d(LOG_TAG, "Making REST call");
            Log.d(LOG_TAG, this.url);
        }

        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("MedioEvent 3.12.113582.38 android");
        // Only the connect phase is limited here, to 8000 ms; other timeouts keep the client's own
        // settings.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 8000);
        
        HttpPost request;
        try {
            URI uri = new URI(this.url);
            request = new HttpPost(uri);
            // The API key is sent as a header, not as a form field.
            request.addHeader("x-avalanche-api-key", this.apiKey);

            List<NameValuePair> params;
            params = new ArrayList<NameValuePair>();

            DeviceIdRetriever deviceIdRetriever = new DeviceIdRetriever(this.context);

            String anonymousId = EventAPI.getAnonymousId(this.context);
            String deviceId = EventAPI.getDeviceId();
            String androidId = deviceIdRetriever.getAndroidId();
            String imei = deviceIdRetriever.getImei();
            String imsi = deviceIdRetriever.getImsi();
            String msisdn = deviceIdRetriever.getMsisdn();
            String meid = deviceIdRetriever.getMeid();
            String customerId = EventAPI.getUserId();

            // anon-id and device-id are always added, even when null; the other six identifiers
            // are added only when present, so the form has between two and eight fields.
            params.add(new BasicNameValuePair("anon-id", anonymousId));
            params.add(new BasicNameValuePair("device-id", deviceId));

            if (androidId != null)
                params.add(new BasicNameValuePair("android-id", androidId));
            
            if (imei != null)
                params.add(new BasicNameValuePair("imei", imei));
            
            if (imsi != null)
                params.add(new BasicNameValuePair("imsi", imsi));
            
            if (msisdn != null)
                params.add(new BasicNameValuePair("msisdn", msisdn));
            
            if (meid != null)
                params.add(new BasicNameValuePair("meid", meid));
            
            if (customerId != null)
                params.add(new BasicNameValuePair("customer-id", customerId));
            

            // Encodes the pairs as application/x-www-form-urlencoded in UTF-8.
            UrlEncodedFormEntity requestEntity = new UrlEncodedFormEntity(params, "UTF-8");
            request.setEntity(requestEntity);
            
            HttpResponse response = httpClient.execute(request);
            HttpEntity responseEntity = response.getEntity();
            StatusLine sl = response.getStatusLine();
            statusCode = sl.getStatusCode();

            if (debugEnabled) {
                Log.d(LOG_TAG, "Status Code: " + statusCode);
            }

            // The body is read for every status so that it can be logged when the call fails.
            String output = EntityUtils.toString(responseEntity);

            // Only a 200 response whose entire body passes MedioIdValidator is returned; any other
            // status, or an invalid body, falls through to logging the body and returning null.
            if (statusCode == 200) {
                if (new MedioIdValidator(output).isValid()) {
                    return output;
                } else {
                    Log.e(LOG_TAG, "Invalid Medio ID: ");
                }
            }

            Log.e(LOG_TAG, output);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Getting Medio User ID failed. (IOException)", e);
            Log.e(LOG_TAG, "IOException", e.getCause());

        } catch (URISyntaxException e) {
            Log.e(LOG_TAG, "Getting Medio User ID failed. (URISyntaxException)", e);
        } finally {
            // Closing in finally releases the client on success, on the caught exceptions and on
            // any other exception that propagates.
            httpClient.close();
        }

        return null;
    }

    /**
     * Calls the base onPostExecute, then logs the id only when debug logging is on; this task does
     * not store the result anywhere.
     */
    protected void logResult(String result) {
        super.onPostExecute(result);

        if (debugEnabled) {
            Log.d(LOG_TAG, "Output: " + result);
        }
    }
}
