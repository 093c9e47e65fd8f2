/*
 * Keeps a snapshot of the current wall-clock time and pushes a notification for each time data
 * source whose value changed. updateTime sets mCalendar to a millisecond instant and builds a
 * TimeInfo snapshot from it. It compares each field with the previous snapshot, swaps the new one
 * in, and then notifies only the affected sources, including fractional values such as hour plus
 * minute fraction. Only the instance named DEFAULT_NAME registers the timezone receiver and
 * creates and destroys the shared static TimeChangedMonitor, though every instance adds its own
 * listener. AM/PM marker strings and the marker position are cached and cleared when the default
 * locale's language tag changes.
 */
package com.samsung.android.watch.watchface.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.icu.text.DateTimePatternGenerator;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.text.format.DateFormat;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.samsung.android.watch.watchface.util.TimeChangedMonitor;
import com.samsung.android.watch.watchface.util.WFLog;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

public class ModelTime extends Model {
    private static final String TAG = "ModelTime";
    /**
     * Static, so one monitor is shared by every ModelTime instance; create and destroy must keep
     * the default instance's lifecycle around the listeners that others add.
     */
    private static TimeChangedMonitor timeChangedMonitor = new TimeChangedMonitor();
    /**
     * Reused for every update, so a zone set through setTimeZone persists across calls until the
     * default instance reloads the system zone on a timezone change.
     */
    private Calendar mCalendar;
    /**
     * The first snapshot comes from a fresh default-timezone Calendar, not mCalendar, and the
     * first updateTime compares against it.
     */
    private TimeInfo mTime = new TimeInfo(Calendar.getInstance());
    /**
     * Null until resetAmpmVariables first runs; the first checkAmpmLanguageTag call always resets
     * it to UNKNOWN, because mAmpmLanguageTag starts null.
     */
    private AmpmPosition mAmpmPosition;
    /**
     * Each cache is indexed by Calendar.AM_PM (0 for AM, 1 for PM) and filled lazily. The caches
     * are cleared when the locale changes.
     */
    private String[] mAmpmString = new String[2];
    private String[] mAmpmStringEng = new String[2];
    private String[] mAmpmShortString = new String[2];
    private String[] mAmpmShortString2 = new String[2];
    /**
     * Language tag the AM/PM caches were filled for; null at first, so the first AM/PM getter call
     * always clears the caches.
     */
    private String mAmpmLanguageTag;
    /**
     * FIRST and LAST are the 0 and 1 values that getAmpmPosition returns; UNKNOWN means the
     * position still has to be worked out for the current locale.
     */
    enum AmpmPosition {
        UNKNOWN(-1), FIRST(0), LAST(1);
        int mValue;
        AmpmPosition(int v) { mValue = v; }
        int getValue() { return mValue; }
    }

    /**
     * Inner, non-static class, so its constructor can read the outer mContext; each updateTime
     * builds a new one and never changes an old one.
     */
    private class TimeInfo {
        private Date mDate;
        private boolean mIs24hMode;
        private int mMillisecond;
        private int mSecond;
        private int mMinute;
        private int mHour;
        private int mHour24;
        private int mDay;
        private int mDayOfWeek;
        private int mMonth;
        private int mYear;
        private boolean mIsDstOn;
        private int mAmPm;
        private long mUtcTimeStamp;

        private TimeInfo(Calendar c) {
            mDate = c.getTime();
            // The 24-hour setting is read again for every snapshot, so a format change shows up on
            // the next updateTime, such as the one timeChangedListener triggers.
            mIs24hMode = DateFormat.is24HourFormat(mContext);
            mMillisecond = c.get(Calendar.MILLISECOND);
            mSecond = c.get(Calendar.SECOND);
            mMinute = c.get(Calendar.MINUTE);
            // HOUR is 0-11 and HOUR_OF_DAY is 0-23; the hour getters derive their other ranges
            // from these two.
            mHour = c.get(Calendar.HOUR);
            mHour24 = c.get(Calendar.HOUR_OF_DAY);
            mDay = c.get(Calendar.DATE);
            mDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            // ICU months are 0-based, so the +1 stores 1-12; getDaysInMonth and getMonth011 depend
            // on this.
            mMonth = c.get(Calendar.MONTH)+1;
            mYear = c.get(Calendar.YEAR);
            // DST is judged for the calendar's own zone at this instant, not for the device
            // default.
            mIsDstOn = c.getTimeZone().inDaylightTime(mDate);
            mAmPm = c.get(Calendar.AM_PM);
            mUtcTimeStamp = c.getTimeInMillis();
        }
        private boolean isAm() { return (mAmPm == Calendar.AM); }
    }

