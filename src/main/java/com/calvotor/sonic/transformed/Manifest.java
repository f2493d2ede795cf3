/*
 * Exposes this package's C2D_MESSAGE permission name as a string constant.
 */
package com.calvotor.sonic.transformed;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.calvotor.sonic.transformed.permission.C2D_MESSAGE";
    }
}
