/*
 * With code 0, IabResult counts as success and its message is only IabHelper's description of 0.
 * With code 3 it fails, the message reads "Timeout (response: …)", and toString adds an
 * "IabResult: " prefix.
 */
package com.Valdador.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IabResultTest {

    @Test
    public void messageCarriesTheResponseDescription() {
        IabResult ok = new IabResult(0, " ");
        assertTrue(ok.isSuccess());
        assertEquals(IabHelper.getResponseDesc(0), ok.getMessage());

        IabResult failed = new IabResult(3, "Timeout");
        assertTrue(failed.isFailure());
        assertEquals("Timeout (response: " + IabHelper.getResponseDesc(3) + ")", failed.getMessage());
        assertEquals("IabResult: " + failed.getMessage(), failed.toString());
    }
}
