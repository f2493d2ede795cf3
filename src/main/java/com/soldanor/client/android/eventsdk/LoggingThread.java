/*
 * Runs all event-store work on one background HandlerThread, so store reads and writes happen one
 * at a time and in the order they were posted. Callers post LoggingRequest messages through
 * enqueueRequest and a quit message through requestQuit, and LoggingHandler processes them on that
 * thread. The store is opened on the first request that carries both a type and a context. After
 * each open, insert or delete, the store's size is written into the AtomicInteger handed to the
 * constructor, so other threads can read the current count. Collect requests return events through
 * the request itself, and a flush check asks EventAPI to flush when the oldest stored event is
 * more than 24 hours old.
 */
package com.soldanor.client.android.eventsdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Thread to handle persistent logging, queuing and batch processing of events. */
final class LoggingThread {
    /**
     * Read once when the class loads, so changing this tag's log level later does not switch the
     * timing messages below on or off.
     */
    private static final boolean debugLogging =
            Log.isLoggable(LoggingThread.class.getSimpleName(), Log.DEBUG);

    /**
     * Messages carry the ordinal of these values in Message.what, and the handler compares against
     * the same ordinals, so sender and receiver stay in step even if the order of the values
     * changes.
     */
    enum MessageType {
        LOGGING_REQUEST,
        LOGGING_QUIT
    }

    private final HandlerThread handlerThread;
    /**
     * Bound to handlerThread's looper, so every message posted here runs serially on that one
     * background thread.
     */
    private final Handler handler;
    
    private LoggingController.LogCollector listener;

