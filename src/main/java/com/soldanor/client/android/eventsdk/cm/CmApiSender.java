/*
 * Builds channel-scoped request URLs for a content service and runs the HTTP calls as background
 * tasks through TaskExecutor. Both request methods assemble path segments and a hand-built query
 * string on the caller's thread, using appendParameter and appendEncodedParameter. They then hand
 * the final URL to a Runnable, which opens the connection, sets headers with applyHeaders, and
 * drains and disconnects in its finally block. getContentItems reports back through a
 * MainThreadListener, while postDisposition returns nothing. The state shared by both methods is
 * the final fields set at construction.
 */
package com.soldanor.client.android.eventsdk.cm;

import android.location.Location;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.soldanor.client.android.task.TaskExecutor;
import com.soldanor.client.android.eventsdk.EventUtils;
import com.soldanor.client.android.eventsdk.cm.model.ContentItems;
import com.soldanor.client.android.eventsdk.globals.Constants;
import com.soldanor.client.android.eventsdk.globals.Constants.UniqueIdType;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

class CmApiSender {

    /**
     * Root of every request URL; the constructor appends the org and channel segments to it.
     */
    private static String s_cmBaseUrl = "https://cms.content.example/channelmanager/channels/v3/";

    /**
     * Evaluated once at class load. Both the debug and the error logs need the tag enabled at
     * DEBUG or lower.
     */
    static final boolean loggable = Log.isLoggable("CmApiSender", Log.DEBUG);

    /**
     * Per-instance root made of the base URL plus the org, channels and channel segments. Both
     * request methods extend it through buildUpon, which returns a new builder, so this value is
     * never modified.
     */
    final Uri baseUri;
    final String apiKey;
    /**
     * Sent as User-Agent on each request; falls back to a fixed SDK string when no WebView agent
     * is given.
     */
    final String userAgent;

    /**
     * Creates the streaming parser for each content response in getContentItems.
     */
    final JsonFactory jsonFactory = new JsonFactory();

    /**
     * Reads the stream to its end before closing so HttpURLConnection can return the underlying
     * connection to its keep-alive pool; a null stream is a no-op. Read failures are ignored and
     * close failures are only logged.
     */
    static void drainAndClose(InputStream is) {
        if (is != null) {
            // drain response
            try { while (is.read() != -1) {} } catch (Exception e) { }
            try {
                is.close();
            } catch (Exception e) {
                if (loggable)
                    Log.e("CmApiSender", "unexpected close error", e);
            }
        }
    }

    /**
     * Sets the key, platform, JSON Accept and User-Agent headers and must run before
     * getResponseCode, since headers can't change once the request is sent. The context-items
     * header is added only for a non-empty value, so postDisposition, which passes null, never
     * sends it.
     */
    void applyHeaders(HttpURLConnection con, String contextItems) {
        con.setRequestProperty("X-Medio-Api-Key", apiKey);
        con.setRequestProperty("X-Medio-OS-Platform", "Android");
        con.setRequestProperty("Accept", "application/json");
        con.setRequestProperty("User-Agent", this.userAgent);

        if (contextItems != null && contextItems.length() > 0) {
            con.setRequestProperty("X-Medio-ContextItems", contextItems);
        }
    }

    private CmApiSender() {
        this.baseUri = null;
        this.apiKey = null;
        this.userAgent = null;
    }

    /**
     * Resolves the user agent and precomputes baseUri. For org org1 and channel ch1 it becomes
     * s_cmBaseUrl followed by org1/channels/ch1; appendPath encodes each segment, so reserved
     * characters in the ids are escaped rather than splitting the path.
     */
    CmApiSender(String orgId, String channelId, String apiKey, String webViewUserAgent) {
        this.apiKey = apiKey;
        if (webViewUserAgent != null) {
            this.userAgent = webViewUserAgent;
        } else {
            this.userAgent = "ContentEvent 3.12.113582.38 android";
        }
        Builder rootBuilder = Uri.parse(s_cmBaseUrl).buildUpon();
        // base url followed by [orgId]/channels/[channelId]
        this.baseUri = rootBuilder.appendPath(orgId).appendPath("channels").appendPath(channelId).build();
    }

