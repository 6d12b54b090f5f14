/*
 * Exposes a single permission name string as a compile-time constant.
 */
package com.callavia.softwarescanner;

public final class Manifest
{
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ubbs.googlescanner.permission.C2D_MESSAGE";
    }
}
