/*
 * Setters chain on a private map; build copies it and adds the type entry, so later setters leave
 * a built log unchanged, and addKeys merges repeated names into one key set.
 */
package com.samsung.context.sdk.samsunganalytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Samsung Analytics SDK's log builders, which are not available here. Each
 * builder makes a plain map of what it was given.
 */
public class LogBuilders {
    public static final String KEY_SCREEN_VIEW = "screenView";
    public static final String KEY_EVENT_NAME = "eventName";
    public static final String KEY_TYPE = "type";

    public static class ScreenViewBuilder {
        private final Map<String, String> mLog = new HashMap<>();

        public ScreenViewBuilder setScreenView(String screenView) {
            mLog.put(KEY_SCREEN_VIEW, screenView);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> log = new HashMap<>(mLog);
            log.put(KEY_TYPE, "screenView");
            return log;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> mLog = new HashMap<>();

        public EventBuilder setScreenView(String screenView) {
            mLog.put(KEY_SCREEN_VIEW, screenView);
            return this;
        }

        public EventBuilder setEventName(String eventName) {
            mLog.put(KEY_EVENT_NAME, eventName);
            return this;
        }

        /**
         * Adds the dimension's entries to the log.
         */
        public EventBuilder setDimension(Map<String, String> dimension) {
            mLog.putAll(dimension);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> log = new HashMap<>(mLog);
            log.put(KEY_TYPE, "event");
            return log;
        }
    }

    public static class SettingPrefBuilder {
        private final Map<String, Set<String>> mPrefs = new HashMap<>();

        /**
         * Names the keys of the preference file whose values are reported.
         */
        public SettingPrefBuilder addKeys(String preferenceName, Set<String> keys) {
            Set<String> set = mPrefs.get(preferenceName);
            if (set == null) {
                set = new HashSet<>();
                mPrefs.put(preferenceName, set);
            }
            set.addAll(keys);
            return this;
        }

        public Map<String, Set<String>> build() {
            return new HashMap<>(mPrefs);
        }
    }
}
