/*
 * Turns selection ids from watch-face XML into either a display name or a
 * PrivateComplicationProvider description. Both public lookups first normalise the id with
 * getParsedXmlSelectionId, then match what is left against fixed lowercase keys. The name lookup
 * uses a static HashMap of resolved strings, filled once on its first call under the class lock.
 * The provider lookup uses a string switch that builds a new provider on every call and never
 * reads the map. Unknown or null ids give the literal "unknown" from the name lookup and null,
 * with an error log, from the provider lookup.
 */
package com.samsung.android.watch.watchface.complication;

import android.content.Context;
import android.graphics.drawable.Icon;
import android.util.Log;

import com.samsung.android.watch.watchface.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, and the only mutable state is the lazily filled name map, so callers use
 * the class directly rather than through an instance.
 */
public class ComplicationUtil {
    /**
     * Log tag for the two error messages written by the provider lookup when it returns null.
     */
    private static final String TAG = "ComplicationUtil";
    /**
     * Stays null until the first call of initializeXmlSelectionIdToComplicationNameMap and is
     * never cleared or replaced after that. Keys are lowercase and carry no prefix, matching what
     * getParsedXmlSelectionId returns. Values are strings resolved with the first caller's
     * context, so they keep that call's resources for as long as the class stays loaded.
     */
    private static Map<String, String> xmlSelectionIdToComplicationNameMap;

