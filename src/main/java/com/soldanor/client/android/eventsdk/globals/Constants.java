/*
 * Holds the HTTP User-Agent string, built once at class load from the OS release and build
 * display, and the enum of unique-id kinds.
 */
package com.soldanor.client.android.eventsdk.globals;

import android.os.Build;

public final class Constants {
    public static final String USER_AGENT = "Spitfire/3.12.113582.38 (Android " + Build.VERSION.RELEASE + "; Build/" + Build.DISPLAY + ")";
    public static enum UniqueIdType {
        user_id,
        anon_id,
        device_imei,
        android_id,
        ios_identifier_for_advertising,
        device_id,
        msisdn,
        device_imsi
    }
}
