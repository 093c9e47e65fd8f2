/*
 * Holds one DEBUG flag, parsed from a string to false.
 */
package com.samsung.android.watch.watchface;

public final class Config {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