    /**
     * Static synchronized, so it locks ComplicationUtil.class, the same monitor that
     * getComplicationNameFromXmlSelectionId holds. The null check and the fill therefore run as
     * one step for that caller, and two threads calling it first at the same moment build the map
     * only once.
     */
    private static synchronized void initializeXmlSelectionIdToComplicationNameMap(Context context) {
        // The early return makes repeated calls cheap and idempotent. Only the first call does
        // resource lookups, and the Context passed on any later call is ignored.
        if (xmlSelectionIdToComplicationNameMap != null) { return; }

        // The field is set before the puts below fill it. A reader has to hold the class lock, as
        // the name lookup does, to be sure it sees the finished map rather than a partly filled
        // one.
        xmlSelectionIdToComplicationNameMap = new HashMap<>();

        // Keys must be lowercase and must be the text after the first underscore, because that is
        // the form the parser produces. Example: "Compl_Alarm" becomes "alarm" and matches here.
        // Each value is resolved now through context.getString, once per key.
        xmlSelectionIdToComplicationNameMap.put("alarm", context.getString(R.string.compl_name_alarms));
        xmlSelectionIdToComplicationNameMap.put("air_quality", context.getString(R.string.compl_name_air_quality));
        // Only the name map has "altimeter". The provider switch uses "altibarometer" for the same
        // ALTIMETER component, so each lookup recognises a different spelling.
        xmlSelectionIdToComplicationNameMap.put("altimeter", context.getString(R.string.compl_name_altimeter));
        xmlSelectionIdToComplicationNameMap.put("barometer", context.getString(R.string.compl_name_barometer));
        xmlSelectionIdToComplicationNameMap.put("battery", context.getString(R.string.compl_name_battery));
        xmlSelectionIdToComplicationNameMap.put("bike", context.getString(R.string.compl_name_exercise_bike));
        xmlSelectionIdToComplicationNameMap.put("bixby", context.getString(R.string.compl_name_bixby));
        // Some keys, such as "blood_oxygen" and "body_composition", have a name here but no case
        // in the provider switch. For those ids the provider lookup logs and returns null, while
        // the name lookup still succeeds.
        xmlSelectionIdToComplicationNameMap.put("blood_oxygen", context.getString(R.string.compl_name_blood_oxygen));
        xmlSelectionIdToComplicationNameMap.put("blood_pressure", context.getString(R.string.compl_name_blood_pressure));
        xmlSelectionIdToComplicationNameMap.put("body_composition", context.getString(R.string.compl_name_body_composition));
        xmlSelectionIdToComplicationNameMap.put("breathe", context.getString(R.string.compl_name_breathe));
        xmlSelectionIdToComplicationNameMap.put("calendar", context.getString(R.string.compl_name_calendar));
        // Aliases are plain duplicate values. "call_history" and "call" both resolve
        // compl_name_call_history, so either spelling in the XML gives the same text.
        xmlSelectionIdToComplicationNameMap.put("call_history", context.getString(R.string.compl_name_call_history));
        xmlSelectionIdToComplicationNameMap.put("call", context.getString(R.string.compl_name_call_history));
        xmlSelectionIdToComplicationNameMap.put("calories", context.getString(R.string.compl_name_calories));
        // A key with an inner underscore is reached only when the id has a prefix.
        // "x_chance_of_rain" parses to "chance_of_rain" and matches, but a bare "chance_of_rain"
        // parses to "of_rain", which is not a key, so the result is "unknown".
        xmlSelectionIdToComplicationNameMap.put("chance_of_rain", context.getString(R.string.compl_name_chance_of_rain));
        xmlSelectionIdToComplicationNameMap.put("circuit_training", context.getString(R.string.compl_name_circuit_training));
        // Stored as a literal rather than a resource, so this name does not change with the device
        // language.
        xmlSelectionIdToComplicationNameMap.put("compass", "compass");
        xmlSelectionIdToComplicationNameMap.put("cycling", context.getString(R.string.compl_name_cycling));
        // "c_d_day" parses to "d_day" and matches here. A bare "d_day" parses to "day", which has
        // no key in this map, so that id gives "unknown".
        xmlSelectionIdToComplicationNameMap.put("d_day", context.getString(R.string.compl_name_day_counter));
        // "daily" and "daily_activity" share one name. With a prefix, "x_daily_activity" lands on
        // the second key; a bare "daily_activity" becomes "activity" and misses.
        xmlSelectionIdToComplicationNameMap.put("daily", context.getString(R.string.compl_name_daily_activity));
        xmlSelectionIdToComplicationNameMap.put("daily_activity", context.getString(R.string.compl_name_daily_activity));
        xmlSelectionIdToComplicationNameMap.put("date", context.getString(R.string.compl_name_date));
        // A bare "date_weather" parses to "weather" and so gets the plain weather name from the
        // key further down. Only a prefixed id such as "x_date_weather" reaches this combined
        // name.
        xmlSelectionIdToComplicationNameMap.put("date_weather", context.getString(R.string.compl_name_date_and_weather));
        xmlSelectionIdToComplicationNameMap.put("detail_weather", context.getString(R.string.compl_name_detailed_weather));
        xmlSelectionIdToComplicationNameMap.put("ecg", context.getString(R.string.compl_name_ecg));
        xmlSelectionIdToComplicationNameMap.put("elliptical", context.getString(R.string.compl_name_elliptical_trainer));
        // The exercise_* keys match prefixed ids, for example "x_exercise_running" parses to
        // "exercise_running". An unprefixed "Exercise_Running" parses to "running", which has its
        // own key with the same name, so both shapes give one result.
        xmlSelectionIdToComplicationNameMap.put("exercise_breathe", context.getString(R.string.compl_name_breathe));
        xmlSelectionIdToComplicationNameMap.put("exercise_cycling", context.getString(R.string.compl_name_cycling));
        xmlSelectionIdToComplicationNameMap.put("exercise_elliptical", context.getString(R.string.compl_name_elliptical_trainer));
        xmlSelectionIdToComplicationNameMap.put("exercise_bike", context.getString(R.string.compl_name_exercise_bike));
        xmlSelectionIdToComplicationNameMap.put("exercise_hiking", context.getString(R.string.compl_name_hiking));
        xmlSelectionIdToComplicationNameMap.put("exercise_other_workout", context.getString(R.string.compl_name_other_workout));
        xmlSelectionIdToComplicationNameMap.put("exercise_running", context.getString(R.string.compl_name_running));
        // HashMap lookup needs exact equality, so "exercise_swimming_outside" and
        // "exercise_swimming" never collide even though one starts with the other. Outdoor and
        // pool names stay separate.
        xmlSelectionIdToComplicationNameMap.put("exercise_swimming_outside", context.getString(R.string.compl_name_swimming_outdoor));
        xmlSelectionIdToComplicationNameMap.put("exercise_swimming", context.getString(R.string.compl_name_swimming_pool));
        xmlSelectionIdToComplicationNameMap.put("exercise_treadmill", context.getString(R.string.compl_name_treadmill));
        xmlSelectionIdToComplicationNameMap.put("exercise_walking", context.getString(R.string.compl_name_walking));
        // The bare "exercise" key maps to the exercise-list name. The provider switch pairs the
        // same label with the WORK_OUT component and the work-out name instead.
        xmlSelectionIdToComplicationNameMap.put("exercise", context.getString(R.string.compl_name_exercise_list));
        xmlSelectionIdToComplicationNameMap.put("feel_like_temp", context.getString(R.string.compl_name_feels_like_temp));
        xmlSelectionIdToComplicationNameMap.put("finedust", context.getString(R.string.compl_name_fine_dust));
        xmlSelectionIdToComplicationNameMap.put("food", context.getString(R.string.compl_name_food));
        // Another literal value, like "compass", kept in the map without going through resources.
        xmlSelectionIdToComplicationNameMap.put("floor", "Floor");
        xmlSelectionIdToComplicationNameMap.put("heart", context.getString(R.string.compl_name_heart_rate));
        xmlSelectionIdToComplicationNameMap.put("hiking", context.getString(R.string.compl_name_hiking));
        // "hour", "min" and "sec" have names here but no case in the provider switch. For them the
        // provider lookup logs an error and returns null.
        xmlSelectionIdToComplicationNameMap.put("hour", context.getString(R.string.compl_name_hour));
        // "hr" and "heart" are aliases for the heart-rate name. The provider switch additionally
        // accepts "heartrate", which this map lacks.
        xmlSelectionIdToComplicationNameMap.put("hr", context.getString(R.string.compl_name_heart_rate));
        xmlSelectionIdToComplicationNameMap.put("media_controller", context.getString(R.string.compl_name_media_controller));
        xmlSelectionIdToComplicationNameMap.put("messages", context.getString(R.string.compl_name_messages));
        xmlSelectionIdToComplicationNameMap.put("min", context.getString(R.string.compl_name_minute));
        xmlSelectionIdToComplicationNameMap.put("monogram", context.getString(R.string.compl_name_monogram));
        xmlSelectionIdToComplicationNameMap.put("moonphase", context.getString(R.string.compl_name_moon_phase));
        // "music" shares the media-controller name with "media_controller". A bare
        // "media_controller" parses to "controller", which is not a key here, so that id gives
        // "unknown".
        xmlSelectionIdToComplicationNameMap.put("music", context.getString(R.string.compl_name_media_controller));
        // "none" has an entry of its own. In the provider switch "none" and "time" share one
        // placeholder provider, while here "time" keeps its own name further down.
        xmlSelectionIdToComplicationNameMap.put("none", context.getString(R.string.compl_name_none));
        xmlSelectionIdToComplicationNameMap.put("other_workout", context.getString(R.string.compl_name_other_workout));
        // Both spellings, with and without the underscore, give the same name. Only the prefixed
        // form "x_ppt_controller" reaches the underscored key.
        xmlSelectionIdToComplicationNameMap.put("ppt_controller", context.getString(R.string.compl_name_ppt_controller));
        xmlSelectionIdToComplicationNameMap.put("pptcontroller", context.getString(R.string.compl_name_ppt_controller));
        // "rainfall" reuses the chance-of-rain name, so it gives the same text as a prefixed
        // "chance_of_rain".
        xmlSelectionIdToComplicationNameMap.put("rainfall", context.getString(R.string.compl_name_chance_of_rain));
        // "recent" and "recentapp" are aliases. Because all input is lowercased first, "RecentApp"
        // also matches "recentapp".
        xmlSelectionIdToComplicationNameMap.put("recent", context.getString(R.string.compl_name_recent_apps));
        xmlSelectionIdToComplicationNameMap.put("recentapp", context.getString(R.string.compl_name_recent_apps));
        xmlSelectionIdToComplicationNameMap.put("reminder", context.getString(R.string.compl_name_reminders));
        xmlSelectionIdToComplicationNameMap.put("running", context.getString(R.string.compl_name_running));
        xmlSelectionIdToComplicationNameMap.put("running_coach", context.getString(R.string.compl_name_running_coach));
        // The seconds name sits under "sec". The provider switch uses "seconds", so the two
        // lookups accept different spellings for this complication.
        xmlSelectionIdToComplicationNameMap.put("sec", context.getString(R.string.compl_name_second));
        xmlSelectionIdToComplicationNameMap.put("sleep", context.getString(R.string.compl_name_sleep));
        xmlSelectionIdToComplicationNameMap.put("steps", context.getString(R.string.compl_name_steps));
        xmlSelectionIdToComplicationNameMap.put("stopwatch", context.getString(R.string.compl_name_stopwatch));
        xmlSelectionIdToComplicationNameMap.put("stress", context.getString(R.string.compl_name_stress));
        xmlSelectionIdToComplicationNameMap.put("sunrise", context.getString(R.string.compl_name_sunrise));
        // "sunrise" and "sunset_sunrise" resolve different name resources. "sunset" has no key
        // here, although the provider switch accepts it.
        xmlSelectionIdToComplicationNameMap.put("sunset_sunrise", context.getString(R.string.compl_name_sunrise_sunset));
        xmlSelectionIdToComplicationNameMap.put("swimming", context.getString(R.string.compl_name_swimming_pool));
        xmlSelectionIdToComplicationNameMap.put("swimming_outside", context.getString(R.string.compl_name_swimming_outdoor));
        xmlSelectionIdToComplicationNameMap.put("temperature", context.getString(R.string.compl_name_temperature));
        xmlSelectionIdToComplicationNameMap.put("time", context.getString(R.string.compl_name_time));
        xmlSelectionIdToComplicationNameMap.put("timer", context.getString(R.string.compl_name_timer));
        xmlSelectionIdToComplicationNameMap.put("together", context.getString(R.string.compl_name_together));
        xmlSelectionIdToComplicationNameMap.put("treadmill", context.getString(R.string.compl_name_treadmill));
        // Only a prefixed "x_ultra_finedust" reaches this key. A bare "ultra_finedust" parses to
        // "finedust" and gets the fine-dust name instead.
        xmlSelectionIdToComplicationNameMap.put("ultra_finedust", context.getString(R.string.compl_name_ultra_fine_dust));
        xmlSelectionIdToComplicationNameMap.put("uv_index", context.getString(R.string.compl_name_uv_index));
        xmlSelectionIdToComplicationNameMap.put("voice_memo", context.getString(R.string.compl_name_voice_memo));
        xmlSelectionIdToComplicationNameMap.put("voicememo", context.getString(R.string.compl_name_voice_memo));
        xmlSelectionIdToComplicationNameMap.put("walking", context.getString(R.string.compl_name_walking));
        xmlSelectionIdToComplicationNameMap.put("water", context.getString(R.string.compl_name_water));
        xmlSelectionIdToComplicationNameMap.put("weight_machine", context.getString(R.string.compl_name_weight_machine));
        xmlSelectionIdToComplicationNameMap.put("women_health", context.getString(R.string.compl_name_womens_health));
        xmlSelectionIdToComplicationNameMap.put("workout", context.getString(R.string.compl_name_work_out));
        // "weather_and_sun" and "weather" are separate exact keys. A bare "weather_and_sun",
        // though, parses to "and_sun" and misses both.
        xmlSelectionIdToComplicationNameMap.put("weather_and_sun", context.getString(R.string.compl_name_weather_and_sun));
        xmlSelectionIdToComplicationNameMap.put("weather", context.getString(R.string.compl_name_weather));
        // Both spellings map to the world-clock name. A bare "world_clock" parses to "clock", so
        // only "worldclock" or a prefixed "x_world_clock" matches.
        xmlSelectionIdToComplicationNameMap.put("worldclock", context.getString(R.string.compl_name_world_clock));
        xmlSelectionIdToComplicationNameMap.put("world_clock", context.getString(R.string.compl_name_world_clock));
    }

