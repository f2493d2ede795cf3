package com.soldanor.client.android.eventsdk.cm.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * One content item of a content response: {"id":..,"type":..,"placementId":..,"presentation":..}.
 * The request ID comes from the enclosing response.
 */
public final class ContentItem {
    private String id;
    private String type;
    private String placementId;
    private String presentation;
    private String requestId;

    private ContentItem() {
    }

    /**
     * Reads the array element at the parser's current token and leaves the parser on its last
     * token. Returns null for an element that is not an object or has no id.
     */
    public static ContentItem parseContentItem(JsonParser jp) throws IOException {
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }
        ContentItem item = new ContentItem();
        while (jp.nextToken() == JsonToken.FIELD_NAME) {
            String field = jp.getCurrentName();
            JsonToken value = jp.nextToken();
            if (value.isStructStart()) {
                jp.skipChildren();
                continue;
            }
            String text = value == JsonToken.VALUE_NULL ? null : jp.getText();
            if ("id".equals(field)) {
                item.id = text;
            } else if ("type".equals(field)) {
                item.type = text;
            } else if ("placementId".equals(field)) {
                item.placementId = text;
            } else if ("presentation".equals(field)) {
                item.presentation = text;
            }
        }
        return item.id == null ? null : item;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPresentation() {
        return presentation;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestID() {
        return requestId;
    }

    @Override
    public String toString() {
        return "ContentItem [id=" + id + ", type=" + type + ", placementId=" + placementId
                + ", presentation=" + presentation + ", requestID=" + requestId + "]";
    }
}
