package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3.x, which cannot be had: the states of a Session.
 */
public enum SessionState {
    CREATED,
    OPENED,
    CLOSED
}
