/*
 * Wraps a ContentListener so results from the background request in CmApiSender reach it on the
 * Android main thread. deliverResult and deliverError map an outcome to a status code, and
 * dispatch posts the callback through a main-looper Handler.
 */
package com.soldanor.client.android.eventsdk.cm;

import android.os.Handler;
import android.os.Looper;

import com.soldanor.client.android.eventsdk.cm.model.ContentItem;
import com.soldanor.client.android.eventsdk.cm.model.ContentItems;

import java.util.List;

final class MainThreadListener {
    private final ContentListener listener;

    MainThreadListener(ContentListener listener) {
        this.listener = listener;
    }

    final void deliverResult(ContentItems contentItems){
        // Null or empty item lists are reported as NO_CONTENT with a null list.
        if (contentItems != null && contentItems.getItemCount() > 0) {
            dispatch(contentItems.getItems(), ContentListener.StatusCode.OK);
        } else {
            dispatch(null, ContentListener.StatusCode.NO_CONTENT);
        }
    }

    final void deliverError() {
        dispatch(null, ContentListener.StatusCode.CONTENT_MANAGER_ERROR);
    }

    private void dispatch(final List<ContentItem> contentItems, final ContentListener.StatusCode code) {
        // A null listener makes every delivery a no-op.
        if (listener != null) {
            // ensure the listener is called back on the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
			    public final void run() {
				 	listener.contentItemsReceiver(contentItems, code);
			    }
			});
        }
    }
}