    // Lowercases the id and drops everything up to and including the first underscore.
    private static String getParsedXmlSelectionId(String selectionId) {
        // A null id gives null here. Both callers test for null afterwards rather than relying on
        // an exception.
        if(selectionId == null) return null;

        // No Locale is passed, so toLowerCase uses the default locale. Every key and case label in
        // this class is plain lowercase ASCII.
        String parsedSelectionId = selectionId.toLowerCase();

        // Only the first underscore counts. "Compl_Exercise_Running" becomes
        // "compl_exercise_running" and then "exercise_running". An id with no underscore, such as
        // "Battery", is only lowercased to "battery".
        if(parsedSelectionId.indexOf('_') >= 0) {
            // The second indexOf returns the same index as the test above; the +1 skips the
            // underscore itself. An id ending in its only underscore, such as "x_", leaves an
            // empty string, which matches no key or label.
            parsedSelectionId = parsedSelectionId.substring(parsedSelectionId.indexOf('_') + 1);
        }

        // The result is either null (null input) or a lowercase string that holds no part of the
        // original up to its first underscore.
        return parsedSelectionId;
    }

    /**
     * Returns a name resolved from resources, one of the two literals stored in the map, or
     * "unknown". Being static synchronized, it shares the class lock with the initialiser, so the
     * map it reads is always complete.
     */
    public synchronized static String getComplicationNameFromXmlSelectionId(Context context, String selectionId) {
        // Runs on every call but does work only the first time. Because Java monitors are
        // reentrant, calling this synchronized method while already holding the class lock does
        // not block.
        initializeXmlSelectionIdToComplicationNameMap(context);

        String parsedSelectionId = getParsedXmlSelectionId(selectionId);
        // The null check covers a null selectionId. containsKey then get are two hash lookups, and
        // the held class lock keeps the map from being filled or changed between them.
        if (parsedSelectionId != null && xmlSelectionIdToComplicationNameMap.containsKey(parsedSelectionId)) {
            return xmlSelectionIdToComplicationNameMap.get(parsedSelectionId);
        }

        // This fallback is a fixed English literal, not a resource, so it is not translated the
        // way matched names are.
        return "unknown";
    }

