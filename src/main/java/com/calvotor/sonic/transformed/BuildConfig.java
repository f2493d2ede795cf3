package com.calvotor.sonic.transformed;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
