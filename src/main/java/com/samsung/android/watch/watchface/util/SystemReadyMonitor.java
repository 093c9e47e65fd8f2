/*
 * Tracks whether the device has finished booting and finished its setup wizard, and tells one
 * listener when either fact changes. create builds a one-thread executor and starts a fetch; the
 * fetch runnable reads the boot property and the setup_wizard_has_run setting off the main thread,
 * then posts its result to a main-looper handler, which passes it to onSetupWizardDoneFetched.
 * That method stores the result, registers a ContentObserver the first time setup is seen as not
 * done, and calls the listener; each later setting change starts a new fetch through the observer.
 * create must run before updateSystemReadyState or destroy, because the executor is made only
 * there.
 */
package com.samsung.android.watch.watchface.util;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SemSystemProperties;
import android.provider.Settings;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SystemReadyMonitor {

    public interface StateChangedListener {
        void onStateChanged();
    }

    private static final String TAG = "SystemReadyMonitor";

    private static final int MSG_SETUP_WIZARD_STATE_FETCHED = 1;

    /**
     * Shared by every instance; the observer's onChange is delivered on the main looper through
     * it, so fetches requested by the observer start on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private StateChangedListener stateChangedListener = null;

    private Context context;

    /**
     * Last result accepted on the main thread; each changed fetch result replaces it as a whole,
     * and the worker never writes to it.
     */
    private SystemReadyData systemReadyData = new SystemReadyData();
    /**
     * True while setupWizardDoneObserver is registered; keeps registration to once and lets
     * destroy unregister only when needed.
     */
    private boolean registered = false;

    /**
     * Stays registered after the state reaches READY, until destroy.
     */
    private ContentObserver setupWizardDoneObserver = new ContentObserver(handler) {
        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateSystemReadyState();
        }
    };

    private ExecutorService executorService;

    public SystemReadyMonitor(Context context,
                              StateChangedListener stateChangedListener) {
        this.context = context;
        this.stateChangedListener = stateChangedListener;
    }

    private SetupWizardStateUpdateHandler setupWizardStateUpdateHandler
            = new SetupWizardStateUpdateHandler(this);

    /**
     * Non-null while a fetch is queued or running; cleared when its result reaches
     * onSetupWizardDoneFetched.
     */
    private SetupWizardStateFetchRunnable setupWizardStateFetchRunnable = null;

    public enum SystemReadyState {
        UNKNOWN,
        NOT_READY_YET,
        READY
    }

    public void create() {
        // One worker with an unbounded queue, so fetches never run in parallel.
        executorService = new ThreadPoolExecutor(1, 1, 60L,
                TimeUnit.SECONDS, new LinkedBlockingDeque<>());
        updateSystemReadyState();
    }

    /**
     * Removing queued results and setting the handler's destroyed flag keep a fetch still running
     * on the worker from reaching the monitor or the listener after this; shutdown lets that fetch
     * finish but accepts no new ones.
     */
    public void destroy() {
        if (registered) {
            registered = false;
            context.getContentResolver().unregisterContentObserver(setupWizardDoneObserver);
        }
        setupWizardStateUpdateHandler.removeMessages(MSG_SETUP_WIZARD_STATE_FETCHED);
        setupWizardStateUpdateHandler.destroy();
        executorService.shutdown();
    }

    /**
     * True only when the setting says setup is done and sys.boot_completed was seen as 1; for
     * example READY with bootCompleted false gives false.
     */
    public boolean isSystemReady() {
        return systemReadyData.isReady();
    }

    /**
     * While a fetch is in flight, further requests are dropped rather than queued; a new fetch
     * starts from a copy of the current data, so it reads again only the parts not yet final.
     */
    public void updateSystemReadyState() {
        if (setupWizardStateFetchRunnable == null) {
            WFLog.i(TAG, "request to get setup wizard state!!");
            setupWizardStateFetchRunnable = new SetupWizardStateFetchRunnable(context,
                    setupWizardStateUpdateHandler,
                    systemReadyData);
            executorService.execute(setupWizardStateFetchRunnable);
        }
    }

    /**
     * Runs on the main thread. Clearing the in-flight runnable first lets later requests start a
     * new fetch, even when the result is unchanged and the method returns early without calling
     * the listener.
     */
    private void onSetupWizardDoneFetched(SystemReadyData systemReadyData) {
        setupWizardStateFetchRunnable = null;

        if (this.systemReadyData.equals(systemReadyData)) {
            return;
        }

        if (this.systemReadyData.systemReadyState != systemReadyData.systemReadyState) {
            WFLog.i(TAG, "SystemReady changed State[" + this.systemReadyData.systemReadyState
                    + "] -> [" + systemReadyData.systemReadyState + "]");
        }
        if (this.systemReadyData.bootCompleted != systemReadyData.bootCompleted) {
            WFLog.i(TAG, "boot completed[" + this.systemReadyData.bootCompleted
                    + "] -> [" + systemReadyData.bootCompleted + "]");
        }
        // The observer is added only on the step from UNKNOWN to NOT_READY_YET: a first fetch that
        // reads a nonzero value goes straight to READY and never observes, and a missing setting
        // leaves the state UNKNOWN, so nothing is registered then either.
        if (this.systemReadyData.systemReadyState == SystemReadyState.UNKNOWN
                && systemReadyData.systemReadyState == SystemReadyState.NOT_READY_YET
                && !registered) {
            WFLog.i(TAG, "Setup Wizard is not done yet!! register a ContentObserver!!");
            registered = true;
            final Uri systemReadyUri = Settings.System.getUriFor(
                    "setup_wizard_has_run");
            context.getContentResolver().registerContentObserver(systemReadyUri,
                    false,
                    setupWizardDoneObserver);
        }
        // The listener fires for any change, including a change in bootCompleted alone.
        this.systemReadyData = systemReadyData;
        if (stateChangedListener != null) {
            stateChangedListener.onStateChanged();
        }
    }

    private static class SetupWizardStateUpdateHandler extends Handler {

        /**
         * Weak so a queued message does not keep the monitor reachable; if it has been collected
         * the message is ignored.
         */
        private final WeakReference<SystemReadyMonitor> mWeakReference;

        /**
         * Set by destroy; checked in handleMessage because the worker can still post a result
         * after removeMessages has run.
         */
        private boolean destroyed = false;

        public SetupWizardStateUpdateHandler(SystemReadyMonitor monitor) {
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<>(monitor);
        }

        public void destroy() {
            destroyed = true;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (destroyed) {
                return;
            }

            SystemReadyMonitor monitor = mWeakReference.get();
            if (monitor != null) {
                switch (msg.what) {
                    case MSG_SETUP_WIZARD_STATE_FETCHED:
                        monitor.onSetupWizardDoneFetched((SystemReadyData) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Value passed between threads; equals and hashCode cover both fields, which lets
     * onSetupWizardDoneFetched skip unchanged results.
     */
    private static class SystemReadyData {
       SystemReadyState systemReadyState;
       boolean bootCompleted;

        public SystemReadyData() {
           this.systemReadyState = SystemReadyState.UNKNOWN;
           this.bootCompleted = false;
        }

        public SystemReadyData(SystemReadyData systemReadyData) {
            this.systemReadyState = systemReadyData.systemReadyState;
            this.bootCompleted = systemReadyData.bootCompleted;
        }

        public boolean isReady() {
            return systemReadyState == SystemReadyState.READY
                && bootCompleted;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SystemReadyData that = (SystemReadyData) o;
            return bootCompleted == that.bootCompleted && systemReadyState == that.systemReadyState;
        }

        @Override
        public int hashCode() {
            return Objects.hash(systemReadyState, bootCompleted);
        }
    }

    private static class SetupWizardStateFetchRunnable implements Runnable {
        private Context context;
        private SetupWizardStateUpdateHandler handler;
        private SystemReadyData systemReadyData;

        public SetupWizardStateFetchRunnable(Context context,
                                             SetupWizardStateUpdateHandler handler,
                                             SystemReadyData systemReadyData) {
            this.context = context;
            this.handler = handler;
            // The worker writes only into this copy, so the instance the monitor holds stays
            // unchanged until the main thread swaps the result in.
            this.systemReadyData = new SystemReadyData(systemReadyData);
        }

        @Override
        public void run() {
            WFLog.i(TAG, "Begin fetching SETUP_WIZARD_HAS_RUN!!");

            // Each part is read only until it reaches its final value: once bootCompleted is true
            // or the state is READY, later fetches carry it over from the copy unchanged.
            if (!systemReadyData.bootCompleted) {
                final String bootCompleted = SemSystemProperties.get("sys.boot_completed");
                // Only the exact string 1 counts as booted.
                if (bootCompleted != null && bootCompleted.equals("1")) {
                    systemReadyData.bootCompleted = true;
                }
            }

            if (systemReadyData.systemReadyState != SystemReadyState.READY) {
                try {
                    final int setupWizardDone = Settings.System.getInt(
                            context.getContentResolver(),
                            "setup_wizard_has_run");
                    // 0 means not done; any other stored value, for example 1, counts as READY.
                    if (setupWizardDone == 0) {
                        systemReadyData.systemReadyState = SystemReadyState.NOT_READY_YET;
                    } else {
                        systemReadyData.systemReadyState = SystemReadyState.READY;
                    }
                } catch (Settings.SettingNotFoundException e) {
                    // On a missing setting the state keeps the value it had in the copy, and the
                    // result is still posted below.
                    WFLog.e(TAG, "failed to get SETUP_WIZARD_HAS_RUN!!");
                }
            }
            // Hands the copy to the main thread, where handleMessage passes it to
            // onSetupWizardDoneFetched.
            Message message = handler.obtainMessage(MSG_SETUP_WIZARD_STATE_FETCHED, systemReadyData);
            handler.sendMessage(message);
            WFLog.i(TAG, "Send SETUP_WIZARD_HAS_RUN to main thread!!");
        }
    }
}
