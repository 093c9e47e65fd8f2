/*
 * Tracks four readings from the battery, media, notification and health models and reduces them to
 * one State by priority, telling registered listeners when it changes. create registers with each
 * model and reads the current values. Model callbacks update the cached fields and queue a message
 * on a main-looper handler, which recomputes the state later; getState and updateStateNow
 * recompute at once instead. While preview mode is on, getState reports NORMAL and recomputes
 * neither store nor announce a change. destroy dereferences the models, so it needs create to have
 * run first.
 */
package com.samsung.android.watch.watchface.contextual;

import android.content.Context;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.data.DataSource;
import com.samsung.android.watch.watchface.data.DataSourceType;
import com.samsung.android.watch.watchface.data.DataValue;
import com.samsung.android.watch.watchface.data.IListener;
import com.samsung.android.watch.watchface.data.Model;
import com.samsung.android.watch.watchface.data.ModelBattery;
import com.samsung.android.watch.watchface.data.ModelHealth;
import com.samsung.android.watch.watchface.data.ModelManager;
import com.samsung.android.watch.watchface.data.ModelMediaController;
import com.samsung.android.watch.watchface.data.ModelNotification;
import com.samsung.android.watch.watchface.data.ModelType;
import com.samsung.android.watch.watchface.util.WFLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Contextual state derived from battery, media, notification and health data.
 */
public class ContextualState implements IListener {
    private static final String TAG = "ContextualState";

    public interface StateChangedListener {
        void onStateChanged(State state);
    }

    public enum State {
        UNREAD_NOTI,
        LOW_BATTERY,
        WALKING,
        RUNNING,
        PLAYING_MUSIC,
        INACTIVE,
        NORMAL
    }

    /**
     * True only while notifyContextualState walks the list, so a removal made from inside a
     * callback nulls the slot instead of shifting the indexes being walked.
     */
    private boolean inNotifyContextualState = false;
    private List<StateChangedListener> stateChangedListeners = new ArrayList<>();

    private Context context;
    private Target target;
    private boolean previewMode = true;
    private State state = State.NORMAL;

    private ModelBattery modelBattery;
    private ModelMediaController modelMediaController;
    private ModelNotification modelNotification;
    private ModelHealth modelHealth;
    private boolean batteryLowStatus = false;
    private boolean mediaPlayerPlaying = false;
    private boolean unreadNotification = false;
    /**
     * Matched only against "inactive", "walking" and "running" in updateCurrentState; any other
     * value, such as this initial one, adds no state.
     */
    private String healthOnGoing = "none";

    private static final int MSG_UPDATE_STATE = 1;

    public ContextualState(Context context, Target target) {
        this.context = context;
        this.target = target;
    }

    /**
     * The cached values are read at the end, but the state field is not recomputed here; it stays
     * NORMAL until a notification, setPreviewMode(false) or updateStateNow.
     */
    public void create(boolean isPreviewMode) {
        previewMode = isPreviewMode;
        modelBattery = (ModelBattery)ModelManager.getInstance().getModel(ModelType.BATTERY);
        Model.requestChangeNotify(modelBattery, target);
        modelBattery.addListener(DataSourceType.BATTERY_LOW_STATUS, this);

        modelMediaController =
                (ModelMediaController)ModelManager.getInstance().getModel(ModelType.MEDIACONTROLLER);
        Model.requestChangeNotify(modelMediaController, target);
        modelMediaController.addListener(DataSourceType.MEDIACONTROLLER_STATUS, this);

        modelNotification =
                (ModelNotification)ModelManager.getInstance().getModel(ModelType.NOTIFICATION);
        Model.requestChangeNotify(modelNotification, target);
        modelNotification.addListener(DataSourceType.NOTIFICATION_UNREAD_NOTIFICATION, this);

        modelHealth = (ModelHealth)ModelManager.getInstance().getModel(ModelType.HEALTH);
        Model.requestChangeNotify(modelHealth, target);
        modelHealth.addListener(DataSourceType.HEALTH_ONGOING_VALUE, this);

        // get current values
        getCurrentValues();
    }

    private void getCurrentValues() {
        batteryLowStatus = modelBattery.isBatteryLow();
        mediaPlayerPlaying =
                modelMediaController.getStatus() == PlaybackState.STATE_PLAYING;
        unreadNotification = modelNotification.getUnreadNotification();
        healthOnGoing = modelHealth.getOngoingValue();
    }

    /**
     * Dropping a queued update first keeps the handler from notifying listeners after the models
     * have been released.
     */
    public void destroy() {
        updateStateHandler.removeMessages(MSG_UPDATE_STATE);

        Model.ignoreChangeNotify(modelBattery, target);
        modelBattery.deleteListener(DataSourceType.BATTERY_LOW_STATUS, this);
        modelBattery = null;

        Model.ignoreChangeNotify(modelMediaController, target);
        modelMediaController.deleteListener(DataSourceType.MEDIACONTROLLER_STATUS, this);
        modelMediaController = null;

        Model.ignoreChangeNotify(modelNotification, target);
        modelNotification.deleteListener(DataSourceType.NOTIFICATION_UNREAD_NOTIFICATION, this);
        modelNotification = null;

        Model.ignoreChangeNotify(modelHealth, target);
        modelHealth.deleteListener(DataSourceType.HEALTH_ONGOING_VALUE, this);
        modelHealth = null;
    }

