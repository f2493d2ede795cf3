/*
 * Opens a new HttpURLConnection for each call, sends the whole body with a fixed length, and
 * returns the status code. A 4xx or 5xx answer is returned like any other code rather than thrown,
 * and the caller decides what it means.
 */
package com.soldanor.client.android.eventsdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The event sender's HTTP client: POSTs a body with the SDK's user agent and returns the status.
 */
final class HttpRequestHelper {
    /**
     * Volatile, so a user agent set on one thread is seen by the thread that posts.
     */
    private volatile String userAgent;

    final void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /** @return the HTTP status code of the response */
    final int post(String url, Map<String, String> headers, String contentType, byte[] body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            if (userAgent != null) {
                con.setRequestProperty("User-Agent", userAgent);
            }
            con.setRequestProperty("Content-Type", contentType);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // These headers are applied after Content-Type, so a "Content-Type" entry in the
                // map replaces the contentType argument.
                con.setRequestProperty(header.getKey(), header.getValue());
            }
            // Sends a Content-Length up front, so exactly body.length bytes must be written.
            con.setFixedLengthStreamingMode(body.length);
            OutputStream out = con.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = con.getResponseCode();
            // At status 400 or above, getInputStream throws IOException, so the error stream is
            // read instead; it may be null when there is no body.
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            if (in != null) {
                // The response body is only drained, and its content is ignored.
                while (in.read() != -1) {
                }
                in.close();
            }
            return status;
        } finally {
            // Runs even when the write or the read throws, so the connection is released on every
            // path.
            con.disconnect();
        }
    }
}
