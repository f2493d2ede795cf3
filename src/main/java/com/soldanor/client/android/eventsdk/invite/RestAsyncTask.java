/*
 * Base for background GET calls that return one parsed value. An anonymous RestRunnable does the
 * HTTP work, and it calls back into this task's createRequest and parseResponse, so subclasses
 * override those here. setUrl (and optionally setLanguage) must be called before execute, because
 * the runnable reads the URL when it runs. The success flag is copied from the runnable after the
 * call and means something only once doInBackground has finished.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.soldanor.client.android.eventsdk.EventAPI;

import java.io.IOException;
import java.net.URI;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

abstract class RestAsyncTask<T> extends AsyncTask<Void, Void, T> {

    static String SERVICE_BASE_URL = "https://rest.service.example/s/v1";
    private boolean m_success = false;
    private String m_language;

    /**
     * Owns the URL, the response and the HTTP client lifecycle; this task only forwards the two
     * hooks.
     */
    private RestRunnable<T> m_runnable = new RestRunnable<T>(){

        @Override
        protected T parseResponse(JsonParser parser) throws JsonParseException, IOException {
            return RestAsyncTask.this.parseResponse(parser);
        }

        @Override
        protected HttpUriRequest createRequest(URI url) throws IOException {
            return RestAsyncTask.this.createRequest(url);
        }
    };

    @Override
    protected T doInBackground(Void... params) {
        m_runnable.run();
        // Copied only after run returns, so getSuccess reads false while the call is in flight.
        m_success = m_runnable.getSuccess();
        return m_runnable.getResponse();
    }

    protected HttpUriRequest createRequest(URI url) throws IOException {
        HttpUriRequest request = new HttpGet(url);
        
        // The language header is added only if setLanguage was called with a non-null value before
        // the task ran.
        if(m_language != null) request.addHeader("Accept-Language", m_language); 
        request.addHeader("Accept", "application/json");
        
        String deviceId = EventAPI.getDeviceId();
        // RestRunnable.run also adds this header when it is missing. The containsHeader check
        // keeps it to a single copy.
        if (deviceId != null && !request.containsHeader("X-Medio-droid")) {
            request.addHeader("X-Medio-droid", deviceId);
        }
        return request;
    }

    protected abstract T parseResponse(JsonParser parser) throws JsonParseException, IOException;

    protected boolean getSuccess(){
        return m_success;
    }

    protected void setUrl(String url) {
        m_runnable.setUrl(url);
    }

    protected String getUrl() {
        return m_runnable.getUrl();
    }
    
    public void setLanguage(String language) {
        m_language = language;
    }
}
