/*
 * Implements the event transport by passing each call straight to the matching static EventAPI
 * method, so code that holds only the interface reaches the shared event pipeline.
 */
package com.soldanor.client.android.eventsdk;

import java.util.ArrayList;
import java.util.Map;

// Forwards event calls to EventAPI.
final class EventApiDelegate implements EventTransport
{

	@Override
	public final boolean logEvent(final String type, final ArrayList<String> eventValues, final Map<String, String> keyValueMap) 
	{
		return EventAPI.logDssEvent(type, null, keyValueMap);
	}
	
	@Override
	public final String getMedioUserId()
	{
		return EventAPI.getStoredUserId();
	}
	
	@Override
	public final String getCcpUrl()
	{
		return EventAPI.getCcpServerUrl();
	}

}
