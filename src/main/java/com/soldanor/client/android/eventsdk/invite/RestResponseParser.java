package com.soldanor.client.android.eventsdk.invite;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/**
 * Turns the JSON body of a REST response into a result; used by RestWrapper.
 */
public interface RestResponseParser<T> {
    T parseResponse(JsonParser parser) throws JsonParseException, IOException;
}
