/*
 * Relays system clock-change broadcasts to a list of listeners on the main thread. startMonitoring
 * registers a receiver for ACTION_TIME_CHANGED with the context stored by create; the receiver
 * posts a message to a main-looper handler, which runs notifyTimeChanged over every listener.
 * create must come before startMonitoring, which otherwise logs an error and returns.
 */
package com.samsung.android.watch.watchface.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class TimeChangedMonitor {

    public interface TimeChangedListener {
        void onTimeChanged();
    }

    private static final int MESSAGE_TIME_CHANGED = 1;

    private static final String TAG = "TimeChangedMonitor";

    private Context context;

    private boolean registered = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
                handler.sendEmptyMessage(MESSAGE_TIME_CHANGED);
            }
        }
    };
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_TIME_CHANGED) {
                onTimeChanged();
            }
        }
    };

    private ArrayList<TimeChangedListener> listeners = new ArrayList<>();
    private boolean isNotifying = false;


    public void create(Context context) {
        this.context = context;
    }

    /**
     * Drops only queued notifications; the receiver stays registered until stopMonitoring.
     */
    public void destroy() {
        handler.removeMessages(MESSAGE_TIME_CHANGED);
    }

    public void startMonitoring() {
        if (context == null) {
            WFLog.e(TAG, "context is null!!");
            return;
        }
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public void stopMonitoring() {
        if (!registered) {
            return;
        }
        registered = false;
        context.unregisterReceiver(receiver);
    }

    private void onTimeChanged() {
        notifyTimeChanged();
    }

    /**
     * Duplicates are ignored, so each listener is called once per change.
     */
    public void addListener(TimeChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void deleteListener(TimeChangedListener listener) {
        int index = listeners.indexOf(listener);
        if (index >= 0) {
            // During notification the slot is nulled instead of removed so the loop's indices stay
            // valid; for [A, B, C], deleting B from A's callback leaves [A, null, C], C is still
            // called, and the purge after the loop leaves [A, C].
            if (isNotifying) {
                listeners.set(index, null);
            } else {
                listeners.remove(index);
            }
        }
    }

    private void notifyTimeChanged() {
        isNotifying = true;
        // Size is read on every pass, so a listener added by a callback is called in the same
        // round.
        for (int i = 0; i < listeners.size(); i++) {
            TimeChangedListener listener = listeners.get(i);
            if (listener != null) {
                listener.onTimeChanged();
            }
        }
        // Removes every null left by deleteListener during the loop.
        while (listeners.remove(null)) {}
        isNotifying = false;
    }
}
