/*
 * Maps data source types to models by integer range. Each constant holds a half-open span [mFrom,
 * mTo) of DataSourceType codes, and getType finds the model whose span contains a given source.
 * contain compares the codes, while getType tests the live model constants in a fixed order and
 * returns the first match, or NONE if nothing matches. getType never returns a PREVIEW constant,
 * and every PREVIEW constant except PREVIEW_NOTIFICATION has an empty span.
 */
package com.samsung.android.watch.watchface.data;

import com.samsung.android.watch.watchface.util.WFLog;

public enum ModelType {
    /**
     * NONE starts and ends at the same code, so its span is empty and contain is false for every
     * source.
     */
    NONE(DataSourceType.NONE, DataSourceType.NONE),
    ALARM(DataSourceType.ALARM, DataSourceType.ALARM_MAX),
    ALTIMETER(DataSourceType.ALTIMETER, DataSourceType.ALTIMETER_MAX),
    CALENDAR(DataSourceType.CALENDAR, DataSourceType.CALENDAR_MAX),
    BATTERY(DataSourceType.BATTERY, DataSourceType.BATTERY_MAX),
    DEVICE(DataSourceType.DEVICE, DataSourceType.DEVICE_MAX),
    HEALTH(DataSourceType.HEALTH, DataSourceType.HEALTH_MAX),
    LANGUAGE(DataSourceType.LANGUAGE, DataSourceType.LANGUAGE_MAX),
    MOONPHASE(DataSourceType.MOONPHASE, DataSourceType.MOONPHASE_MAX),
    WORLDCLOCK(DataSourceType.WORLDCLOCK, DataSourceType.WORLDCLOCK_MAX),
    SENSOR(DataSourceType.SENSOR, DataSourceType.SENSOR_MAX),
    /**
     * Unlike the other live models, TIME spans two ordinary source types rather than a base and
     * its _MAX marker. Because the end is exclusive, AMPM_SHORT_STRING2 itself falls outside TIME.
     */
    TIME(DataSourceType.MILLISECOND, DataSourceType.AMPM_SHORT_STRING2),
    WEATHER(DataSourceType.WEATHER, DataSourceType.WEATHER_MAX),
    DAYCOUNT(DataSourceType.DAYCOUNT, DataSourceType.DAYCOUNT_MAX),
    MONOGRAM(DataSourceType.MONOGRAM, DataSourceType.MONOGRAM_MAX),
    REMINDERS(DataSourceType.REMINDERS, DataSourceType.REMINDERS_MAX),
    STOPWATCH(DataSourceType.STOPWATCH, DataSourceType.STOPWATCH_MAX),
    TIMER(DataSourceType.TIMER, DataSourceType.TIMER_MAX),
    MEDIACONTROLLER(DataSourceType.MEDIACONTROLLER, DataSourceType.MEDIACONTROLLER_MAX),
    NOTIFICATION(DataSourceType.NOTIFICATION, DataSourceType.NOTIFICATION_MAX),
    TACHYMETER(DataSourceType.TACHYMETER, DataSourceType.TACHYMETER_MAX),
    COMPLICATION(DataSourceType.COMPLICATION, DataSourceType.COMPLICATION_MAX),
    /**
     * Preview models start and end at NONE, so contain is false for them.
     */
    PREVIEW_ALARM(DataSourceType.NONE, DataSourceType.NONE),
    PREVIEW_ALTIMETER(DataSourceType.NONE, DataSourceType.NONE),
    PREVIEW_CALENDAR(DataSourceType.NONE, DataSourceType.NONE),
    PREVIEW_BATTERY(DataSourceType.NONE, DataSourceType.NONE),
    PREVIEW_HEALTH(DataSourceType.NONE, DataSourceType.NONE),
    PREVIEW_MOONPHASE(DataSourceType.NONE, DataSourceType.NONE),
    PREVIEW_SENSOR(DataSourceType.NONE, DataSourceType.NONE),
    PREVIEW_TIME(DataSourceType.NONE, DataSourceType.NONE),
    PREVIEW_WEATHER(DataSourceType.NONE, DataSourceType.NONE),
    PREVIEW_DAYCOUNT(DataSourceType.NONE, DataSourceType.NONE),
    PREVIEW_MONOGRAM(DataSourceType.NONE, DataSourceType.NONE),
    PREVIEW_REMINDERS(DataSourceType.NONE, DataSourceType.NONE),
    PREVIEW_STOPWATCH(DataSourceType.NONE, DataSourceType.NONE),
    PREVIEW_TIMER(DataSourceType.NONE, DataSourceType.NONE),
    PREVIEW_NOTIFICATION(DataSourceType.TIMER, DataSourceType.TIMER_MAX);

    private static final String TAG = "ModelType";
    /**
     * Bounds of the span, compared through getInt(). The start is inclusive and the end is
     * exclusive.
     */
    DataSourceType mFrom;
    DataSourceType mTo;

    ModelType(DataSourceType from, DataSourceType to) {
        mFrom = from;
        mTo = to;
    }

    /**
     * For example, if mFrom codes to 10 and mTo codes to 20, sources coding 10 through 19 match
     * and 20 does not.
     */
    boolean contain(DataSourceType from) {
        if (mFrom.getInt() <= from.getInt()
                && from.getInt() < mTo.getInt()) {
            return true;
        }
        return false;
    }

    /**
     * The ranges are checked in an order that differs from the declaration order; CALENDAR and
     * WORLDCLOCK, for instance, come late. If spans overlapped, the earlier check would win.
     */
    public static ModelType getType(DataSourceType from) {
        ModelType type = ModelType.NONE;
        if (ALARM.contain(from)) {
            type = ALARM;
        } else if (ALTIMETER.contain(from)) {
            type = ALTIMETER;
        } else if (BATTERY.contain(from)) {
            type = BATTERY;
        } else if (DEVICE.contain(from)) {
            type = DEVICE;
        } else if (HEALTH.contain(from)) {
            type = HEALTH;
        } else if (LANGUAGE.contain(from)) {
            type = LANGUAGE;
        } else if (MOONPHASE.contain(from)) {
            type = MOONPHASE;
        } else if (SENSOR.contain(from)) {
            type = SENSOR;
        } else if (TIME.contain(from)) {
            type = TIME;
        } else if (WEATHER.contain(from)) {
            type = WEATHER;
        } else if (DAYCOUNT.contain(from)) {
            type = DAYCOUNT;
        } else if (MEDIACONTROLLER.contain(from)) {
            type = MEDIACONTROLLER;
        } else if (NOTIFICATION.contain(from)) {
            type = NOTIFICATION;
        } else if (TACHYMETER.contain(from)) {
            type = TACHYMETER;
        } else if (CALENDAR.contain(from)) {
            type = CALENDAR;
        } else if (WORLDCLOCK.contain(from)) {
            type = WORLDCLOCK;
        } else if (MONOGRAM.contain(from)) {
            type = MONOGRAM;
        } else if (REMINDERS.contain(from)) {
            type = REMINDERS;
        } else if (STOPWATCH.contain(from)) {
            type = STOPWATCH;
        } else if (TIMER.contain(from)) {
            type = TIMER;
        } else if (COMPLICATION.contain(from)) {
            type = COMPLICATION;
        } else {
            // When nothing matches, a warning is logged and the default NONE is kept, so callers
            // get NONE rather than null.
            WFLog.w(TAG, "getType: invalid source: " + from);
        }
        return type;
    }
}
