/*
 * Posts the Facebook ids and names gathered after an invite to the service's fb-update-userinfo
 * endpoint. The constructor builds the URL from the base URL, the path and the API key and keeps
 * the list. createRequest turns that list into a JSON array POST body, and parseResponse reads the
 * reply as a JsonSuccess.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.soldanor.client.android.eventsdk.EventAPI;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

/**
 * This class sends the Facebook ids and names of the invited users to the service.
 */
class FacebookUpdateUserInfoAsyncTask extends RestAsyncTask<JsonSuccess>
{
    private static final String CLASS_TAG = "FBUpdateUserInfo";
    private static final String URL_PATH = "fb-update-userinfo";
    private static final boolean debugEnabled = false;
    
    private List<FacebookUserInfo> m_fbUserInfo;
    
    /**
     * Takes the API key and language from EventAPI.
     */
    public FacebookUpdateUserInfoAsyncTask(List<FacebookUserInfo> fbUserInfo)
    {
        this(EventAPI.getApiKey(), fbUserInfo, EventAPI.getLanguageString());
    }

    public FacebookUpdateUserInfoAsyncTask(String apiKey, List<FacebookUserInfo> fbUserInfo, String lang)
    {
        Uri.Builder uriBuilder = Uri.parse(SERVICE_BASE_URL).buildUpon();
        uriBuilder.appendPath(URL_PATH);
        // Example: with apiKey "k" the URL becomes SERVICE_BASE_URL with the segment
        // fb-update-userinfo and the query ?apikey=k, with the value URL-encoded by the builder.
        uriBuilder.appendQueryParameter("apikey", apiKey);
        setUrl(uriBuilder.toString());
        
        m_fbUserInfo = fbUserInfo;
        setLanguage(lang);
    }

    @Override
    protected JsonSuccess parseResponse(JsonParser jp) 
            throws JsonParseException, IOException 
    {
        SpitfireJsonParser parser = new SpitfireJsonParser(jp);
        return parser.parseJsonSuccess();
    }
    
    @Override
    protected HttpUriRequest createRequest(URI uri)
            throws IOException
    {
        HttpPost post = new HttpPost(uri);
        post.addHeader("Content-Type", "application/json");
        post.addHeader("Accept", "application/json");
        String deviceId = EventAPI.getDeviceId();
        // The device header is added only when a device id exists and only if the request does not
        // already carry it.
        if (deviceId != null
                && !post.containsHeader("X-Medio-droid"))
        {
            post.addHeader("X-Medio-droid", deviceId);
        }
        
        // Create our JSON body, an array of user objects
        StringWriter writer = new StringWriter();
        try
        {
            JsonFactory jsonFactory = new JsonFactory();
            JsonGenerator jsonGen = jsonFactory.createJsonGenerator(writer);
            jsonGen.writeStartArray();
            // Each user becomes one object, for example [{"fb_id":"123","name":"Ann"}]. An empty
            // list yields the body [].
            for (FacebookUserInfo userInfo : m_fbUserInfo)
            {
                jsonGen.writeStartObject();
                jsonGen.writeStringField("fb_id", userInfo.getId());
                // A null name is written as JSON null. The controller can pass one when the Graph
                // reply had an id but no "name".
                jsonGen.writeStringField("name", userInfo.getName());
                jsonGen.writeEndObject();
            }
            jsonGen.writeEndArray();
            // Closing the generator flushes its buffered output into the writer, which must happen
            // before writer.toString() is read.
            jsonGen.close();
            
            post.setEntity(new StringEntity(writer.toString(), "UTF-8"));
        }
        finally
        {
            writer.close();
        }
        
        return post;
    }
    

}
