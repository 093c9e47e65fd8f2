package com.samsung.android.watch.watchface.event;

/**
 * Tap events that the watch face hands down its widget tree.
 */
public class Tap {
    /**
     * Receives a tap; returns true when it consumed the tap, which ends its propagation.
     */
    public interface Listener {
        boolean onTapCommand(int tapType, int x, int y, long eventTime);
    }
}
