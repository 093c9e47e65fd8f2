package com.samsung.context.sdk.samsunganalytics;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Samsung Analytics SDK's entry point, which is not available here. It sends
 * nothing anywhere: it keeps the configuration, the logs and the registered setting-preference keys
 * it is given, so a caller can see them.
 */
public class SamsungAnalytics {
    private static final SamsungAnalytics sInstance = new SamsungAnalytics();

    private Configuration mConfiguration;
    private final List<Map<String, String>> mLogs = new ArrayList<>();
    private final Map<String, Set<String>> mSettingPrefs = new HashMap<>();

    public static synchronized void setConfiguration(Application application,
                                                     Configuration configuration) {
        sInstance.mConfiguration = configuration;
    }

    public static SamsungAnalytics getInstance() {
        return sInstance;
    }

    /**
     * Keeps a copy of the log.
     */
    public synchronized void sendLog(Map<String, String> log) {
        mLogs.add(new HashMap<>(log));
    }

    /**
     * Keeps the preference file names and keys whose values are to be reported.
     */
    public synchronized void registerSettingPref(Map<String, Set<String>> settingPref) {
        mSettingPrefs.putAll(settingPref);
    }

    public synchronized Configuration getConfiguration() {
        return mConfiguration;
    }

    /**
     * The logs sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getLogs() {
        return new ArrayList<>(mLogs);
    }

    public synchronized Map<String, Set<String>> getSettingPrefs() {
        return Collections.unmodifiableMap(new HashMap<>(mSettingPrefs));
    }
}
