package com.samsung.android.watch.watchface.util;

/**
 * Called once the resources a watch face draws with are ready.
 */
public interface IResourceReadyListener {
    void onResourceReady();
}
