/*
 * Declares a single no-argument callback, onNeedToUpdate, for update notifications.
 */
package com.samsung.android.watch.watchface;

public interface IWatchfaceUpdateListener {
    void onNeedToUpdate();
}
