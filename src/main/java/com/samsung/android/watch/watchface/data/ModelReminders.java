/*
 * Caches the first row of a reminder content provider (text, alert time, count and intent string)
 * and refreshes it whenever the provider reports a change or an exact wake-up alarm fires at the
 * cached alert time. Each refresh runs on one single-thread executor: it clears the fields,
 * cancels the pending alarm, queries, re-arms the alarm only for a future time, and then
 * optionally notifies listeners. The content observer is registered only while change notification
 * is requested, and a flag keeps register and unregister calls from repeating. create() loads once
 * without notifying and then registers; destroy() unregisters and cancels the alarm.
 */
package com.samsung.android.watch.watchface.data;

import android.app.AlarmManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.util.WFLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// reminders data class using provider content observer
public class ModelReminders extends Model implements AlarmManager.OnAlarmListener {
    private static final String TAG = "ModelReminders";

    // content provider's authority
    private static final String AUTHORITY = "com.samsung.android.watch.watchface.companionhelper.stylizertutorial.provider";
    /**
     * Column names read from the reminder cursor; mStartTime is read from ALERT_TIME.
     */
    private interface EventColumns {
        String TEXT = "text";
        String TIME = "remind_time";
        String ALERT_TIME = "alert_time";
        String COUNT = "count";
        String INTENT = "intent";
    }
    private static final String REMINDER_STRING_URL = "content://" + AUTHORITY + "/reminder";
    public static final Uri REMINDER_URI = Uri.parse(REMINDER_STRING_URL);

    /**
     * Values from the provider's first row; every refresh resets them to null or 0 first, so they
     * stay that way when the provider returns no rows.
     */
    private String mText;
    private long mStartTime;
    private int mCount;
    private String mIntent;
    /**
     * Tracks observer registration so the observer is added at most once and removed only if it
     * was added.
     */
    private boolean mIsRegistered = false;
    /**
     * A single worker runs refreshes in submission order, so the clear, query and alarm steps of
     * two refreshes never interleave.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * The Handler binds to the looper of the thread constructing this model; each change triggers
     * a refresh that notifies listeners.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            WFLog.i(TAG, "onChange called" + Integer.toHexString(hashCode()));
            updateNextReminder(true);
        }
    };

    protected ModelReminders(Context context, String name) {
        super(context, name);
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onResume() {
    }

    /**
     * Registration also requires isChangeNotifyRequested(), checked inside registerReceiver.
     */
    @Override
    protected void onChangeNotifyRequired() {
        registerReceiver();
    }

    @Override
    protected void onChangeNotifyNoLongerNeeded() {
        unregisterReceiver();
    }

    @Override
    protected void onAddListener(DataSourceType source) {
        // nothing
    }

    @Override
    protected void onDeleteListener(DataSourceType source) {
        // nothing
    }

    @Override
    protected void onAmbientChanged(boolean bInAmbientMode) {
        // nothing
    }

    @Override
    protected void create() {
        WFLog.i(TAG, "create");
        // The initial load passes false, so no listeners are notified; registration follows and
        // succeeds only if notification is already requested.
        updateNextReminder(false);
        registerReceiver();
    }

    @Override
    protected void destroy() {
        WFLog.i(TAG, "destroy");
        unregisterReceiver();
        // Cancelling here stops a pending alarm from calling onAlarm and starting another refresh.
        unsetStartTimeAlarm();
    }

    // unregisterReceiver is also called in destroy
    private void registerReceiver() {
        if (!mIsRegistered && isChangeNotifyRequested()) {
            mContext.getContentResolver().registerContentObserver(REMINDER_URI, false,
                    mContentObserver);
            WFLog.i(TAG, "registerReceiver");
            mIsRegistered = true;
        }
    }

