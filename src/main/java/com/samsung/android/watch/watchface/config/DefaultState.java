package com.samsung.android.watch.watchface.config;

/**
 * A default element state for each rendering target/state.
 */
public final class DefaultState {
    public static final boolean AMBIENT = false;
    public static final boolean VISIBLE = false;
    public static final boolean PREVIEW = true;

    private DefaultState() {}
}
