package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3.x, which cannot be had: the method of a Graph request.
 */
public enum HttpMethod {
    GET,
    POST,
    DELETE
}
