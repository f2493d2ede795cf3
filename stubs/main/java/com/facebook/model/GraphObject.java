package com.facebook.model;

/**
 * Stand-in for the Facebook Android SDK 3.x, which cannot be had: a Graph object's properties.
 */
public interface GraphObject {
    Object getProperty(String propertyName);
}
