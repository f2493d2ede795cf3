package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3.x, which cannot be had (only an AAR is published):
 * the error a Facebook operation ends with.
 */
public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
