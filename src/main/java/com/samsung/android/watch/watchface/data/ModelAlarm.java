/*
 * Tracks the next alarm time read from a content provider and reports it as a long DataValue to
 * listeners of DataSourceType.ALARM_TARGET. create builds a ContentObserver on the main looper,
 * which is registered for ALARM_URI while change notifications are requested; each change
 * re-queries the provider. Updates that arrive while the model is not visible set notifyOnResume,
 * so onResume sends the latest value once. Helpers format a remaining duration, the target time in
 * 24- or 12-hour form, and a screen reader description.
 */
package com.samsung.android.watch.watchface.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.util.WFLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ModelAlarm extends Model {
    public static final String AUTHORITY = "com.samsung.android.watch.watchface.companionhelper.stylizertutorial.provider";
    public static final String ALARM_PATH = "alarm";
    private static final String ALARM_URL = ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + ALARM_PATH;
    public static final Uri ALARM_URI = Uri.parse(ALARM_URL);
    static final String ALARM_TIME = "alarm_time";

    private static final String TAG = "ModelAlarm";

    private static final long ONE_MINUTE_AS_SECOND = 60; // 1 minute
    private static final long ONE_HOUR_AS_MINUTE = 60;   // 1 hour
    private static final long ONE_DAY_AS_HOUR = 24;      // 1 day

    /**
     * All three are milliseconds: ONE_MINUTE is 60,000, ONE_HOUR is 3,600,000 and ONE_DAY is
     * 86,400,000.
     */
    private static final long ONE_MINUTE = ONE_MINUTE_AS_SECOND * 1000L;
    private static final long ONE_HOUR = ONE_HOUR_AS_MINUTE * ONE_MINUTE;
    public static final long ONE_DAY = ONE_DAY_AS_HOUR * ONE_HOUR;

    private boolean mIsRegistered = false;
    private boolean notifyOnResume = false;
    /**
     * Alarm time in milliseconds from the provider; stays 0 until a row is read, and is set back
     * to 0 when a query returns no row.
     */
    private long mTargetAlarmTime;

    /**
     * Built in create and handed to the resolver by registerReceiver, so create has to run before
     * the first change-notify request registers it.
     */
    ContentObserver observer =  null;

    public ModelAlarm(Context context, String name) {
        super(context, name);
    }

    @Override
    protected void onAddListener(DataSourceType type) {
    }

    @Override
    protected void onDeleteListener(DataSourceType type) {
    }

    @Override
    protected void create() {
        WFLog.i(TAG, "create");

        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
           @Override
           public void onChange(boolean selfChange) {
               super.onChange(selfChange);

               updateAlarm();

               if (isVisible()) {
                   notifyListeners(new DataSource(DataSourceType.ALARM_TARGET),
                           new DataValue(getTargetAlarmTime()), false);
               } else {
                   notifyOnResume = true;
               }
           }
       };

       // If notifications were requested before create, the value is read now when visible, or
       // left for onResume otherwise.
       if (isChangeNotifyRequested()) {
           if (isVisible()) {
               updateAlarm();
           } else {
               notifyOnResume = true;
           }
       }
    }

    @Override
    protected void destroy() {
        WFLog.i(TAG, "destroy");
    }

    @Override
    protected void onResume() {
        if (notifyOnResume) {
            notifyOnResume = false;
            notifyListeners(new DataSource(DataSourceType.ALARM_TARGET),
                    new DataValue(getTargetAlarmTime()), false);
        }
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onAmbientChanged(boolean ambient) {
    }

    public void updateAlarm() {
        updateAlarmStatus();
    }

    /**
     * A null cursor or a query with no rows yields 0, which replaces any stored time; the
     * try-with-resources block closes a non-null cursor on every path.
     */
    private void updateAlarmStatus() {
        long targetAlarmTime = 0;

        try (Cursor cursor = mContext.getContentResolver().query(ALARM_URI, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                targetAlarmTime = cursor.getLong(cursor.getColumnIndex(ALARM_TIME));
            }
        }

        WFLog.si(TAG, "targetAlarmTime[" + mTargetAlarmTime + "]");
        // Listeners hear only actual changes here, so a re-query that reads the same time sends
        // nothing.
        if (targetAlarmTime != mTargetAlarmTime) {
            WFLog.i(TAG, "update targetAlarmTime");

            // Update status
            mTargetAlarmTime = targetAlarmTime;
            notifyListeners(new DataSource(DataSourceType.ALARM_TARGET),
                    new DataValue(getTargetAlarmTime()), false);
        }
    }

    /**
     * Registers the observer, reads the current value, then sends it right away or marks it for
     * onResume, so a new requester gets a value even when it has not changed.
     */
    @Override
    protected void onChangeNotifyRequired() {
        registerReceiver();
        updateAlarm();

        if (isVisible()) {
            notifyListeners(new DataSource(DataSourceType.ALARM_TARGET),
                    new DataValue(getTargetAlarmTime()), false);
        } else {
            notifyOnResume = true;
        }
    }

    @Override
    protected void onChangeNotifyNoLongerNeeded() {
        unregisterReceiver();
    }

    private void registerReceiver() {
        // Registration also needs a live request, so a call made after the count fell to 0 does
        // nothing; mIsRegistered keeps the observer from being registered twice.
        if (!mIsRegistered) {
            if (isChangeNotifyRequested()) {
                WFLog.i(TAG, "registerReceiver");
                mIsRegistered = true;
                mContext.getContentResolver().registerContentObserver(ALARM_URI, false, observer);
            }
        }
    }

    private void unregisterReceiver() {
        try {
            if (mIsRegistered) {
                WFLog.i(TAG, "unregisterReceiver");
                mIsRegistered = false;
                mContext.getContentResolver().unregisterContentObserver(observer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getTargetAlarmTime() {
        return mTargetAlarmTime;
    }

    /**
     * Rounds up to whole minutes, then shows the hour within a day and the minute within an hour.
     * For example, 90,500 ms is 1 minute plus a remainder, so it becomes 2 minutes and prints
     * "00:02". Exactly 86,400,000 ms gives hour 24 % 24 = 0, and because it exceeds ONE_HOUR the
     * hour becomes 24, printing "24:00".
     */
    public String getRemainAlarmTimeAsTimeFormat(long remainAlarmTime) {
        long remainAlarmMinutes = (remainAlarmTime / ONE_MINUTE) + ((remainAlarmTime % ONE_MINUTE) == 0 ? 0 : 1);
        remainAlarmTime = remainAlarmMinutes * ONE_MINUTE; // round up to whole minutes

        int minute = (int) ((remainAlarmTime / ONE_MINUTE) % ONE_HOUR_AS_MINUTE);
        int hour = (int) ((remainAlarmTime / ONE_HOUR) % ONE_DAY_AS_HOUR);

        if (hour == 0 && ONE_HOUR < remainAlarmTime) {
            hour = 24;
        }

        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    public static String getTargetAlarmTimeIn24hTimeFormat(long targetAlarmTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return simpleDateFormat.format(new Date(targetAlarmTime));
    }

    /**
     * The hh pattern gives hours 01 to 12 with no AM/PM marker, so 13:05 and 01:05 both print
     * "01:05".
     */
    public static String getTargetAlarmTimeIn12hTimeFormat(long targetAlarmTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());

        return simpleDateFormat.format(new Date(targetAlarmTime));
    }

    /**
     * Without a valid alarm the description is just the alarm name; otherwise the name and the
     * 24-hour time are filled into the format string.
     */
    public String getScreenReaderDescriptionAlarm() {
        String formatString = mContext.getString(R.string.compl_data_format_name_data);
        String nameAlarm = mContext.getString(R.string.comp_name_alarm);

        if (!isValidAlarmExist(System.currentTimeMillis(), mTargetAlarmTime)) {
            return nameAlarm;
        }

        return String.format(Locale.getDefault(), formatString, nameAlarm, getTargetAlarmTimeIn24hTimeFormat(getTargetAlarmTime()));
    }

    /**
     * True when the time is positive and less than a day after currentTime. A time already past
     * also passes, because its difference is negative. For example, now plus 2 hours is true, now
     * plus 25 hours is false, and 0 is false.
     */
    public boolean isValidAlarmExist(long currentTime, long targetAlarmTime) {
        return (0 < targetAlarmTime) && ((targetAlarmTime - currentTime) < ONE_DAY);
    }
}
