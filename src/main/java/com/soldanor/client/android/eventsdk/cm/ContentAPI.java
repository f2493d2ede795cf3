package com.soldanor.client.android.eventsdk.cm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.util.Log;

import com.soldanor.client.android.eventsdk.EventUtils;
import com.soldanor.client.android.eventsdk.cm.model.ContentItem;
import com.soldanor.client.android.eventsdk.globals.Constants;
import com.soldanor.client.android.eventsdk.globals.Constants.UniqueIdType;

import java.util.Map;

/**
 * main point of entry for utilizing the Content API.
 * Call ContentAPI.configure(...) to initialize and use the same instance of ContentAPI throughout the application.
 */
public final class ContentAPI {

    /**
     * Log.DEBUG must be enabled for the error logs too.
     */
    private static final boolean loggable = Log.isLoggable("ContentAPI", Log.DEBUG);

    // singleton instance
    private static final ContentAPI instance = new ContentAPI();

    /**
     * These fields are read and written only while holding the instance lock.
     */
    private Context context;
    private CmApiSender sender;
    private DataProvider provider;
    private boolean configured;

    private ContentAPI() {}

    /**
     * Configure the ContentAPI singleton.
     * Calls after the first successful configuration are ignored.
     *
     * @param context - application context
     * @param org - The content org associated with the channel.
     * @param channel - The content channel to connect with.
     * @param apiKey - issued apiKey to be used with a channel.
     * @param dataProvider - optional provider to access data that can be used to improve the content api results, (see DataProvider interface for more details)
     * @throws IllegalArgumentException - if context is null or apiKey, org or channel is empty
     * @see DataProvider for details on the dataProvider parameter.
     */
    public static void configure(Context context, String org, String channel, String apiKey, DataProvider dataProvider) throws IllegalArgumentException {
        // Validation runs before the lock, so bad arguments throw even after a successful
        // configuration.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        if (apiKey == null || apiKey.trim().length() == 0) {
            throw new IllegalArgumentException("invalid apiKey: "+ apiKey);
        }
        if (org == null || org.trim().length() == 0) {
            throw new IllegalArgumentException("invalid org: "+ org);
        }
        if (channel == null || channel.trim().length() == 0) {
            throw new IllegalArgumentException("invalid channel: "+ channel);
        }

        // Only the first valid call takes effect. Later calls, even with a different org, channel
        // or key, are ignored without notice.
        synchronized (instance) {
            // if already configured then don't reinit
            boolean doConfigure = !instance.configured;
            if (doConfigure) {
                // Keeps the application context so the singleton does not retain an Activity.
                instance.context = context.getApplicationContext();
                instance.provider = dataProvider;
                // The user agent is resolved once and reused for every request.
                String webViewUserAgent = EventUtils.getUserAgent(instance.context);
                instance.sender = new CmApiSender(org, channel, apiKey, webViewUserAgent);
                instance.configured = true;
            }
        }
    }

    /**
     * retrieve content items from the channel with optional options
     * asynchronously fetch a maximum of maxItems content items from the content manager data source
     * (results are not cached but fetched live by the method fresh call to service).
     * Items are returned by the content item listener [on main thread handler]
     * Note content can change on every fetch request.
     *
     * @param contextId - optional context to fetch content items for
     * @param options - contentOptions
     * @param maxItems - maximum number of ContentItems to return
     * @param l - ContentListener to hear the response
     *
     * @return status code indicating the status of the call to the ContentAPI
     */
    public static ContentListener.StatusCode getContentItems(String contextId, ContentOptions options, int maxItems, ContentListener l) {
        ContentListener.StatusCode sc;

        // Checked before configuration, so 0 returns INVALID_MAX_ITEMS even when unconfigured.
        if (maxItems <= 0) {
            if (loggable)
                Log.e("ContentAPI", "prefetchContentItems - invalid maxItems.");

            sc = ContentListener.StatusCode.INVALID_MAX_ITEMS;
        } else {
            synchronized (instance) {
                if (!instance.configured) {
                    if (loggable)
                        Log.e("ContentAPI", "prefetchContentItems - ContentAPI.configure was not called.");

                    sc = ContentListener.StatusCode.NOT_CONFIGURED;
                } else {
                    // New wrapper per call. A null listener makes every result a no-op.
                    MainThreadListener mainThreadListener = new MainThreadListener(l);

                    Location location = null;
                    Map<UniqueIdType, String> userId = null;
                    // The provider is queried on the calling thread, once per request, while the
                    // lock is held.
                    if (instance.provider != null) {
                        location = instance.provider.getLocation();
                        userId = instance.provider.getUniqueIds();
                    }

                    String applicationVersion = null;
                    PackageInfo pinfo = EventUtils.getPackageInfo(instance.context);
                    if (pinfo != null) {
                        applicationVersion = pinfo.versionName;
                    }
                    // Returns at once. OK means only that the request was handed to the sender,
                    // and its outcome arrives later via the listener.
                    instance.sender.getContentItems(contextId, options, location, applicationVersion, userId, maxItems, mainThreadListener);

                    sc = ContentListener.StatusCode.OK;
                }
            }
        }

        return sc;
    }

    /**
     * Send disposition for a previously fetched ContentItem.
     * Perform the call asynchronously - fire and forget, no listener.
     *
     * @param disposition - The type of disposition
     * @param contentItem - The ContentItem that it was performed on
     */
    public static void postDisposition(Disposition disposition, ContentItem contentItem) {
        // Null arguments and an unconfigured API drop the call without feedback.
        if (disposition == null)
            return;

        if (contentItem == null)
            return;

        synchronized (instance) {
            if (!instance.configured) {
                if (loggable)
                    Log.e("ContentAPI", "postDispistion - ContentAPI.configure was not called.");
            } else {
                Location location = null;
                Map<UniqueIdType,String> userId = null;
                if (instance.provider != null) {
                    location = instance.provider.getLocation();
                    userId = instance.provider.getUniqueIds();
                }
                // The enum name becomes a path segment, e.g. click gives
                // .../disposition/click/{itemId}.
                instance.sender.postDisposition(disposition.name(), contentItem.getId(), contentItem.getRequestID(), null, location, userId);
            }
        }
    }


    /**
     * Every supported disposition type
     */
    public static enum Disposition { click, accept, decline }

    /**
     * Provides access to an external data source for inclusion in the url of calls made in other methods of this API.
     */
    public interface DataProvider {
        /**
         * The location of the user.
         *
         * @return The location of the user or null if the location is unknown/not allowed
         */
        public Location getLocation();

        /**
         * Unique identifiers used to associate the requests with a user.
         *
         * @return map of unique identifiers associated with the user
         */
        public Map<Constants.UniqueIdType,String> getUniqueIds();
    }
}
