package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;
import java.io.File;

/**
 * Stand-in for the APK expansion-file downloader's helpers (the library cannot be had): Android's
 * expansion-file naming, main.VERSION.PACKAGE.obb or patch.VERSION.PACKAGE.obb under the shared
 * storage's Android/obb/PACKAGE folder.
 */
public class Helpers {
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName) {
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
        return new File(obb, fileName).getPath();
    }
}