    /**
     *  Report an end user disposition of a particular content item.
     *
     * @param i_disposition - Disposition of this event
     * @param i_contentItemId - id of the content item
     * @param i_requestId - the request from which this item was acquired
     * @param i_originChannel - original channel where this content came from
     * @param i_userId - unique identifiers of the user
     * @param i_location - location of the user
     */
    final void postDisposition(String i_disposition, String i_contentItemId, String i_requestId, String i_originChannel, Location i_location, Map<UniqueIdType,String> i_userId){
        // Any missing required value drops the event silently; originChannel, location and user
        // ids are optional and only add query parameters when present.
        if (i_disposition == null || i_contentItemId == null || i_requestId == null) {
            return;
        }

        try {
            Builder uriBuilder = baseUri.buildUpon();

            uriBuilder.appendPath("disposition");
            uriBuilder.appendPath(i_disposition);
            // The item id is appended without encoding, so it is used verbatim; an id containing
            // '/' adds further path segments.
            uriBuilder.appendEncodedPath(i_contentItemId);

            // The query is assembled by hand, and null or empty values are skipped. The request id
            // is sent under both source_rid and requestid. The user id and location strings go in
            // raw because their builders already encode the ids or produce only numbers and
            // commas.
            StringBuilder queryBuilder = new StringBuilder();
            // add query parameters
            appendEncodedParameter(queryBuilder, "source_rid", i_requestId);
            appendEncodedParameter(queryBuilder, "requestid", i_requestId);
            appendEncodedParameter(queryBuilder, "originchannel", i_originChannel);
            appendParameter(queryBuilder, "userid",buildUniqueIdsQuery(i_userId));
            appendParameter(queryBuilder, "location",buildLocationQuery(i_location) );

            // encodedQuery keeps the string as built, so values are not encoded a second time.
            uriBuilder.encodedQuery(queryBuilder.toString());

            // On API level 7 (ECLAIR_MR1) or lower, this turns off HTTP keep-alive for the whole
            // process, and the property stays set for later requests too.
            if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.ECLAIR_MR1) {
                System.setProperty("http.keepAlive", "false");
            }

            // Because the URL is built here, URI errors surface in the outer catch on the caller's
            // thread and are only logged; the event is then never sent.
            String url = uriBuilder.build().toString();
            // the request runs on a background thread
            TaskExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    if (loggable)
                        Log.d("CmApiSender", "+++logDisposition "+baseUri);

                    HttpURLConnection con = null;

                    try {
                        URL requestUrl = new URL(url);
                        con = (HttpURLConnection) requestUrl.openConnection();
                        // POST with an empty body; all data travels in the path and query.
                        con.setRequestMethod("POST");
                        applyHeaders(con, null);

                        int code = con.getResponseCode();
                        // Only 200 and 204 count as success; getResponseCode sends the request,
                        // and any other status is logged and the event is not retried.
                        if (code != 200 && code != 204) {
                            if (loggable)
                                Log.e("CmApiSender", "Content API bad response code: "+code +" reason: "+con.getResponseMessage());
                            return;
                        }
                    } catch (Exception e) {
                        if (loggable)
                            Log.e("CmApiSender", "Content API error: ", e);
                    } finally {
                        try {
                            // Tries to drain the body on every outcome; for error statuses
                            // getInputStream throws, that exception is swallowed, and disconnect
                            // then releases the connection.
                            InputStream is = new BufferedInputStream(con.getInputStream());
                            drainAndClose(is);
                        } catch (Exception e) { }

                        if (con != null) {
                            con.disconnect();
                        }

                        if (loggable)
                            Log.d("CmApiSender", "---logDisposition");
                    }
                }
            });
        } catch (Exception e) {
            if (loggable)
                Log.e("CmApiSender", "postDisposition uri building error", e);
        }
    }

    /**
     * Get content items
     *
     * @param contextId - optional context appended to the channel path
     * @param options - optional content options
     * @param location - location of the user
     * @param applicationVersion - version name of the host application
     * @param userUniqueId - unique identifiers of the user
     * @param maxItems - maximum number of items requested.
     * @param mainThreadListener - used to deliver the result back to the main thread
     */
    final void getContentItems(String contextId, ContentOptions options, Location location, String applicationVersion, Map<UniqueIdType,String> userUniqueId, int maxItems, MainThreadListener mainThreadListener){

        try {
            Builder uriBuilder = baseUri.buildUpon();

            String contextItems = null;
            // A blank contextId leaves the URL at channel level; otherwise the untrimmed value
            // follows a contexts segment, encoded by appendPath.
            if (contextId != null && contextId.trim().length() > 0) {
                uriBuilder.appendPath("contexts").appendPath(contextId);
            }

            // Example with maxItems 5, version 2.1, default locale en_US and no ids, location or
            // options: osplatform=Android&maxitems=5&applicationversion=2.1&locale=en_US.
            StringBuilder queryBuilder = new StringBuilder();
            appendParameter(queryBuilder,"osplatform", "Android");
            appendParameter(queryBuilder,"maxitems", Integer.toString(maxItems));
            appendEncodedParameter(queryBuilder,"applicationversion",applicationVersion);
            Locale locale = Locale.getDefault();
            appendEncodedParameter(queryBuilder,"locale", locale != null?locale.toString():null);

            appendParameter(queryBuilder,"userid", buildUniqueIdsQuery(userUniqueId));
            appendParameter(queryBuilder,"location",buildLocationQuery(location) );

            if (options != null) {
                appendEncodedParameter(queryBuilder,"placement",options.getPlacement());
                appendEncodedParameter(queryBuilder,"region",options.getRegion());
                appendEncodedParameter(queryBuilder,"zip",options.getZip());

                // The joined context items go both into the query, not encoded again by this
                // class, and into the X-Medio-ContextItems header through finalContextItems.
                contextItems = EventUtils.joinUrlEncoded(options.getContextItems());
                appendParameter(queryBuilder,"contextitems", contextItems);

                appendEncodedParameter(queryBuilder,"catalog",options.getCatalog());
                appendEncodedParameter(queryBuilder,"category",options.getCategory());
                appendEncodedParameter(queryBuilder,"requestid",options.getRequestId());
            }

            uriBuilder.encodedQuery(queryBuilder.toString());

            // Same process-wide keep-alive switch as in postDisposition.
            if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.ECLAIR_MR1) {
                System.setProperty("http.keepAlive", "false");
            }

            // If building the URL fails, the outer catch only logs it and the listener then
            // receives no callback at all.
            final String url = uriBuilder.build().toString();
            // the request runs on a background thread
            final String finalContextItems = contextItems;
            TaskExecutor.execute(new Runnable() {
                @Override
                public final void run() {

                    if (loggable)
                        Log.d("CmApiSender", "+++getContentItems "+baseUri);

                    HttpURLConnection con = null;
                    BufferedInputStream is = null;
                    try {
                        URL requestUrl = new URL(url);
                        // No request method is set, so this uses HttpURLConnection's default GET.
                        con = (HttpURLConnection) requestUrl.openConnection();
                        applyHeaders(con, finalContextItems);

                        int code = con.getResponseCode();
                        is = new BufferedInputStream(con.getInputStream());
                        // The stream is opened before the status check; for error statuses
                        // getInputStream itself throws, so both paths reach the catch and report
                        // an error.
                        if (code != 200) {
                            throw new ApiException("bad response code: "+code +" reason: "+con.getResponseMessage());
                        }
                        String responseContentType = con.getContentType();
                        // The content type is matched case-insensitively by prefix, so
                        // application/json; charset=utf-8 is accepted and a missing header is
                        // rejected.
                        if (responseContentType == null || !responseContentType.toLowerCase(Locale.US).startsWith("application/json")) {
                            throw new ApiException("bad response content type: "+responseContentType);
                        }

                        // With no listener the body is never parsed; the finally block still
                        // drains it.
                        if (mainThreadListener != null) {
                            JsonParser jp = jsonFactory.createParser(is);
                            ContentItems contentItems = ContentItems.parseContentItems(jp);
                            // deliver the parsed items to the listener
                            mainThreadListener.deliverResult(contentItems);
                        }
                    } catch (Exception e) {
                        // Any failure, whether from the status, content type, I/O or JSON parsing,
                        // reaches the listener as CONTENT_MANAGER_ERROR through deliverError.
                        if (mainThreadListener != null) {
                            mainThreadListener.deliverError();
                        }
                        if (loggable)
                            Log.e("CmApiSender", "Content API error: ", e);
                    } finally {
                        // Draining before disconnect lets the connection be reused when keep-alive
                        // is on; drainAndClose accepts the null stream left by an early failure.
                        drainAndClose(is);

                        if (con != null) {
                            con.disconnect();
                        }

                        if (loggable)
                            Log.d("CmApiSender", "---getContentItems");
                    }
                }
            });
        } catch (Exception e) {
            if (loggable)
                Log.e("CmApiSender", "getContentItems uri building error", e);
        }
    }

    /**
     * Serialises ids as TYPE.encodedValue pairs joined by commas, walking UniqueIdType.values() so
     * the order follows the enum declaration, not the map. Values are trimmed and URL-encoded, and
     * blank or absent ones are skipped: id " a b " under type T gives T.a+b, and two types give
     * T1.x,T2.y. A null or empty map yields null and a map of only blank ids yields an empty
     * string; appendParameter drops both.
     */
    private static String buildUniqueIdsQuery(Map<Constants.UniqueIdType,String> i_userId) {
        String query = null;
        if (i_userId != null && i_userId.size() != 0) {
            StringBuilder buf = new StringBuilder();
            boolean appendSeparator = false;
            // output in a particular order
            for (UniqueIdType uniqueIdType : UniqueIdType.values()) {
                String id = i_userId.get(uniqueIdType);
                if (id != null) {
                    id = id.trim();
                    if (id.length() > 0) {
                        if (appendSeparator)
                            buf.append(',');

                        try {
                            buf.append(uniqueIdType.name()).append('.');
                            buf.append(URLEncoder.encode(id, "UTF8"));
                            appendSeparator = true;
                        } catch (UnsupportedEncodingException e) {
                            if (CmApiSender.loggable)
                                Log.e("CmApiSender", "getUniqueIdsQueryValue error", e);
                        }
                    }
                }
            }
            query = buf.toString();
        }
        return query;
    }

    /**
     * Formats lat,lon using Double's string form, so 47.6 and -122.3 give 47.6,-122.3. A NaN
     * latitude leaves just ,lon and a NaN longitude just the latitude; a null location yields
     * null, which appendParameter skips.
     */
    private static String buildLocationQuery(Location location) {
        String locationValue = null;
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            StringBuilder buf = new StringBuilder();
            if (!Double.isNaN(lat)) {
                buf.append(lat);
            }
            if (!Double.isNaN(lon)) {
                buf.append(',').append(lon);
            }
            locationValue = buf.toString();
        }
        return locationValue;
    }

    /**
     * URL-encodes the value as UTF-8 before delegating, so a value like a&b becomes a%26b and
     * cannot split the query; null or empty values add nothing.
     */
    private void appendEncodedParameter(StringBuilder buf, String key, String value) {
        if (value != null && value.length() > 0) {
            String encodedValue;
            try {
                encodedValue = URLEncoder.encode(value, "UTF8");
                appendParameter(buf, key, encodedValue);
            } catch (UnsupportedEncodingException e) {
                if (loggable)
                    Log.e("CmApiSender", "encodeAndAddQueryParameter error", e);
            }
        }
    }

    /**
     * Appends key=value, with a leading & except for the first pair, inserting the value exactly
     * as given, so callers pass already-encoded values. Null or empty values are dropped, so no
     * bare key= appears.
     */
    private static void appendParameter(StringBuilder buf, String key, String value) {
        if (value != null && value.length() > 0) {
            if (buf.length() > 0)
                buf.append('&');
            buf.append(key) // no need to encode key as keys should only be plain ascii
                    .append('=')
                    .append(value);
        }
    }

}