    /**
     * Not synchronized and independent of the name map, so it works before any name lookup has
     * run. Each call builds a fresh provider and fresh Icon objects; nothing is cached. Arguments
     * follow one order: the raw selectionId, a package string, a class string, two string resource
     * ids, two Icons, null, the watch face's own package name and, in some cases, a value from
     * ConditionalComplication. Returns null for a null or unmatched id.
     */
    public static PrivateComplicationProvider getPrivateComplicationProviderFromXmlSelectionId(Context context, String selectionId) {
        String parsedSelectionId = getParsedXmlSelectionId(selectionId);

        // parsedSelectionId is null only when selectionId was null. That case skips the switch and
        // reaches the log after it.
        if(parsedSelectionId != null) {
            // A string switch tests exact equality against the lowercased, prefix-stripped id, so
            // labels must be lowercase. Aliases are stacked case labels sharing one body, for
            // example "heart", "hr" and "heartrate".
            switch (parsedSelectionId) {
                // Reached only through a prefixed id such as "x_air_quality", because a bare
                // "air_quality" parses to "quality". This case uses the AIR_QUILITY component but
                // passes the FINEDUST condition value and the fine-dust list icon.
                case "air_quality":
                    // The first argument is selectionId, not parsedSelectionId, so the provider
                    // keeps the caller's original casing and prefix. Every case below does the
                    // same.
                    return new PrivateComplicationProvider(selectionId,
                            PrivateComplicationComponentName.getPackage(PrivateComplicationComponentName.Complication.AIR_QUILITY),
                            PrivateComplicationComponentName.getClass(PrivateComplicationComponentName.Complication.AIR_QUILITY),
                            R.string.compl_name_air_quality,
                            R.string.app_name_weather,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_finedust),
                            Icon.createWithResource(context, R.mipmap.weather_launcher_icon),
                            null,
                            context.getPackageName(),
                            ConditionalComplication.FINEDUST.getValue());
                // The package and class come from PublicComplicationComponentName here, while
                // battery below uses PrivateComplicationComponentName. In every case that uses
                // either type, both strings come from the same type and the same constant.
                case "alarm":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.ALARMS),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.ALARMS),
                            R.string.compl_name_alarms,
                            R.string.compl_name_alarms,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_alarm),
                            Icon.createWithResource(context, R.drawable.app_icon_watchface),
                            null,
                            context.getPackageName());
                // Unlike most cases, the second icon is a battery drawable rather than a launcher
                // mipmap or the watch-face app icon.
                case "battery":
                    return new PrivateComplicationProvider(selectionId,
                            PrivateComplicationComponentName.getPackage(PrivateComplicationComponentName.Complication.BATTERY),
                            PrivateComplicationComponentName.getClass(PrivateComplicationComponentName.Complication.BATTERY),
                            R.string.compl_name_battery,
                            R.string.compl_name_battery,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_battery),
                            Icon.createWithResource(context, R.drawable.ic_battery),
                            null,
                            context.getPackageName());
                // Public component, the same name resource in both label slots, and the watch-face
                // app icon as the second icon, the same shape as the alarm case.
                case "barometer":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.BAROMETER),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.BAROMETER),
                            R.string.compl_name_barometer,
                            R.string.compl_name_barometer,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_barometer),
                            Icon.createWithResource(context, R.drawable.app_icon_watchface),
                            null,
                            context.getPackageName());
                // The label "altibarometer" picks the ALTIMETER component and altimeter name.
                // There is no "altimeter" label here and no "altibarometer" key in the name map.
                case "altibarometer":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.ALTIMETER),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.ALTIMETER),
                            R.string.compl_name_altimeter,
                            R.string.compl_name_altimeter,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_altibarometer),
                            Icon.createWithResource(context, R.drawable.app_icon_watchface),
                            null,
                            context.getPackageName());
                // Same shape as the alarm and barometer cases: public component, one name resource
                // repeated in both label slots, and the watch-face app icon.
                case "bixby":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.BIXBY),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.BIXBY),
                            R.string.compl_name_bixby,
                            R.string.compl_name_bixby,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_bixby),
                            Icon.createWithResource(context, R.drawable.app_icon_watchface),
                            null,
                            context.getPackageName());
                // This is the ten-argument form. The trailing ConditionalComplication value is
                // passed only for air quality, blood pressure, detailed weather, ECG, fine dust,
                // feels-like temperature, messages, stress, sunrise/sunset and ultra fine dust;
                // every other case uses nine arguments. A prefixed id is needed to reach this
                // label.
                case "blood_pressure":
                    return new PrivateComplicationProvider(selectionId,
                            PrivateComplicationComponentName.getPackage(PrivateComplicationComponentName.Complication.BLOOD_PRESSURE),
                            PrivateComplicationComponentName.getClass(PrivateComplicationComponentName.Complication.BLOOD_PRESSURE),
                            R.string.compl_name_blood_pressure,
                            R.string.app_name_samsung_health_monitor,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_blood_presure),
                            Icon.createWithResource(context, R.mipmap.health_monitor_launcher_icon),
                            null,
                            context.getPackageName(),
                            ConditionalComplication.BP.getValue());
                // calendar, date and day all use the private CALENDAR component. They differ only
                // in their name resource, second label resource and first icon.
                case "calendar":
                    return new PrivateComplicationProvider(selectionId,
                            PrivateComplicationComponentName.getPackage(PrivateComplicationComponentName.Complication.CALENDAR),
                            PrivateComplicationComponentName.getClass(PrivateComplicationComponentName.Complication.CALENDAR),
                            R.string.compl_name_calendar,
                            R.string.compl_name_calendar,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_calendar),
                            Icon.createWithResource(context, R.mipmap.calendar_launcher_icon),
                            null,
                            context.getPackageName());
                // Both labels build the same provider, labelled with compl_name_phone. For the
                // same ids the name map returns compl_name_call_history, so the two lookups give
                // different texts.
                case "call":
                case "call_history":
                    return new PrivateComplicationProvider(selectionId,
                            PrivateComplicationComponentName.getPackage(PrivateComplicationComponentName.Complication.PHONE),
                            PrivateComplicationComponentName.getClass(PrivateComplicationComponentName.Complication.PHONE),
                            R.string.compl_name_phone,
                            R.string.compl_name_phone,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_phone),
                            Icon.createWithResource(context, R.mipmap.phone_launcher_icon),
                            null,
                            context.getPackageName());
                // No component-name type is used here. The package is the watch face's own package
                // plus a fixed suffix, and the class slot gets the raw selectionId; for example,
                // "X_Calories" is passed as the class string unchanged.
                case "calories":
                    return new PrivateComplicationProvider(selectionId,
                            context.getPackageName() + ".samsunghealth",
                            selectionId,
                            R.string.compl_name_calories,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.gw_watch_complication_ic_calories),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // "rain" is accepted here but is not a key in the name map, while "chance_of_rain"
                // and "rainfall" are in both. All three labels give the CHANCE_OF_RAIN component.
                case "rain":
                case "chance_of_rain":
                case "rainfall":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.CHANCE_OF_RAIN),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.CHANCE_OF_RAIN),
                            R.string.compl_name_chance_of_rain,
                            R.string.compl_name_weather,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_rainfall_probability),
                            Icon.createWithResource(context, R.mipmap.weather_launcher_icon),
                            null,
                            context.getPackageName());
                // A bare "circuit_training" parses to "training", which has no case, so this label
                // needs a prefixed id such as "x_circuit_training".
                case "circuit_training":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.CIRCUIT_TRAINING),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.CIRCUIT_TRAINING),
                            R.string.compl_name_circuit_training,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_exercise_circuit_training),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // Uses the CALENDAR component like the calendar case, but with the date name and
                // the calendar app-name resource in the second slot.
                case "date":
                    return new PrivateComplicationProvider(selectionId,
                            PrivateComplicationComponentName.getPackage(PrivateComplicationComponentName.Complication.CALENDAR),
                            PrivateComplicationComponentName.getClass(PrivateComplicationComponentName.Complication.CALENDAR),
                            R.string.compl_name_date,
                            R.string.app_name_calendar,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_calendar),
                            Icon.createWithResource(context, R.mipmap.calendar_launcher_icon),
                            null,
                            context.getPackageName());
                // "day" has no key in the name map, so for this id the name lookup returns
                // "unknown" while this lookup succeeds.
                case "day":
                    return new PrivateComplicationProvider(selectionId,
                            PrivateComplicationComponentName.getPackage(PrivateComplicationComponentName.Complication.CALENDAR),
                            PrivateComplicationComponentName.getClass(PrivateComplicationComponentName.Complication.CALENDAR),
                            R.string.compl_name_day,
                            R.string.app_name_calendar,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_day_of_week),
                            Icon.createWithResource(context, R.mipmap.calendar_launcher_icon),
                            null,
                            context.getPackageName());
                // Shares the FEELING_TEMPERATURE condition value with the feels-like case, and
                // shares the weather launcher icon with the other weather cases.
                case "detail_weather":
                    return new PrivateComplicationProvider(selectionId,
                            PrivateComplicationComponentName.getPackage(PrivateComplicationComponentName.Complication.DETAILED_WEATHER),
                            PrivateComplicationComponentName.getClass(PrivateComplicationComponentName.Complication.DETAILED_WEATHER),
                            R.string.compl_name_detailed_weather,
                            R.string.app_name_weather,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_total_weather),
                            Icon.createWithResource(context, R.mipmap.weather_launcher_icon),
                            null,
                            context.getPackageName(),
                            ConditionalComplication.FEELING_TEMPERATURE.getValue());
                // Passes ConditionalComplication.ECG as the extra argument, and uses the same
                // app-name and launcher-icon resources as the blood-pressure case.
                case "ecg":
                    return new PrivateComplicationProvider(selectionId,
                            PrivateComplicationComponentName.getPackage(PrivateComplicationComponentName.Complication.ECG),
                            PrivateComplicationComponentName.getClass(PrivateComplicationComponentName.Complication.ECG),
                            R.string.compl_name_ecg,
                            R.string.app_name_samsung_health_monitor,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_ecg),
                            Icon.createWithResource(context, R.mipmap.health_monitor_launcher_icon),
                            null,
                            context.getPackageName(),
                            ConditionalComplication.ECG.getValue());
                // Also reached by a bare "ultra_finedust", which parses to "finedust", and
                // therefore gets the FINEDUST component and condition value.
                case "finedust":
                    return new PrivateComplicationProvider(selectionId,
                            PrivateComplicationComponentName.getPackage(PrivateComplicationComponentName.Complication.FINEDUST),
                            PrivateComplicationComponentName.getClass(PrivateComplicationComponentName.Complication.FINEDUST),
                            R.string.compl_name_fine_dust,
                            R.string.compl_name_weather,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_finedust),
                            Icon.createWithResource(context, R.mipmap.weather_launcher_icon),
                            null,
                            context.getPackageName(),
                            ConditionalComplication.FINEDUST.getValue());
                // The "exercise_" labels only match prefixed ids such as "x_exercise_breathe". An
                // unprefixed "Exercise_Breathe" parses to "breathe" and lands in this same case
                // anyway, so both shapes give one provider.
                case "exercise_breathe":
                case "breathe":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.BREATHE),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.BREATHE),
                            R.string.compl_name_breathe,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_breath),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // Same pairing as breathe: "Exercise_Cycling" parses to "cycling" and
                // "x_exercise_cycling" to "exercise_cycling", and both reach this case.
                case "exercise_cycling":
                case "cycling":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.CYCLING),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.CYCLING),
                            R.string.compl_name_cycling,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_exercise_cycling),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // Reached by "feel_like_temp" only with a prefix, since a bare one parses to
                // "like_temp". Passes FEELING_TEMPERATURE as the extra argument.
                case "feel_like_temp":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.FEEL_LIKE_TEMP),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.FEEL_LIKE_TEMP),
                            R.string.compl_name_feels_like_temp,
                            R.string.compl_name_weather,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_feels_like),
                            Icon.createWithResource(context, R.mipmap.weather_launcher_icon),
                            null,
                            context.getPackageName(),
                            ConditionalComplication.FEELING_TEMPERATURE.getValue());
                // "dailyactivity" has no underscore and arrives unchanged. "x_daily_activity"
                // arrives as "daily_activity", and "Exercise_Daily_Activity" arrives as
                // "daily_activity" too. A bare "daily_activity" parses to "activity", which has no
                // case.
                case "dailyactivity":
                case "daily_activity":
                case "exercise_daily_activity":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.DAILY_ACTIVITY),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.DAILY_ACTIVITY),
                            R.string.compl_name_daily_activity,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_daily_activity),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // "Exercise_Elliptical" parses to "elliptical" and "x_exercise_elliptical" to
                // "exercise_elliptical"; both shapes build the ELLIPTICAL_TRAINER provider.
                case "exercise_elliptical":
                case "elliptical":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.ELLIPTICAL_TRAINER),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.ELLIPTICAL_TRAINER),
                            R.string.compl_name_elliptical_trainer,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_exercise_elliptical),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // Same pairing for the bike: "Exercise_Bike" parses to "bike" and reaches this
                // case, as does a prefixed "exercise_bike".
                case "exercise_bike":
                case "bike":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.EXERCISE_BIKE),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.EXERCISE_BIKE),
                            R.string.compl_name_exercise_bike,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_bike),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // The label resource is compl_name_consumed, whereas the name map gives
                // compl_name_food for "food", so the two lookups give different texts.
                case "food":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.FOOD),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.FOOD),
                            R.string.compl_name_consumed,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_food),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // "Exercise_Hiking" parses to "hiking"; both the bare and the prefixed forms reach
                // this HIKING case.
                case "exercise_hiking":
                case "hiking":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.HIKING),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.HIKING),
                            R.string.compl_name_hiking,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_exercise_hiking),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // "Exercise_Other_Workout" parses to "other_workout" and matches. "otherworkout"
                // has no underscore and arrives unchanged. All three labels give the OTHER_WORKOUT
                // component.
                case "exercise_other_workout":
                case "otherworkout":
                case "other_workout":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.OTHER_WORKOUT),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.OTHER_WORKOUT),
                            R.string.compl_name_other_workout,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_exercise_other_workout),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // "Exercise_Running" parses to "running". Because the switch needs full equality,
                // "running_coach" never falls into this case.
                case "exercise_running":
                case "running":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.RUNNING),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.RUNNING),
                            R.string.compl_name_running,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_exercise_running),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // "Exercise_Swimming_Outside" parses to "swimming_outside" and matches here. Full
                // string equality keeps it out of the pool case below, even though it starts with
                // "swimming".
                case "exercise_swimming_outside":
                case "swimming_outside":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.SWIMMING_OUTDOOR),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.SWIMMING_OUTDOOR),
                            R.string.compl_name_swimming_outdoor,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_exercise_swimming_outside),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // "Exercise_Swimming" parses to "swimming" and reaches the SWIMMING_POOL provider,
                // the same as a prefixed "exercise_swimming".
                case "exercise_swimming":
                case "swimming":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.SWIMMING_POOL),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.SWIMMING_POOL),
                            R.string.compl_name_swimming_pool,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_exercise_swimming),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // "Exercise_Treadmill" parses to "treadmill"; both forms give the TREADMILL
                // component with the shared health app-name and launcher icon.
                case "exercise_treadmill":
                case "treadmill":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.TREADMILL),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.TREADMILL),
                            R.string.compl_name_treadmill,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_exercise_treadmill),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // "Exercise_Walking" parses to "walking"; both forms give the WALKING component.
                case "exercise_walking":
                case "walking":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.WALKING),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.WALKING),
                            R.string.compl_name_walking,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_exercise_walking),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // "exercise" and "workout" share the WORK_OUT component and compl_name_work_out.
                // For "exercise", the name map instead gives the exercise-list name.
                case "exercise":
                case "workout":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.WORK_OUT),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.WORK_OUT),
                            R.string.compl_name_work_out,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_exercise_workout),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // Three aliases reach HEART_RATE. "heartrate" is accepted here but is not a key in
                // the name map.
                case "heartrate":
                case "heart":
                case "hr":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.HEART_RATE),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.HEART_RATE),
                            R.string.compl_name_heart_rate,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_hr),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // "controller" is what a bare "media_controller" parses to, so that shape is also
                // covered, along with "music" and a prefixed "x_media_controller".
                case "media_controller":
                case "controller":
                case "music":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.MEDIA_CONTROLLER),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.MEDIA_CONTROLLER),
                            R.string.compl_name_media_controller,
                            R.string.compl_name_media_controller,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_media_controller),
                            Icon.createWithResource(context, R.drawable.app_icon_watchface),
                            null,
                            context.getPackageName());
                // Passes ConditionalComplication.MESSAGES as the extra argument, with the name
                // resource repeated in both label slots and the watch-face app icon.
                case "messages":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.MESSAGES),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.MESSAGES),
                            R.string.compl_name_messages,
                            R.string.compl_name_messages,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_messages),
                            Icon.createWithResource(context, R.drawable.app_icon_watchface),
                            null,
                            context.getPackageName(),
                            ConditionalComplication.MESSAGES.getValue());
                // Uses the private TIME component with calendar resources for the label and icon.
                // "month" has no key in the name map, so the name lookup returns "unknown" for it.
                case "month":
                    return new PrivateComplicationProvider(selectionId,
                            PrivateComplicationComponentName.getPackage(PrivateComplicationComponentName.Complication.TIME),
                            PrivateComplicationComponentName.getClass(PrivateComplicationComponentName.Complication.TIME),
                            R.string.compl_name_month,
                            R.string.app_name_calendar,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_month),
                            Icon.createWithResource(context, R.mipmap.calendar_launcher_icon),
                            null,
                            context.getPackageName());
                // Every label here shares the RECENT_APPS component, the recent-apps name in both
                // label slots, and the recent launcher icon.
                case "recent":
                case "recentapp":
                case "recentApp":
                    return new PrivateComplicationProvider(selectionId,
                            PrivateComplicationComponentName.getPackage(PrivateComplicationComponentName.Complication.RECENT_APPS),
                            PrivateComplicationComponentName.getClass(PrivateComplicationComponentName.Complication.RECENT_APPS),
                            R.string.compl_name_recent_apps,
                            R.string.compl_name_recent_apps,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_recent_apps),
                            Icon.createWithResource(context, R.mipmap.recent_launcher_icon),
                            null,
                            context.getPackageName());
                // A bare "running_coach" parses to "coach", which has no case. Only a prefixed id
                // such as "x_running_coach" reaches RUNNING_COACH.
                case "running_coach":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.RUNNING_COACH),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.RUNNING_COACH),
                            R.string.compl_name_running_coach,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_running_coach),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // "time" and "none" build the same placeholder provider: the package is the watch
                // face's own package plus a ".none" suffix, the class is the raw selectionId, and
                // both icon slots use the same none drawable.
                case "time":
                case "none":
                    return new PrivateComplicationProvider(selectionId,
                            context.getPackageName() + ".none",
                            selectionId,
                            R.string.compl_name_none,
                            R.string.app_name_none,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_none),
                            Icon.createWithResource(context, R.drawable.setting_list_ic_none),
                            null,
                            context.getPackageName());
                // Public REMINDER component, with the reminders name in both label slots and the
                // watch-face app icon.
                case "reminder":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.REMINDER),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.REMINDER),
                            R.string.compl_name_reminders,
                            R.string.compl_name_reminders,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_reminder),
                            Icon.createWithResource(context, R.drawable.app_icon_watchface),
                            null,
                            context.getPackageName());
                // The label is "seconds", while the name map uses "sec". The package is the own
                // package plus ".chronograph", the class is the raw selectionId, and the icons are
                // the chronograph second hand and background drawables.
                case "seconds":
                    return new PrivateComplicationProvider(selectionId,
                            context.getPackageName() + ".chronograph",
                            selectionId,
                            R.string.compl_name_second,
                            R.string.app_name_time,
                            Icon.createWithResource(context, R.drawable.setting_list_chronograph_sec),
                            Icon.createWithResource(context, R.drawable.setting_list_chronograph_bg),
                            null,
                            context.getPackageName());
                // sleep, steps and water all follow one pattern: a public component, their own
                // name, the health app-name resource, and the health launcher icon, with no extra
                // condition value.
                case "sleep":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.SLEEP),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.SLEEP),
                            R.string.compl_name_sleep,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_sleep),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // Same pattern as sleep, using the STEPS component and the step list icon.
                case "steps":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.STEPS),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.STEPS),
                            R.string.compl_name_steps,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_step),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // One of the health cases that also passes a condition value, here
                // ConditionalComplication.STRESS, in the extra tenth argument.
                case "stress":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.STRESS),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.STRESS),
                            R.string.compl_name_stress,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_stress),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName(),
                            ConditionalComplication.STRESS.getValue());
                // "sunrise", "sunset" and "sunset_sunrise" share the SUNRISE_SUNSET component and
                // condition value. A bare "sunset_sunrise" parses to "sunrise" and still lands
                // here.
                case "sunrise":
                case "sunset":
                case "sunset_sunrise":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.SUNRISE_SUNSET),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.SUNRISE_SUNSET),
                            R.string.compl_name_sunrise_sunset,
                            R.string.compl_name_weather,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_sunset),
                            Icon.createWithResource(context, R.mipmap.weather_launcher_icon),
                            null,
                            context.getPackageName(),
                            ConditionalComplication.SUNRISE_SUNSET.getValue());
                // Uses the private TEMPERATURE component and passes no condition value, unlike the
                // feels-like and detailed-weather cases.
                case "temperature":
                    return new PrivateComplicationProvider(selectionId,
                            PrivateComplicationComponentName.getPackage(PrivateComplicationComponentName.Complication.TEMPERATURE),
                            PrivateComplicationComponentName.getClass(PrivateComplicationComponentName.Complication.TEMPERATURE),
                            R.string.compl_name_temperature,
                            R.string.app_name_weather,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_weather_temperature),
                            Icon.createWithResource(context, R.mipmap.weather_launcher_icon),
                            null,
                            context.getPackageName());
                // Public TIMER component, with the timer name repeated in both label slots and the
                // timer launcher icon.
                case "timer":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.TIMER),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.TIMER),
                            R.string.compl_name_timer,
                            R.string.compl_name_timer,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_timer),
                            Icon.createWithResource(context, R.mipmap.timer_launcher_icon),
                            null,
                            context.getPackageName());
                // Only a prefixed id such as "x_ultra_finedust" reaches this case. A bare
                // "ultra_finedust" parses to "finedust" and is served by the fine-dust case
                // instead.
                case "ultra_finedust":
                    return new PrivateComplicationProvider(selectionId,
                            PrivateComplicationComponentName.getPackage(PrivateComplicationComponentName.Complication.ULTRA_FINEDUST),
                            PrivateComplicationComponentName.getClass(PrivateComplicationComponentName.Complication.ULTRA_FINEDUST),
                            R.string.compl_name_ultra_fine_dust,
                            R.string.compl_name_weather,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_ultra_finedust),
                            Icon.createWithResource(context, R.mipmap.weather_launcher_icon),
                            null,
                            context.getPackageName(),
                            ConditionalComplication.ULTRA_FINEDUST.getValue());
                // A bare "uv_index" parses to "index", which has no case. A prefix such as
                // "x_uv_index" is needed to reach UV_INDEX.
                case "uv_index":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.UV_INDEX),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.UV_INDEX),
                            R.string.compl_name_uv_index,
                            R.string.compl_name_weather,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_uv),
                            Icon.createWithResource(context, R.mipmap.weather_launcher_icon),
                            null,
                            context.getPackageName());
                // Same health pattern as sleep and steps, using the WATER component and the water
                // list icon.
                case "water":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.WATER),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.WATER),
                            R.string.compl_name_water,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_water),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // Public WEATHER component, with the weather name in both label slots. Prefixed
                // ids such as "x_weather" and a bare "date_weather" also parse to "weather".
                case "weather":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.WEATHER),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.WEATHER),
                            R.string.compl_name_weather,
                            R.string.compl_name_weather,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_weather),
                            Icon.createWithResource(context, R.mipmap.weather_launcher_icon),
                            null,
                            context.getPackageName());
                // The package is the own package plus ".weather" and the class is the raw
                // selectionId. A bare "weather_and_sun" parses to "and_sun", so only a prefixed id
                // reaches this case.
                case "weather_and_sun":
                    return new PrivateComplicationProvider(selectionId,
                            context.getPackageName() + ".weather",
                            selectionId,
                            R.string.compl_name_weather_and_sun,
                            R.string.app_name_weather,
                            Icon.createWithResource(context, R.drawable.gw_watch_complication_ic_weatherandsun),
                            Icon.createWithResource(context, R.mipmap.weather_launcher_icon),
                            null,
                            context.getPackageName());
                // A bare "weight_machine" parses to "machine" and misses; the prefixed form
                // reaches the WEIGHT_MACHINE component.
                case "weight_machine":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.WEIGHT_MACHINE),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.WEIGHT_MACHINE),
                            R.string.compl_name_weight_machine,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_exercise_weight_machines),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // A bare "women_health" parses to "health" and misses; the prefixed form reaches
                // the WOMENS_HEALTH component.
                case "women_health":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.WOMENS_HEALTH),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.WOMENS_HEALTH),
                            R.string.compl_name_womens_health,
                            R.string.app_name_samsung_health,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_womens_health),
                            Icon.createWithResource(context, R.mipmap.samsung_health_launcher_icon),
                            null,
                            context.getPackageName());
                // Three spellings reach WORLDCLOCK. A bare "world_clock" parses to "clock" and
                // misses, but "worldclock" and "worldtime" have no underscore and match as they
                // are.
                case "worldclock":
                case "worldtime":
                case "world_clock":
                    return new PrivateComplicationProvider(selectionId,
                            PublicComplicationComponentName.getPackage(PublicComplicationComponentName.Complication.WORLDCLOCK),
                            PublicComplicationComponentName.getClass(PublicComplicationComponentName.Complication.WORLDCLOCK),
                            R.string.compl_name_world_clock,
                            R.string.compl_name_world_clock,
                            Icon.createWithResource(context, R.drawable.setting_list_ic_worldclock),
                            Icon.createWithResource(context, R.drawable.app_icon_watchface),
                            null,
                            context.getPackageName());
                // Reached for any non-null parsed id that no label matches, including the empty
                // string left by an id such as "x_".
                default:
                    // Logs both the raw and the parsed id, so a miss caused by prefix stripping,
                    // for example "air_quality" becoming "quality", shows up in the log.
                    Log.e(TAG, "getPrivateComplicationProviderFromXmlSelectionId: selectionId = [" + selectionId + "], parsedSelectionId = [" + parsedSelectionId + "], returning null due to no match!");
                    // The caller gets null and has to check for it; there is no fallback provider.
                    return null;
            }
        }
        // Reached only when selectionId was null, because every path inside the switch returns.
        Log.e(TAG, "parsedSelectionId is null!! selectionId:" + selectionId);
        // A null input gives the same null result as an unmatched id; only the log message tells
        // the two apart.
        return null;
    }
}