    public ModelTime(Context c, String name) {
        super(c, name);
        mCalendar = Calendar.getInstance();
    }

    @Override
    protected void onAmbientChanged(boolean on) {
    }

    @Override
    protected void onAddListener(DataSourceType s) {

    }

    @Override
    protected void onDeleteListener(DataSourceType s) {

    }

    @Override
    protected void create() {
        WFLog.i(TAG, "create [" + mName + "]");
        registerReceiver();

        if (mName.equals(DEFAULT_NAME)) {
            timeChangedMonitor.create(mContext);
        }
        // The LiveData holds an initial value, so observeForever delivers it at once; create
        // therefore runs timezoneChanged and a full updateTime straight away.
        timezoneChangedLiveData.observeForever(timezoneChangeObserver);
        timeChangedMonitor.addListener(timeChangedListener);
    }

    @Override
    protected void destroy() {
        WFLog.i(TAG, "destroy [" + mName + "]");
        unregisterReceiver();

        timezoneChangedLiveData.removeObserver(timezoneChangeObserver);
        // The listener is removed before the default instance destroys the monitor, the reverse of
        // the order in create.
        timeChangedMonitor.deleteListener(timeChangedListener);

        if (mName.equals(DEFAULT_NAME)) {
            timeChangedMonitor.destroy();
        }
    }

    public static TimeChangedMonitor getTimeChangedMonitor() {
        return timeChangedMonitor;
    }

