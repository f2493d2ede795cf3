package com.soldanor.client.android.eventsdk.invite;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Serializes a map of strings into JSON object text.
 */
public class UserDataJsonGenerator
{
    /**
     * Writes the given map as a JSON object of string fields.
     */
    public String write(Map<String, String> userData) throws JsonGenerationException, IOException {

        JsonFactory jsonFactory = new JsonFactory();


        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonGenerator jg = jsonFactory.createJsonGenerator(out);

        // start object
        jg.writeStartObject();

        // Fields follow the map's iteration order. An empty map gives "{}".
        for(String key : userData.keySet())
        {
            // is written as field element
            jg.writeStringField(key, userData.get(key));
        }
        
        // end object
        jg.writeEndObject();
               
        // Closing flushes the generator's buffer into the byte stream. Reading the bytes before
        // this could give incomplete text.
        jg.close();

        return new String(out.toByteArray());
    }
    
}
