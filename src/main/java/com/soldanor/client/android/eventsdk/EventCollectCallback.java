/*
 * Receives a batch of collected events together with a count of stored events.
 */
package com.soldanor.client.android.eventsdk;

import java.util.List;

interface EventCollectCallback {
    void onEventsCollected(List<Event> events, long remainingCount);
}
