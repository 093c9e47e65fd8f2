/*
 * Forwards update notices to a settable target; until the first real target is set, a placeholder
 * records any notice, and setting a target replays it once.
 */
package com.samsung.android.watch.watchface;

public class WatchfaceUpdateListenerProxy implements IWatchfaceUpdateListener {

    private IWatchfaceUpdateListener mTarget = new DummyListener();

    public void setIWatchfaceUpdateListener(IWatchfaceUpdateListener target) {
        // Only the placeholder holds a pending flag, so swapping one real target for another never
        // replays anything.
        final boolean oldNeedToUpdate = mTarget instanceof DummyListener
                ? ((DummyListener) mTarget).needToUpdate : false;
        mTarget = target;
        if (oldNeedToUpdate) {
            target.onNeedToUpdate();
        }
    }

    @Override
    public void onNeedToUpdate() {
        mTarget.onNeedToUpdate();
    }

    private static class DummyListener implements IWatchfaceUpdateListener {
        public boolean needToUpdate = false;
        @Override
        public void onNeedToUpdate() {
            needToUpdate = true;
        }
    }
}
