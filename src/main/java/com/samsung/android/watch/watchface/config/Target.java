package com.samsung.android.watch.watchface.config;

/**
 * Rendering targets.
 */
public enum Target {
    NORMAL {
        @Override
        boolean canUseGlesRenderer() {
            return true;
        }
    },
    ANDROIDX_HEADLESS,
    CUSTOMIZATION,
    COMPANION_CUSTOMIZATION;

    /**
     * Indicates whether or not the renderer target can use a GPU / OpenGl ES implementation.
     */
    boolean canUseGlesRenderer() {
        return false;
    }
}
