/*
 * Gives callers holding a Context or NativeActivity a set of static methods for device and screen
 * queries, the owner's contact profile, thread naming, an invite and reward event SDK, and three
 * advert SDKs. The device and profile methods keep no state: each opens the system service or
 * profile cursor it needs and returns a plain value. When data is missing they fall back to
 * "Unknown", a zero Point or null. The advert methods share static state. AdServ_InitService
 * records which SDK types are active, and the Burstly activity. AdServ_Preload, AdServ_Request,
 * AdServ_Cancel and the event_ lifecycle hooks act only on types flagged there. Most advert
 * methods check OBBFileHelper.disable_adverts first and return early when it is set, and most SDK
 * work is posted to the UI thread with runOnUiThread.
 */
package com.calvotor.sonic.transformed;

import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.burstly.lib.conveniencelayer.Burstly;
import com.burstly.lib.conveniencelayer.BurstlyInterstitial;
import com.google.android.vending.expansion.downloader.Helpers;
import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.client.android.eventsdk.invite.AcceptedRewardListener;
import com.soldanor.client.android.eventsdk.invite.InviteUIConfig;
import com.soldanor.client.android.eventsdk.invite.RewardListener;
import com.soldanor.client.android.eventsdk.invite.model.Campaign;
import com.soldanor.client.android.eventsdk.invite.model.Invite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaAccessorJNI
{
    /**
     * The advert SDK types that the AdServ_ methods take.
     */
    public static final int _TYPE_BURSTLY = 1;
    /**
     * The values 0, 1 and 2 are compared directly against the type argument. Any other value takes
     * the fallback branch; for example, AdServ_InitService then returns 0.
     */
    public static final int _TYPE_PLAYHAVEN = 0;
    public static final int _TYPE_TAPJOY = 2;
    /**
     * Interstitial that AdServ_InitService creates and shows for the Burstly type. It is kept
     * apart from the per-zone objects in burstlyAds.
     */
    protected static BurstlyInterstitial interstitial;
    /**
     * Set by AdServ_InitService for its type and never cleared. They gate the per-type branches of
     * AdServ_Preload, AdServ_Request and AdServ_Cancel, and the SDK calls in the event_ hooks.
     */
    private static boolean _usingBurstly;
    private static boolean _usingPlayHaven;
    private static boolean _usingTapJoy;
    /**
     * Makes the "gamelaunch" placement request happen at most once per process, even if the
     * PlayHaven type is initialised again.
     */
    private static boolean _shownGameLaunch;
    /**
     * Activity passed to Burstly at init. GetBurstlyObject builds every per-zone interstitial
     * against it.
     */
    private static NativeActivity _burstlyActivity;
    /**
     * Maps each zone name to its one interstitial, filled lazily by GetBurstlyObject.
     */
    private static Map<String, BurstlyInterstitial> burstlyAds;
    /**
     * Number of zone objects created so far, used to label each new one.
     */
    private static int blAdvertNum;
    
    static {
        JavaAccessorJNI._usingBurstly = false;
        JavaAccessorJNI._usingPlayHaven = false;
        JavaAccessorJNI._usingTapJoy = false;
        JavaAccessorJNI._shownGameLaunch = false;
        JavaAccessorJNI._burstlyActivity = null;
        JavaAccessorJNI.burstlyAds = new HashMap<String, BurstlyInterstitial>();
        JavaAccessorJNI.blAdvertNum = 0;
    }
    
    public static String GetPackageName(final Context context) {
        return context.getPackageName();
    }
    
    /**
     * Returns the shared external storage root; the context argument is not read.
     */
    public static String GetSdCardLocation(final Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    
    /**
     * Builds the main expansion file name from OBBFileHelper.main_version; true picks the main
     * file rather than the patch file. generateSaveFileName then turns that name into a full path
     * under the expansion storage folder.
     */
    public static String GetAPKMainFilename(final Context context) {
        return Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context, true, OBBFileHelper.main_version));
    }
    
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when a connectivity service exists and its active network reports both
        // available and connected. With no active network the result is false.
        return connectivity != null && connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isAvailable() && connectivity.getActiveNetworkInfo().isConnected();
    }
    
    public static String getOwnerName(final NativeActivity nativeActivity) {
        // Returned when the profile has no row or its DISPLAY_NAME is null.
        String displayName = "Unknown";
        final Cursor profile = nativeActivity.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
        final String[] columnNames = profile.getColumnNames();
        if (profile.moveToFirst()) {
            // Logs each column name and value of the first profile row at verbose level.
            for (int i = 0; i < columnNames.length; ++i) {
                final String columnName = columnNames[i];
                Log.v("RacingApp", columnName + ":" + profile.getString(profile.getColumnIndex(columnName)));
            }
            if (!profile.isNull(profile.getColumnIndex("DISPLAY_NAME"))) {
                displayName = profile.getString(profile.getColumnIndex("DISPLAY_NAME"));
            }
        }
        // Closed on every normal path before returning. The name was already read out as a String.
        profile.close();
        return displayName;
    }
    
    /**
     * Reports the profile photo's decoded pixel size as (width, height). It returns (0, 0) when
     * there is no profile row or no PHOTO_URI, or when opening or decoding throws.
     */
    public static Point GetProfilePictureInformation(final NativeActivity nativeActivity) {
        final Point point = new Point();
        point.x = 0;
        point.y = 0;
        final Cursor profile = nativeActivity.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
        profile.getColumnNames();
        if (profile.moveToFirst() && !profile.isNull(profile.getColumnIndex("PHOTO_URI"))) {
            final Uri photoUri = Uri.parse(profile.getString(profile.getColumnIndex("PHOTO_URI")));
            try {
                final AssetFileDescriptor fileDescriptor = nativeActivity.getContentResolver().openAssetFileDescriptor(photoUri, "r");
                // decodeFileDescriptor returns null for data it cannot decode. The getWidth call
                // below then throws, and the catch leaves the point at (0, 0).
                final Bitmap photo = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor());
                fileDescriptor.close();
                point.x = photo.getWidth();
                point.y = photo.getHeight();
            }
            catch (Exception ex) {}
        }
        profile.close();
        return point;
    }
    
    /**
     * Decodes the profile photo and scales it to exactly width by height with filtering, ignoring
     * aspect ratio. It returns null in the same missing-data cases as
     * GetProfilePictureInformation, or when scaling throws, as it does for a zero size. Passing
     * the size that method reports gives an unscaled copy.
     */
    public static Bitmap GetProfilePicture(final NativeActivity nativeActivity, final int width, final int height) {
        Bitmap picture = null;
        final Cursor profile = nativeActivity.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
        profile.getColumnNames();
        if (profile.moveToFirst() && !profile.isNull(profile.getColumnIndex("PHOTO_URI"))) {
            final Uri photoUri = Uri.parse(profile.getString(profile.getColumnIndex("PHOTO_URI")));
            try {
                final AssetFileDescriptor fileDescriptor = nativeActivity.getContentResolver().openAssetFileDescriptor(photoUri, "r");
                final Bitmap photo = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor());
                fileDescriptor.close();
                picture = Bitmap.createScaledBitmap(photo, width, height, true);
            }
            catch (Exception ex) {}
        }
        profile.close();
        return picture;
    }
    
    public static String GetDeviceID(final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * Uses the getMetrics size, which can leave out space taken by system decorations.
     * GetDisplayWidth tries for the full physical size instead.
     */
    public static int GetScreenWidth(final Context context) {
        final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
    
    public static int GetScreenHeight(final Context context) {
        final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
    
    public static int GetDisplayWidth(final Context context) {
        final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        // API 14 to 16 expose the raw size through getRawWidth and getRawHeight; API 17 and up use
        // getRealSize. All are looked up by reflection, so a missing method throws and the catch
        // keeps the getMetrics value. Below API 14 that value is returned unchanged.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                widthPixels = (Integer)Display.class.getMethod("getRawWidth").invoke(defaultDisplay);
                ((Integer)Display.class.getMethod("getRawHeight").invoke(defaultDisplay)).intValue();
            }
            catch (Exception ex) {}
        }
        else if (Build.VERSION.SDK_INT >= 17) {
            try {
                final Point point = new Point();
                // getRealSize fills the passed Point in place, so the width is read from it
                // afterwards.
                Display.class.getMethod("getRealSize", Point.class).invoke(defaultDisplay, point);
                widthPixels = point.x;
            }
            catch (Exception ex) {}
        }
        return widthPixels;
    }
    
    public static int GetDisplayHeight(final Context context) {
        final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;
        // Same version split as GetDisplayWidth, keeping the height instead of the width.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                ((Integer)Display.class.getMethod("getRawWidth").invoke(defaultDisplay)).intValue();
                heightPixels = (Integer)Display.class.getMethod("getRawHeight").invoke(defaultDisplay);
            }
            catch (Exception ex) {}
        }
        else if (Build.VERSION.SDK_INT >= 17) {
            try {
                final Point point = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(defaultDisplay, point);
                heightPixels = point.y;
            }
            catch (Exception ex) {}
        }
        return heightPixels;
    }
    
    /**
     * Packs screen traits into one int. It sets 0x10000 when density is at least 1.6 and 0x20000
     * when the physical diagonal exceeds 5.5 inches, and puts the physical width-to-height ratio
     * in the low bits.
     */
    public static int GetAndroidType(final Context context) {
        final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        int screenFlags = 0;
        if (displayMetrics.density >= 1.6) {
            screenFlags = 0x10000;
        }
        // Pixels divided by dots per inch give physical inches for each axis, so the ratio is of
        // physical size and follows the current orientation.
        final float width = displayMetrics.widthPixels / displayMetrics.xdpi;
        final float height = displayMetrics.heightPixels / displayMetrics.ydpi;
        // Example: 1920 by 1080 pixels at 320 dpi on both axes gives 6.0 by 3.375 inches and a
        // diagonal of about 6.88, so 0x20000 is set. At density 2.0 the result is 0x30000 | 1820
        // (6.0 / 3.375 * 1024, truncated), which is 0x3071C. The flag bits sit at bits 16 and 17,
        // above the 0x7FFF mask. A ratio of 32 or more would wrap inside that mask.
        if ((float)Math.sqrt(width * width + height * height) > 5.5) {
            screenFlags |= 0x20000;
        }
        // Low 15 bits hold the aspect ratio in 1/1024 units
        return (screenFlags | ((int)(width / height * 1024.0) & 0x7FFF));
    }
    
    public static void launchURL(final String urlString, final NativeActivity nativeActivity) {
        // ACTION_VIEW lets the system choose the handler for the URI. startActivity throws if no
        // activity can handle it, and nothing here catches that.
        nativeActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
    }
    
    public static void setThreadName(final String name) {
        final Thread currentThread = Thread.currentThread();
        if (currentThread != null) {
            currentThread.setName(name);
        }
    }
    
    /**
     * Clamps to Thread.MIN_PRIORITY through Thread.MAX_PRIORITY (1 to 10) before calling
     * setPriority, which throws IllegalArgumentException outside that range. For example, 15
     * becomes 10 and 0 becomes 1.
     */
    public static void setThreadPriority(final int priority) {
        final Thread currentThread = Thread.currentThread();
        if (currentThread != null) {
            int clamped = priority;
            if (clamped > Thread.MAX_PRIORITY) {
                clamped = Thread.MAX_PRIORITY;
            }
            if (clamped < Thread.MIN_PRIORITY) {
                clamped = Thread.MIN_PRIORITY;
            }
            currentThread.setPriority(clamped);
        }
    }
    
    /**
     * Returns the display's Surface.ROTATION_ constant, 0 to 3 in quarter turns from the natural
     * orientation, after logging it at error level.
     */
    public static int GetScreenRotation(final Context context) {
        final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        Log.e("RacingApp", "Rotation " + defaultDisplay.getRotation());
        return defaultDisplay.getRotation();
    }
    
    /**
     * Posts to the UI thread, where it configures the event SDK with the API id and then sets the
     * invite dashboard's look through static InviteUIConfig fields.
     */
    public static void Medio_Init(final String apiID, final NativeActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventAPI.configure(activity, apiID);
                final int backgroundColor = 1679116660;
                final float dashboardRewardRowHeight = 150.0f;
                // Every dashboard background below uses this one colour.
                InviteUIConfig.dashboardBackgroundColor = backgroundColor;
                InviteUIConfig.dashboardBackgroundImage = activity.getResources().getDrawable(R.drawable.skybackground);
                InviteUIConfig.dashboardRewardRowHeight = (int)dashboardRewardRowHeight;
                // Reward image size is derived from the row height and truncated: 0.94 * 150 = 141
                // and 0.85 * 150 = 127.5, giving 141 high by 127 wide.
                InviteUIConfig.dashboardRewardImageHeight = (int)(0.94f * dashboardRewardRowHeight);
                InviteUIConfig.dashboardRewardImageWidth = (int)(0.85f * dashboardRewardRowHeight);
                InviteUIConfig.dashboardRewardBackgroundColor = backgroundColor;
                InviteUIConfig.dashboardRewardDescriptionTextColor = Color.WHITE;
                InviteUIConfig.dashboardRewardDescriptionFont = Typeface.DEFAULT;
                InviteUIConfig.dashboardRewardTitleTextColor = Color.WHITE;
                InviteUIConfig.dashboardRewardTitleFont = Typeface.DEFAULT_BOLD;
                InviteUIConfig.dashboardSectionTitleTextColor = Color.WHITE;
                InviteUIConfig.dashboardSectionTitleFont = Typeface.DEFAULT_BOLD;
                InviteUIConfig.dashboardNewInviteBackgroundColor = backgroundColor;
                InviteUIConfig.dashboardNewInviteTitleTextColor = Color.WHITE;
                InviteUIConfig.dashboardNewInviteTitleFont = Typeface.DEFAULT;
                InviteUIConfig.dashboardInviteBackgroundColor = backgroundColor;
                InviteUIConfig.dashboardInviteTitleTextColor = Color.WHITE;
                InviteUIConfig.dashboardInviteTitleFont = Typeface.DEFAULT;
                InviteUIConfig.dashboardInviteDetailsTextColor = Color.WHITE;
                InviteUIConfig.dashboardInviteDetailsFont = Typeface.DEFAULT;
                InviteUIConfig.dashboardSectionFooterBackgroundColor = backgroundColor;
                InviteUIConfig.dashboardSectionFooterTextColor = Color.WHITE;
                InviteUIConfig.dashboardSectionFooterFont = Typeface.DEFAULT;
            }
        });
    }
    
    /**
     * Opens an event session on the UI thread. Medio_Stop closes it with the same activity.
     */
    public static void Medio_Start(final NativeActivity nativeActivity) {
        nativeActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventAPI.openSession(nativeActivity);
            }
        });
    }
    
    public static void Medio_Stop(final NativeActivity nativeActivity) {
        nativeActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventAPI.closeSession(nativeActivity);
            }
        });
    }
    
    /**
     * Unlike the other Medio_ methods, this runs on the caller's thread instead of being posted to
     * the UI thread.
     */
    public static void Medio_ShowButton(final Context context) {
        EventAPI.invite().invite(context);
    }
    
    public static void Medio_Update(final NativeActivity nativeActivity) {
        nativeActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Asks for pending rewards. When any claims are available, it accepts the full
                // list of invites it was given.
                EventAPI.invite().checkForRewards(nativeActivity, new RewardListener() {
                    @Override
                    public void onRewards(final List<Invite> invites, final HashMap<String, Campaign> campaigns, final int totalClaimsAvailable) {
                        if (totalClaimsAvailable > 0) {
                            EventAPI.invite().acceptRewards(invites, new AcceptedRewardListener() {
                                // Per-invite results are ignored; only the list callback below
                                // reports through NativeSubclass.
                                @Override
                                public void onAccept(final Invite invite, final boolean success) {
                                }
                        
                                @Override
                                public void onAccept(final List<Invite> accepted, final boolean success) {
                                    if (success) {
                                        // Passes the count reported by onRewards, not the size of
                                        // the accepted list, and only when the whole accept call
                                        // reports success.
                                        NativeSubclass.OnMedioRewards(totalClaimsAvailable);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }
    
    public static void TapjoySpendPoints(final int pointsToSpend) {
        TapJoyHelper.getInstance().spendPoints(pointsToSpend);
    }
    
    /**
     * Returns the cached interstitial for a zone name, creating it, attaching a listener and
     * caching it on first use. It relies on _burstlyActivity, which AdServ_InitService sets just
     * before _usingBurstly. Callers reach this method only when that flag is set.
     */
    private static BurstlyInterstitial GetBurstlyObject(final String name) {
        BurstlyInterstitial burstlyAd = JavaAccessorJNI.burstlyAds.get(name);
        if (burstlyAd == null) {
            burstlyAd = new BurstlyInterstitial(JavaAccessorJNI._burstlyActivity, name, "BL-Interstitial-" + JavaAccessorJNI.blAdvertNum, false);
            burstlyAd.addBurstlyListener(new MyBurstlyListener());
            JavaAccessorJNI.burstlyAds.put(name, burstlyAd);
            // Incremented after its value is used, so labels run "BL-Interstitial-0", "-1", "-2"
            // in creation order. A repeated name reuses its object and does not advance the count.
            JavaAccessorJNI.blAdvertNum++;
        }
        return burstlyAd;
    }
    
    /**
     * Starts one SDK by type and marks it in use. It returns 1 when adverts are disabled or the
     * type is known, and 0 for any other type. Nothing here stops a type from being initialised
     * more than once.
     */
    public static int AdServ_InitService(final int type, final String appID, final String secret, final String projectID, final NativeActivity nativeActivity) {
        int result = 1;
        if (OBBFileHelper.disable_adverts) {
            return result;
        }
        if (type == _TYPE_BURSTLY) {
            Burstly.init(nativeActivity, appID);
            Burstly.setLoggingEnabled(true);
            (JavaAccessorJNI.interstitial = new BurstlyInterstitial(nativeActivity, "YOUR_BURSTLY_ZONE_ID", "BL-Interstitial-test", false)).addBurstlyListener(new MyBurstlyListener());
            // This init interstitial is shown at once and is separate from the zone objects that
            // GetBurstlyObject makes later.
            JavaAccessorJNI.interstitial.showAd();
            JavaAccessorJNI._burstlyActivity = nativeActivity;
            JavaAccessorJNI._usingBurstly = true;
        }
        else if (type == _TYPE_PLAYHAVEN) {
            PlayHavenHelper.getInstance().Configure(nativeActivity, appID, secret, projectID);
            PlayHavenHelper.getInstance().OpenRequest();
            if (!JavaAccessorJNI._shownGameLaunch) {
                PlayHavenHelper.getInstance().RequestPlacement("gamelaunch");
                JavaAccessorJNI._shownGameLaunch = true;
            }
            JavaAccessorJNI._usingPlayHaven = true;
        }
        else if (type == _TYPE_TAPJOY) {
            TapJoyHelper.getInstance().Configure(nativeActivity, appID, secret);
            JavaAccessorJNI._usingTapJoy = true;
        }
        else {
            result = 0;
        }
        return result;
    }
    
    public static void AdServ_OnForeground() {
    }
    
    /**
     * Touches no SDK state. It reports 1 for the Burstly and PlayHaven types and 0 otherwise, and
     * unlike the other AdServ_ methods it does not check disable_adverts.
     */
    public static int AdServ_CancelAll(final int type) {
        return (type == _TYPE_BURSTLY || type == _TYPE_PLAYHAVEN) ? 1 : 0;
    }
    
    /**
     * Returns 1 when adverts are disabled or the preload is handled. It returns 0 for TapJoy, for
     * unknown types, and for a known type not yet initialised, since only Burstly and PlayHaven
     * preload here.
     */
    public static int AdServ_Preload(final int type, final String name) {
        int result = 1;
        if (OBBFileHelper.disable_adverts) {
            return result;
        }
        Log.e("RacingApp", "AdServ_Preload " + name);
        if (type == _TYPE_BURSTLY && JavaAccessorJNI._usingBurstly) {
            // Creating the zone object here means a later AdServ_Request for the same name reuses
            // this cached object.
            GetBurstlyObject(name).cacheAd();
        }
        else if (type == _TYPE_PLAYHAVEN && JavaAccessorJNI._usingPlayHaven) {
            PlayHavenHelper.getInstance().PreLoadPlacement(name);
        }
        else {
            result = 0;
        }
        return result;
    }
    
    /**
     * Result matches AdServ_Preload: 1 for disabled adverts or an initialised Burstly or PlayHaven
     * type, else 0.
     */
    public static int AdServ_Request(final int type, final String name) {
        int result = 1;
        if (OBBFileHelper.disable_adverts) {
            return result;
        }
        Log.e("RacingApp", "AdServ_Request( " + type + ", " + name + " )");
        if (type == _TYPE_BURSTLY && JavaAccessorJNI._usingBurstly) {
            GetBurstlyObject(name).showAd();
        }
        else if (type == _TYPE_PLAYHAVEN && JavaAccessorJNI._usingPlayHaven) {
            PlayHavenHelper.getInstance().RequestPlacement(name);
        }
        else {
            // The offer wall is shown but still reported as not handled
            if (type == _TYPE_TAPJOY && JavaAccessorJNI._usingTapJoy) {
                TapJoyHelper.getInstance().requestOfferWall();
            }
            result = 0;
        }
        return result;
    }
    
    /**
     * Cancels nothing. It reports 1 when adverts are disabled or the type is an initialised
     * Burstly or PlayHaven one, else 0.
     */
    public static int AdServ_Cancel(final int type, final String name) {
        if (OBBFileHelper.disable_adverts) {
            return 1;
        }
        Log.e("RacingApp", "AdServ_Cancel( " + type + ", " + name + " )");
        if ((type == _TYPE_BURSTLY && JavaAccessorJNI._usingBurstly) || (type == _TYPE_PLAYHAVEN && JavaAccessorJNI._usingPlayHaven)) {
            return 1;
        }
        return 0;
    }
    
    public static void AdServ_Log(final String text) {
    }
    
    /**
     * Queues the action in AdvertActionBuffer. AdServ_service is the call that hands that buffer
     * the activity on the UI thread.
     */
    public static void AdServ_addAction(final int action, final int type, final String str1, final String str2, final String str3) {
        if (OBBFileHelper.disable_adverts) {
            return;
        }
        AdvertActionBuffer.AddAction(action, type, str1, str2, str3);
    }
    
    public static void AdServ_service(final NativeActivity nativeActivity) {
        if (OBBFileHelper.disable_adverts) {
            return;
        }
        // runOnUiThread runs the Runnable at once when called on the UI thread, so only then can
        // its exceptions reach this catch. Otherwise they are thrown later on the UI thread.
        try {
            nativeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdvertActionBuffer.Service(nativeActivity);
                }
            });
        }
        catch (Exception ex) {
            Log.e("RacingApp", "JavaAccessorJNI::AdServ_service: " + ex.getMessage(), ex);
        }
    }
    
    /**
     * Forwards resume to Burstly and to the TapJoy helper when each was initialised. PlayHaven
     * gets no lifecycle call here.
     */
    public static void event_onResume(final NativeActivity nativeActivity) {
        if (OBBFileHelper.disable_adverts) {
            return;
        }
        try {
            nativeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (JavaAccessorJNI._usingBurstly) {
                        Burstly.onResumeActivity(nativeActivity);
                    }
                    if (JavaAccessorJNI._usingTapJoy) {
                        TapJoyHelper.getInstance().onResume();
                    }
                }
            });
        }
        catch (Exception ex) {
            Log.e("RacingApp", "JavaAccessorJNI::event_onResume: " + ex.getMessage(), ex);
        }
    }
    
    /**
     * Pause counterpart of event_onResume, with the same flag checks.
     */
    public static void event_onPause(final NativeActivity nativeActivity) {
        if (OBBFileHelper.disable_adverts) {
            return;
        }
        try {
            nativeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (JavaAccessorJNI._usingBurstly) {
                        Burstly.onPauseActivity(nativeActivity);
                    }
                    if (JavaAccessorJNI._usingTapJoy) {
                        TapJoyHelper.getInstance().onPause();
                    }
                }
            });
        }
        catch (Exception ex) {
            Log.e("RacingApp", "JavaAccessorJNI::event_onPause: " + ex.getMessage(), ex);
        }
    }
    
    /**
     * Only Burstly gets a destroy call. Its flag is checked on the calling thread before posting,
     * whereas the resume and pause hooks check inside the Runnable.
     */
    public static void event_onDestroy(final NativeActivity nativeActivity) {
        if (OBBFileHelper.disable_adverts) {
            return;
        }
        if (JavaAccessorJNI._usingBurstly) {
            try {
                nativeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Burstly.onDestroyActivity(nativeActivity);
                    }
                });
            }
            catch (Exception ex) {
                Log.e("RacingApp", "JavaAccessorJNI::event_onDestroy: " + ex.getMessage(), ex);
            }
        }
    }
}
