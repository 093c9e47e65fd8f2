/*
 * Supplies a frozen clock for watch face previews: a Calendar keeps the real current year and
 * month but always reads 10:08 on day 28, with seconds 30, or 32 for downloadable faces. create()
 * must run first. It fetches the ModelTime for this face, registers for its YEAR_MONTH source and
 * fills the calendar; destroy() unregisters and drops that model. Hour, minute, seconds-in-day,
 * weekday and timestamp getters read the local calendar. Month, year, days in month, 24-hour mode,
 * DST and AM/PM text are passed through from the live ModelTime. Changing the seconds flag or the
 * time zone re-runs updateTime(), so later reads match the new setting.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;

import com.samsung.android.watch.watchface.util.WFLog;

public class ModelPreviewTime extends ModelPreview {
    private static final String TAG = "ModelPreviewTime";
    /**
     * Preview clock fields fed to setPreviewTime(); SECOND_DL replaces SECOND when the face is
     * marked downloadable.
     */
    private static final int SECOND = 30;
    private static final int SECOND_DL = 32;
    private static final int MINUTE = 8;
    private static final int HOUR = 10;
    private static final int DAY = 28;

    /**
     * Chooses between SECOND and SECOND_DL; changing it through setDownloadableWatchFace()
     * rebuilds the calendar.
     */
    private boolean isDownloadableWatchFace = false;
    private ModelTime modelTime = null;
    /**
     * Re-applies the preview fields whenever ModelTime reports a YEAR_MONTH change, so the
     * calendar follows a new month or year while keeping day 28 and 10:08.
     */
    private IListener updateCalendarListener = new IListener() {
        @Override
        public void notify(DataSource dataSource, DataValue dataValue) {
            if (dataSource.is(DataSourceType.YEAR_MONTH)) {
                updateTime();
            }
        }
    };
    /**
     * Starts at the real current time in the default zone; create(), setTimeZone() and
     * setDownloadableWatchFace() overwrite it with the preview fields.
     */
    private Calendar calendar = Calendar.getInstance();

    public ModelPreviewTime(Context context, String watchFaceName) {
        super(context, watchFaceName);

    }

    @Override
    protected void create() {
        WFLog.i(TAG, "create");
        // The cast assumes the manager returns a ModelTime for ModelType.TIME; every pass-through
        // getter below dereferences this field, so they need create() to have run and destroy()
        // not yet.
        modelTime = (ModelTime)ModelManager.getInstance().getModel(ModelType.TIME, mName);
        modelTime.addListener(DataSourceType.YEAR_MONTH, updateCalendarListener);
        updateTime(); // initialize at create()
    }

    @Override
    protected void destroy() {
        WFLog.i(TAG, "destroy");
        // Removes the same listener instance added in create(), so ModelTime stops calling back
        // into this object.
        modelTime.deleteListener(DataSourceType.YEAR_MONTH, updateCalendarListener);
        modelTime = null;
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onResume() {
    }

    @Override
    protected void onAmbientChanged(boolean isAmbient) {
    }

    @Override
    protected void onAddListener(DataSourceType dataSourceType) {
    }

    @Override
    protected void onDeleteListener(DataSourceType dataSourceType) {
    }

    public void setTimeZone(TimeZone timeZone) {
        // The zone is switched first and the preview fields are set in it, so reads show 10:08 in
        // timeZone, as every later updateTime() does.
        calendar.setTimeZone(timeZone);
        updateTime();
    }

    public void updateTime() {
        setPreviewTime(calendar, isDownloadableWatchFace);
    }

    /**
     * Anchors cal to now so the year and month stay current, then overwrites the lower fields; day
     * 28 exists in every month, so setting it never spills into the next month. Being static, it
     * is also used by ModelPreviewWeather to find its preview midnight.
     */
    public static void setPreviewTime(Calendar cal, boolean isDownloadableWatchFace) {
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.MILLISECOND, 0);   // roundDown now
        if (isDownloadableWatchFace) {
            cal.set(Calendar.SECOND, SECOND_DL);
        } else {
            cal.set(Calendar.SECOND, SECOND);
        }
        cal.set(Calendar.MINUTE, MINUTE);
        cal.set(Calendar.HOUR_OF_DAY, HOUR);
        cal.set(Calendar.DAY_OF_MONTH, DAY);
        // Forces the calendar to compute its time from the fields just set, so later get() and
        // getTimeInMillis() calls see the combined result.
        cal.getTime();
    }

    // [s] - fixed preview value, NOT same with System.currentTimeMillis
    public int getSecond() {
        if(isDownloadableWatchFace) {
            return SECOND_DL;
        } else {
            return SECOND;
        }
    }

    // [ms] - always 0 in preview
    public int getMillisecond() {
        return 0;
    }

    // [s] - float - 00:00:00:000 <= x < 00:00:59:999
    public float getSecondMillisecond() {
        return (float) getSecond() +
                (float) getMillisecond() / 1000.0f;
    }

    // [s] - count of seconds from beginning of today
    public int getSecondsInDay() {
        // Read from the calendar, not the constants: 10:08:30 gives 36000 + 480 + 30 = 36510, or
        // 36512 for a downloadable face.
        return (int)(calendar.get(Calendar.MILLISECONDS_IN_DAY) / 1000f);
    }

    // [m] - 0 - 59
    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    // [m] - float - x.0 ~ x.9(recur), meaning minute over range (0-59)
    public float getMinuteSecond() {
        // With the fixed values, 8 + 30 / 60 = 8.5, or about 8.533 when the seconds are 32.
        return getMinute() + getSecond() / 60.0f;
    }

    // [h] - 0 - 11
    public int getHour011() {
        // Calendar.HOUR already runs 0 to 11; for the preview hour 10 this returns 10.
        if (calendar.get(Calendar.HOUR) == 12) {
            return 0;
        }
        return calendar.get(Calendar.HOUR);
    }

    // [h] - float
    public float getHour011Minute() {
        return (float) getHour011() + (float) getMinute() / 60.0f;
    }

    // [h] - 1 - 12
    public int getHour112() {
        // Maps the 0 of Calendar.HOUR to 12 for a 1-to-12 dial; the preview hour gives 10.
        if (calendar.get(Calendar.HOUR) == 0) {
            return 12;
        }
        return calendar.get(Calendar.HOUR);
    }

    // [h] - float
    public float getHour112Minute() {
        return (float) getHour112() + (float) getMinute() / 60.0f;
    }

    // [h] - 0 - 23
    public int getHour023() {
        if (calendar.get(Calendar.HOUR_OF_DAY) == 24) {
            return 0;
        }
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    // [h] - float
    public float getHour023Minute() {
        return (float) getHour023() + (float) getMinute() / 60.0f;
    }

    // [h] - 1 - 24
    public int getHour124() {
        // Maps HOUR_OF_DAY 0 to 24; any other hour passes through, 10 in the preview.
        if (calendar.get(Calendar.HOUR_OF_DAY) == 0) {
            return 24;
        }
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    // [h] - float
    public float getHour124Minute() {
        return (float) getHour124() + (float) getMinute() / 60.0f;
    }

    // [d] - float
    public float getDayHour() {
        // Only the hour feeds the fraction: 28 + 10 / 24 ≈ 28.417.
        return (float) getDay() + (float) getHour023() / 24.0f;
    }

    // [d] - 0 - 30
    public int getDay030() {
        // Zero-based day, 27 for the fixed preview day.
        return getDay() - 1;
    }

    // [d] - float
    public float getDay030Hour() {
        return getDayHour() - 1.0f;
    }

    // [w] - 1 ~ 7, 1 is Sunday
    public int getDayOfWeek() {
        // Weekday of the 28th of the current month in the calendar's zone, so it changes from
        // month to month.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    // [d] - fixed preview day
    public int getDay() {
        // Returns the constant instead of reading the calendar, which holds the same day after
        // updateTime().
        return DAY;
    }

    public int getDaysInMonth() {
        // Comes from the live ModelTime, not from the preview calendar.
        return modelTime.getDaysInMonth();
    }

    // [M] - 1 - 12
    public int getMonth() {
        return modelTime.getMonth();
    }

    // [M] - float
    public float getMonthDay() {
        // Month plus the zero-based day's share of the month: in a 31-day March, 3 + 27 / 31 ≈
        // 3.871.
        return (float) getMonth() + (float) getDay030() / (float) getDaysInMonth();
    }

    // [M] - 0 - 11
    public int getMonth011() {
        return getMonth() - 1;
    }

    // [M] - float
    public float getMonth011Day() {
        return getMonthDay() - 1.0f;
    }

    // [y]
    public int getYear() {
        return modelTime.getYear();
    }

    // [y] - float
    public float getYearMonth() {
        return (float) getYear() + (float) getMonth011() / 12.0f;
    }

    // [y] - float
    public float getYearMonthDay() {
        // Continuing the March example, getMonth011Day() is 2.871, so the year gains 2.871 / 12 ≈
        // 0.239.
        return (float) getYear() + (float) getMonth011Day() / 12.0f;
    }

    public boolean is24HourMode() {
        return modelTime.is24HourMode();
    }

    public int getAmpmState() {
        // Fixed at AM, in line with the preview hour 10.
        return Calendar.AM;
    }

    public long getUTCTimestamp() {
        // Epoch milliseconds of the preview instant in the calendar's zone; the instant moves when
        // setTimeZone() changes the zone.
        return calendar.getTimeInMillis();
    }

    public long getUTCTimestampSecond() {
        return getUTCTimestamp() / 1000;
    }

    public boolean isDstOn() {
        return modelTime.isDstOn();
    }

    public String getTimezone() {
        return calendar.getTimeZone().toString();
    }

    public String getTimezonePath() {
        return calendar.getTimeZone().getID();
    }

    public int getAmpmPosition() {
        return modelTime.getAmpmPosition();
    }

    public int getAmpmPosition2() {
        return modelTime.getAmpmPosition2();
    }

    public String getAmpmString() {
        return modelTime.getAmpmString();
    }

    public String getAmpmStringEng() {
        return modelTime.getAmpmStringEng();
    }

    public String getAmpmShortString() {
        return modelTime.getAmpmShortString();
    }

    public String getAmpmShortString2() {
        return modelTime.getAmpmShortString2();
    }

    public void setDownloadableWatchFace(boolean isDownloadableWatchFace) {
        this.isDownloadableWatchFace = isDownloadableWatchFace;
        updateTime(); // refresh preview time for the new seconds value
    }
}
