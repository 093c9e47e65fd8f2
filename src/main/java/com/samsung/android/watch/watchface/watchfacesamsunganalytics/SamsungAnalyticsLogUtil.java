/*
 * Sends event and screen-view logs to the Samsung Analytics SDK and keeps setting-status values in
 * a SharedPreferences file that the SDK is told to read. init configures the SDK on a one-off
 * background thread, then on the main looper either registers the setting keys or marks that there
 * are none; logs that are not sent directly wait on deferHandler until that step is done. All
 * state is static, so one configuration serves the whole process, and the overloads that take a
 * Target drop logs for any target other than NORMAL.
 */
package com.samsung.android.watch.watchface.watchfacesamsunganalytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.util.WFLog;
import com.samsung.context.sdk.samsunganalytics.Configuration;
import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SamsungAnalyticsLogUtil {

    public static final String TAG = "SamsungAnalyticsLogUtil";

    private static final int MESSAGE_PENDING_LOGS = 1;

    private static final int MESSAGE_INITIALIZE_PREF = 2;

    /**
     * Non-null from init until the first getSamsungAnalytics call waits on it and clears it.
     */
    private static Future<?> sInitFuture;

    /**
     * Set by init; setConfiguration and initializeSettingStatusPref both read it, so neither can
     * run before init.
     */
    private static Application mApplication;

    private static final String DEFAULT_VERSION = "0.1";

    private static final String TRACKING_ID = "YOUR_TRACKING_ID";

    private static final String SHARED_PREFERENCES_NAME
            = "watch_face_sa_setting_status_shared_pref";

    private static boolean settingStatusPrefInitialized = false;

    /**
     * Stays null until initializeSettingStatusPref runs on the main looper; the
     * updateSettingStatusLogValue overloads drop their values until then.
     */
    private static SharedPreferences mSharedPreferences = null;


    /**
     * Main-looper queue for deferred work. Pending logs are re-posted every 1000 ms until
     * settingStatusPrefInitialized is true, which init sets when it has no setting keys and
     * initializeSettingStatusPref sets otherwise.
     */
    private static Handler deferHandler = new Handler( Looper.getMainLooper() ) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_PENDING_LOGS) {
                if (settingStatusPrefInitialized) {
                    getSamsungAnalytics().sendLog((Map<String, String>) msg.obj);
                } else {
                    // A new message is obtained because msg is recycled once handleMessage
                    // returns.
                    sendMessageDelayed(obtainMessage(msg.what, msg.obj), 1000);
                }
            } else if (msg.what == MESSAGE_INITIALIZE_PREF) {
                initializeSettingStatusPref((Map<String, String>) msg.obj);
            }
        }
    };


    public static void init(Application application,
                            Map<String, String> statusKeysWithDefaultValue) {
        mApplication = application;

        // The executor runs this one task, and shutdown lets it finish; a later init call makes a
        // new executor and replaces sInitFuture.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        sInitFuture = executor.submit(() -> {
            setConfiguration();
            if (statusKeysWithDefaultValue != null) {
                // Setting-pref work goes to the main looper, which runs it in order with the
                // pending-log messages it gates.
                deferHandler.sendMessage(deferHandler.obtainMessage(MESSAGE_INITIALIZE_PREF,
                        statusKeysWithDefaultValue));
            } else {
                // There is no setting pref to register, so pending logs need not wait for one.
                deferHandler.post(() -> settingStatusPrefInitialized = true);
            }
        });
        executor.shutdown();
    }

    /**
     * True only while sInitFuture is non-null, that is after init and before the first
     * getSamsungAnalytics call; before init and after that call, the send methods queue their logs
     * on deferHandler instead of sending them directly.
     */
    private static synchronized boolean isSamsungAnalyticsReady() {
        return (sInitFuture != null);
    }

    /**
     * Synchronized so only one caller waits on the future and clears it; a failed init is printed
     * and then treated as done, so the SDK instance is returned either way. On the main looper the
     * wait lasts at most for the rest of the init task, which posts its messages just before it
     * returns.
     */
    private static synchronized SamsungAnalytics getSamsungAnalytics() {
        // wait for initialization
        if (sInitFuture != null) {
            try {
                sInitFuture.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            sInitFuture = null;
        }
        return SamsungAnalytics.getInstance();
    }

    /**
     * Runs on the init thread; any exception is printed and swallowed, so sInitFuture still
     * completes normally.
     */
    private static void setConfiguration() {
        WFLog.d(TAG, "setConfiguration: start");
        try {
            SamsungAnalytics.setConfiguration(mApplication,
                    new Configuration()
                            .setTrackingId(TRACKING_ID)
                            .setVersion(getVersionName(mApplication.getApplicationContext()))
                            .enableAutoDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reached only through MESSAGE_INITIALIZE_PREF on the main looper; a repeat after the flag is
     * set does nothing.
     */
    private static void initializeSettingStatusPref(Map<String, String> statusKeysWithDefaultValue) {
        if (settingStatusPrefInitialized) {
           return;
        }
        WFLog.d(TAG, "initializeStatusPref: start => statusKeysWithDefaultValue size = ["
                + statusKeysWithDefaultValue.size() + "]");
        try {
            mSharedPreferences = mApplication.getSharedPreferences(SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Writes back the stored value when there is one and the default otherwise: with keys
            // {A: 0}, a stored A of 3 stays 3, and a missing A becomes 0.
            statusKeysWithDefaultValue.forEach((key, value) -> {
                editor.putString(key, mSharedPreferences.getString(key, value));
            });
            editor.apply();
            // Tells the SDK which keys in this file to report as setting status.
            getSamsungAnalytics().registerSettingPref(new LogBuilders.SettingPrefBuilder()
                    .addKeys(SHARED_PREFERENCES_NAME, statusKeysWithDefaultValue.keySet())
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set once registration has been tried, even when it failed, so queued logs are sent and
        // not re-posted forever.
        settingStatusPrefInitialized = true;
    }

    public static void sendEventLog(String eventId, String screenId) {
        sendEventLog(eventId, screenId, null, null);
    }

    public static boolean sendEventLog(String eventId, String screenId, Target watchfaceTarget) {
        return sendEventLog(eventId, screenId, null, watchfaceTarget);
    }

    /**
     * Returns true once the log is sent or queued, and false when the target is filtered out or
     * building or sending throws. A null or NORMAL target passes, so the forms without a Target
     * always log.
     */
    public static boolean sendEventLog(String eventId, String screenId,
                                   String complicationName, Target watchfaceTarget) {
        if (watchfaceTarget != null
                && watchfaceTarget != Target.NORMAL) {
            return false;
        }
        WFLog.d(TAG, "insertEvent - screenId: [" + screenId + "], eventId:  ["
                + eventId + "], complicationName: [" + complicationName + "]");

        try {
            LogBuilders.EventBuilder eventBuilder = new LogBuilders
                    .EventBuilder()
                    .setScreenView(screenId)
                    .setEventName(eventId);

            // A complication name goes in as the Comp dimension; without one the event has no
            // dimension.
            if (complicationName != null) {
                Map<String, String> dimension = new HashMap<>();
                dimension.put("Comp", complicationName);
                eventBuilder = eventBuilder.setDimension(dimension);
            }

            if (isSamsungAnalyticsReady()) {
                getSamsungAnalytics().sendLog(eventBuilder.build());
            } else {
                deferHandler.sendMessage(
                        deferHandler.obtainMessage(MESSAGE_PENDING_LOGS, eventBuilder.build()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void updateSettingStatusLogValue(String settingKey, String settingValue) {
        WFLog.d(TAG, "insertStatusLog - settingKey: [" + settingKey
                + "], settingValue: [" + settingValue + "]");
        // Values passed before initializeSettingStatusPref has run are logged as an error and
        // lost, not queued.
        if (mSharedPreferences == null) {
            WFLog.e(TAG, "insertStatusLog: mSharedPreferences is null!");
            return;
        }
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(settingKey, settingValue);
            // apply commits to memory at once and writes to disk in the background, so this
            // returns without waiting.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same write as the two-argument form, plus the target filter and a result: false when the
     * target is filtered, the preferences are not ready or the write throws.
     */
    public static boolean updateSettingStatusLogValue(String settingKey, String settingValue,
                                                  Target watchfaceTarget) {
        if (watchfaceTarget != null
                && watchfaceTarget != Target.NORMAL) {
            return false;
        }
        WFLog.d(TAG, "insertStatusLog - settingKey: [" + settingKey
                + "], settingValue: [" + settingValue + "]");

        if (mSharedPreferences == null) {
            WFLog.e(TAG, "insertStatusLog: mSharedPreferences is null!");
            return false;
        }
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(settingKey, settingValue);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sends directly or queues on deferHandler in the same way as sendEventLog; errors are printed
     * and swallowed.
     */
    public static void sendScreenViewLog(String screenId) {
        WFLog.d(TAG, "insertScreenView - screenId: [" + screenId + "]");
        try {
            LogBuilders.ScreenViewBuilder screenViewBuilder = new LogBuilders.ScreenViewBuilder().setScreenView(screenId);
            if (isSamsungAnalyticsReady()) {
                getSamsungAnalytics().sendLog(screenViewBuilder.build());
            } else {
                deferHandler.sendMessage(
                        deferHandler.obtainMessage(MESSAGE_PENDING_LOGS, screenViewBuilder.build()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a non-NORMAL target or on an exception, and true once the log is sent or
     * queued.
     */
    public static boolean sendScreenViewLog(String screenId, Target watchfaceTarget) {
        if (watchfaceTarget != null
                && watchfaceTarget != Target.NORMAL) {
            return false;
        }
        WFLog.d(TAG, "insertScreenView - screenId: [" + screenId + "]");
        try {
            LogBuilders.ScreenViewBuilder screenViewBuilder = new LogBuilders.ScreenViewBuilder().setScreenView(screenId);
            if (isSamsungAnalyticsReady()) {
                getSamsungAnalytics().sendLog(screenViewBuilder.build());
            } else {
                deferHandler.sendMessage(
                        deferHandler.obtainMessage(MESSAGE_PENDING_LOGS, screenViewBuilder.build()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Falls back to DEFAULT_VERSION when the package is not found or has a null or empty version
     * name.
     */
    private static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            if (versionName != null && !versionName.isEmpty()) {
                WFLog.d(TAG, "getVersionName: [" + versionName + "]");
                return versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            WFLog.e(TAG, "getVersionName: caught exception [" + e.getMessage() + "]");
        }
        return DEFAULT_VERSION;
    }

}
