/*
 * Mirrors a stopwatch held by a content provider and publishes its elapsed time to listeners.
 * updateStopwatch reads the provider's first row for status, start time and elapsed time. It
 * notifies listeners when the status or elapsed time differs from the cached values, then starts
 * or stops a tick loop to match. While the stopwatch is started, the model is visible and change
 * notifications are requested, a main-looper handler recomputes the elapsed time about every 190
 * ms and notifies again. A content observer calls updateStopwatch on each provider change; onPause
 * removes it and onResume adds it again.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.samsung.android.watch.watchface.util.WFLog;

import java.util.Locale;

public class ModelStopwatch extends Model {

    private static final String TAG = "ModelStopwatch";

    private static final String AUTHORITY = "com.samsung.android.watch.watchface.companionhelper.stylizertutorial.provider";
    private static final String STOPWATCH_PATH = "stopwatch";
    private static final String STOPWATCH_STATUS = "stopwatch_start_status";
    private static final String STOPWATCH_START_TIME = "stopwatch_start_time";
    private static final String STOPWATCH_ELAPSE_TIME = "stopwatch_elapse_time";
    private static final String STOPWATCH_URL = "content://" + AUTHORITY + "/" + STOPWATCH_PATH;
    /**
     * The observer is registered on this URI with descendants included, so changes under it also
     * trigger updateStopwatch.
     */
    private static final Uri STOPWATCH_URI = Uri.parse(STOPWATCH_URL);

    private static final int MESSAGE_STOPWATCH_TICK = 1;

    public interface StopwatchStatus {
        int NONE = 0;
        int STARTED = 1;
        int STOPPED = 2;
        int RESETED = 3;
    }

    /**
     * Holds the raw int read from the provider, so values other than the listed constants are kept
     * as they are.
     */
    private int mStopwatchStatus = StopwatchStatus.NONE;
    private long startTime = 0;

    /**
     * Stays -1 until the first successful read; isStopwatchRunning needs a value above 0, so this
     * initial value reads as not running.
     */
    private long mElapseTime = -1L;

    /**
     * Records that observing is wanted, not that the observer is attached. It stays true across
     * onPause so that onResume can attach the observer again.
     */
    private boolean mIsRegistered = false;

    protected ModelStopwatch(Context context, String name) {
        super(context, name);
    }

    @Override
    protected void create() {
        WFLog.i(TAG, "create");
        registerReceiver();
    }

    @Override
    protected void destroy() {
        WFLog.i(TAG, "destroy");
        unregisterReceiver();
        stopStopwatchTick();
    }

    @Override
    protected void onResume() {
        WFLog.i(TAG, "onResume");
        // Refreshes from the provider first, so the tick loop and listeners start from current
        // values rather than from values cached before the pause.
        updateStopwatch();
        startStopwatchTick();

        if (mIsRegistered) {
            mContext.getContentResolver().registerContentObserver(STOPWATCH_URI, true, contentObserver);
        }
    }

    @Override
    protected void onPause() {
        // mIsRegistered is left true here, so the matching onResume re-adds the same observer.
        stopStopwatchTick();

        if (mIsRegistered) {
            mContext.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    @Override
    protected void onAddListener(DataSourceType dataSourceType) {

    }

    @Override
    protected void onDeleteListener(DataSourceType dataSourceType) {

    }

    @Override
    protected void onChangeNotifyRequired() {
        // Registers before pulling, so a provider change that lands after the query still reaches
        // the observer.
        registerReceiver();
        updateStopwatch();
    }

    @Override
    protected void onChangeNotifyNoLongerNeeded() {
        unregisterReceiver();
    }

    @Override
    protected void onAmbientChanged(boolean inAmbientMode) {

    }

    /**
     * Does nothing unless change notifications are requested. All reads and writes happen on the
     * main looper, through the observer, the handler or the lifecycle calls.
     */
    private void updateStopwatch() {
        if (!isChangeNotifyRequested()) {
            return;
        }

        WFLog.i(TAG, "updateStopwatch");

        int newStopwatchStatus;
        // Snapshot taken before the query so that the comparison below can detect a changed
        // elapsed time.
        long elapseTime = mElapseTime;

        Cursor cursor = mContext.getContentResolver().query(STOPWATCH_URI, null, null, null, null);
        // A null cursor returns early, leaving the status, times and tick loop as they were.
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            int statusIndex = cursor.getColumnIndex(STOPWATCH_STATUS);
            int startTimeIndex = cursor.getColumnIndex(STOPWATCH_START_TIME);
            int elapseTimeIndex = cursor.getColumnIndex(STOPWATCH_ELAPSE_TIME);
            WFLog.d(TAG, "data from url:  " + "\nid = " + statusIndex + ", "
                    + STOPWATCH_STATUS + " = " + cursor.getInt(statusIndex)
                    + " \nid = " + startTimeIndex + ", "  + STOPWATCH_START_TIME + " = " + cursor.getLong(startTimeIndex)
                    + " \nid = " + elapseTimeIndex + ", "  + STOPWATCH_ELAPSE_TIME + " = " + cursor.getLong(elapseTimeIndex));
            newStopwatchStatus = cursor.getInt(statusIndex);
            startTime = cursor.getLong(startTimeIndex);
            mElapseTime = cursor.getLong(elapseTimeIndex);
        } else {
            WFLog.e(TAG, "cursor.moveToFirst failed!!");
            // With no row, only the status falls back to NONE. startTime and mElapseTime keep
            // their previous values, and the tick loop is stopped below.
            newStopwatchStatus = StopwatchStatus.NONE;
        }
        cursor.close();

        // Listeners get the elapsed time, not the status. A status change with an equal elapsed
        // time still sends that unchanged elapsed value.
        if ((newStopwatchStatus != mStopwatchStatus) || (elapseTime != mElapseTime)) {
            mStopwatchStatus = newStopwatchStatus;
            notifyListeners(new DataSource(DataSourceType.STOPWATCH_STATUS), new DataValue(getElapseTime()), false);
        }

        if (newStopwatchStatus == StopwatchStatus.STARTED) {
            startStopwatchTick();
        } else {
            stopStopwatchTick();
        }
    }

    private void startStopwatchTick() {
        // Any pending tick is removed first, so repeated calls never run two tick chains side by
        // side.
        handler.removeMessages(MESSAGE_STOPWATCH_TICK);
        if (shouldTimerBeRunning()) {
            handler.sendEmptyMessage(MESSAGE_STOPWATCH_TICK);
        }
    }

    private void stopStopwatchTick() {
        handler.removeMessages(MESSAGE_STOPWATCH_TICK);
    }

    private void registerReceiver() {
        if (!mIsRegistered && isChangeNotifyRequested()) {
            WFLog.i(TAG, "registerReceiver");
            mIsRegistered = true;
            // While hidden, onResume adds the observer, so it is never added twice.
            if (isVisible()) {
                mContext.getContentResolver().registerContentObserver(STOPWATCH_URI, true, contentObserver);
            }
        }
    }

    private void unregisterReceiver() {
        try {
            if (mIsRegistered) {
                WFLog.i(TAG, "unregisterReceiver");
                mIsRegistered = false;
                mContext.getContentResolver().unregisterContentObserver(contentObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for STARTED or STOPPED with a positive elapsed time; NONE, RESETED, -1 and 0 all give
     * false.
     */
    public boolean isStopwatchRunning() {
        return (mStopwatchStatus == StopwatchStatus.STARTED ||
                mStopwatchStatus == StopwatchStatus.STOPPED) && mElapseTime > 0;
    }

    public boolean isStopwatchStarted() {
        return mStopwatchStatus == StopwatchStatus.STARTED;
    }

    public long getElapseTime() {
        return mElapseTime;
    }

    /**
     * Example: 3723456 ms gives hour 1, then 123456 gives minute 2, 3456 gives second 3, and 456 /
     * 10 = 45, so the result is "01:02:03.45". 65432 ms has no hour and gives "01:05.43". Negative
     * input is shown as zero.
     */
    public String getStopwatchTimeAsTimeFormat(long milliseconds) {
        if (milliseconds < 0) {
            milliseconds = 0;
        }

        int hour = (int)(milliseconds / ONE_HOUR);
        milliseconds -= hour * ONE_HOUR;
        int minute = (int)(milliseconds / ONE_MINUTE);
        milliseconds -= minute * ONE_MINUTE;
        int second = (int)(milliseconds / ONE_SECOND);
        milliseconds -= second * ONE_SECOND;
        // Keeps hundredths of a second, so the last field is always two digits.
        milliseconds /= 10;
        WFLog.sd(TAG, "hour " + hour + " minute " + minute + " second " + second + " millisecond " + milliseconds);

        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d.%02d", hour, minute, second, milliseconds);
        } else {
            return String.format(Locale.US, "%02d:%02d.%02d", minute, second, milliseconds);
        }
    }

    private final ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            WFLog.i(TAG, "onChange");
            updateStopwatch();
        }
    };



    private static final long ONE_HOUR = 60 * 60 * 1000L;
    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_SECOND = 1000L;

    /**
     * Tick period in milliseconds.
     */
    private static final int STOPWATCH_TIMER_PERIOD = 190;

    /**
     * True, if the tick timer should be running: visible, notifications requested and stopwatch started.
     */
    private boolean shouldTimerBeRunning() {
        return isVisible() && isChangeNotifyRequested() && isStopwatchStarted();
    }

    private void handleStopwatchTickMessage() {
        // startTime is treated as a value on the SystemClock.elapsedRealtime() clock.
        mElapseTime = SystemClock.elapsedRealtime() - startTime;
        notifyListeners(new DataSource(DataSourceType.STOPWATCH_STATUS), new DataValue(getElapseTime()), false);

        if (shouldTimerBeRunning()) {
            long timeMs = System.currentTimeMillis();

            // Aligns ticks to multiples of 190 ms of wall-clock time. With timeMs % 190 = 50 the
            // delay is 140; with a remainder of 0 it is a full 190.
            long delayMs = (STOPWATCH_TIMER_PERIOD) - (timeMs % (STOPWATCH_TIMER_PERIOD));
            handler.sendEmptyMessageDelayed(MESSAGE_STOPWATCH_TICK, delayMs);
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_STOPWATCH_TICK:
                    handleStopwatchTickMessage();
                    break;
                default:
                    break;
            }
        }
    };

}