    public void addStateChangedListener(StateChangedListener listener) {
        // A listener already present is ignored, so each is called once per change.
        if (!stateChangedListeners.contains(listener)) {
            stateChangedListeners.add(listener);
        }
    }

    public void deleteStateChangedListener(StateChangedListener listener) {
        if (stateChangedListeners.contains(listener)) {
            // During a notification pass the entry becomes null; the pass skips nulls and strips
            // them when it finishes.
            if (inNotifyContextualState) {
                stateChangedListeners.set(stateChangedListeners.indexOf(listener), null);
            } else {
                stateChangedListeners.remove(listener);
            }
        }
    }

    private void notifyContextualState() {
        inNotifyContextualState = true;
        // The size is taken once, so listeners appended during the pass are not called until the
        // next change.
        int size = stateChangedListeners.size();
        for (int i = 0; i < size; i++) {
            StateChangedListener listener = stateChangedListeners.get(i);
            if (listener != null) {
                listener.onStateChanged(getState());
            }
        }
        inNotifyContextualState = false;

        // Each remove(null) drops the first null and returns true, so the loop runs until no nulls
        // remain.
        while (stateChangedListeners.remove(null))
            ;
    }

    /**
     * Leaving preview rereads the models and queues a recompute, so listeners hear of any change
     * made while in preview. Entering preview only makes getState report NORMAL.
     */
    public void setPreviewMode(boolean isPreviewMode) {
        previewMode = isPreviewMode;
        if (!previewMode) {
            getCurrentValues();
            updateStateHandler.sendEmptyMessage(MSG_UPDATE_STATE);
        }
    }

    public void updateStateNow() {
        // remove message
        updateStateHandler.removeMessages(MSG_UPDATE_STATE);
        getCurrentValues();
        updateCurrentState();
    }

    public State getState() {
        // A queued update runs here at once, so a caller never reads a state older than the last
        // accepted notification.
        if (updateStateHandler.hasMessages(MSG_UPDATE_STATE)) {
            updateStateHandler.removeMessages(MSG_UPDATE_STATE);
            updateCurrentState();
        }
        return previewMode ? State.NORMAL : state;
    }

    @Override
    public void notify(DataSource source, DataValue value) {
        // Only a real change in a watched value queues an update. The hasMessages check below
        // keeps at most one message queued, so a burst of notifications collapses into one
        // recompute.
        boolean stateChanged = false;
        if (source.is(DataSourceType.BATTERY_LOW_STATUS)) {
            boolean newValue = value.getBool();
            if (batteryLowStatus != newValue) {
                batteryLowStatus = newValue;
                stateChanged = true;
            }
        } else if (source.is(DataSourceType.MEDIACONTROLLER_STATUS)) {
            // Any playback state other than PlaybackState.STATE_PLAYING counts as not playing.
            boolean playing = (value.getInt() == PlaybackState.STATE_PLAYING);
            if (mediaPlayerPlaying != playing) {
                mediaPlayerPlaying = playing;
                stateChanged = true;
            }
        } else if (source.is(DataSourceType.NOTIFICATION_UNREAD_NOTIFICATION)) {
            boolean newValue = value.getBool();
            if (unreadNotification != newValue) {
                unreadNotification = newValue;
                stateChanged = true;
            }
        } else if (source.is(DataSourceType.HEALTH_ONGOING_VALUE)) {
            String newValue = value.getString();
            // Null health values are ignored, which keeps the equals calls in updateCurrentState
            // from running on null.
            if (newValue != null && !healthOnGoing.equals(newValue)) {
                healthOnGoing = newValue;
                stateChanged = true;
            }
        }

        if (stateChanged && !updateStateHandler.hasMessages(MSG_UPDATE_STATE)) {
            updateStateHandler.sendEmptyMessage(MSG_UPDATE_STATE);
        }
    }

    /**
     * Later checks override earlier ones, so priority from lowest to highest is low battery,
     * inactive, playing music, walking or running, unread notifications. Example: battery low,
     * music playing, health "walking", no unread notifications gives LOW_BATTERY, then
     * PLAYING_MUSIC, then WALKING.
     */
    private void updateCurrentState() {
        State newState = State.NORMAL;
        if (batteryLowStatus) {
            newState = State.LOW_BATTERY;
        }
        if (healthOnGoing.equals("inactive")) {
            newState = State.INACTIVE;
        }
        if (mediaPlayerPlaying) {
            newState = State.PLAYING_MUSIC;
        }
        if (healthOnGoing.equals("walking")) {
            newState = State.WALKING;
        } else if (healthOnGoing.equals("running")) {
            newState = State.RUNNING;
        }
        if (unreadNotification) {
            newState = State.UNREAD_NOTI;
        }
        WFLog.i(TAG, "new state:" + newState + " old state:" + state);

        // In preview the state is kept as the listeners last heard it, so leaving preview tells
        // them of a change made meanwhile.
        if (state != newState && !previewMode) {
            state = newState;
            notifyContextualState();
        }
    }

    /**
     * Bound to the main looper, so a message sent from any thread runs updateCurrentState, and
     * thus the listener callbacks, on the main thread.
     */
    private Handler updateStateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_STATE:
                    updateCurrentState();
                    break;
                default:
                    break;
            }
        }
    };
}
