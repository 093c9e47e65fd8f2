/*
 * Follows one secure setting and reports when its meaning flips. create() reads the current value
 * into state and then registers the observer. Each later change re-reads the setting, and the
 * listener is called only when SHOW and HIDE actually differ from before. destroy() unregisters
 * the same observer instance, so create and destroy are called in pairs on one monitor.
 */
package com.samsung.android.watch.watchface.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Tracks whether the device shows or hides private information while it is locked, from the
 * secure setting "lock_screen_allow_private_notifications" (0 hides, anything else or no value
 * shows). The listener is called on the main looper when the state changes.
 */
public class HideInformationMonitor {

    public interface StateChangedListener {
        void onStateChanged();
    }

    public enum HideInformationState {
        SHOW,
        HIDE
    }

    private static final String TAG = "HideInformationMonitor";

    private static final String SETTING_NAME = "lock_screen_allow_private_notifications";

    private Context context;

    private StateChangedListener stateChangedListener;

    /**
     * Stays SHOW until create() reads the real setting, so getState() before create() does not
     * reflect the device.
     */
    private HideInformationState state = HideInformationState.SHOW;

    /**
     * Bound to the main looper's handler, so onChange, updateState and the listener all run on the
     * main thread.
     */
    private ContentObserver settingObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateState();
        }
    };

    public HideInformationMonitor(Context context, StateChangedListener stateChangedListener) {
        this.context = context;
        this.stateChangedListener = stateChangedListener;
    }

    /**
     * The first read happens here because the observer reports only later changes; no listener
     * call is made for this initial value.
     */
    public void create() {
        state = readState();
        context.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(SETTING_NAME), false, settingObserver);
    }

    public void destroy() {
        context.getContentResolver().unregisterContentObserver(settingObserver);
    }

    public HideInformationState getState() {
        return state;
    }

    private void updateState() {
        HideInformationState newState = readState();
        // Filters notifications that leave the state as it was, such as the setting being
        // rewritten with another non-zero value, so the listener sees only real flips.
        if (newState != state) {
            WFLog.i(TAG, "HideInformation changed State[" + state + "] -> [" + newState + "]");
            state = newState;
            stateChangedListener.onStateChanged();
        }
    }

    private HideInformationState readState() {
        // The default of 1 makes a missing setting read as SHOW; only exactly 0 hides, so a value
        // of 2 also gives SHOW.
        return Settings.Secure.getInt(context.getContentResolver(), SETTING_NAME, 1) == 0
                ? HideInformationState.HIDE : HideInformationState.SHOW;
    }
}
