package com.facebook.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Facebook Android SDK 3.x, which cannot be had: reads the SDK's application id
 * meta-data from the manifest.
 */
public final class Utility {
    private static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private Utility() {
    }

    public static String getMetadataApplicationId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return ai.metaData != null ? ai.metaData.getString(APPLICATION_ID_PROPERTY) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
