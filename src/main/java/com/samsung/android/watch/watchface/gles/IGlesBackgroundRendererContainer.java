package com.samsung.android.watch.watchface.gles;

/**
 * Implemented by a Watchface that has a GLES background. GlesCombinedWatchFaceRenderer draws the
 * renderer it returns beneath the watchface.
 */
public interface IGlesBackgroundRendererContainer {
    IGlesRenderer getGlesBackgroundRenderer();
}
