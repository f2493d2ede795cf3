package com.soldanor.client.android.eventsdk;

import java.util.ArrayList;
import java.util.Map;

// Abstraction for sending events and for getting the API key and the device id.
public interface EventTransport 
{
	// Sends an event of the given type with its values and key / value pairs
	boolean sendEvent(
			final String type, 
			final ArrayList<String> eventValues, 
			final Map<String, String> keyValueMap);
	
	// api key 
	String getApiKey();
	
	// device id
	String getDeviceId();
}
