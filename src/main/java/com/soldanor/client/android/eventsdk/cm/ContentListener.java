package com.soldanor.client.android.eventsdk.cm;

import com.soldanor.client.android.eventsdk.cm.model.ContentItem;

import java.util.List;

/**
 * The list is null for every status except OK. NOT_CONFIGURED and INVALID_MAX_ITEMS come back from
 * getContentItems itself, not through this callback.
 */
public interface ContentListener {
    /**
     * All of the status codes returned when requesting content items.
     */
    public static enum StatusCode {
        // request status
        OK, FAILED,
        // initialization status
        // -- the singleton instance isn't configured
        NOT_CONFIGURED,
        // -- the max number of items is not supported
        INVALID_MAX_ITEMS,
        // -- no content available
        NO_CONTENT,
        // -- error occurred from the content manager
        CONTENT_MANAGER_ERROR
    };

    /**
     * Called on the main thread with the received content items and the status of the request.
     */
    void contentItemsReceiver(List<ContentItem> contentItems, StatusCode statusCode);

}
