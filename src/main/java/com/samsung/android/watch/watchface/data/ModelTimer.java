/*
 * Keeps a cached copy of a countdown timer's status, total time and remaining time, read from a
 * content provider, for display on a watch face. updateTimer reads the first row of that provider
 * on create, on resume and whenever the content observer fires. It notifies TIMER_STATUS listeners
 * only when the status code changes. The observer is registered only while the base model reports
 * that change notifications are requested, and mIsRegistered keeps it from being registered twice.
 * The getters turn the cached values into clock text, a progress fraction, screen reader text and
 * an intent that opens the timer app.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.util.WFLog;

import java.util.Locale;

public class ModelTimer extends Model {
    private static final String AUTHORITY = "com.samsung.android.watch.watchface.companionhelper.stylizertutorial.provider";
    private static final String TIMER_PATH = "timer";
    /**
     * Every query and the observer registration use this URI, built from the authority and the
     * path.
     */
    private static final String TIMER_URL = "content://" + AUTHORITY + "/" + TIMER_PATH;
    private static final Uri TIMER_URI = Uri.parse(TIMER_URL);

    private static final String TAG = "ModelTimer";
    //data values from provider
    private static final String TIMER_STATUS = "timer_start_status";
    /**
     * These columns are read from the first row of the cursor. The start-time column fills
     * mTotalTime and is used everywhere as the total duration.
     */
    private static final String TIMER_START_TIME = "time_start_time";
    private static final String TIMER_REMAINING_TIME = "timer_remaining_time";
    /**
     * Millisecond units used to split a duration into whole hours, minutes and seconds.
     */
    private static final long ONE_HOUR = 60 * 60 * 1000L;
    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_SECOND = 1000;

    /**
     * The flag is set before registering and cleared before unregistering, so each call acts at
     * most once per cycle.
     */
    private boolean mIsRegistered = false;
    /**
     * The handler is bound to the main looper, so onChange and the updateTimer call it makes run
     * on the main thread.
     */
    private final ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateTimer();
        }
    };

    // Data
    private int mTimerStatus = TimerStatus.NONE;
    /**
     * Durations in milliseconds from the last query that found a row. A null or empty cursor
     * leaves them unchanged.
     */
    private long mTotalTime = 0;
    private long mRemainingTime = 0;

    protected ModelTimer(Context context, String name) {
        super(context, name);
    }

    @Override
    protected void create() {
        WFLog.i(TAG, "create");
        // Values are read before registering, so the model holds data even when no observer ends
        // up registered.
        updateTimer();
        registerReceiver();
    }

    @Override
    protected void destroy() {
        WFLog.i(TAG, "destroy");
        unregisterReceiver();
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onResume() {
        WFLog.i(TAG, "onResume");
        // Re-querying on resume keeps the values current even if no observer was registered in the
        // meantime.
        updateTimer();
    }

    private void updateTimer() {
        Cursor cursor = mContext.getContentResolver().query(TIMER_URI, null, null, null, null);
        // A null cursor leaves the status and both times untouched and sends no notification.
        if (cursor == null) {
            return;
        }

        // The status defaults to NONE, so an empty cursor sets the status to NONE while the old
        // times are kept.
        int timerStatus = TimerStatus.NONE;
        if (cursor.moveToFirst()) {
            int indexTimerStatusKey = cursor.getColumnIndex(TIMER_STATUS);
            int indexTimerStartTimeKey = cursor.getColumnIndex(TIMER_START_TIME);
            int indexTimerRemainingTimeKey = cursor.getColumnIndex(TIMER_REMAINING_TIME);
            WFLog.d(TAG, "data from url:  " + "\nid = " + indexTimerStatusKey + ", timer_start_status = " + cursor.getInt(indexTimerStatusKey)
                    + " \nid = " + indexTimerStartTimeKey + ", time_start_time = " + cursor.getLong(indexTimerStartTimeKey)
                    + " \nid = " + indexTimerRemainingTimeKey + ", timer_remaining_time = " + cursor.getLong(indexTimerRemainingTimeKey));

            timerStatus = cursor.getInt(indexTimerStatusKey);
            mTotalTime = cursor.getLong(indexTimerStartTimeKey);
            mRemainingTime = cursor.getLong(indexTimerRemainingTimeKey);
        } else {
            WFLog.e(TAG, "cursor.moveToFirst failed!!");
        }
        cursor.close();
        // Listeners hear only about status changes. A new total or remaining time with the same
        // status is stored without notice, and readers get it through the getters.
        if(timerStatus != mTimerStatus) {
            mTimerStatus = timerStatus;
            notifyListeners(new DataSource(DataSourceType.TIMER_STATUS), new DataValue(getTimerStatus()), false);
        }
        WFLog.d(TAG, "status:" + mTimerStatus + " mTotalTime:" + mTotalTime + " mRemainingTime:" + mRemainingTime);
    }

    @Override
    protected void onAmbientChanged(boolean isAmbient) {
    }

    @Override
    protected void onAddListener(DataSourceType type) {
    }

    @Override
    protected void onDeleteListener(DataSourceType type) {
    }

    /**
     * Returns true for both STARTED and STOPPED. NONE, RESETED and FINISHED give false.
     */
    public boolean isTimerRunning() {
        boolean started = isTimerStarted();
        boolean stopped = isTimerStopped();

        if (started || stopped) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTimerStarted(){
      return TimerStatus.STARTED == mTimerStatus;
    }

    public boolean isTimerStopped(){
      return TimerStatus.STOPPED == mTimerStatus;
    }

    @Override
    protected void onChangeNotifyRequired() {
        registerReceiver();
    }

    @Override
    protected void onChangeNotifyNoLongerNeeded() {
        unregisterReceiver();
    }

    /**
     * Nothing is registered unless isChangeNotifyRequested() is true. notifyForDescendants is
     * true, so changes to URIs below the timer path also fire onChange.
     */
    private void registerReceiver() {
        if (!mIsRegistered) {
            if (isChangeNotifyRequested()) {
                WFLog.i(TAG, "registerReceiver");
                mIsRegistered = true;
                mContext.getContentResolver().registerContentObserver(TIMER_URI, true, contentObserver);
            }
        }
    }

    private void unregisterReceiver() {
        try {
            if (!mIsRegistered) {
                return;
            }
            WFLog.i(TAG, "unregisterReceiver");
            // The flag is cleared before the call. If unregistering throws, the exception is only
            // printed and the model still treats the observer as gone.
            mIsRegistered = false;
            mContext.getContentResolver().unregisterContentObserver(contentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Integer codes that the value from the status column is compared against.
     */
    public interface TimerStatus {
        int NONE = 0;
        int STARTED = 1;
        int STOPPED = 2;
        int RESETED = 3;
        int FINISHED = 4;
    }

    public int getTimerStatus(){
      return mTimerStatus;
    }

    public long getTotalTime() {
        return mTotalTime;
    }

    public long getRemainTime() {
        return mRemainingTime;
    }

    /**
     * Sets FINISHED locally once the remaining time is negative, and does not notify listeners. A
     * later updateTimer compares the provider's status with this value and notifies if they
     * differ.
     */
    public void updateTimerStatus() {
        if (mRemainingTime < 0) {
            mTimerStatus = TimerStatus.FINISHED;
        }
    }


    /**
     * Only a started timer gets its total duration appended. Every other status reads just the
     * timer name.
     */
    public String getScreenReaderDescriptionTotalTime() {
        if(!isTimerStarted()){
            return mContext.getString(R.string.compl_name_timer);
        }else {
            return mContext.getString(R.string.compl_name_timer) + " " + getTotalTimeDescription();
        }
    }

    private String getTotalTimeDescription() {
        // The total is split into whole hours, minutes and seconds: 5,430,000 ms gives 1 h, 30
        // min, 30 s. Parts that are zero are left out of the spoken text.
        int diffHour = (int) (getTotalTime() / ONE_HOUR);
        int diffMin = (int) ((getTotalTime() - diffHour * ONE_HOUR) / ONE_MINUTE);
        int diffSec = (int) ((getTotalTime() - diffHour * ONE_HOUR - diffMin * ONE_MINUTE) / ONE_SECOND);
        Log.d(TAG, "getTotalTimeDescription: hour " + diffHour + " minute " + diffMin + " second " + diffSec);

        String timeDescription = "";
        if (diffHour > 0) {
            timeDescription += String.format(mContext.getResources().getQuantityString(R.plurals.compl_value_timer_hours, diffHour, diffHour))
                    + " ";
        }
        if (diffMin > 0) {
            timeDescription += String.format(mContext.getResources().getQuantityString(R.plurals.compl_value_timer_minutes, diffMin, diffMin))
                    + " ";
        }
        if (diffSec > 0) {
            timeDescription += String.format(mContext.getResources().getQuantityString(R.plurals.compl_value_timer_seconds, diffSec, diffSec));
        }
        return timeDescription;
    }

    public float getTimerProgressValue() {
        float value = 0.0f;
        // Returns 0 when either duration is zero or negative, which also avoids dividing by zero.
        // For example, 30,000 ms remaining of a 120,000 ms total gives 0.25.
        if (mRemainingTime <= 0 || mTotalTime <= 0) {
            return value;
        }

        value = (float) mRemainingTime/(float) mTotalTime;
        return value;
    }

    public String getTotalTimeAsTimeFormat() {
        return getTimeFormat(mTotalTime);
    }

    public String getRemainTimeAsTimeFormat() {
        return getTimeFormat(mRemainingTime);
    }

    private String getTimeFormat(long timeDiff) {
        // Negative input is clamped, so an overrun shows 00:00.
        if (timeDiff < 0) {
            timeDiff = 0;
        }

        String timeMessageFormat;
        int remainingTimeHour = (int) (timeDiff / ONE_HOUR);
        int remainingTimeMin = (int) ((timeDiff - remainingTimeHour * ONE_HOUR) / ONE_MINUTE);
        int remainingTimeSec = (int) ((timeDiff - remainingTimeHour * ONE_HOUR - remainingTimeMin * ONE_MINUTE) / ONE_SECOND);

        WFLog.d(TAG, "hour " + remainingTimeHour + " minute " + remainingTimeMin + " second " + remainingTimeSec);
        // Hours appear only when at least one whole hour remains. 3,725,000 ms gives 01:02:05,
        // while 125,000 ms gives 02:05.
        if (remainingTimeHour > 0) {
            timeMessageFormat = "%02d:%02d:%02d";
            return String.format(Locale.getDefault(), timeMessageFormat, remainingTimeHour, remainingTimeMin, remainingTimeSec);
        } else {
            timeMessageFormat = "%02d:%02d";
            return String.format(Locale.getDefault(), timeMessageFormat, remainingTimeMin, remainingTimeSec);
        }        
    }

    /**
     * Method to get launch intent of timer application.
     */
    public Intent getLaunchActionIntent() {
        // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a non-activity context. The
        // class name depends on the cached status at the moment of the call.
        return new Intent()
                .setAction(Intent.ACTION_MAIN)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setPackage("com.samsung.android.watch.timer")
                .setClassName("com.samsung.android.watch.timer",
                        getTargetLaunchActivityName());
    }

    /**
     * Method to get timer application activity name: the countdown activity while the timer
     * is started or stopped, the home activity otherwise.
     */
    public String getTargetLaunchActivityName() {
        if (isTimerRunning()) {
            return "com.samsung.android.watch.timer.activity.TimerCountDownActivity";
        } else {
            return "com.samsung.android.watch.timer.activity.TimerHomeActivity";
        }
    }

    /**
     * Exposes the 3,600,000 ms hour constant to callers.
     */
    public long getOneHour(){
        return ONE_HOUR;
    }
}
