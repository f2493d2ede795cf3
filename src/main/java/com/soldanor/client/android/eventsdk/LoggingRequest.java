/*
 * Carries one unit of work to the logging thread. The type says what to do, and the getters hand
 * out whatever the sender supplied for it: an event, a list of entries, a collect limit, a
 * callback. All fields are final and are set once in the single constructor. Collected events go
 * back through onEventsCollected, which does nothing when the request was built with a null
 * callback.
 */
package com.soldanor.client.android.eventsdk;

import android.content.Context;

import java.util.List;

/**
 * A request handed to the logging thread: log one event, collect queued events for a callback,
 * remove sent events, or check whether a flush is due.
 */
final class LoggingRequest {
    enum Type { LOG_ENTRY, COLLECT_LOG_ENTRIES, REMOVE_LOG_ENTRIES, FLUSH_CHECK }

    private final Context context;
    private final Type type;
    private final Event event;
    private final List<Event> logEntries;
    private final EventCollectCallback callback;
    private final int maxCollect;

    LoggingRequest(Context context, Type type, Event event, List<Event> logEntries,
            EventCollectCallback callback, int maxCollect) {
        this.context = context;
        this.type = type;
        this.event = event;
        this.logEntries = logEntries;
        this.callback = callback;
        this.maxCollect = maxCollect;
    }

    final Type getType() {
        return type;
    }

    final Context getContext() {
        return context;
    }

    final Event getEvent() {
        return event;
    }

    final List<Event> getLogEntries() {
        return logEntries;
    }

    final int getMaxCollect() {
        return maxCollect;
    }

    /**
     * Passes the collected batch and the number of events still queued straight to the callback.
     * With a null callback the result is dropped without an error.
     */
    final void onEventsCollected(List<Event> events, long remainingCount) {
        if (callback != null) {
            callback.onEventsCollected(events, remainingCount);
        }
    }

    @Override
    public final String toString() {
        // Only type and maxCollect are printed, so logging a request never writes out its context,
        // its event or its entries.
        return "LoggingRequest [type=" + type + ", maxCollect=" + maxCollect + "]";
    }
}
