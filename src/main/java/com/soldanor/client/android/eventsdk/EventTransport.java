package com.soldanor.client.android.eventsdk;

import java.util.ArrayList;
import java.util.Map;

// Abstraction for sending events and for getting the medio user id and the CCP server URL.
public interface EventTransport 
{
	// Sends an event of the given type with its values and key / value pairs
	boolean logEvent(
			final String type, 
			final ArrayList<String> eventValues, 
			final Map<String, String> keyValueMap);
	
	// medio user id
	String getMedioUserId();
	
	// CCP server URL
	String getCcpUrl();
}
