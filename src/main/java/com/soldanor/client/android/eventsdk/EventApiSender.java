package com.soldanor.client.android.eventsdk;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Sends the queued events to the events server: one POST of text/plain lines, one event per line
 * in Event's form, with the API key, the app id and the set AvalancheHeaders as
 * "x-avalanche-..." headers. The events leave the store only when the server answers 2xx.
 */
final class EventApiSender {
    private static final String TAG = "EventApiSender";
    private static final int MAX_EVENTS_PER_SEND = 2000;

    enum AvalancheHeader {
        ANON_ID, DEVICE_ID, DEVICE_NAME, OS_VERSION, PRODUCT_NAME, PRODUCT_VERSION,
        PRODUCT_VERSION_CODE, SDK_VERSION, PLATFORM, USER_AGENT, PARTNER_ID, LOCALE, ROAMING_ON,
        DATA_NETWORK, OPERATOR_CODE;

        final String headerName() {
            return "x-avalanche-" + name().toLowerCase(Locale.US).replace('_', '-');
        }
    }

    private final String serviceUrl;
    private final String protocolId;
    private final String appId;
    private final Context context;
    private final LoggingController queue;
    private final HttpRequestHelper http;
    private final Map<AvalancheHeader, String> headers = new EnumMap<AvalancheHeader, String>(AvalancheHeader.class);
    private String apiKey;
    private boolean sending;

    EventApiSender(String serviceUrl, String partnerId, String protocolId, String appId, Context context,
            LoggingController queue, HttpRequestHelper http) {
        this.serviceUrl = serviceUrl;
        this.protocolId = protocolId;
        this.appId = appId;
        this.context = context.getApplicationContext();
        this.queue = queue;
        this.http = http;
        setHeader(AvalancheHeader.PARTNER_ID, partnerId);
    }

    final synchronized void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /** A null value drops the header. */
    final synchronized void setHeader(AvalancheHeader header, String value) {
        if (value == null) {
            headers.remove(header);
        } else {
            headers.put(header, value);
        }
    }

    /**
     * Starts a send and returns at once: the queued events are collected on the logging thread and
     * posted from there. A send that starts while another is under way does nothing.
     */
    final void send() {
        synchronized (this) {
            if (sending) {
                return;
            }
            sending = true;
        }
        queue.open();
        queue.collectLogEntries(context, new EventCollectCallback() {
            @Override
            public void onEventsCollected(List<Event> events, long remainingCount) {
                try {
                    if (post(events)) {
                        queue.removeLogEntries(context, events);
                    }
                } finally {
                    synchronized (EventApiSender.this) {
                        sending = false;
                    }
                    queue.close();
                }
            }
        }, MAX_EVENTS_PER_SEND);
    }

    /** @return whether the events may leave the store */
    private boolean post(List<Event> events) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int count = 0;
        try {
            for (Event event : events) {
                if (!event.isInternal()) {
                    event.writeTo(body);
                    body.write('\n');
                    count++;
                }
            }
            if (count == 0) {
                return true;
            }
            int status = http.post(serviceUrl, requestHeaders(), "text/plain; charset=utf-8", body.toByteArray());
            if (status / 100 == 2) {
                return true;
            }
            Log.w(TAG, "events not accepted, HTTP status " + status);
        } catch (IOException e) {
            Log.w(TAG, "sending events failed", e);
        }
        return false;
    }

    private synchronized Map<String, String> requestHeaders() {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (apiKey != null) {
            values.put("x-avalanche-api-key", apiKey);
        }
        values.put("x-avalanche-app-id", appId);
        if (protocolId != null) {
            values.put("x-avalanche-protocol-id", protocolId);
        }
        for (Map.Entry<AvalancheHeader, String> header : headers.entrySet()) {
            values.put(header.getKey().headerName(), header.getValue());
        }
        return values;
    }
}
