/*
 * Checks that parseContentItems keeps only object elements of the items array that carry an id,
 * skips unknown fields even when they nest an id of their own, and gives every kept item the
 * requestID that comes after the array.
 */
package com.soldanor.client.android.eventsdk.cm.model;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.core.JsonFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentItemsTest {

    @Test
    public void unusableElementsAndUnknownFieldsAreSkipped() throws Exception {
        // Of the five elements, the number 7, the array and the object without an id are dropped;
        // "a" nests an inner id that must not replace its own, and "c" is kept despite a null
        // presentation.
        String json = "{\"items\":[{\"id\":\"a\",\"meta\":{\"id\":\"inner\",\"tags\":[1,{}]},\"type\":\"offer\","
                + "\"placementId\":\"top\",\"presentation\":\"banner\"},"
                + "7,[\"b\"],{\"type\":\"no-id\"},{\"presentation\":null,\"id\":\"c\"}],\"requestID\":\"r-1\"}";
        ContentItems items = ContentItems.parseContentItems(new JsonFactory().createParser(json));

        assertEquals(2, items.getItemCount());
        ContentItem a = items.getItems().get(0);
        assertEquals("a", a.getId());
        assertEquals("offer", a.getType());
        assertEquals("top", a.getPlacementId());
        assertEquals("banner", a.getPresentation());
        // requestID follows the items array in the JSON, yet both items carry it, so it is applied
        // once the whole object has been read.
        assertEquals("r-1", a.getRequestID());
        assertEquals("c", items.getItems().get(1).getId());
        assertEquals("r-1", items.getItems().get(1).getRequestID());
    }
}
