/*
 * Holds the optional filters of a content request as plain mutable fields, each with a getter and
 * a setter. Every field starts as null, and null means the filter is not set. No setter checks or
 * changes its value, so whatever is stored here is what the request reads.
 */
package com.soldanor.client.android.eventsdk.cm;

import java.util.Collection;

/**
 * Optional filters of a content request (ContentAPI.getContentItems). Unset values are left out of
 * the request.
 */
public final class ContentOptions {
    private String placement;
    private String region;
    private String zip;
    private Collection<String> contextItems;
    private String catalog;
    private String category;
    private String requestId;

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public Collection<String> getContextItems() {
        return contextItems;
    }

    /**
     * Keeps a reference to the caller's collection, not a copy. Changing that collection after
     * this call also changes these options.
     */
    public void setContextItems(Collection<String> contextItems) {
        this.contextItems = contextItems;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
