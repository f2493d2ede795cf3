/*
 * Stand-in for android.net.http.AndroidHttpClient, which was removed from the Android platform
 * (API 23) and cannot be had: an org.apache.http HttpClient that runs each request through
 * java.net.HttpURLConnection (httpclient's own https path fails under Robolectric) and answers
 * with httpcore's BasicHttpResponse. Only the members the project calls do work.
 */
package android.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient implements HttpClient {
    private final String userAgent;
    private final HttpParams params = new BasicHttpParams();

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
        try {
            connection.setConnectTimeout(HttpConnectionParams.getConnectionTimeout(params));
            connection.setReadTimeout(HttpConnectionParams.getSoTimeout(params));
            // Redirects are followed here, unlike the platform class, which turns redirect
            // handling off and returns redirects to the caller.
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod(request.getMethod());
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            for (Header header : request.getAllHeaders()) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            HttpEntity body = request instanceof HttpEntityEnclosingRequest
                    ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
            if (body != null) {
                if (body.getContentType() != null && !request.containsHeader("Content-Type")) {
                    connection.setRequestProperty("Content-Type", body.getContentType().getValue());
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    body.writeTo(out);
                }
            }
            int status = connection.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(
                    new BasicStatusLine(HttpVersion.HTTP_1_1, status, connection.getResponseMessage()));
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        response.addHeader(field.getKey(), value);
                    }
                }
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (status != 204 && status != 304 && !"HEAD".equals(request.getMethod())) {
                ByteArrayEntity entity = new ByteArrayEntity(in == null ? new byte[0] : readAll(in));
                entity.setContentType(connection.getContentType());
                response.setEntity(entity);
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    /** Each request has its own connection, so there is nothing to release. */
    public void close() {
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    // The rest of HttpClient is not used by the project.

    public ClientConnectionManager getConnectionManager() {
        // Throws, where the platform class returns the connection manager of the client it wraps.
        throw new UnsupportedOperationException();
    }

    /**
     * This and the other overloads below throw, whereas the platform class passes each of them on
     * to its wrapped client.
     */
    public HttpResponse execute(HttpUriRequest request, HttpContext context) {
        throw new UnsupportedOperationException();
    }

    public HttpResponse execute(HttpHost target, HttpRequest request) {
        throw new UnsupportedOperationException();
    }

    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) {
        throw new UnsupportedOperationException();
    }

    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) {
        throw new UnsupportedOperationException();
    }

    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context) {
        throw new UnsupportedOperationException();
    }

    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler) {
        throw new UnsupportedOperationException();
    }

    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler,
            HttpContext context) {
        throw new UnsupportedOperationException();
    }
}
