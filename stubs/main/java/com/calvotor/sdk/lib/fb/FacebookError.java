/* Stand-in for the old Facebook SDK's error of a Graph answer (see Facebook). */
package com.calvotor.sdk.lib.fb;

public class FacebookError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }
}
