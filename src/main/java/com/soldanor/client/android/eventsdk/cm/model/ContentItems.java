/*
 * Parses a JSON object from a Jackson streaming parser into a list of ContentItem entries.
 * parseContentItems walks the top-level fields. It hands each element of an "items" array to
 * ContentItem.parseContentItem, keeps a "requestID" value, and skips every other field. After the
 * walk, the request id is stamped onto every parsed item. A null parser, a first token that is not
 * START_OBJECT, or any exception yields null.
 */
package com.soldanor.client.android.eventsdk.cm.model;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ContentItems {
    /**
     * Checked once at class load; it gates both the full toString dump and the elapsed-time log.
     */
    static private final boolean loggable = Log.isLoggable("ContentItems", Log.DEBUG);

    private final List<ContentItem> items = new ArrayList<ContentItem>();
    
    private ContentItems() {
    }
    
    /**
     * The parser must sit just before the object, because the first nextToken call must return
     * START_OBJECT.
     */
    static public ContentItems parseContentItems(JsonParser jp) {
    	ContentItems contentItems = null;
        if (jp != null) {
	        long start = System.currentTimeMillis();
	        try {
	            JsonToken jt = jp.nextToken();
	            if (jt == JsonToken.START_OBJECT) {
	            	contentItems = new ContentItems();
	                jt = jp.nextToken();
		            String requestID = null;
		            
		            // loop until the parser runs out of tokens
		            while (jt != null) {
		                // The text is read before the token type is known, but it is only used
		                // when the token is FIELD_NAME.
		                String fieldName = jp.getText();
		                if (jt == JsonToken.FIELD_NAME) {
		                    jt = jp.nextToken();
		                    if ("items".equals(fieldName)) {
		                        if (jt == JsonToken.START_ARRAY) {
	                                jt = jp.nextToken();
	                                // After each parseContentItem call the loop advances exactly
	                                // one token, so each call is expected to stop on its element's
	                                // last token. A null item is dropped rather than stored.
	                                while (jt != null && jt != JsonToken.END_ARRAY) {
	                                	ContentItem item = ContentItem.parseContentItem(jp);
	                                	if (item != null) {
	                                		contentItems.items.add(item);
	                                	}
	                                    jt = jp.nextToken();
	                                }
		                        }
		                    }  
		                    else if ("requestID".equals(fieldName)) {
		                    	requestID = jp.getText();
		                    }
		                    else {
		                    	// Any other value is skipped whole, with the fields nested in it.
		                    	jp.skipChildren();
		                    }
		                }
		                // The outer loop runs until nextToken returns null, so tokens after the
		                // object's END_OBJECT are scanned as well.
		                jt = jp.nextToken();
		            }
		            // The id is applied after parsing, so it reaches the items whether "requestID"
		            // came before or after "items" in the JSON.
		            if (requestID != null) {
		            	for (ContentItem item : contentItems.items) {
		            		item.setRequestId(requestID);
		            	}
		            }
	            }
	            if (loggable && contentItems != null) {
                    Log.d("ContentItems", contentItems.toString());
	            }
	        } catch (Exception e) {
                Log.d("ContentItems", "ContentItems JsonParser error", e);
                // Any failure discards the partly filled result rather than returning a partial
                // list.
                contentItems = null;
	        } finally {
                if(loggable){
                    Log.d("ContentItems", "deserialize from JsonParser elapsedMS: " + (System.currentTimeMillis() - start));
                }
	        }
        }
        return contentItems;
    }
    
    /**
     * A read-only view over the internal list, not a snapshot.
     */
    public final List<ContentItem> getItems() { return Collections.unmodifiableList(items); }
    
    public final int getItemCount() { return items.size(); }
    
    @Override
    public final String toString() {
        // Two items give "ContentItems [a, b]"; no items give "ContentItems []".
        StringBuilder builder = new StringBuilder();
        builder.append("ContentItems [");
        boolean delim = false;
        for (ContentItem item : items) {
            if (delim) {
                builder.append(", ");
            }
            builder.append(item.toString());
            delim = true;
        }
        builder.append("]");
        return builder.toString();
    }
}
