/*
 * Maps each value of the Complication enum to the Android ComponentName of the app component that
 * supplies that complication, letting callers name a provider by constant instead of by package
 * and class strings. The private map is filled once in the static initializer, which the JVM
 * finishes before any of the three static lookup methods can run, and nothing writes to it
 * afterwards. getComponentName does the lookup itself, while getPackage and getClass go through
 * it, pull out one half of the pair, and return null wherever the lookup does.
 */
package com.samsung.android.watch.watchface.complication;

import android.content.ComponentName;

import java.util.HashMap;
import java.util.Map;

public class PublicComplicationComponentName {
    /**
     * Keyed by Complication, it holds one entry per constant: the static block puts all 57, each
     * exactly once. It is private and no method returns it, so callers only ever read single
     * entries through the getters. Reads need no locking because every put happens during class
     * initialization, and the JVM completes that before another thread can call into the class.
     */
    private static final Map<Complication, ComponentName> COMPLICATION_COMPONENT_NAME_MAP = new HashMap<>();

    /**
     * Constants are grouped by the app that provides them, in the same order as the puts in the
     * static block. The map links a constant to its component, not ordinal(), so reordering
     * constants changes no lookup. A new constant added without a matching put makes all three
     * getters return null for it.
     */
    public enum Complication {
        RECENT_APPS,
        ALARMS,
        BIXBY,
        CALENDAR,
        ALTIMETER,
        BAROMETER,
        MEDIA_CONTROLLER,
        MESSAGES,
        CALL_HISTORY,
        PPT_CONTROLLER,
        REMINDER,
        BIA,
        BLOOD_OXYGEN,
        BREATHE,
        DAILY_ACTIVITY,
        FOOD,
        HEART_RATE,
        SLEEP,
        STEPS,
        STRESS,
        TOGETHER,
        WATER,
        WOMENS_HEALTH,
        CIRCUIT_TRAINING,
        CYCLING,
        ELLIPTICAL_TRAINER,
        EXERCISE_BIKE,
        HIKING,
        OTHER_WORKOUT,
        RUNNING,
        RUNNING_COACH,
        SWIMMING_OUTDOOR,
        SWIMMING_POOL,
        TREADMILL,
        WALKING,
        WEIGHT_MACHINE,
        WORK_OUT,
        STOPWATCH,
        TIMER,
        VOICE_MEMO,
        CHANCE_OF_RAIN,
        DATE_AND_WEATHER,
        FEEL_LIKE_TEMP,
        SUNRISE_SUNSET,
        UV_INDEX,
        WEATHER,
        WORLDCLOCK,
        WATCH_BATTERY,
        DATE,
        DAY_AND_DATE,
        DAY_OF_WEEK,
        TIME_AND_DATE,
        APPS_SHORTCUT,
        /**
         * The SYSTEM_ constants resolve to providers in the package set at the WATCH_BATTERY
         * entry. STEPS, WORLDCLOCK and SUNRISE_SUNSET above resolve to app-supplied providers in
         * other packages, so each of these three metrics has two distinct components to choose
         * from.
         */
        SYSTEM_STEPS,
        SYSTEM_WORLDCLOCK,
        SYSTEM_SUNRISE_SUNSET,
        UNREAD_NOTIFICATION_COUNT
    }

    static {

        // packageName and className are reassigned for each entry. A ComponentName keeps the
        // strings it was given, so reassigning the locals later does not alter entries already
        // put. Where a block sets only className, the entry takes its package from the most recent
        // packageName assignment above it, so the order of these blocks matters.
        String packageName = "com.samsung.android.apps.wearable.recent";
        String className = "com.samsung.android.clockwork.recent.complications.RecentsComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.RECENT_APPS, new ComponentName(packageName, className));

        packageName = "com.samsung.android.watch.alarm";
        className = "com.samsung.android.watch.alarm.complications.AlarmComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.ALARMS, new ComponentName(packageName, className));

        packageName = "com.samsung.android.bixby.agent";
        className = "com.samsung.android.bixby.agent.app.BixbyComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.BIXBY, new ComponentName(packageName, className));

        // The class name here does not begin with the package name. ComponentName stores the two
        // strings independently, and the lookup returns them exactly as given.
        packageName = "com.samsung.android.wearable.sysui";
        className = "com.google.android.clockwork.sysui.experiences.calendar.NextEventProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.CALENDAR, new ComponentName(packageName, className));

        packageName = "com.samsung.android.watch.compass";
        className = "com.samsung.android.watch.samsungcompass.complicationprovider.AltimeterComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.ALTIMETER, new ComponentName(packageName, className));

        packageName = "com.samsung.android.watch.compass";
        className = "com.samsung.android.watch.samsungcompass.complicationprovider.BarometerComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.BAROMETER, new ComponentName(packageName, className));

        packageName = "com.samsung.android.mediacontroller";
        className = "com.samsung.android.mediacontroller.experiences.media.custom.complication.MediaComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.MEDIA_CONTROLLER, new ComponentName(packageName, className));

        packageName = "com.samsung.android.messaging";
        className = "com.samsung.android.messaging.ui.complication.MessageComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.MESSAGES, new ComponentName(packageName, className));

        packageName = "com.samsung.android.dialer";
        className = "com.samsung.android.dialer.complication.CallHistoryComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.CALL_HISTORY, new ComponentName(packageName, className));

        packageName = "com.samsung.android.watch.pptcontroller";
        className = "com.samsung.android.watch.pptcontroller.main.MainActivity";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.PPT_CONTROLLER, new ComponentName(packageName, className));

