/*
 * Static helpers for the event SDK: reading network and package details, building a user agent
 * string, escaping and hashing values, and keeping small pieces of state in one private
 * SharedPreferences file. The user id, referrer, fingerprint flag and first-launch flag each have
 * their own key in that file, and every write uses commit, so the value is on disk before the call
 * returns. Hashing runs through getUtf8Bytes and sha1Hex, and hashWithPrefix adds a two-character
 * prefix first. The flag and referrer methods throw IllegalArgumentException on a null context,
 * while getNetworkInfo, getPackageInfo and getStoredUserId return null instead.
 */
package com.soldanor.client.android.eventsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Locale;
import java.util.zip.Adler32;

public final class EventUtils {
    private static final String LOG_TAG = "Utils";
    
    /**
     * Read once when the class loads, so changing the log level later does not turn these debug
     * messages on or off.
     */
    private static final boolean logEnabled = Log.isLoggable(LOG_TAG, Log.DEBUG);
    /**
     * All stored flags and the stored user id share this preferences file.
     */
    private static final String PERSISTENT_STORAGE_KEY = "com.soldanor.client.android.eventsdk.Utils";
    /**
     * Keys inside the shared preferences file; the user id uses the literal key "MedioUserId",
     * written directly in getStoredUserId and storeUserId.
     */
    private static final String STORAGE_REFERRER_KEY = "referrerPrefsString";
    private static final String STORAGE_FINGERPRINT_KEY = "fingerprintPrefsString";
    private static final String FIRST_TIME_LAUNCH = "firstlaunchPrefsString";// Constant for setting first time launch in persistent storage
    /**
     * Maps a 4-bit value from 0 to 15 to its lowercase hex digit for sha1Hex.
     */
    private static final char hexDigits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    // Returns null if context is null or there is no permission to get network information.
    static NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;

        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when no network is active, so a null result
                // means no context, no permission or no active network.
                networkInfo = cm.getActiveNetworkInfo();
            }
        } catch (SecurityException e) {
            // A missing network-state permission surfaces as SecurityException, which is swallowed
            // so the caller simply gets null.
            if (logEnabled) {
                Log.d(LOG_TAG, "No permission to get network info", e);
            }
        }

        return networkInfo;
    }

    static String getNetworkOperator(Context context) {
        // Requires a non-null context; unlike getNetworkInfo there is no guard or catch, so any
        // failure reaches the caller.
        TelephonyManager telMgr = (TelephonyManager) context
            .getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getNetworkOperator();
    }

    /**
     * @param context Context
     * @return the PackageInfo
     */
    public static PackageInfo getPackageInfo(Context context) {
        // Returns null for a null context, a null package name, or a package the package manager
        // cannot find; flags 0 asks only for the basic info.
        PackageInfo packageInfo = null;
        if (null != context) {
            String packageName = context.getPackageName();
            if (null != packageName) {
                PackageManager pm = context.getPackageManager();
                try {
                    packageInfo = pm.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(LOG_TAG, packageName + " package info not found.");
                }
            }
        }
        return packageInfo;
    }

    /**
     * Null for a null context or when no id has been stored yet.
     */
    static final String getStoredUserId(Context context) {
        String userId = null;
        if (null != context) {
            SharedPreferences pref = context.getSharedPreferences(PERSISTENT_STORAGE_KEY, Context.MODE_PRIVATE);
            userId = pref.getString("MedioUserId", null);
        }
        return userId;
    }

    // Stores the User ID in persistent storage if it is non-empty
    // and differs from the stored one.
    static final void storeUserId(Context context, String userId) {
        SharedPreferences pref = context.getSharedPreferences(PERSISTENT_STORAGE_KEY, Context.MODE_PRIVATE);
        String stored = pref.getString("MedioUserId", null);
        // Skips null, empty and unchanged ids, so this never clears a stored id and an identical
        // id causes no disk write; e.g. stored "u1" with new "u1" writes nothing, while new "u2"
        // replaces it.
        if (null != userId && userId.length() > 0 && !userId.equals(stored)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("MedioUserId", userId);
            editor.commit();
        }
    }

    private static final byte[] getUtf8Bytes(String str) {
        if (str != null) {
            try {
                // UTF8 names UTF-8, which every Java platform must support; callers still get null
                // for a null input.
                return str.getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null; // Null input or unsupported encoding.
    }
    
    /**
     * Escapes backslash, newline, carriage return, tab, '=' and double quote as a backslash
     * followed by a character. A builder is only created at the first such character, so when none
     * occur the same string instance is returned, and null stays null. Example: for "a=b" the '='
     * is at index 1, so appendEscaped copies "a" and appends \=, then the loop adds 'b', giving
     * a\=b.
     */
    public static final String escapeValue(String plainValue) {
        String escapedValue = plainValue;
        if (null != plainValue) {
            StringBuilder builder = null;
            int n = plainValue.length();
            int i = 0;
            for (; i < n; ++i) {
                char ch = plainValue.charAt(i);
                switch (ch) {
                case '\\':
                    builder = appendEscaped(builder, plainValue, i, '\\');
                    break;
                case '\n':
                    builder = appendEscaped(builder, plainValue, i, 'n');
                    break;
                case '\r':
                    builder = appendEscaped(builder, plainValue, i, 'r');
                    break;
                case '\t':
                    builder = appendEscaped(builder, plainValue, i, 't');
                    break;
                case '=':
                    builder = appendEscaped(builder, plainValue, i, '=');
                    break;
                case '\"':
                    builder = appendEscaped(builder, plainValue, i, '"');
                    break;
                default:
                    // Before the first escape the builder is null, so plain characters are not
                    // copied here; appendEscaped later copies them from src as the prefix.
                    if (builder != null) {
                        builder.append(ch);
                    }
                    break;
                }
            }

            if (builder != null) {
                escapedValue = builder.toString();
            }
        }
        return escapedValue;
    }

    /**
     * On first use, creates the builder and copies src[0, i), the characters the loop passed over
     * before the first escape; later calls only append. The caller must keep the returned builder,
     * because the original reference may be null.
     */
    private static final StringBuilder appendEscaped(StringBuilder builder, String src,
            int i, char escapeChar) {
        if (builder == null) {
            // Arbitrarily, add 32 extra characters to the plain value's length.
            int len = src.length() + 32;
            builder = new StringBuilder(len);
            if (i > 0) {
                builder.append(src, 0, i);
            }
        }
        builder.append('\\').append(escapeChar);
        return builder;
    }

    /**
     *  Generates the sha1 hex digest of the given string.
     *  @param input The input value to translate.
     *  @return The hex digest of the sha1 hash of the input.
     */
    public static String sha1Hex(String input) {
        // Returns null for a null input, since getUtf8Bytes then yields null, or when SHA-1 is
        // unavailable; otherwise returns 40 lowercase hex characters, two for each of the 20
        // digest bytes.
        String hex = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] inputBytes = getUtf8Bytes(input);
            if (inputBytes != null) {
                md.update(inputBytes);
                byte[] digest = md.digest();
                if (digest != null) {
                    // Create Hex String
                    StringBuffer hexString = new StringBuffer(digest.length * 2);
                    for (int i = 0; i < digest.length; i++) {
                        // Split the byte into its two halves.
                        int b1 = (digest[i] & 0xF0) >> 4; // top half
                        // Masking with 0xF0 before the shift strips the byte's sign extension, so
                        // both halves stay in 0 to 15; e.g. byte 0xAB (-85) gives b1 = 10 ('a')
                        // and b2 = 11 ('b').
                        int b2 = digest[i] & 0x0F; // bottom half

                        // Look up the value in hexDigits and append the character to the buffer.
                        hexString.append(hexDigits[b1]);
                        hexString.append(hexDigits[b2]);
                    }
                    hex = hexString.toString();
                }
            }
        } catch (NoSuchAlgorithmException e1) {
            // SHA-1 is a widely implemented algorithm, this exception should never happen.
        }
        return hex;
    }
    
    /**
     * Puts the first two characters in front of the whole string and then hashes it, e.g. "abcd"
     * is hashed as "ababcd"; null and strings shorter than 2 characters give null instead of a
     * hash.
     */
    static final String hashWithPrefix(String source) {
        String hashedString = null;
        if (null != source) {
            int sourceLength = source.length();
            if (sourceLength >= 2) {
                StringBuilder builder = new StringBuilder(sourceLength + 2);
                builder.append(source.charAt(0));
                builder.append(source.charAt(1));
                builder.append(source);
                hashedString = sha1Hex(builder.toString());
            }
        }
        return hashedString;
    }
    
    static final long adler32Checksum(byte[] data) {
        Adler32 adler = new Adler32();
        adler.update(data);
        // getValue returns the unsigned 32-bit checksum widened to long, so the result is never
        // negative.
        return adler.getValue();
    }

    static final boolean isFingerprintTrackingRequired(Context context)
        throws IllegalArgumentException
    {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null in Utils.fingerprintTrackingRequired()");
        }
        boolean fingerprintlaunch = false;

        SharedPreferences storage = context.getSharedPreferences(PERSISTENT_STORAGE_KEY, Context.MODE_PRIVATE);
        // A missing key reads as false and is inverted, so this returns true until
        // markFingerprintLaunched has run.
        fingerprintlaunch = storage.getBoolean(STORAGE_FINGERPRINT_KEY, false);
        return !fingerprintlaunch;
    }

    static void markFingerprintLaunched(Context context, boolean set) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        SharedPreferences storage = context.getSharedPreferences(PERSISTENT_STORAGE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        // Stores true, after which isFingerprintTrackingRequired returns false.
        editor.putBoolean(STORAGE_FINGERPRINT_KEY, true);
        editor.commit();
    }

    static final void setReferrer(Context context, String referrer) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException(
                    "context cannot be null in Utils.setReferrer()");
        }

        SharedPreferences storage = context.getSharedPreferences(PERSISTENT_STORAGE_KEY, Context.MODE_PRIVATE);
        // Written synchronously; passing null removes the key, because SharedPreferences.Editor
        // treats a null string as a removal.
        storage.edit().putString(STORAGE_REFERRER_KEY, referrer).commit();
    }

    static final void clearReferrer(Context context, String ref) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException(
                    "context cannot be null in Utils.setReferrer()");
        }

        SharedPreferences storage = context.getSharedPreferences(PERSISTENT_STORAGE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        // Putting null removes the key, so getReferrer returns its null default afterwards.
        editor.putString(STORAGE_REFERRER_KEY, null);
        editor.commit();
    }

    static final String getReferrer(Context context) throws IllegalArgumentException {

        if (context == null) {
            throw new IllegalArgumentException(
                    "context cannot be null in Utils.getReferrer()");
        }

        String referrer = null;

        SharedPreferences storage = context.getSharedPreferences(PERSISTENT_STORAGE_KEY, Context.MODE_PRIVATE);
        // Returns the last value stored by setReferrer, or null if none was stored or it has been
        // cleared.
        referrer = storage.getString(STORAGE_REFERRER_KEY, null);
        return referrer;
    }
    
    static boolean isFirstLaunch(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null in Utils.isFirstLaunch()");
        }

        // Defaults to true when nothing is stored.
        SharedPreferences storage = context.getSharedPreferences(PERSISTENT_STORAGE_KEY, Context.MODE_PRIVATE);
        return storage.getBoolean(FIRST_TIME_LAUNCH, true);
    }

    /**
     * Stores false under the first-launch key, so isFirstLaunch returns false once this has
     * returned.
     */
    static void markFirstLaunchDone(Context context, boolean set) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null in Utils.setFirstLaunch()");
        }

        SharedPreferences storage = context.getSharedPreferences(PERSISTENT_STORAGE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();
        //update this flag
        editor.putBoolean(FIRST_TIME_LAUNCH, false);
        editor.commit();
    }
    /**
     * Combines the items in <code>parts</code> with commas and URL encodes each item separately.
     * @param parts
     * @return null if parts is null or empty, otherwise a comma separated list of the parts, or an
     *         empty string if, after eliminating the empty and null elements, no parts remain.
     */
    public static String joinUrlEncoded(Collection<String> parts) {
        // Example: ["a b", null, "  ", "x,y"] drops the null and blank items and yields
        // "a+b,x%2Cy"; URLEncoder turns spaces into '+' and commas into %2C, so a separating comma
        // never appears inside an item.
        String joined = null;
        if (null != parts && parts.size() != 0) {
            StringBuilder builder = new StringBuilder();
            boolean commaInsert = false;
            for (String part : parts) {
                if (null != part) {
                    String trimmed = part.trim();
                    if (trimmed.length() > 0) {
                        // commaInsert becomes true only after an item has been appended, so no
                        // leading comma appears when the first items are null or blank.
                        if (commaInsert) {
                            builder.append(',');
                        }
                        try {
                            builder.append(URLEncoder.encode(trimmed, "UTF8"));
                            commaInsert = true;
                        } catch (UnsupportedEncodingException e) {
                            // UTF8 is a specified encoding and will always exist.
                            if (logEnabled) {
                                Log.e(LOG_TAG, "buildCommatizedEncodedList error", e);
                            }
                        }
                    }
                }
            }

            joined = builder.toString();
        }

        return joined;
    }

    /**
     * @param context The context
     * @return A String representing the default user Agent or null
     */
    public static String getUserAgent(Context context) {
        // First tries to rebuild the framework's default browser user agent from the system
        // "web_user_agent" format string. If that resource is missing, lacks "%s", or any step
        // throws, userAgent stays null and the WebView fallback below is used.
        String userAgent = null;
        try {
            // Frameworks' user agent String Format
            int resourceId = Resources.getSystem().getIdentifier("web_user_agent", "string",
                    "android");
            if (resourceId != 0) {
                String webUserAgentStr = Resources.getSystem().getString(resourceId);

                if (webUserAgentStr != null && webUserAgentStr.contains("%s")) {
                    // The buffer fills the format's first %s, and the target-content string fills
                    // the second; e.g. on a release build with release 4.4, locale en_US, model X1
                    // and build ID ABC, the buffer is "4.4; en-us; X1 Build/ABC".
                    StringBuilder buffer = new StringBuilder();
                    // Add version
                    final String version = Build.VERSION.RELEASE;
                    if (version.length() > 0) {
                        buffer.append(version);
                    } else {
                        // default to "1.0"
                        buffer.append("1.0");
                    }
                    buffer.append("; ");
                    final Locale locale = Locale.getDefault();
                    final String language = locale.getLanguage();
                    if (language != null) {
                        buffer.append(language.toLowerCase(Locale.US));
                        final String country = locale.getCountry();
                        if (country != null) {
                            buffer.append("-");
                            buffer.append(country.toLowerCase(Locale.US));
                        }
                    } else {
                        // default to "en"
                        buffer.append("en");
                    }
                    buffer.append(";");
                    // add the model for the release build
                    if ("REL".equals(Build.VERSION.CODENAME)) {
                        final String model = Build.MODEL;
                        if (model.length() > 0) {
                            buffer.append(" ");
                            buffer.append(model);
                        }
                    }
                    final String id = Build.ID;
                    if (id.length() > 0) {
                        buffer.append(" Build/");
                        buffer.append(id);
                    }
                    resourceId = Resources.getSystem().getIdentifier(
                            "web_user_agent_target_content", "string", "android");
                    // A missing target-content resource becomes an empty string rather than null,
                    // so the formatted text never contains "null".
                    final String mobile = resourceId == 0 ? "" : Resources.getSystem().getString(
                            resourceId);
                    userAgent = String.format(webUserAgentStr, buffer, mobile);
                }
            }
        } catch (Throwable t) {
            // Any Throwable from a resource lookup or the format call is swallowed, so the WebView
            // fallback still runs.
            if (logEnabled)
                Log.d(LOG_TAG, "Get user agent exception", t);
        }

        if (userAgent == null) {
            if (logEnabled)
                Log.d(LOG_TAG, "Using WebView as fallback to get user agent");
            
            // The context must be non-null on this path; the WebView is built on the application
            // context and destroyed as soon as its user agent string has been read.
            WebView wv = new WebView(context.getApplicationContext());
            userAgent = wv.getSettings().getUserAgentString();
            wv.destroy();
        }

        return userAgent;
    }
}
