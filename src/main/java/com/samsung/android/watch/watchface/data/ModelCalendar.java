/*
 * Keeps the next calendar event (id, uid, title, start and end) read from a calendar content
 * provider, and refreshes it on a single-thread executor. A refresh is started at create without
 * notifying, by a ContentObserver on the events URI, by an exact alarm at the cached event's start
 * time, and on resume when data is missing and stale. Each refresh clears the cached fields,
 * cancels the pending alarm, queries the nextEvents URI, stores the first row, notifies CALENDAR
 * listeners and sets a new alarm for that event's start. The getters and the screen-reader text
 * read these cached fields, and an empty title with a start time is treated as a my-event entry.
 */
package com.samsung.android.watch.watchface.data;

import android.app.AlarmManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.icu.text.SimpleDateFormat;
import android.icu.util.ULocale;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.util.WFLog;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ModelCalendar extends Model implements AlarmManager.OnAlarmListener {
    private static final String TAG = "ModelCalendar";
    /**
     * Zero in mEventId and mStartTime marks the no-event state, which clearData restores.
     */
    private long mEventId = 0;
    private String mEventUid = null;
    private String mTitle = null;
    private long mStartTime = 0;
    private long mEndTime = 0;
    private boolean mIsRegistered = false;

    private static final String AUTHORITY = "com.samsung.android.calendar.watch";
    private static final String URI_EVENTS = "content://" + AUTHORITY + "/events";
    private static final String URI_CALENDARS = "content://" + AUTHORITY + "/calendars";
    private static final String URI_NEXT_EVENTS = "content://" + AUTHORITY + "/nextEvents";
    /**
     * Set at the start of each refresh, including one that finds no event or fails, so onResume
     * measures staleness from the last attempt.
     */
    private long updatedTime = 0;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    protected ModelCalendar(Context context, String name) {
        super(context, name);
    }

    public String getNextEventTitle() {
        return mTitle;
    }

    public long getNextEventStartTime() {
        return mStartTime;
    }

    public long getNextEventEndTime() {
        return mEndTime;
    }

    public long getEventId() {
        return mEventId;
    }

    public boolean isMyEvent() {
        // An event with a start time but no title is shown under the generic my-event string.
        return TextUtils.isEmpty(getNextEventTitle()) && getNextEventStartTime() != 0;
    }

    public boolean hasNoUpcomingData() {
        // An empty title with a zero start time, the state clearData leaves, means there is no
        // upcoming event.
        return TextUtils.isEmpty(getNextEventTitle()) && getNextEventStartTime() == 0;
    }

    protected void create() {
        // Loads without notifying listeners; registerObserver attaches only if a change
        // notification has already been requested.
        updateNextEvent(false);
        registerObserver();
    }

    protected void destroy() {
        unregisterObserver();
        // Cancels any start-time alarm so it cannot start a refresh after destroy.
        unsetStartTimeAlarm();
    }

    protected void onPause() {
    }

    protected void onAddListener(DataSourceType type) {
    }

    protected void onDeleteListener(DataSourceType type) {
    }

    protected void onResume() {
        // Refreshes only when there is no event, or no refresh has run yet, and the last attempt
        // is over five minutes old. With updatedTime at 0 the difference is the whole epoch time,
        // so that case passes; with an event id of 0 and the last attempt 3 minutes ago, nothing
        // happens.
        if ((mEventId == 0 || updatedTime == 0)
                && System.currentTimeMillis() - updatedTime > 5 * 60 * 1000) {
            updateNextEvent(true);
        }
    }

    protected void onAmbientChanged(boolean isAmbientMode) {
    }

    protected void onChangeNotifyRequired() {
        registerObserver();
    }

    protected void onChangeNotifyNoLongerNeeded() {
        unregisterObserver();
    }

    /**
     * The no-argument Handler binds onChange to the looper of the thread that constructs the
     * model, so that thread must have one.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            WFLog.i(TAG, "onChange called " + Integer.toHexString(this.hashCode()));
            updateNextEvent(true);
        }
    };

    private void registerObserver() {
        if (!mIsRegistered && isChangeNotifyRequested()) {
            try {
                // The true flag also watches URIs below the events URI, while refreshes query
                // nextEvents. If the provider is missing, the exception is logged and the flag
                // stays false, so a later call tries again.
                mContext.getContentResolver().registerContentObserver(Uri.parse(URI_EVENTS), true, mContentObserver);
                mIsRegistered = true;
            } catch (Exception e) {
                WFLog.w(TAG, "create, not supported Provider : " + e.getMessage());
            }
        }
    }

    private void unregisterObserver() {
        if (!mIsRegistered) {
            return;
        }
        try {
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
            // The flag stays true if unregistering throws.
            mIsRegistered = false;
        } catch (Exception e) {
            WFLog.w(TAG, "destroy, not supported Provider : " + e.getMessage());
        }
    }

    private void updateNextEvent(boolean needNotify) {
        // All calls share one single-thread executor, so updates run one at a time. The query,
        // field writes and listener notification all run on its worker thread.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Clearing first means an empty or failed query leaves the no-event state instead
                // of the previous event's data, and the cancel drops the old event's start alarm.
                clearData();
                unsetStartTimeAlarm();
                updatedTime = System.currentTimeMillis();

                // try-with-resources closes the cursor on every return path below.
                try (Cursor cursor = mContext.getContentResolver().query(Uri.parse(URI_NEXT_EVENTS), null, null, null)) {
                    // A null or empty cursor is reported as the cleared no-event state, and no
                    // alarm is set.
                    if (cursor == null || cursor.getCount() == 0) {
                        WFLog.w(TAG, "update data : " + (cursor == null ? "null" : cursor.getCount()));
                        notifyDataChange();
                        return;
                    }

                    // Only the first row is read.
                    cursor.moveToFirst();
                    try {
                        // getColumnIndexOrThrow throws IllegalArgumentException for a missing
                        // column, which the catch below handles.
                        mEventId = cursor.getLong(cursor.getColumnIndexOrThrow(EventColumns.EVENT_ID));
                        mEventUid = cursor.getString(cursor.getColumnIndexOrThrow(EventColumns.EVENT_UID));
                        mTitle = cursor.getString(cursor.getColumnIndexOrThrow(EventColumns.TITLE));
                        mStartTime = cursor.getLong(cursor.getColumnIndexOrThrow(EventColumns.BEGIN));
                        mEndTime = cursor.getLong(cursor.getColumnIndexOrThrow(EventColumns.END));
                    } catch (IllegalArgumentException e) {
                        WFLog.e(TAG, "failed to get calendar data!!");
                        // A failed read counts as no event: no partial data and no alarm.
                        clearData();
                        notifyDataChange();
                        return;
                    }
                    WFLog.si(TAG, "[NextEventInfo] id : " + mEventId + ", title : " + mTitle + ", begin : " + mStartTime + ", end : " + mEndTime);
                    notifyDataChange();
                    // Setting the alarm at the event's start time makes the query run again at
                    // that moment.
                    setStartTimeAlarm();
                }
            }

            private void notifyDataChange() {
                // Only the create() load passes false; observer, alarm and resume refreshes pass
                // true.
                if (!needNotify) {
                    return;
                }
                notifyListeners(new DataSource(DataSourceType.CALENDAR), null, true);
            }
        });
    }

    private void clearData() {
        mEventId = 0;
        mTitle = null;
        mStartTime = 0;
        mEndTime = 0;
    }

    private void setStartTimeAlarm() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time without waking the device. With a null handler the listener is
        // called on the main thread, and setting again with the same listener replaces the earlier
        // alarm.
        am.setExact(AlarmManager.RTC, mStartTime, "", this, null);
    }

    private void unsetStartTimeAlarm() {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Cancels by listener, which removes any alarm set with this object; it is also called
        // when none is pending.
        am.cancel(this);
    }

    @Override
    public void onAlarm() {
        WFLog.d(TAG, "onAlarm");
        updateNextEvent(true);
    }

    public String getScreenReaderDescription(boolean isTimeStamp) {
        if (hasNoUpcomingData()) {
            return mContext.getString(R.string.calendar_no_upcoming_events);
        } else {
            String title = getNextEventTitle();
            if (isMyEvent()) {
                title = mContext.getString(R.string.calendar_my_event);
            }

            // Times are formatted as 24-hour HH:mm in the default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", ULocale.getDefault());

            // isTimeStamp selects a title-plus-start string; otherwise title, start and end are
            // all filled in.
            if (isTimeStamp) {
                return mContext.getString(R.string.compl_data_format_name_data,
                        title, formatter.format(new Date(getNextEventStartTime())));
            } else {
                return mContext.getString(R.string.p1ss_from_p2ss_to_p3ss,
                        title,
                        formatter.format(new Date(getNextEventStartTime())),
                        formatter.format(new Date(getNextEventEndTime())));
            }
        }
    }

    /**
     * Column names of the provider rows; updateNextEvent reads EVENT_ID, EVENT_UID, TITLE, BEGIN
     * and END.
     */
    private interface EventColumns extends BaseColumns {
        String EVENT_ID = "eventId";
        String EVENT_UID = "eventUid";
        String ACCESS_LEVEL = "accessLevel";
        String SELF_ATTENDEE_STATUS = "selfAttendeeStatus";
        String BEGIN = "begin";
        String END = "end";
        String BEGIN_DAY = "beginDay";
        String END_DAY = "endDay";
        String TIME_ZONE = "timeZone";
        String TITLE = "title";
        String DESCRIPTION = "description";
        String LOCATION = "location";
        String HAS_ALARM = "hasAlarm";
        String SYNCED = "synced";
        String DELETED = "deleted";
        String COLOR = "color";
        String ALL_DAY = "allDay";
        String CALENDAR_ID = "calendarId";
    }

    private interface BaseColumns {
        String _ID = "_id";
    }

    private interface CalendarsColumns extends BaseColumns {
        String CALENDAR_ID = "calendarId";
        String VISIBLE = "visible";
    }
}
