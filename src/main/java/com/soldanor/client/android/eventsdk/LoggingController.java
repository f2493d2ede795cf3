/*
 * Reference-counted front end to a background LoggingThread that stores, removes and collects
 * event log entries. open and close bracket use: the first open creates the thread with the shared
 * entryCount and collector, and the close that brings the count to zero asks the thread to quit.
 * Each operation wraps its arguments in a LoggingRequest and passes it to enqueue, which silently
 * drops it unless the controller is open and has a thread. The use count is guarded by the
 * controller's lock, and entryCount is atomic so that getEntryCount can read it without locking.
 */
package com.soldanor.client.android.eventsdk;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class LoggingController {
    private static final String LOG_TAG = "LoggingAPI";
    private static final boolean logEnabled = Log.isLoggable(LOG_TAG, Log.DEBUG);

    // Entry count shared with the logging thread.
    final AtomicInteger entryCount = new AtomicInteger(0);

    private boolean initialized;
    private LoggingThread thread = null;
    private LogCollector collector;
    private int useCount = 0;

    // Increments the use counter. The first call creates the background
    // logging thread.
    final synchronized void open() {
        if (logEnabled)
            Log.d(LOG_TAG, "+++open m_useCount: " + useCount);

        // This should never happen.
        if (useCount == Integer.MAX_VALUE || useCount < 0)
            throw new IllegalStateException("m_useCount invalid: " + useCount);

        // First time initialization.
        if (!initialized && useCount == 0) {
            if (logEnabled)
                Log.d(LOG_TAG, "First open - initializing");

            entryCount.set(0);
            thread = new LoggingThread(entryCount);
            thread.setListener(collector);
            initialized = true;
        }
        // The guard above rejects MAX_VALUE before this increment, so the count cannot wrap to a
        // negative value.
        useCount++;

        if (logEnabled)
            Log.d(LOG_TAG, "---open m_useCount: " + useCount);
    }

    // Decrements the use counter and shuts down the DB thread if it goes to 0.
    final synchronized void close() {
        if (logEnabled)
            Log.d(LOG_TAG, "+++close m_useCount: " + useCount);

        // A close with the count already at 0 is ignored instead of driving the count negative.
        if (useCount > 0) {
            if (--useCount == 0) {
                if (logEnabled)
                Log.d(LOG_TAG, "Last close - shutting down DB");
    
                // requestQuit only asks the thread to stop; the reference is kept, and after this
                // enqueue drops requests because isInUse is false.
                if (thread != null)
                    thread.requestQuit();
            }
        }

        if (logEnabled)
            Log.d(LOG_TAG, "---close m_useCount: " + useCount);
    }

    private synchronized boolean isInUse() {
        return useCount > 0;
    }

    private synchronized void enqueue(LoggingRequest request) {
        if (isInUse() && thread != null && request != null)
            thread.enqueueRequest(request);
    }

    // Add one log entry to the DB.
    final void logEvent(Context applicationContext, Event logEntry) {
        if (null != logEntry) {
            // The timestamp is taken on the caller's thread when the entry is queued, not when the
            // logging thread writes it.
            logEntry.setTimestamp(System.currentTimeMillis());
            LoggingRequest request = new LoggingRequest(applicationContext,
                    LoggingRequest.Type.LOG_ENTRY, logEntry, null, null, 0);
            enqueue(request);
        }
    }

    final void removeLogEntries(Context applicationContext, List<Event> logEntries) {
        // A null or empty list creates no request.
        if (logEntries != null && !logEntries.isEmpty()) {
            LoggingRequest request = new LoggingRequest(applicationContext,
                    LoggingRequest.Type.REMOVE_LOG_ENTRIES, null, logEntries, null, 0);
            enqueue(request);
        }
    }

    final void collectLogEntries(Context applicationContext,
            EventCollectCallback listener, int limit) {
        // A null listener makes the call a no-op; limit is passed to the request unchanged.
        if (null != listener) {
            LoggingRequest request = new LoggingRequest(applicationContext,
                    LoggingRequest.Type.COLLECT_LOG_ENTRIES, null, null, listener,
                    limit);
            enqueue(request);
        }
    }

    final int getEntryCount() {
        return entryCount.get();
    }

    // Queues a flush check on the logging thread.
    final void checkFlush(Context applicationContext) {
        LoggingRequest request = new LoggingRequest(applicationContext,
                LoggingRequest.Type.FLUSH_CHECK, null, null, null, 1);
        enqueue(request);
    }

    // Listener handed to the logging thread when it is created.
    interface LogCollector {
    }
}
