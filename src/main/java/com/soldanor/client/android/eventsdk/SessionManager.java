/*
 * Reference-counted session tracking: calls to open and close may nest, and the session ID
 * survives a full close for 10 seconds, so a quick reopen continues the same session. getSessionId
 * returns null whenever no open is outstanding.
 */
package com.soldanor.client.android.eventsdk;

import android.util.Log;

import java.util.UUID;

final class SessionManager {
    private static final String LOG_TAG = "SessionManager";
    private static final boolean logEnabled = Log.isLoggable(LOG_TAG, Log.DEBUG);

    private final long sessionTimeoutMillis;
    private int openCount;
    private long lastCloseTime;
    private String sessionId;

    final synchronized String getSessionId() {
        return (openCount == 0) ? null : sessionId;
    }

    SessionManager() {
        this(10);
    }

    private SessionManager(int sessionTimeoutSeconds) {
        this.sessionTimeoutMillis = sessionTimeoutSeconds * 1000L;
    }

    final synchronized void open() throws IllegalStateException {
        if (logEnabled)
            Log.d(LOG_TAG, "+++open m_sessionId: " + sessionId);

        if (openCount >= Integer.MAX_VALUE) {
            throw new IllegalStateException("open count exceeds Integer.MAX_VALUE");
        }

        // Assign a new session ID when:
        // 1) On first run.
        // 2) Session has timed out.
        if (openCount == 0
            && (sessionId == null || lastCloseTime + sessionTimeoutMillis < System.currentTimeMillis())) {
            // With the 10 s timeout and the last close at t=0, a reopen at t=10000 ms keeps the id
            // because the test is strict, while a reopen at t=10001 ms creates a new UUID.
            sessionId = UUID.randomUUID().toString();
        }
        ++openCount;

        if (logEnabled)
            Log.d(LOG_TAG, "---open m_sessionId: " + sessionId);
    }

    final synchronized boolean close() {
        if (openCount > 0) {
            --openCount;
            if (openCount == 0) {
                // On final close, store the time.
                lastCloseTime = System.currentTimeMillis();
                // Only the final close flushes, and only when auto-flush is enabled; a close
                // without a matching open returns false.
                if (EventAPI.isAutoFlushEnabled())
                    EventAPI.flushEventsInternal(EventAPI.FlushType.LAST_SCLOSE);
            }
            return true;
        } else {
            Log.w(LOG_TAG, "close called without matching open");
        }
        return false;
    }
}