    /**
     * Throws IllegalArgumentException for a null counter. The thread starts right away so that its
     * looper exists before the handler is built on it.
     */
    LoggingThread(final AtomicInteger numLogEntries) {
        if (null == numLogEntries) {
            throw new IllegalArgumentException("numLogEntries cannot be null");
        }

        // run logging at background thread priority
        handlerThread = new HandlerThread(LoggingThread.class.getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
        // Must come before getLooper, which returns null for a thread that has not been started
        // and otherwise waits until the looper is ready.
        handlerThread.start();
        handler = new LoggingHandler(handlerThread.getLooper(), numLogEntries);
    }

    /**
     * The quit message is queued behind any requests already posted, so those are handled before
     * the store closes. A request posted after it still reaches the running handler, which reopens
     * the store if it reports itself closed.
     */
    final void requestQuit() {
        handler.sendMessage(handler.obtainMessage(MessageType.LOGGING_QUIT.ordinal()));
    }

    /**
     * Returns false for a null request; otherwise returns what sendMessage reports, which is false
     * once the looper has quit.
     */
    final boolean enqueueRequest(final LoggingRequest loggingRequest) {
        boolean result = false;
        if (null == loggingRequest) {
            result = false;
        } else {
            final Message message = handler.obtainMessage(
                    MessageType.LOGGING_REQUEST.ordinal(), loggingRequest);
            
            result = handler.sendMessage(message);
        }
        return result;
    }

    final void notifyRequestHandled(final LoggingRequest request) {
        if (listener != null) {
            LoggingController.LogCollector currentListener = listener;
        }
    }

    final void notifyQueueEmpty() {
        if (listener != null) {
            LoggingController.LogCollector currentListener = listener;
        }
    }

    final void setListener(LoggingController.LogCollector listener) {
        this.listener=listener;
    }

    private final class LoggingHandler extends Handler {
        /**
         * Owned by the handler and touched only from handleMessage and its helpers, all of which
         * run on the handler thread.
         */
        private final EventStore dbHelper = new EventStore();
        /**
         * The same AtomicInteger the constructor received; this handler writes the store's size
         * into it and other threads read it.
         */
        private final AtomicInteger logCount;

        LoggingHandler(final Looper looper, final AtomicInteger numLogEntries) {
            super(looper);
            logCount = numLogEntries;
        }

        @Override
        public final void handleMessage(final Message msg) {
            if (msg.what == MessageType.LOGGING_QUIT.ordinal()) {
                final long startDBShutdown = System.currentTimeMillis();
                // Size is captured before the close so it can still be logged afterwards.
                final int size = (int) dbHelper.getSize();
                try {
                    dbHelper.close();
                } catch (Exception e) {
                    Log.e(LoggingThread.class.getSimpleName(), "m_db.shutdown exception", e);
                }

                if (debugLogging) {
                    Log.d(LoggingThread.class.getSimpleName(), "shutdown size: " + size
                            + " elapsedMS: " + (System.currentTimeMillis() - startDBShutdown));
                }

            } else if (msg.what == MessageType.LOGGING_REQUEST.ordinal() && msg.obj instanceof LoggingRequest) {
                // Request messages whose object is not a LoggingRequest match neither branch and
                // are dropped without any work.
                final LoggingRequest request = (LoggingRequest) msg.obj;

                final LoggingRequest.Type type = request.getType();
                // A request without a type or context returns early: nothing is stored, the store
                // is not opened, and neither notify method is reached.
                if (null == type) {
                    return;
                }

                final Context context = request.getContext();
                if (null == context) {
                    return;
                }

                // The context of the first request to get this far opens the store; contexts on
                // later requests are ignored while it stays open.
                if (!dbHelper.isOpen()) {
                    final long startDBInit = System.currentTimeMillis();
                    dbHelper.open(context);
                    // Seeds the counter from events left in the store, e.g. 42 events kept from an
                    // earlier run make the count 42 before any insert.
                    logCount.set((int) dbHelper.getSize());
                    if (debugLogging) {
                        Log.d(LoggingThread.class.getSimpleName(), "DB init size: "
                                + dbHelper.getSize() + " elapsedMS: "
                                + (System.currentTimeMillis() - startDBInit));
                    }
                }

                final long startRequest = System.currentTimeMillis();
                
                switch (type) {
                case LOG_ENTRY:
                    final Event event = request.getEvent();
                    if (event != null) {
                        // The count is re-read from the store after the insert rather than
                        // incremented, so it always matches what the store reports.
                        dbHelper.insert(event);
                        logCount.set((int) dbHelper.getSize());
                    }

                    break;
                case COLLECT_LOG_ENTRIES:
                    final List<Event> logs = collectLogEntries(request.getMaxCollect());
                    // The second argument is the store's size read after the collect.
                    request.onEventsCollected(logs, dbHelper.getSize());

                    break;

                case REMOVE_LOG_ENTRIES:
                    deleteLogEntries(request.getLogEntries());
                    break;
                    
                case FLUSH_CHECK:
                    // If the first collected event is older than 24 hours, request a flush:
                    List<Event> oldestEntry = collectLogEntries(1);
                    if (oldestEntry != null && oldestEntry.size() > 0) {
                        Event oldestEvent = oldestEntry.get(0);
                        // 24 * 60 * 60 * 1000 is 86,400,000 ms. An oldest event stamped 25 hours
                        // ago gives 90,000,000, which is larger, so a flush is requested; one
                        // stamped 23 hours ago gives 82,800,000 and nothing happens.
                        if (System.currentTimeMillis() - oldestEvent.getTimestamp() > 24 * 60 * 60 * 1000) {
                            EventAPI.flushEventsInternal(EventAPI.FlushType.FLUSH_CHECK);
                        }
                    }
                    
                    break;
                default:
                    break;
                }

                // Let the listener know that we are done with this request:
                notifyRequestHandled(request);

                if (debugLogging) {
                    Log.d(LoggingThread.class.getSimpleName(), "handled request: " + request
                            + " elapsedMS: " + (System.currentTimeMillis() - startRequest));
                }

                // Check to see if we're out of requests. If so, notify the listener:
                if (!handler.hasMessages(MessageType.LOGGING_REQUEST.ordinal())) {
                     // Counts only request messages still waiting behind this one; a pending quit
                     // message does not count.
                     notifyQueueEmpty();
                }
            }
        }

        /**
         * Removes events from the store by sequence number, in batches, and then refreshes the
         * shared count.
         */
        private void deleteLogEntries(final List<Event> logEntries) {
            if (logEntries == null) {
                return;
            }

            // Delete in batches of 500 sequence numbers.
            int numIterations = logEntries.size()/500 + 1;
            long[] seqNums = null;
            int numRemaining = logEntries.size();
            int entryIndex = 0;
            // numIterations is size / 500 + 1. For 1200 entries that gives 3 passes of 500, 500
            // and 200. For 1000 entries the third pass is skipped because numRemaining is already
            // 0. For an empty list no pass runs, but the count is still refreshed below.
            while (numIterations-- > 0 && numRemaining > 0) {
                if (numRemaining >= 500) {
                    // A 500-slot array is reused across full batches; only a final partial batch
                    // gets an array of its exact length, so removeEvents receives no unused
                    // trailing slots.
                    if (seqNums == null || seqNums.length != 500) {
                        seqNums = new long[500];
                    }
                } else {
                    seqNums = new long[numRemaining];
                }
                for (int i=0; i<seqNums.length; ++i) {
                    Event entry = logEntries.get(entryIndex++);
                    numRemaining--;
                    if (entry != null) {
                        seqNums[i] = entry.getSeqNum();
                    }
                }
                dbHelper.removeEvents(seqNums);
            }
            
            logCount.set((int) dbHelper.getSize());
        }

        /**
         * Returns whatever readEvents yields for at most nLogEntries events. The FLUSH_CHECK
         * branch tests that result for null and for being empty before using it.
         */
        private List<Event> collectLogEntries(final int nLogEntries) {
            final long start = System.currentTimeMillis();
            final List<Event> logs = dbHelper.readEvents(nLogEntries);
            if (debugLogging) {
                Log.d(LoggingThread.class.getSimpleName(), "collectLogEntries count: "
                        + logs.size() + " elapsedMS: " + (System.currentTimeMillis() - start));
            }
            return logs;
        }
    }
}
