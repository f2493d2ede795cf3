package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3.x, which cannot be had: how a Session keeps its token.
 * The stand-in keeps none.
 */
public abstract class TokenCachingStrategy {
}