    private void unregisterReceiver() {
        try {
            // The early return makes repeated calls harmless; if the resolver throws, the trace is
            // printed and the flag stays true.
            if (!mIsRegistered) {
                return;
            }
            WFLog.i(TAG, "unregisterReceiver");
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
            mIsRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public String getText() {
        return mText;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public int getCount() {return mCount;}

    public String getIntentString() {return mIntent;}

    /**
     * Cases in order: nameOnly gives just the name; count 0 with short form or without plurals
     * gives the no-reminder string; plural form with count 3 gives the quantity string formatted
     * with 3, and the same path is taken for count 0 when not short form; otherwise the name plus
     * ", " and the text.
     */
    public String getScreenReaderDescription(boolean nameOnly, boolean isPluralized, boolean isForShortForm) {
        if (nameOnly)
            return mContext.getString(R.string.compl_name_reminders);
        if (getCount() == 0 && (isForShortForm || !isPluralized)) {
            return mContext.getString(R.string.no_reminder);
        }
        if (isPluralized) {
            return mContext.getResources().getQuantityString(R.plurals.pd_reminders, getCount(), getCount());
        }
        String description = mContext.getString(R.string.compl_name_reminders);
        String text = getText();
        if (text != null) {
            description += ", " + text;
        } else {
            WFLog.e(TAG, "getText() returned null!");
        }

        return description;
    }

    private void updateNextReminder(boolean updateListeners) {
        // The provider query runs off the calling thread, on one shared worker, so updates run one
        // at a time.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Clearing and cancelling before the query means an empty or failed read leaves no
                // stale data and no alarm armed.
                clearData();
                unsetStartTimeAlarm();
                try (Cursor cursor = mContext.getContentResolver().query(
                        REMINDER_URI, null,
                        null,
                        null)) {
                    // An early return here still reaches the finally block, so listeners hear
                    // about the cleared data.
                    if (cursor == null || cursor.getCount() == 0) {
                        WFLog.w(TAG, "update data : " + ((cursor == null) ? "null" : cursor.getCount()));
                        return;
                    }
                    // Take the first event
                    cursor.moveToFirst();

                    // event found -> collect data
                    try {
                        mText = cursor.getString(
                                cursor.getColumnIndexOrThrow(EventColumns.TEXT));
                        mStartTime = cursor.getLong(cursor.
                                getColumnIndexOrThrow(EventColumns.ALERT_TIME));
                        mCount = cursor.getInt(cursor.
                                getColumnIndexOrThrow(EventColumns.COUNT));
                        mIntent = cursor.getString(cursor.
                                getColumnIndexOrThrow(EventColumns.INTENT));
                    } catch (IllegalArgumentException e) {
                        WFLog.e(TAG, "failed to get reminder data!!");
                    }

                    WFLog.si(TAG, "[NextEventInfo] title : " + mText + ", begin : " + mStartTime
                            + ", count : " + mCount);

                    // if event already reached to start time, skip set alarm
                    if (mStartTime - System.currentTimeMillis() < 0) {
                        return;
                    }

                    setStartTimeAlarm();

                } finally {
                    notifyDataChange();
                }
            }

            private void notifyDataChange() {
                if (!updateListeners) {
                    return;
                }
                // The null value and onlyIfValueChanged flag are passed straight to
                // notifyListeners.
                notifyListeners(new DataSource(DataSourceType.REMINDERS),
                        /*value = */null,
                        /* onlyIfValueChanged = */ true);
            }
        });
    }

    private void clearData() {
        mText = null;
        mStartTime = 0;
        mCount = 0;
        mIntent = null;
    }

    /**
     * Exact RTC_WAKEUP alarm at mStartTime with this object as listener; a null handler delivers
     * onAlarm on the main looper.
     */
    private void setStartTimeAlarm() {
        ((AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE)).setExact(
                AlarmManager.RTC_WAKEUP, mStartTime,
                "", this, null);
    }

    private void unsetStartTimeAlarm() {
        ((AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE)).cancel(this);
    }

    /**
     * When the alert time arrives, the refresh loads the provider's current first row and re-arms
     * for it if it is still in the future.
     */
    @Override
    public void onAlarm() {
        WFLog.d(TAG, "onAlarm");
        updateNextReminder(true);
    }
}