        packageName = "com.samsung.android.app.reminder";
        className = "com.samsung.android.app.reminder.data.complication.ComplicationService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.REMINDER, new ComponentName(packageName, className));

        // From here through WORK_OUT, 26 entries in all, only className changes, so every one of
        // them gets this package. Inserting a block with its own packageName anywhere inside this
        // run would move every entry after it to that other package.
        packageName = "com.samsung.android.wear.shealth";
        className = "com.samsung.android.wear.shealth.complications.bodycomposition.BodyCompositionComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.BIA, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.spo2.BloodOxygenComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.BLOOD_OXYGEN, new ComponentName(packageName, className));

        // BREATHE's class sits in the same stress subpackage as STRESS's class below. The two are
        // still separate classes and separate map entries.
        className = "com.samsung.android.wear.shealth.complications.stress.BreatheComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.BREATHE, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.dailyactivity.DailyActivityComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.DAILY_ACTIVITY, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.food.FoodComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.FOOD, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.heartrate.HeartrateComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.HEART_RATE, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.sleep.SleepComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.SLEEP, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.steps.StepsComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.STEPS, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.stress.StressComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.STRESS, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.together.TogetherComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.TOGETHER, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.water.WaterComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.WATER, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.womenhealth.WomenHealthComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.WOMENS_HEALTH, new ComponentName(packageName, className));

