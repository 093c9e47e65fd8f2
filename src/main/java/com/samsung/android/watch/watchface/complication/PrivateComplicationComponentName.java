/*
 * Maps each Complication constant to a fixed ComponentName and offers lookups of the whole name,
 * its package or its class. A static initializer fills the map when the class loads, and nothing
 * changes it afterward, so every lookup reads the same shared entries. Most providers sit in a
 * package whose name is also the prefix of their class name. The health-monitor and weather
 * providers instead pair a host package with classes under a different package prefix.
 */
package com.samsung.android.watch.watchface.complication;

import android.content.ComponentName;

import java.util.HashMap;
import java.util.Map;

public class PrivateComplicationComponentName {

    /**
     * Every constant here, including each chronograph unit, gets an entry in the static block, so
     * a lookup by any constant finds a name.
     */
    public enum Complication {
        BATTERY,
        CALENDAR,
        MOONPHASE,
        PHONE,
        BLOOD_PRESSURE,
        ECG,
        TIME,
        FINEDUST,
        ULTRA_FINEDUST,
        AIR_QUILITY,
        DETAILED_WEATHER,
        TEMPERATURE,
        RECENT_APPS,
        CHRONOGRAPH_HOUR,
        CHRONOGRAPH_MINUTE,
        CHRONOGRAPH_SECOND,
    }

    /**
     * Keyed by Complication; it is a HashMap, so entries have no order, and get returns null for a
     * null key.
     */
    private static final Map<Complication, ComponentName> COMPLICATION_COMPONENT_NAME_MAP;

    static {
        COMPLICATION_COMPONENT_NAME_MAP = new HashMap<>();

        // packageName and className are reused for each entry; each put builds its ComponentName
        // from the current values before they are reassigned.
        String packageName;
        String className;

        packageName = "com.samsung.android.watch.watchface.complication.basic.battery";
        className = packageName + ".BatteryProvider";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.BATTERY, new ComponentName(packageName, className));

        packageName = "com.samsung.android.watch.watchface.complication.basic.calendar";
        className = packageName + ".CalendarProvider";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.CALENDAR, new ComponentName(packageName, className));

        packageName = "com.samsung.android.watch.watchface.complication.basic.moonphase";
        className = packageName + ".MoonPhaseProvider";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.MOONPHASE, new ComponentName(packageName, className));

        packageName = "com.samsung.android.watch.watchface.complication.basic.phone";
        className = packageName + ".PhoneProvider";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.PHONE, new ComponentName(packageName, className));

        // Here the package is the health-monitor app, while the class names carry a different
        // prefix, so className must not be derived from packageName.
        packageName = "com.samsung.android.shealthmonitor";
        className = "com.samsung.android.watch.watchface.complication.shealthmonitor" + ".BloodPressureProvider";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.BLOOD_PRESSURE,
                new ComponentName(packageName, className));
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.ECG, new ComponentName(packageName,
                "com.samsung.android.watch.watchface.complication.shealthmonitor" + ".ECGProvider"));

        packageName = "com.samsung.android.watch.watchface.complication.clock.time";
        className = packageName + ".TimeProvider";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.TIME, new ComponentName(packageName, className));

        // Chronograph entries share one package and append the unit name to it, giving for
        // instance the class ending in chronograph.HourProvider.
        packageName = "com.samsung.android.watch.watchface.complication.clock.chronograph";
        String partialClassName = packageName + ".";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.CHRONOGRAPH_HOUR,
                new ComponentName(packageName, partialClassName + "HourProvider"));
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.CHRONOGRAPH_MINUTE,
                new ComponentName(packageName, partialClassName + "MinuteProvider"));
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.CHRONOGRAPH_SECOND,
                new ComponentName(packageName, partialClassName + "SecondProvider"));


        // Weather entries use the weather app package with classes under the complication.weather
        // prefix; partialClassName ends in a dot, so the provider name is appended directly.
        packageName = "com.samsung.android.watch.weather";

        partialClassName = "com.samsung.android.watch.watchface.complication.weather.";

        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.FINEDUST,
                new ComponentName(packageName, partialClassName + "FinedustProvider"));
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.ULTRA_FINEDUST,
                new ComponentName(packageName, partialClassName + "UltraFinedustProvider"));

        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.AIR_QUILITY,
                new ComponentName(packageName, partialClassName + "AirQuilityProvider"));
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.DETAILED_WEATHER,
                new ComponentName(packageName, partialClassName + "DetailedWeatherProvider"));
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.TEMPERATURE,
                new ComponentName(packageName, partialClassName + "TemperatureProvider"));

        packageName = "com.samsung.android.watch.watchface.complication.basic.recentapps";
        className = packageName + ".RecentAppsProvider";
        COMPLICATION_COMPONENT_NAME_MAP.put(Complication.RECENT_APPS, new ComponentName(packageName, className));

    }

    public static ComponentName getComponentName(Complication complication) {
        return COMPLICATION_COMPONENT_NAME_MAP.get(complication);
    }

    /**
     * Returns null rather than throwing when no name is mapped, which with the full map happens
     * only for a null argument.
     */
    public static String getPackage(Complication complication) {
        ComponentName componentName = getComponentName(complication);
        return componentName != null ? componentName.getPackageName() : null;
    }

    /**
     * Being static and taking a parameter, this overloads rather than overrides Object.getClass();
     * callers must pass a Complication to reach it.
     */
    public static String getClass(Complication complication) {
        ComponentName componentName = getComponentName(complication);
        return componentName != null ? componentName.getClassName() : null;
    }
}
