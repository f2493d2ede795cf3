package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3.x, which cannot be had: the error of an operation the
 * user cancelled.
 */
public class FacebookOperationCanceledException extends FacebookException {
    private static final long serialVersionUID = 1L;

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