        // The fourteen workout entries from here to WORK_OUT each map to their own class in one
        // exercise subpackage, so every workout type keeps a separate component under the shared
        // package.
        className = "com.samsung.android.wear.shealth.complications.exercise.ExerciseCircuitTrainingComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.CIRCUIT_TRAINING, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.exercise.ExerciseCyclingComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.CYCLING, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.exercise.ExerciseEllipticalComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.ELLIPTICAL_TRAINER, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.exercise.ExerciseBikeComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.EXERCISE_BIKE, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.exercise.ExerciseHikingComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.HIKING, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.exercise.ExerciseOtherWorkoutComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.OTHER_WORKOUT, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.exercise.ExerciseRunningComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.RUNNING, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.exercise.ExerciseRunningCoachComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.RUNNING_COACH, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.exercise.ExerciseSwimmingOutDoorComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.SWIMMING_OUTDOOR, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.exercise.ExerciseSwimmingPoolComplicationProvider";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.SWIMMING_POOL, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.exercise.ExerciseTreadmillComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.TREADMILL, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.exercise.ExerciseWalkingComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.WALKING, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.exercise.ExerciseWeightMachineComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.WEIGHT_MACHINE, new ComponentName(packageName, className));

        className = "com.samsung.android.wear.shealth.complications.exercise.WorkoutComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.WORK_OUT, new ComponentName(packageName, className));

        // Stopwatch, timer and voice memo each assign a fresh packageName, which ends the
        // shared-package run above. Any entry moved after one of these lines gets that entry's
        // package, not the previous one.
        packageName = "com.samsung.android.watch.stopwatch";
        className = "com.samsung.android.watch.stopwatch.complications.StopwatchComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.STOPWATCH, new ComponentName(packageName, className));

        packageName = "com.samsung.android.watch.timer";
        className = "com.samsung.android.watch.timer.complications.TimerComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.TIMER, new ComponentName(packageName, className));

        packageName = "com.samsung.android.wear.voicerecorder";
        className = "com.samsung.android.wear.voicerecorder.view.MainActivity";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.VOICE_MEMO, new ComponentName(packageName, className));

        // The six entries from CHANCE_OF_RAIN to WEATHER share this package, and only the class
        // name differs between them. getPackage therefore returns the same string for any of the
        // six.
        packageName = "com.samsung.android.watch.weather";
        className = "com.samsung.android.watch.weather.complication.PrecipitationComplicationService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.CHANCE_OF_RAIN, new ComponentName(packageName, className));

        className = "com.samsung.android.watch.weather.complication.DateAndWeatherComplicationService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.DATE_AND_WEATHER, new ComponentName(packageName, className));

        className = "com.samsung.android.watch.weather.complication.FeelsLikeTempComplicationService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.FEEL_LIKE_TEMP, new ComponentName(packageName, className));

        className = "com.samsung.android.watch.weather.complication.SunriseSunsetComplicationService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.SUNRISE_SUNSET, new ComponentName(packageName, className));

        className = "com.samsung.android.watch.weather.complication.UvIndexComplicationService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.UV_INDEX, new ComponentName(packageName, className));

        className = "com.samsung.android.watch.weather.complication.WeatherComplicationService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.WEATHER, new ComponentName(packageName, className));

        // The world clock entry resets packageName. This keeps it out of the weather package
        // above, which would otherwise carry over.
        packageName = "com.samsung.android.watch.worldclock";
        className = "com.samsung.android.watch.worldclock.complication.WorldClockComplicationProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.WORLDCLOCK, new ComponentName(packageName, className));

        // This package stays in effect for the last ten entries, WATCH_BATTERY through
        // UNREAD_NOTIFICATION_COUNT. None of the blocks after this one reassigns packageName.
        packageName = "com.google.android.wearable.app";
        className = "com.google.android.clockwork.wcs.complications.providers.BatteryProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.WATCH_BATTERY, new ComponentName(packageName, className));

        className = "com.google.android.clockwork.wcs.complications.providers.DayOfMonthProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.DATE, new ComponentName(packageName, className));

        className = "com.google.android.clockwork.wcs.complications.providers.DayAndDateProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.DAY_AND_DATE, new ComponentName(packageName, className));

        className = "com.google.android.clockwork.wcs.complications.providers.DayOfWeekProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.DAY_OF_WEEK, new ComponentName(packageName, className));

        className = "com.google.android.clockwork.wcs.complications.providers.CurrentTimeProvider";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.TIME_AND_DATE, new ComponentName(packageName, className));

        className = "com.google.android.clockwork.wcs.complications.providers.LauncherProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.APPS_SHORTCUT, new ComponentName(packageName, className));

        className = "com.google.android.clockwork.wcs.complications.providers.StepsProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.SYSTEM_STEPS, new ComponentName(packageName, className));

        className = "com.google.android.clockwork.wcs.complications.providers.WorldClockProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.SYSTEM_WORLDCLOCK, new ComponentName(packageName, className));

        className = "com.google.android.clockwork.wcs.complications.providers.SunriseSunsetProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.SYSTEM_SUNRISE_SUNSET, new ComponentName(packageName, className));

        // This class name has a different prefix from the entries above it, but packageName is not
        // reassigned, so the component is still in the package set at WATCH_BATTERY. A component
        // class name need not begin with its package name.
        className = "com.google.android.clockwork.home.complications.providers.UnreadNotificationsProviderService";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.UNREAD_NOTIFICATION_COUNT, new ComponentName(packageName, className));
    }

    /**
     * Returns the stored ComponentName instance itself, not a copy. ComponentName has no setters,
     * so a caller cannot change the map's entry through it. Every non-null constant finds an entry
     * because the static block puts every constant. A null argument returns null, since HashMap
     * accepts null as a key and none is stored here. Example: passing Complication.TIMER gives the
     * pair built from the timer package and its TimerComplicationProviderService class.
     */
    public static ComponentName getComponentName(Complication complicationEnum) {
        return COMPLICATION_COMPONENT_NAME_MAP.get(complicationEnum);
    }

    /**
     * Returns only the package half of the stored pair. For example, CHANCE_OF_RAIN, UV_INDEX and
     * WEATHER all yield the same weather package string. The null check matters only for a null
     * argument or a constant without a put. For those it returns null rather than letting
     * getPackageName throw NullPointerException.
     */
    public static String getPackage(Complication complicationEnum) {
        ComponentName componentName = getComponentName(complicationEnum);
        return componentName != null ? componentName.getPackageName() : null;
    }

    /**
     * Static overload that takes a Complication. It does not clash with Object.getClass(), which
     * takes no arguments, but calling getClass() with no argument on an instance still reaches
     * Object's method and returns a Class, not a String. Returns the fully qualified class name
     * and handles null the same way as getPackage. For CALENDAR and the entries from WATCH_BATTERY
     * on, this name starts with a different prefix from the string getPackage returns.
     */
    public static String getClass(Complication complicationEnum) {
        ComponentName componentName = getComponentName(complicationEnum);
        return componentName != null ? componentName.getClassName() : null;
    }
}
