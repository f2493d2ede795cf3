package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3.x, which cannot be had: a strategy that keeps no token.
 */
public class NonCachingTokenCachingStrategy extends TokenCachingStrategy {
}
