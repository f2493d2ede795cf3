package com.calvotor.sdk.util;

import android.net.http.AndroidHttpClient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.params.HttpConnectionParams;

/**
 * Runs one request on its own client (requests come from several threads at once) and keeps the
 * answer's body in memory, so the client can be closed before the caller reads it.
 */
public final class SGHttpUtil {
    private static final int TIMEOUT = 30000;

    private SGHttpUtil() {
    }

    public static HttpResponse execute(HttpUriRequest request) throws IOException {
        AndroidHttpClient client = AndroidHttpClient.newInstance("SGAgent");
        try {
            HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
            HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
            HttpResponse response = client.execute(request);
            if (response.getEntity() != null) {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } finally {
            client.close();
        }
    }
}