    @Override
    protected void onResume() {
        // registerReceiver does its own checks as well; this only skips the attempt when nobody
        // listens.
        if (hasListener()) {
            registerReceiver();
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver();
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
     * Guards against double registration; unregistering a receiver that was never registered
     * throws on Android.
     */
    private boolean mIsRegistered = false;
    private void registerReceiver() {
        // Non-default instances never register, and a second call while registered does nothing.
        if (mIsRegistered || !mName.equals(DEFAULT_NAME)) return;
        if (isChangeNotifyRequested() && isVisible()) {
            WFLog.i(TAG, "registerReceiver[" + mName + "]");
            mIsRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            mContext.registerReceiver(mReceiver, filter);
            // Monitoring starts and stops together with the receiver, so both follow visibility
            // and notification demand.
            timeChangedMonitor.startMonitoring();
        }
    }

    private void unregisterReceiver() {
        try {
            if (!mIsRegistered) return;

            WFLog.i(TAG, "unregisterReceiver[" + mName + "]");
            // The flag is cleared before the calls, so if unregistering throws, the exception is
            // printed and no retry follows.
            mIsRegistered = false;

            mContext.unregisterReceiver(mReceiver);
            timeChangedMonitor.stopMonitoring();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect at the next updateTime and sends no notification; on the default instance a
     * later timezone change replaces it with the system default.
     */
    public void setTimeZone(TimeZone timeZone) {
        mCalendar.setTimeZone(timeZone);
    }

    /**
     * Example, 10:59:59.900 to 11:00:00.100 on the same day: millisecond, second, minute and hour
     * all change, so every second-, minute- and hour-based source is sent but no day source.
     */
    public void updateTime(long now, boolean isTimezoneChanged) {
        if (isTimezoneChanged && mName.equals(DEFAULT_NAME)) {
            mCalendar.setTimeZone(TimeZone.getDefault());
        }

        mCalendar.setTimeInMillis(now);
        TimeInfo newTime = new TimeInfo(mCalendar);
        boolean changed24hMode = mTime.mIs24hMode != newTime.mIs24hMode;
        boolean changedUtcTimestamp = mTime.mUtcTimeStamp != newTime.mUtcTimeStamp;
        boolean changedMillisecond = mTime.mMillisecond != newTime.mMillisecond;
        // Composite flags collect changes from lower units: SECOND_MILLISECOND on a millisecond or
        // second change, MINUTE_SECOND on a second or minute change, and changedHourSecond on a
        // minute or hour change only.
        boolean changedSecondMillisecond = changedMillisecond;
        boolean changedSecond = mTime.mSecond != newTime.mSecond;
        if (changedSecond) changedSecondMillisecond = true;
        boolean changedMinute = mTime.mMinute != newTime.mMinute;
        boolean changedMinuteSecond = changedSecond;
        boolean changedHourSecond = changedMinute;
        if (changedMinute) { changedMinuteSecond = true; }
        boolean changedHour = mTime.mHour24 != newTime.mHour24;
        boolean changedDayHour = changedHour;
        if (changedHour) { changedHourSecond = true; }
        boolean changedDay = mTime.mDay != newTime.mDay;
        // Weekday, month-day and year-month-day sources are also set by a month or year change
        // further down.
        boolean changedDayOfWeek = changedDay;
        boolean changedMonthDay = changedDay;
        boolean changedYearMonthDay = changedDay;
        if (changedDay) { changedDayHour = true; }
        boolean changedMonth = mTime.mMonth != newTime.mMonth;
        boolean changedYearMonth = changedMonth;
        // Days in month depends on both month and year, because of leap Februaries.
        boolean changedDaysInMonth = changedMonth;
        if (changedMonth) { changedDayOfWeek = true; changedMonthDay = true; changedYearMonthDay = true; }
        boolean changedYear = mTime.mYear != newTime.mYear;
        if (changedYear) { changedYearMonth = true; changedDayOfWeek = true; changedYearMonthDay = true; changedDaysInMonth = true;}
        // the DST state is also re-sent on every minute change
        boolean changedDstState = mTime.mIsDstOn != newTime.mIsDstOn || changedMinute;
        boolean changedAmpmState = mTime.mAmPm != newTime.mAmPm;

        // The snapshot is replaced before any notification, so listeners that call the getters see
        // the new values.
        mTime = newTime;

        if (changed24hMode) notifyListeners(new DataSource(DataSourceType.IS_24HOUR_MODE), new DataValue(is24HourMode()), false);
        if (changedMillisecond) notifyListeners(new DataSource(DataSourceType.MILLISECOND), new DataValue(getMillisecond()), false);
        if (changedSecondMillisecond) notifyListeners(new DataSource(DataSourceType.SECOND_MILLISECOND), new DataValue(getSecondMillisecond()), false);
        // The timestamp differs whenever now differs, so SECONDS_IN_DAY goes out on nearly every
        // update.
        if (changedUtcTimestamp) {
            notifyListeners(new DataSource(DataSourceType.UTC_TIMESTAMP), new DataValue(getUTCTimestamp()), false);
            notifyListeners(new DataSource(DataSourceType.SECONDS_IN_DAY), new DataValue(getSecondsInDay()), false);
        }
        if (changedSecond) notifyListeners(new DataSource(DataSourceType.SECOND), new DataValue(getSecond()), false);
        if (changedMinute) notifyListeners(new DataSource(DataSourceType.MINUTE), new DataValue(getMinute()), false);
        if (changedMinuteSecond) notifyListeners(new DataSource(DataSourceType.MINUTE_SECOND), new DataValue(getMinuteSecond()), false);
        if (changedHour) {
            notifyListeners(new DataSource(DataSourceType.HOUR_0_11), new DataValue(getHour011()), false);
            notifyListeners(new DataSource(DataSourceType.HOUR_1_12), new DataValue(getHour112()), false);
            notifyListeners(new DataSource(DataSourceType.HOUR_0_23), new DataValue(getHour023()), false);
            notifyListeners(new DataSource(DataSourceType.HOUR_1_24), new DataValue(getHour124()), false);
        }
        if (changedHourSecond) {
            // These equal the getHour...Minute getters; at 14:30 the four values are 2.5, 2.5,
            // 14.5 and 14.5.
            notifyListeners(new DataSource(DataSourceType.HOUR_0_11_MINUTE), new DataValue(getHour011() + getMinute() / 60.0f), false);
            notifyListeners(new DataSource(DataSourceType.HOUR_1_12_MINUTE), new DataValue(getHour112() + getMinute() / 60.0f), false);
            notifyListeners(new DataSource(DataSourceType.HOUR_0_23_MINUTE), new DataValue(getHour023() + getMinute() / 60.0f), false);
            notifyListeners(new DataSource(DataSourceType.HOUR_1_24_MINUTE), new DataValue(getHour124() + getMinute() / 60.0f), false);
        }
        if (changedDay) {
            notifyListeners(new DataSource(DataSourceType.DAY), new DataValue(getDay()), false);
            notifyListeners(new DataSource(DataSourceType.DAY_0_30), new DataValue(getDay030()), false);
        }
        if (changedDayHour) {
            notifyListeners(new DataSource(DataSourceType.DAY_HOUR), new DataValue(getDayHour()), false);
            notifyListeners(new DataSource(DataSourceType.DAY_0_30_HOUR), new DataValue(getDay030Hour()), false);
        }
        if (changedDayOfWeek) notifyListeners(new DataSource(DataSourceType.DAY_OF_WEEK), new DataValue(getDayOfWeek()), false);
        if (changedDaysInMonth) notifyListeners(new DataSource(DataSourceType.DAYS_IN_MONTH), new DataValue(getDaysInMonth()), false);
        if (changedMonth) {
            notifyListeners(new DataSource(DataSourceType.MONTH), new DataValue(getMonth()), false);
            notifyListeners(new DataSource(DataSourceType.MONTH_0_11), new DataValue(getMonth011()), false);
        }

        if (changedMonthDay) {
            notifyListeners(new DataSource(DataSourceType.MONTH_DAY), new DataValue(getMonthDay()), false);
            notifyListeners(new DataSource(DataSourceType.MONTH_0_11_DAY), new DataValue(getMonth011Day()), false);
        }
        if (changedYear) notifyListeners(new DataSource(DataSourceType.YEAR), new DataValue(getYear()), false);
        if (changedYearMonth) notifyListeners(new DataSource(DataSourceType.YEAR_MONTH), new DataValue(getYearMonth()), false);
        if (changedYearMonthDay) notifyListeners(new DataSource(DataSourceType.YEAR_MONTH_DAY), new DataValue(getYearMonthDay()), false);
        if (changedDstState) notifyListeners(new DataSource(DataSourceType.IS_DST_ON), new DataValue(isDstOn()), false);
        // All five marker variants are sent together; each getter fills its cache slot for the new
        // AM_PM index if empty.
        if (changedAmpmState) {
            notifyListeners(new DataSource(DataSourceType.AMPM_STATE), new DataValue(getAmpmState()), false);
            notifyListeners(new DataSource(DataSourceType.AMPM_STRING), new DataValue(getAmpmString()), false);
            notifyListeners(new DataSource(DataSourceType.AMPM_STRING_ENG), new DataValue(getAmpmStringEng()), false);
            notifyListeners(new DataSource(DataSourceType.AMPM_SHORT_STRING), new DataValue(getAmpmShortString()), false);
            notifyListeners(new DataSource(DataSourceType.AMPM_SHORT_STRING2), new DataValue(getAmpmShortString2()), false);
        }
    }

    /**
     * Does not update directly; it posts to the LiveData, which delivers to the observer on the
     * main thread.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // Posting the same value 0 still raises the LiveData version, so the observer
                // fires for every broadcast.
                timezoneChangedLiveData.postValue(0);
            }
        }
    };

    private MutableLiveData<Integer> timezoneChangedLiveData = new MutableLiveData<>(0);
    public Observer<Integer> timezoneChangeObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer integer) { timezoneChanged(); }
    };

    public TimeChangedMonitor.TimeChangedListener timeChangedListener = new TimeChangedMonitor.TimeChangedListener() {
        @Override
        public void onTimeChanged() {
            timeFormatChanged();
        }
    };

    private void timezoneChanged() {
        WFLog.d(TAG, "timezoneChanged");
        // The true flag makes the default instance reload TimeZone.getDefault before reading the
        // time.
        updateTime(System.currentTimeMillis(), true);
    }

    private void timeFormatChanged() {
        WFLog.d(TAG, "timeFormatChanged");
        // Passing false keeps the current zone; this re-reads fields such as the 24-hour setting.
        updateTime(System.currentTimeMillis(), false);
    }

    public int getMillisecond() { return mTime.mMillisecond; }

    public int getSecond() { return mTime.mSecond; }
    /**
     * For example, 42 s and 250 ms give 42.25.
     */
    public float getSecondMillisecond() { return (mTime.mSecond + mTime.mMillisecond / 1000.0f); }
    /**
     * Uses a fresh Calendar in the default zone; at 01:02:03.500 it gets 3723500 ms, and the int
     * cast truncates 3723.5 to 3723.
     */
    public int getSecondsInDay() { Calendar c = Calendar.getInstance(); c.setTime(mTime.mDate); return (int) (c.get(Calendar.MILLISECONDS_IN_DAY) / 1000.0f); }

    public int getMinute() { return mTime.mMinute; }
    /**
     * For example, 15 min 30 s gives 15.5.
     */
    public float getMinuteSecond() { return mTime.mMinute + mTime.mSecond / 60.0f; }

    /**
     * Reads HOUR, which is already 0-11; at 13:xx this gives 1.
     */
    public int getHour011() { return mTime.mHour == 12 ? 0 : mTime.mHour; }
    public float getHour011Minute() { return getHour011() + mTime.mMinute / 60.0f; }

    /**
     * HOUR 0, at midnight or noon, becomes 12; 00:15 gives 12.
     */
    public int getHour112() { return mTime.mHour == 0 ? 12 : mTime.mHour; }
    public float getHour112Minute() { return  getHour112() + mTime.mMinute / 60.0f; }

    public int getHour023() { return mTime.mHour24 == 24 ? 0 : mTime.mHour24; }
    public float getHour023Minute() { return getHour023() + mTime.mMinute / 60.0f; }

    /**
     * Only the midnight hour changes: 0 becomes 24, and 1-23 are returned unchanged.
     */
    public int getHour124() { return mTime.mHour24 == 0 ? 24 : mTime.mHour24; }
    public float getHour124Minute() {
        return getHour124() + mTime.mMinute / 60.0f;
    }

    public int getDay() { return mTime.mDay; }
    /**
     * Day plus a fraction from the 0-23 hour; the 15th at 18:00 gives 15.75.
     */
    public float getDayHour() {
        return mTime.mDay + getHour023() / 24.0f;
    }

    public int getDay030() { return mTime.mDay - 1; }
    public float getDay030Hour() {
        return getDayHour() - 1;
    }

    public int getDayOfWeek() { return mTime.mDayOfWeek; } // android.icu.util.Calendar
    // month is 1-12
    public int getDaysInMonth() {
        switch (mTime.mMonth) {
            case 2:
                boolean isLeapYear = mTime.mYear%4 == 0 && mTime.mYear%100 != 0 || mTime.mYear%400 == 0;
                if (!isLeapYear) return 28;
                else return 29;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default: return 31;
        }
    }

    public int getMonth() { return mTime.mMonth; }
    public float getMonthDay() {
        // 0-based day over the month's length; March 16 gives 3 + 15/31, about 3.4839.
        return mTime.mMonth + getDay030() / (float) getDaysInMonth();
    }
    // 0-11 month
    public int getMonth011() { return mTime.mMonth - 1; }
    public float getMonth011Day() {
        return getMonthDay() - 1;
    }

    public int getYear() { return mTime.mYear; }
    public float getYearMonth() {
        // July 2024 gives 2024 + 6/12 = 2024.5.
        return mTime.mYear + getMonth011() / 12.0f;
    }
    public float getYearMonthDay() {
        // Uses the day-level fraction, so March 16 2024 gives 2024 + 2.4839/12, about 2024.207.
        return mTime.mYear + getMonth011Day() / 12.0f;
    }

    public boolean is24HourMode() { return mTime.mIs24hMode; }

    public long getUTCTimestamp() { return mTime.mUtcTimeStamp; }
    /**
     * Integer division truncates, so 1500 ms gives 1.
     */
    public long getUTCTimestampSecond() { return mTime.mUtcTimeStamp / 1000; }
    public boolean isDstOn() { return mTime.mIsDstOn; }
    public String getTimezone() { return mCalendar.getTimeZone().toString(); }
    public String getTimezonePath() { return mCalendar.getTimeZone().getID(); }

    public int getAmpmState() { return mTime.mAmPm; }

    /**
     * Clears cached position and marker strings only; the caller records the new language tag.
     */
    private void resetAmpmVariables() {
        mAmpmPosition = AmpmPosition.UNKNOWN;
        mAmpmString = new String[2];
        mAmpmStringEng = new String[2];
        mAmpmShortString = new String[2];
        mAmpmShortString2 = new String[2];
    }

    private void checkAmpmLanguageTag() {
        String languageTag = Locale.getDefault().toLanguageTag();
        // The caches key on the whole locale, so a language change within the same country also
        // clears them.
        if (!languageTag.equals(mAmpmLanguageTag)) {
            resetAmpmVariables();
            mAmpmLanguageTag = languageTag;
        }
    }

    // 0:first, 1:last
    public int getAmpmPosition() {
        // Checked first so that a locale change clears a cached position before it is read.
        checkAmpmLanguageTag();

        // Built on every call, even when the position is already cached.
        DateTimePatternGenerator instance = DateTimePatternGenerator.getInstance(Locale.getDefault());
        if (mAmpmPosition == AmpmPosition.UNKNOWN) {
            // If the locale's best pattern for hour, minute and marker starts with the marker "a",
            // the marker goes first. Languages starting with "he" invert the result.
            boolean isFirst = instance.getBestPattern("hmma").startsWith("a");
            if (Locale.getDefault().toLanguageTag().startsWith("he")) {
                isFirst = !isFirst;
            }
            mAmpmPosition = isFirst ? AmpmPosition.FIRST : AmpmPosition.LAST;
        }
        return mAmpmPosition.getValue();
    }

    // 0:first, 1:last
    // workaround for ar, fa: always last
    public int getAmpmPosition2() {


        // This check skips the cache, so ar and fa give LAST even if getAmpmPosition would say
        // FIRST.
        String languageTag = Locale.getDefault().toLanguageTag();
        // Languages starting with "ar" or "fa" always put the marker last, whatever the pattern
        // says.
        if (languageTag.startsWith("ar") || languageTag.startsWith("fa")) {
            WFLog.i(TAG, String.format("locale[%s] position[1]", languageTag));
            return AmpmPosition.LAST.getValue();
        }
        return getAmpmPosition();
    }

    private String getAmpmString(boolean isAm) {
        return getAmpmString(isAm, Locale.getDefault());
    }

    /**
     * Formats 09:00 and 21:00 with the java.time pattern "a" to get the locale's AM or PM marker.
     */
    private String getAmpmString(boolean isAm, Locale locale) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("a");
        if (isAm) return LocalTime.of(9, 0).format(formatter.withLocale(locale));
        return LocalTime.of(21, 0).format(formatter.withLocale(locale));
    }

    public String getAmpmString() {
        checkAmpmLanguageTag();
        // The slot is picked by the current AM_PM index, so the AM and PM strings are cached
        // apart.
        if (mAmpmString[mTime.mAmPm] == null) mAmpmString[mTime.mAmPm] = getAmpmString(mTime.isAm());
        return mAmpmString[mTime.mAmPm];
    }

    public String getAmpmStringEng() {
        checkAmpmLanguageTag();
        // Always the Locale.US marker, whatever the default locale; it is still cleared on a
        // locale change.
        if (mAmpmStringEng[mTime.mAmPm] == null) mAmpmStringEng[mTime.mAmPm] = getAmpmString(mTime.isAm(), Locale.US);
        return mAmpmStringEng[mTime.mAmPm];
    }

    public String getAmpmShortString() {
        checkAmpmLanguageTag();
        if (mAmpmShortString[mTime.mAmPm] == null) {
            // Starts from the full localized marker, which also fills the mAmpmString cache.
            mAmpmShortString[mTime.mAmPm] = getAmpmString();
            // Markers of three or more characters are replaced by a short form. Languages starting
            // with "fa" get their own pair, and all others get "AM"/"PM".
            if (mAmpmShortString[mTime.mAmPm].length() >= 3) {
                // The fa check runs only when the localized marker has three or more characters.
                if (Locale.getDefault().toLanguageTag().startsWith("fa")) { // workaround for fa
                    mAmpmShortString[mTime.mAmPm] = mTime.isAm() ? "ق.ظ" : "ب.ظ";
                } else {
                    mAmpmShortString[mTime.mAmPm] = mTime.isAm() ? "AM" : "PM";
                }
            }
        }
        return mAmpmShortString[mTime.mAmPm];
    }

    public String getAmpmShortString2() {
        checkAmpmLanguageTag();
        String languageTag = Locale.getDefault().toLanguageTag();
        if (mAmpmShortString2[mTime.mAmPm] == null) {
            // For languages starting with "ar" or "fa", this variant is always the Latin
            // "AM"/"PM". For every other language it equals getAmpmShortString.
            if (languageTag.startsWith("ar") || languageTag.startsWith("fa")) { // workaround for ar, fa
                // Latin marker regardless of what getAmpmShortString would return for these
                // languages.
                mAmpmShortString2[mTime.mAmPm] = mTime.isAm() ? "AM" : "PM";
            } else {
                // Reuses the short-string cache, so both arrays hold the same value for other
                // languages.
                mAmpmShortString2[mTime.mAmPm] = getAmpmShortString();
            }
        }
        return mAmpmShortString2[mTime.mAmPm];
    }
}
