/*
 * Static helpers for the SDK: a connectivity check, reading an HTTP entity as text, and SHA-1
 * hashing into lower-case hex.
 */
package com.calvotor.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public final class SGSharedUtil {

    private SGSharedUtil() {
    }

    /** True when the active network is connected. */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service gives the same false answer as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getResponseBody(HttpEntity entity) throws IOException {
        // UTF-8 is used only when the entity declares no charset of its own.
        return EntityUtils.toString(entity, "UTF-8");
    }

    /** Hex SHA-1 of the UTF-8 bytes of the text. */
    public static String getSHA1(String text) {
        try {
            return convertToHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-1 and UTF-8, so these catches turn checked
            // exceptions into unchecked ones.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Two lower-case hex digits per byte. */
    public static String convertToHex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask is needed because >> keeps the sign: byte -1 gives (b >> 4) & 0xf = 15 and
            // b & 0xf = 15, so "ff".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
