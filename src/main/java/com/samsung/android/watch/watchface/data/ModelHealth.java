/*
 * Connects a health content provider to watch-face listeners. For each category that has
 * listeners, one background worker asks the provider to register the category, fetches its JSON
 * reply through ContentResolver.call and parses it with Gson into a typed record. The record
 * reaches the handler's thread in a message whose what is the category's ordinal. There each field
 * is compared with a cached record, and only changed fields are announced through notifyListeners.
 * A content observer on the provider URI triggers refetches while notifications are requested, the
 * face is visible and the system is ready; onPause and destroy queue unregistrations.
 */
package com.samsung.android.watch.watchface.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.util.SystemReadyMonitor;
import com.samsung.android.watch.watchface.util.WFLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * create must run before onResume, the listener callbacks or any other lifecycle method, because
 * systemReadyMonitor, executorService and contentObserver are built there and those methods
 * dereference them. After destroy shuts the worker down, only the observer callback checks for
 * shutdown before queuing work.
 */
public class ModelHealth extends Model {

    private static final String TAG = "ModelHealth";

    /**
     * Integer -1 marks a reading that has not arrived yet. It unboxes and widens when assigned to
     * float or long fields, so those start at -1.0f or -1L, and the != NO_INFORMATION checks below
     * compare numerically.
     */
    public static final Integer NO_INFORMATION = -1;
    /**
     * getOngoingValue falls back to ONGOING_NONE when the cached string is null or empty; any
     * other string is passed through as the provider sent it.
     */
    public static final String ONGOING_RUNNING = "running";
    public static final String ONGOING_WALKING = "walking";
    public static final String ONGOING_INACTIVE = "inactive";
    public static final String ONGOING_NONE = "none";
    /**
     * These are the error values update tells apart: no_data becomes an empty typed record in the
     * handler, while no_permission, like any unrecognised error, yields null and is dropped.
     */
    public static final String ERROR_NO_PERMISSION = "no_permission";
    public static final String ERROR_NO_DATA = "no_data";


    /**
     * Bundle keys read from the provider's reply: the JSON payload, a link string and an error
     * string.
     */
    private static final String KEY_DATA = "data";
    private static final String KEY_LINK = "link";
    private static final String KEY_ERROR = "error";

    /**
     * Each category's name is sent as the method of every provider call for it, through
     * healthTypeKeyHashMap. Fetches send it with a null arg; registration sends it with REGISTER
     * or UNREGISTER as the arg.
     */
    private static final String TYPE_BIA = "bia";
    private static final String TYPE_SPO2 = "spo2";
    private static final String TYPE_FOOD = "food";
    private static final String TYPE_HEART_RATE = "heart_rate";
    private static final String TYPE_SLEEP = "sleep";
    private static final String TYPE_STRESS = "stress";
    private static final String TYPE_WATER = "water";
    private static final String TYPE_STEPS = "steps";
    private static final String TYPE_DAILY_ACTIVITY = "daily_activity";
    private static final String TYPE_TOGETHER = "together";
    private static final String TYPE_FLOOR = "floor";
    private static final String TYPE_ONGOING = "ongoing";

    /**
     * Used as the arg of the calls on the "/call" URI; update's plain fetches pass null instead.
     */
    private static final String REGISTER = "register";
    private static final String UNREGISTER = "unregister";

    private static final String authority = "com.samsung.android.wear.shealth.healthdataprovider";
    /**
     * Fetches go to this URI, and the observer watches it with descendants included, so a change
     * notified on any path below it, including the "/call" path, reaches onChange.
     */
    private static final Uri URI = Uri.parse("content://" + authority + "/");

    /**
     * Durations here are in milliseconds; for example, 27,000,000 ms is 7 * ONE_HOUR (25,200,000)
     * plus 30 * ONE_MINUTE (1,800,000).
     */
    private static final long ONE_SECOND = 1000;
    private static final long ONE_MINUTE = 60 * ONE_SECOND;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;

    /**
     * These codes must equal the HealthType ordinals, because the runnables send type.getInt() as
     * msg.what: NONE is 0, BODY_COMPOSITION 1, through ONGOING 12. Reordering or inserting enum
     * constants without renumbering here routes data to the wrong callback or cast.
     */
    private static final int MSG_BODY_COMPOSITION_DATA_UPDATED = 1;
    private static final int MSG_SPO2_DATA_UPDATED = 2;
    private static final int MSG_FOOD_DATA_UPDATED = 3;
    private static final int MSG_HEARTRATE_DATA_UPDATED = 4;
    private static final int MSG_SLEEP_DATA_UPDATED = 5;
    private static final int MSG_STRESS_DATA_UPDATED = 6;
    private static final int MSG_STEPS_DATA_UPDATED = 7;
    private static final int MSG_WATER_DATA_UPDATED = 8;
    private static final int MSG_DAILY_ACTIVITY_DATA_UPDATED = 9;
    private static final int MSG_TOGETHER_DATA_UPDATED = 10;
    private static final int MSG_FLOOR_DATA_UPDATED = 11;
    private static final int MSG_ONGOING_DATA_UPDATED = 12;

    /**
     * Maps each category to its provider method name. NONE has no entry, so get(NONE) returns
     * null. The map is filled once in the static block and only read afterwards.
     */
    private static final HashMap<HealthType, String> healthTypeKeyHashMap = new HashMap<>();

    static {
        healthTypeKeyHashMap.put(HealthType.BODY_COMPOSITION, TYPE_BIA);
        healthTypeKeyHashMap.put(HealthType.SPO2, TYPE_SPO2);
        healthTypeKeyHashMap.put(HealthType.FOOD, TYPE_FOOD);
        healthTypeKeyHashMap.put(HealthType.HEART_RATE, TYPE_HEART_RATE);
        healthTypeKeyHashMap.put(HealthType.SLEEP, TYPE_SLEEP);
        healthTypeKeyHashMap.put(HealthType.STRESS, TYPE_STRESS);
        healthTypeKeyHashMap.put(HealthType.STEPS, TYPE_STEPS);
        healthTypeKeyHashMap.put(HealthType.WATER, TYPE_WATER);
        healthTypeKeyHashMap.put(HealthType.DAILY_ACTIVITY, TYPE_DAILY_ACTIVITY);
        healthTypeKeyHashMap.put(HealthType.TOGETHER, TYPE_TOGETHER);
        healthTypeKeyHashMap.put(HealthType.FLOOR, TYPE_FLOOR);
        healthTypeKeyHashMap.put(HealthType.ONGOING, TYPE_ONGOING);
    }

    /**
     * A single-thread worker created in create(); every provider call, both fetches and
     * registrations, runs on it in submission order.
     */
    private ExecutorService executorService;
    /**
     * Bound to the main looper, so onChange runs on the main thread, where it only queues work.
     */
    private Handler contentObserverHandler = new Handler(Looper.getMainLooper());
    private ContentObserver contentObserver = null;
    /**
     * Set only after registerContentObserver succeeds. While it is false, registerHealthData and
     * unregisterHealthData queue nothing, and onResume retries the observer registration.
     */
    private boolean contentObserverRegistered = false;

    /**
     * Categories that currently have listeners. It is changed by onAddListener, onDeleteListener
     * and the public setters, and read without locking.
     */
    private EnumSet<HealthType> enabledHealthTypeSet = EnumSet.noneOf(HealthType.class);
    /**
     * Categories the provider has been asked to register. The runnables on the worker change it
     * through the synchronized accessors.
     */
    private EnumSet<HealthType> registeredHealthTypeSet = EnumSet.noneOf(HealthType.class);
    /**
     * Handed to every registration runnable so they can test and update registeredHealthTypeSet of
     * this model.
     */
    private RegisteredHealthTypeWrapper registeredHealthTypeWrapper = new RegisteredHealthTypeWrapper();



    /**
     * A worker task that fetches one category and posts the result without registering it; the
     * content observer queues it. A NullPointerException from the resolver or the parsing is
     * logged and no message is sent, so the cached values stay as they were.
     */
    private static class UpdateRunnable implements Runnable {

        private final Context context;
        private final HealthUpdateDataHandler handler;
        private final HealthType type;

        public UpdateRunnable(Context context, HealthUpdateDataHandler handler, HealthType type) {

            this.context = context;
            this.handler = handler;
            this.type = type;
        }

        @Override
        public void run() {
            try {
                WFLog.i(TAG, "Begin fetching health data!! " + this.type);
                // This may be null when there is no reply, an unrecognised error or unparsable
                // JSON. The null still goes into the message, and the handler drops it.
                final HealthData result = update(context.getContentResolver(), type);

                WFLog.i(TAG, "Send health data to main thread!!");
                // The what value is the category ordinal, matched against the MSG_ constants in
                // the handler; obj carries the parsed record.
                Message msg = handler.obtainMessage(type.getInt(), result);
                handler.sendMessage(msg);

            } catch (NullPointerException e) {
                WFLog.e(TAG, "health content provider is not ready " + e.getLocalizedMessage());
            }


        }
    }

    /**
     * A worker task queued by registerHealthData. It first makes sure the provider has registered
     * the category, then fetches and posts the result the same way UpdateRunnable does.
     */
    private static class RegisterAndUpdateRunnable implements Runnable {

        private final Context context;
        private final HealthUpdateDataHandler handler;
        private final HealthType type;
        private final RegisteredHealthTypeWrapper registeredHealthTypeWrapper;


        public RegisterAndUpdateRunnable(Context context, HealthUpdateDataHandler handler, HealthType type, RegisteredHealthTypeWrapper registeredHealthTypeWrapper) {

            this.context = context;
            this.handler = handler;
            this.type = type;
            this.registeredHealthTypeWrapper = registeredHealthTypeWrapper;

        }

        @Override
        public void run() {
            try {
                // For a category that is already registered, a repeated pass only refetches. If
                // the register call throws, both setRegistered and the fetch are skipped, so the
                // next pass sends REGISTER again.
                if (!this.registeredHealthTypeWrapper.isRegistered(type)) {
                    WFLog.i(TAG, "run::registerHealthData = " + type);
                    // The reply Bundle of the registration call is not read; only the absence of
                    // an exception counts.
                    context.getContentResolver().call(Uri.parse("content://" + authority + "/call"),
                            healthTypeKeyHashMap.get(type), REGISTER, null);
                    registeredHealthTypeWrapper.setRegistered(type, true);
                }

                WFLog.i(TAG, "Begin fetching health data!! " + this.type);
                final HealthData result = update(context.getContentResolver(), type);

                WFLog.i(TAG, "Send health data to main thread!!");
                Message msg = handler.obtainMessage(type.getInt(), result);
                handler.sendMessage(msg);

            } catch (NullPointerException e) {
                WFLog.e(TAG, "health content provider is not ready " + e.getLocalizedMessage());
            }


        }
    }

    /**
     * A worker task that sends UNREGISTER only for categories that are marked registered. destroy
     * and unregisterHealthData queue it.
     */
    private static class UnRegisterRunnable implements Runnable {

        private final Context context;
        private final HealthType type;
        private final RegisteredHealthTypeWrapper registeredHealthTypeWrapper;


        public UnRegisterRunnable(Context context, HealthType type, RegisteredHealthTypeWrapper registeredHealthTypeWrapper) {

            this.context = context;
            this.type = type;
            this.registeredHealthTypeWrapper = registeredHealthTypeWrapper;

        }

        @Override
        public void run() {


            if (this.registeredHealthTypeWrapper.isRegistered(type)) {
                WFLog.i(TAG, "run::unregisterHealthData = " + type);
                try {
                    context.getContentResolver().call(Uri.parse("content://" + authority + "/call"),
                            healthTypeKeyHashMap.get(type), UNREGISTER, null);
                } catch (NullPointerException e) {
                    WFLog.e(TAG, "health content provider is not ready " + e.getLocalizedMessage());
                }

                // The category is marked unregistered even when the provider call threw, so a
                // later register pass will send REGISTER again.
                registeredHealthTypeWrapper.setRegistered(type, false);
            }
        }
    }


    /**
     * Created with Handler's no-argument constructor, so it runs on the looper of the thread that
     * constructed the model, and it receives one message per fetch. It holds the model weakly, so
     * messages that arrive after the model has been collected are ignored.
     */
    private static class HealthUpdateDataHandler extends Handler {

        private final WeakReference<ModelHealth> mWeakReference;

        public HealthUpdateDataHandler(ModelHealth modelHealth) {
            this.mWeakReference = new WeakReference<>(modelHealth);
        }


        @Override
        public void handleMessage(Message msg) {
            ModelHealth modelHealth = mWeakReference.get();
            if (modelHealth != null) {
                HealthData healthData = (HealthData) msg.obj;
                // update gives null for a missing reply, an error other than no_data or unparsable
                // JSON; these cases leave the cache untouched.
                if (healthData == null) {
                    WFLog.e(TAG, "HealthData is null");
                    return;
                }
                switch (msg.what) {
                    case MSG_BODY_COMPOSITION_DATA_UPDATED:
                        // For no_data, update returns a plain HealthData, and the cast below would
                        // throw ClassCastException on it. A fresh typed record replaces it, so the
                        // value falls back to NO_INFORMATION and the other fields to 0 or empty,
                        // and each field that differs from the cache is announced.
                        if (healthData.error != null && healthData.error.equals(ERROR_NO_DATA)) {
                            healthData = new BodyCompositionData();
                        }
                        modelHealth.onBodyCompositionDataUpdated((BodyCompositionData) healthData);
                        break;
                    case MSG_SPO2_DATA_UPDATED:
                        if (healthData.error != null && healthData.error.equals(ERROR_NO_DATA)) {
                            healthData = new SpO2Data();
                        }
                        modelHealth.onSpO2DataUpdated((SpO2Data) healthData);
                        break;
                    case MSG_FOOD_DATA_UPDATED:
                        if (healthData.error != null && healthData.error.equals(ERROR_NO_DATA)) {
                            healthData = new FoodData();
                        }
                        modelHealth.onFoodDataUpdated((FoodData) healthData);
                        break;
                    case MSG_HEARTRATE_DATA_UPDATED:
                        if (healthData.error != null && healthData.error.equals(ERROR_NO_DATA)) {
                            healthData = new HeartrateData();
                        }
                        modelHealth.onHeartrateDataUpdated((HeartrateData) healthData);
                        break;
                    case MSG_SLEEP_DATA_UPDATED:
                        if (healthData.error != null && healthData.error.equals(ERROR_NO_DATA)) {
                            healthData = new SleepData();
                        }
                        modelHealth.onSleepDataUpdated((SleepData) healthData);
                        break;
                    case MSG_STRESS_DATA_UPDATED:
                        if (healthData.error != null && healthData.error.equals(ERROR_NO_DATA)) {
                            healthData = new StressData();
                        }
                        modelHealth.onStressDataUpdated((StressData) healthData);
                        break;
                    case MSG_STEPS_DATA_UPDATED:
                        if (healthData.error != null && healthData.error.equals(ERROR_NO_DATA)) {
                            healthData = new StepsData();
                        }
                        modelHealth.onStepsDataUpdated((StepsData) healthData);
                        break;
                    case MSG_WATER_DATA_UPDATED:
                        if (healthData.error != null && healthData.error.equals(ERROR_NO_DATA)) {
                            healthData = new WaterData();
                        }
                        modelHealth.onWaterDataUpdated((WaterData) healthData);
                        break;
                    case MSG_DAILY_ACTIVITY_DATA_UPDATED:
                        if (healthData.error != null && healthData.error.equals(ERROR_NO_DATA)) {
                            healthData = new DailyActivityData();
                        }
                        modelHealth.onDailyActivityDataUpdated((DailyActivityData) healthData);
                        break;
                    case MSG_TOGETHER_DATA_UPDATED:
                        if (healthData.error != null && healthData.error.equals(ERROR_NO_DATA)) {
                            healthData = new TogetherData();
                        }
                        modelHealth.onTogetherDataUpdated((TogetherData) healthData);
                        break;
                    case MSG_FLOOR_DATA_UPDATED:
                        if (healthData.error != null && healthData.error.equals(ERROR_NO_DATA)) {
                            healthData = new FloorData();
                        }
                        modelHealth.onFloorDataUpdated((FloorData) healthData);
                        break;
                    case MSG_ONGOING_DATA_UPDATED:
                        if (healthData.error != null && healthData.error.equals(ERROR_NO_DATA)) {
                            healthData = new OngoingData();
                        }
                        modelHealth.onOngoingDataUpdated((OngoingData) healthData);
                        break;
                    // Reached for what 0 (NONE) or any code outside 1 to 12.
                    default:
                        throw new IllegalStateException("Unexpected value: " + msg.what);
                }

            }
        }
    }

    /**
     * Declared non-static, so it carries the enclosing model and forwards to its synchronized
     * registered-set accessors, which the static runnable classes could not call directly.
     */
    private class RegisteredHealthTypeWrapper {

        boolean isRegistered(HealthType type) {
            return ModelHealth.this.isHealthTypeRegistered(type);
        }

        void setRegistered(HealthType type, boolean registered) {
            setHealthTypeRegistered(type, registered);
        }
    }

    /**
     * The field names of these record classes are the JSON keys Gson reads, because the default
     * GsonBuilder matches fields by exact name. Renaming a field such as paricipant or rival_name
     * stops it from being filled. Fields missing from the JSON keep the initializer values shown.
     */
    private static class OngoingData extends HealthData {
        private String value = "";

        @Override
        public String toString() {
            return "OnGoingData{" +
                    "value=" + value +
                    ", error='" + error + '\'' +
                    '}';
        }
    }

    private static class FloorData extends HealthData {
        private float value = NO_INFORMATION;

        @Override
        public String toString() {
            return "FloorData{" +
                    "value=" + value +
                    ", error='" + error + '\'' +
                    '}';
        }
    }

    /**
     * Only steps starts at NO_INFORMATION; goal, rank, paricipant and rival_steps start at 0, and
     * getRankText returns null for rank 0.
     */
    private static class TogetherData extends HealthData {
        private String title = "";
        private int steps = NO_INFORMATION;
        private int goal;
        private int rank;
        private int paricipant;
        private String rival_name = "";
        private int rival_steps;
        private String status = "";

        @Override
        public String toString() {
            return "TogetherData{" +
                    "title='" + title + '\'' +
                    ", steps=" + steps +
                    ", goal=" + goal +
                    ", rank=" + rank +
                    ", paricipant=" + paricipant +
                    ", rival_name='" + rival_name + '\'' +
                    ", rival_steps=" + rival_steps +
                    ", status='" + status + '\'' +
                    ", error='" + error + '\'' +
                    '}';
        }
    }

    /**
     * Unlike the other records, this one is compared as a whole. equals covers the six numeric
     * fields and ignores link and error, and onDailyActivityDataUpdated uses it to decide whether
     * to re-announce every field.
     */
    private static class DailyActivityData extends HealthData {
        private float steps_current = NO_INFORMATION; //steps
        private float steps_goal;      //steps
        private float mins_current;    //milliseconds
        private float mins_goal;       //mins
        private float calories_current;
        private float calories_goal;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DailyActivityData that = (DailyActivityData) o;
            return steps_current == that.steps_current &&
                    steps_goal == that.steps_goal &&
                    mins_current == that.mins_current &&
                    mins_goal == that.mins_goal &&
                    calories_current == that.calories_current &&
                    calories_goal == that.calories_goal;
        }


        @Override
        public String toString() {
            return "DailyActivityData{" +
                    "steps_current=" + steps_current +
                    ", steps_goal=" + steps_goal +
                    ", mins_current=" + mins_current +
                    ", mins_goal=" + mins_goal +
                    ", calories_current=" + calories_current +
                    ", calories_goal=" + calories_goal +
                    ", error='" + error + '\'' +
                    '}';
        }
    }

    private static class WaterData extends HealthData {
        private int value = NO_INFORMATION;
        private int goal;

        @Override
        public String toString() {
            return "WaterData{" +
                    "value=" + value +
                    ", goal=" + goal +
                    ", error='" + error + '\'' +
                    '}';
        }
    }

    private static class StepsData extends HealthData {
        private float value = NO_INFORMATION;
        private float goal;
        private ArrayList<String> achieved = new ArrayList<String>();

        @Override
        public String toString() {
            return "StepsData{" +
                    "value=" + value +
                    ", goal=" + goal +
                    ", achieved=" + achieved +
                    ", error='" + error + '\'' +
                    '}';
        }
    }

    private static class StressData extends HealthData {
        private float value = NO_INFORMATION;
        private float min;
        private float max;

        @Override
        public String toString() {
            return "StressData{" +
                    "value=" + value +
                    ", min=" + min +
                    ", max=" + max +
                    ", error='" + error + '\'' +
                    '}';
        }
    }

    /**
     * getScreenReaderDescriptionSleep(boolean) treats value as milliseconds. Sessions are sorted
     * only when the handler caches them.
     */
    private static class SleepData extends HealthData {
        private long value = NO_INFORMATION;
        private ArrayList<RangedLongValue> sessions = new ArrayList<RangedLongValue>();

        @Override
        public String toString() {
            return "SleepData{" +
                    "value=" + value +
                    ", sessions=" + sessions +
                    ", error='" + error + '\'' +
                    '}';
        }
    }

    private static class HeartrateData extends HealthData {
        private float value = NO_INFORMATION;
        private float min;
        private float max;

        @Override
        public String toString() {
            return "HeartrateData{" +
                    "value=" + value +
                    ", min=" + min +
                    ", max=" + max +
                    ", error='" + error + '\'' +
                    '}';
        }
    }

    private static class FoodData extends HealthData {
        private float value = NO_INFORMATION;
        private float goal;

        @Override
        public String toString() {
            return "FoodData{" +
                    "value=" + value +
                    ", goal=" + goal +
                    ", error='" + error + '\'' +
                    '}';
        }
    }

    /**
     * ranges keeps JSON order until onSpO2DataUpdated replaces and sorts the cached list.
     */
    private static class SpO2Data extends HealthData {
        private float value = NO_INFORMATION;
        private float min;
        private float max;
        private ArrayList<RangedFloatValue> ranges = new ArrayList<RangedFloatValue>();

        @Override
        public String toString() {
            return "SpO2Data{" +
                    "value=" + value +
                    ", min=" + min +
                    ", max=" + max +
                    ", ranges=" + ranges +
                    ", error='" + error + '\'' +
                    '}';
        }
    }

    private static class BodyCompositionData extends HealthData {
        private float value = NO_INFORMATION;
        private float diff;
        private float min;
        private float max;
        private ArrayList<RangedFloatValue> ranges = new ArrayList<RangedFloatValue>();

        @Override
        public String toString() {
            return "BodyCompositionData{" +
                    "value=" + value +
                    ", diff=" + diff +
                    ", min=" + min +
                    ", max=" + max +
                    ", ranges=" + ranges +
                    ", error='" + error + '\'' +
                    '}';
        }
    }

    /**
     * This is the base of every record, and update fills it alone for the no_data case. On a
     * successful parse, error and link are overwritten from the reply, so error ends up null.
     */
    private static class HealthData {
        protected String link = "";
        protected String error = "";
    }

    /**
     * Each category covers a half-open range [mFrom, mTo) of DataSourceType ints, which maps a
     * listener's source to its category. The declaration order fixes the ordinals that serve as
     * message codes.
     */
    private enum HealthType {
        /**
         * Its range is empty because from equals to, so contain is never true for it. canRegister
         * is false, so it is never registered or fetched.
         */
        NONE(DataSourceType.NONE, DataSourceType.NONE) {
            @Override
            boolean canRegister() {
                return false;
            }
        },
        BODY_COMPOSITION(DataSourceType.HEALTH_BODY_COMPOSITION, DataSourceType.HEALTH_BODY_COMPOSITION_MAX),
        SPO2(DataSourceType.HEALTH_SPO2, DataSourceType.HEALTH_SPO2_MAX),
        FOOD(DataSourceType.HEALTH_FOOD, DataSourceType.HEALTH_FOOD_MAX),
        HEART_RATE(DataSourceType.HEALTH_HEART_RATE, DataSourceType.HEALTH_HEART_RATE_MAX),
        SLEEP(DataSourceType.HEALTH_SLEEP, DataSourceType.HEALTH_SLEEP_MAX),
        STRESS(DataSourceType.HEALTH_STRESS, DataSourceType.HEALTH_STRESS_MAX),
        STEPS(DataSourceType.HEALTH_STEPS, DataSourceType.HEALTH_STEPS_MAX),
        WATER(DataSourceType.HEALTH_WATER, DataSourceType.HEALTH_WATER_MAX),
        DAILY_ACTIVITY(DataSourceType.HEALTH_DAILY_ACTIVITY, DataSourceType.HEALTH_DAILY_ACTIVITY_MAX),
        TOGETHER(DataSourceType.HEALTH_TOGETHER, DataSourceType.HEALTH_TOGETHER_MAX),
        FLOOR(DataSourceType.HEALTH_FLOOR, DataSourceType.HEALTH_FLOOR_MAX),
        ONGOING(DataSourceType.HEALTH_ONGOING, DataSourceType.HEALTH_ONGOING_MAX);

        DataSourceType mFrom;
        DataSourceType mTo;

        HealthType(DataSourceType from, DataSourceType to) {
            mFrom = from;
            mTo = to;
        }

        boolean contain(DataSourceType other) {
            // Half-open test: if mFrom were 100 and mTo 200, then 100 and 150 would match but 200
            // would not, so the _MAX source itself lies outside this category.
            return mFrom.getInt() <= other.getInt() && other.getInt() < mTo.getInt();
        }

        /**
         * The categories are tested in the listed order and the first match wins. An unmatched
         * source logs a warning and yields NONE, for which the callers do nothing.
         */
        static HealthType getType(DataSourceType source) {
            if (BODY_COMPOSITION.contain(source)) return BODY_COMPOSITION;
            if (SPO2.contain(source)) return SPO2;
            if (FOOD.contain(source)) return FOOD;
            if (HEART_RATE.contain(source)) return HEART_RATE;
            if (SLEEP.contain(source)) return SLEEP;
            if (STRESS.contain(source)) return STRESS;
            if (STEPS.contain(source)) return STEPS;
            if (WATER.contain(source)) return WATER;
            if (DAILY_ACTIVITY.contain(source)) return DAILY_ACTIVITY;
            if (TOGETHER.contain(source)) return TOGETHER;
            if (FLOOR.contain(source)) return FLOOR;
            if (ONGOING.contain(source)) return ONGOING;
            WFLog.w(TAG, "getType: invalid source: " + source);
            return NONE;
        }

        /**
         * The ordinal doubles as the message code; see the MSG_ constants.
         */
        public int getInt() {
            return this.ordinal();
        }

        boolean canRegister() {
            return true;
        }
    }

    /**
     * The getters and screen-reader helpers read these cached records. They are final and are
     * updated field by field on the handler's thread, starting from their NO_INFORMATION defaults.
     */
    private final BodyCompositionData bodyCompositionData = new BodyCompositionData();
    private final SpO2Data spO2Data = new SpO2Data();
    private final FoodData foodData = new FoodData();
    private final HeartrateData heartrateData = new HeartrateData();
    private final SleepData sleepData = new SleepData();
    private final StressData stressData = new StressData();
    private final StepsData stepsData = new StepsData();
    private final WaterData waterData = new WaterData();
    private final DailyActivityData dailyActivityData = new DailyActivityData();
    private final TogetherData togetherData = new TogetherData();
    private final FloorData floorData = new FloorData();
    private final OngoingData ongoingData = new OngoingData();

    /**
     * It is built during field initialization, so its looper belongs to the thread that constructs
     * ModelHealth.
     */
    private final HealthUpdateDataHandler updateDataHandler = new HealthUpdateDataHandler(this);
    private SystemReadyMonitor systemReadyMonitor = null;


    public ModelHealth(Context context, String name) {
        super(context, name);
    }

    /**
     * Builds the worker, the readiness monitor and the observer, in that order, and then registers
     * the observer. The callback given to the monitor runs registerHealthData for every category.
     */
    @Override
    protected void create() {
        WFLog.i(TAG, "create");

        // One core thread, one maximum thread and an unbounded deque mean tasks queue in FIFO
        // order and run one at a time, so a category's register, fetch and unregister never
        // overlap.
        executorService = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingDeque<>());
        // registerHealthData checks readiness, visibility, notify requests and the enabled set
        // again, so this callback queues work only for categories that pass those checks.
        systemReadyMonitor = new SystemReadyMonitor(mContext, () -> {
            for (HealthType type : HealthType.values()) {
                registerHealthData(type);
            }
        });
        systemReadyMonitor.create();
        contentObserver = new ContentObserver(contentObserverHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                // Any change under URI refetches every enabled category without registering it
                // again. The isShutdown check stops a callback delivered after destroy from
                // submitting to a shut-down executor, which would throw
                // RejectedExecutionException.
                if (!executorService.isShutdown() && isChangeNotifyRequested() && isVisible() && systemReadyMonitor.isSystemReady()) {
                    for (HealthType type : HealthType.values()) {
                        if(isHealthDataEnabled(type)) {
                            executorService.execute(new UpdateRunnable(mContext, updateDataHandler, type));
                        }
                    }
                }


            }
        };

        // A SecurityException leaves contentObserverRegistered false, and registerHealthData and
        // unregisterHealthData then do nothing until onResume manages to register the observer.
        try{
            mContext.getContentResolver().registerContentObserver(URI, true, contentObserver);
            contentObserverRegistered = true;
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void destroy() {
        WFLog.i(TAG, "destroy");

        systemReadyMonitor.destroy();

        // The unregister tasks are queued before shutdown because execute is rejected once the
        // executor is shut down. shutdown still lets queued tasks run, so UNREGISTER is sent for
        // each registerable category that is still marked registered, whether or not it is
        // enabled.
        if (contentObserverRegistered) {
            for (HealthType type : HealthType.values()) {
                if(type.canRegister()) {
                    executorService.execute(new UnRegisterRunnable(mContext, type, registeredHealthTypeWrapper));
                }
            }
            mContext.getContentResolver().unregisterContentObserver(contentObserver);
            contentObserverRegistered = false;
        }

        executorService.shutdown();
    }


    @Override
    protected void onAmbientChanged(boolean ambientModeOn) {
    }

    @Override
    protected void onResume() {

        // Returns before touching the observer or the categories. The monitor is asked to check
        // its state again, and its callback does the registration later.
        if (!systemReadyMonitor.isSystemReady()) {
            WFLog.i(TAG, "SetupWizard is not done yet!! request it later!!");
            systemReadyMonitor.updateSystemReadyState();
            return;
        }

        if (!contentObserverRegistered) {
            try{
                mContext.getContentResolver().registerContentObserver(URI, true, contentObserver);
                contentObserverRegistered = true;
            } catch (SecurityException e) {
                e.printStackTrace();
            }

        }

        // Queues register-and-fetch for each category that passes registerHealthData's checks, so
        // resuming also refreshes the cache.
        for (HealthType healthType : HealthType.values()) {
            registerHealthData(healthType);
        }
    }

    /**
     * Queues unregistration for each enabled category. The enabled set and the cached values are
     * kept, so onResume can restore the same categories.
     */
    @Override
    protected void onPause() {
        for (HealthType healthType : HealthType.values()) {
            unregisterHealthData(healthType);
        }
    }


    /**
     * The category is enabled before it is registered, because registerHealthData only queues work
     * for enabled categories. An unknown source gives NONE, for which both steps do nothing.
     */
    @Override
    protected void onAddListener(DataSourceType source) {
        HealthType type = HealthType.getType(source);
        WFLog.i(TAG, "onAddListener: " + type);
        setHealthDataEnabled(type, true);
        registerHealthData(type);
    }


    /**
     * Keeps the category while hasListener still reports a listener in its source range. Otherwise
     * it queues unregistration first, because unregisterHealthData skips disabled categories, and
     * only then disables the category.
     */
    @Override
    protected void onDeleteListener(DataSourceType source) {
        HealthType type = HealthType.getType(source);
        if (hasListener(type.mFrom, type.mTo)) {
            WFLog.d(TAG, "onDeleteListener: other sources are connected");
            return;
        }
        WFLog.i(TAG, "onDeleteListener: " + type);
        unregisterHealthData(type);
        setHealthDataEnabled(type, false);
    }

    @Override
    protected void onChangeNotifyRequired() {
        // Before the system is ready, only triggers the readiness check, and registration follows
        // through the monitor's ready callback or the next onResume.
        if (!systemReadyMonitor.isSystemReady()) {
            systemReadyMonitor.updateSystemReadyState();
            return;
        }

        for (HealthType type : HealthType.values()) {
            registerHealthData(type);
        }
    }

    /**
     * Nothing is unregistered here; new fetches stop because registerHealthData and onChange both
     * check isChangeNotifyRequested.
     */
    @Override
    protected void onChangeNotifyNoLongerNeeded() {
    }


    /**
     * Queues work only when every gate passes: the observer is registered, the category can
     * register, notifications are requested, the face is visible, the system is ready and the
     * category is enabled. Each call queues a new task even for a registered category, so it also
     * serves as a refresh.
     */
    private void registerHealthData(HealthType type) {
        if (contentObserverRegistered && type.canRegister() && isChangeNotifyRequested() && isVisible() && systemReadyMonitor.isSystemReady()) {
            if (isHealthDataEnabled(type)) {
                executorService.execute(new RegisterAndUpdateRunnable(mContext, updateDataHandler, type, registeredHealthTypeWrapper));
            }
        }
    }

    /**
     * Unlike registration, it ignores visibility, notify requests and readiness, so onPause can
     * always queue it; the runnable decides from the registered set.
     */
    private void unregisterHealthData(HealthType type) {
        if (contentObserverRegistered && type.canRegister() && isHealthDataEnabled(type)) {
            executorService.execute(new UnRegisterRunnable(mContext, type, registeredHealthTypeWrapper));
        }
    }

    /**
     * Passes the flag to the public setter for the category; NONE falls through to default and
     * changes nothing.
     */
    private void setHealthDataEnabled(HealthType type, boolean enabled) {
        switch (type) {
            case BODY_COMPOSITION:
                setBodyCompositionEnabled(enabled);
                break;
            case SPO2:
                setSpO2Enabled(enabled);
                break;
            case FOOD:
                setFoodEnabled(enabled);
                break;
            case HEART_RATE:
                setHeartRateEnabled(enabled);
                break;
            case SLEEP:
                setSleepEnabled(enabled);
                break;
            case STRESS:
                setStressEnabled(enabled);
                break;
            case STEPS:
                setStepsEnabled(enabled);
                break;
            case WATER:
                setWaterEnabled(enabled);
                break;
            case DAILY_ACTIVITY:
                setDailyActivityEnabled(enabled);
                break;
            case TOGETHER:
                setTogetherEnabled(enabled);
                break;
            case FLOOR:
                setFloorEnabled(enabled);
                break;
            case ONGOING:
                setOngoingEnabled(enabled);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the enabled set through the per-category getter; NONE and any category without a case
     * give false.
     */
    private boolean isHealthDataEnabled(HealthType type) {
        boolean result = false;
        switch (type) {
            case BODY_COMPOSITION:
                result = isBodyCompositionEnabled();
                break;
            case SPO2:
                result = isSpO2Enabled();
                break;
            case FOOD:
                result = isFoodEnabled();
                break;
            case HEART_RATE:
                result = isHeartRateEnabled();
                break;
            case SLEEP:
                result = isSleepEnabled();
                break;
            case STRESS:
                result = isStressEnabled();
                break;
            case STEPS:
                result = isStepsEnabled();
                break;
            case WATER:
                result = isWaterEnabled();
                break;
            case DAILY_ACTIVITY:
                result = isDailyActivityEnabled();
                break;
            case TOGETHER:
                result = isTogetherEnabled();
                break;
            case FLOOR:
                result = isFloorEnabled();
                break;
            case ONGOING:
                result = isOngoingEnabled();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Each scalar is copied and announced only when it differs from the cached one, so a repeated
     * fetch with identical values sends nothing. The DataValue is built from the getter after the
     * copy, so listeners receive the new value.
     */
    private void onBodyCompositionDataUpdated(BodyCompositionData data) {
        if(data == null) return;

        if (bodyCompositionData.value != data.value) {
            bodyCompositionData.value = data.value;
            notifyListeners(new DataSource(DataSourceType.HEALTH_BODY_COMPOSITION_VALUE), new DataValue(getBodyCompositionValue()), false);
        }
        if (bodyCompositionData.diff != data.diff) {
            bodyCompositionData.diff = data.diff;
            notifyListeners(new DataSource(DataSourceType.HEALTH_BODY_COMPOSITION_DIFF), new DataValue(getBodyCompositionDiff()), false);
        }
        if (bodyCompositionData.min != data.min) {
            bodyCompositionData.min = data.min;
            notifyListeners(new DataSource(DataSourceType.HEALTH_BODY_COMPOSITION_VALUE_MIN), new DataValue(getBodyCompositionMin()), false);
        }
        if (bodyCompositionData.max != data.max) {
            bodyCompositionData.max = data.max;
            notifyListeners(new DataSource(DataSourceType.HEALTH_BODY_COMPOSITION_VALUE_MAX), new DataValue(getBodyCompositionMax()), false);
        }
        // The cached list is replaced, sorted and announced only when the incoming list differs
        // in size or holds an element the cached one lacks. The incoming list is kept by reference
        // and sorted in place by its elements' natural order.
        if (bodyCompositionData.ranges.size() != data.ranges.size() || !bodyCompositionData.ranges.containsAll(data.ranges)) {
            // For example, with a cached [A, B], an incoming [B, A] matches in size and content,
            // so nothing happens. An incoming [A, C] holds C, which the cache lacks, so it becomes
            // the cache, sorted, and listeners get a clone of it.
            bodyCompositionData.ranges = data.ranges;
            Collections.sort(bodyCompositionData.ranges);
            notifyListeners(new DataSource(DataSourceType.HEALTH_BODY_COMPOSITION_RANGE), new DataValue(getBodyCompositionRanges()), false);
        }
    }

    /**
     * Uses the same per-field rule as body composition for value, min and max.
     */
    private void onSpO2DataUpdated(SpO2Data data) {
        if(data == null) return;

        if (spO2Data.value != data.value) {
            spO2Data.value = data.value;
            notifyListeners(new DataSource(DataSourceType.HEALTH_SPO2_VALUE), new DataValue(getSpO2Value()), false);

        }

        if (spO2Data.min != data.min) {
            spO2Data.min = data.min;
            notifyListeners(new DataSource(DataSourceType.HEALTH_SPO2_VALUE_MIN), new DataValue(getSpO2Min()), false);

        }

        if (spO2Data.max != data.max) {
            spO2Data.max = data.max;
            notifyListeners(new DataSource(DataSourceType.HEALTH_SPO2_VALUE_MAX), new DataValue(getSpO2Max()), false);

        }

        // containsAll ignores order, so reordered but otherwise equal ranges are not treated as a
        // change.
        if (spO2Data.ranges.size() != data.ranges.size() || !spO2Data.ranges.containsAll(data.ranges)) {
            spO2Data.ranges = data.ranges;
            Collections.sort(spO2Data.ranges);
            notifyListeners(new DataSource(DataSourceType.HEALTH_SPO2_RANGE), new DataValue(getSpO2Ranges()), false);

        }
    }

    /**
     * Value and goal are compared and announced separately, so a goal change alone produces a
     * single notification.
     */
    private void onFoodDataUpdated(FoodData data) {
        if(data == null) return;

        if (foodData.value != data.value) {
            foodData.value = data.value;
            notifyListeners(new DataSource(DataSourceType.HEALTH_FOOD_VALUE), new DataValue(getFoodValue()), false);

        }
        if (foodData.goal != data.goal) {
            foodData.goal = data.goal;
            notifyListeners(new DataSource(DataSourceType.HEALTH_FOOD_GOAL), new DataValue(getFoodGoal()), false);

        }
    }

    /**
     * Each of value, min and max triggers its own notification only when it changed.
     */
    private void onHeartrateDataUpdated(HeartrateData data) {
        if(data == null) return;

        if (heartrateData.value != data.value) {
            heartrateData.value = data.value;
            notifyListeners(new DataSource(DataSourceType.HEALTH_HEART_RATE_VALUE), new DataValue(getHrValue()), false);

        }
        if (heartrateData.min != data.min) {
            heartrateData.min = data.min;
            notifyListeners(new DataSource(DataSourceType.HEALTH_HEART_RATE_VALUE_MIN), new DataValue(getHrMin()), false);

        }
        if (heartrateData.max != data.max) {
            heartrateData.max = data.max;
            notifyListeners(new DataSource(DataSourceType.HEALTH_HEART_RATE_VALUE_MAX), new DataValue(getHrMax()), false);

        }
    }

    /**
     * value is compared as a long, and a reset to NO_INFORMATION after no_data counts as a change.
     */
    private void onSleepDataUpdated(SleepData data) {
        if(data == null) return;

        if (sleepData.value != data.value) {
            sleepData.value = data.value;
            notifyListeners(new DataSource(DataSourceType.HEALTH_SLEEP_VALUE), new DataValue(getSleepValue()), false);

        }
        // Same rule as the body composition ranges: replace, sort and announce only when the
        // count differs or an incoming session is missing from the cache.
        if (sleepData.sessions.size() != data.sessions.size() || !sleepData.sessions.containsAll(data.sessions)) {
            sleepData.sessions = data.sessions;
            Collections.sort(sleepData.sessions);
            notifyListeners(new DataSource(DataSourceType.HEALTH_SLEEP_SESSIONS), new DataValue(getSleepRanges()), false);

        }
    }

    /**
     * Uses the same per-field rule for stress value, min and max.
     */
    private void onStressDataUpdated(StressData data) {
        if(data == null) return;

        if (stressData.value != data.value) {
            stressData.value = data.value;
            notifyListeners(new DataSource(DataSourceType.HEALTH_STRESS_VALUE), new DataValue(getStressValue()), false);

        }
        if (stressData.min != data.min) {
            stressData.min = data.min;
            notifyListeners(new DataSource(DataSourceType.HEALTH_STRESS_VALUE_MIN), new DataValue(getStressMin()), false);

        }
        if (stressData.max != data.max) {
            stressData.max = data.max;
            notifyListeners(new DataSource(DataSourceType.HEALTH_STRESS_VALUE_MAX), new DataValue(getStressMax()), false);

        }
    }

    /**
     * Only value and goal are compared and announced here.
     */
    private void onStepsDataUpdated(StepsData data) {
        if(data == null) return;

        if (stepsData.value != data.value) {
            stepsData.value = data.value;
            notifyListeners(new DataSource(DataSourceType.HEALTH_STEPS_VALUE), new DataValue(getStepsValue()), false);

        }
        if (stepsData.goal != data.goal) {
            stepsData.goal = data.goal;
            notifyListeners(new DataSource(DataSourceType.HEALTH_STEPS_GOAL), new DataValue(getStepsGoal()), false);

        }
    }

    /**
     * Water value and goal are ints, compared directly against the cache.
     */
    private void onWaterDataUpdated(WaterData data) {
        if(data == null) return;

        if (waterData.value != data.value) {
            waterData.value = data.value;
            notifyListeners(new DataSource(DataSourceType.HEALTH_WATER_VALUE), new DataValue(getWaterValue()), false);

        }
        if (waterData.goal != data.goal) {
            waterData.goal = data.goal;
            notifyListeners(new DataSource(DataSourceType.HEALTH_WATER_GOAL), new DataValue(getWaterGoal()), false);

        }
    }

    /**
     * When any of the six fields differs, all six are copied. The aggregate HEALTH_DAILY_ACTIVITY
     * source is announced with an empty DataValue, followed by every sub-source, including those
     * that did not change.
     */
    private void onDailyActivityDataUpdated(DailyActivityData data) {
        if(data == null) return;

        if (!dailyActivityData.equals(data)) {
            dailyActivityData.steps_current = data.steps_current;
            dailyActivityData.steps_goal = data.steps_goal;
            dailyActivityData.mins_current = data.mins_current;
            dailyActivityData.mins_goal = data.mins_goal;
            dailyActivityData.calories_current = data.calories_current;
            dailyActivityData.calories_goal = data.calories_goal;
            notifyListeners(new DataSource(DataSourceType.HEALTH_DAILY_ACTIVITY), new DataValue(), false);
            notifyListeners(new DataSource(DataSourceType.HEALTH_DAILY_ACTIVITY_STEPS_CURRENT), new DataValue(getDailyActivityStepsCurrentValue()), false);
            notifyListeners(new DataSource(DataSourceType.HEALTH_DAILY_ACTIVITY_STEPS_GOAL), new DataValue(getDailyActivityStepsGoal()), false);
            // This source carries minutes that the getter converts from the stored milliseconds;
            // for example, 5,400,000 becomes 90.0.
            notifyListeners(new DataSource(DataSourceType.HEALTH_DAILY_ACTIVITY_ACTIVE_MINS_CURRENT), new DataValue(getDailyActivityActiveMinsCurrentValue()), false);
            notifyListeners(new DataSource(DataSourceType.HEALTH_DAILY_ACTIVITY_ACTIVE_MINS_GOAL), new DataValue(getDailyActivityActiveMinsGoal()), false);
            notifyListeners(new DataSource(DataSourceType.HEALTH_DAILY_ACTIVITY_CALORIES_CURRENT), new DataValue(getDailyActivityCaloriesCurrentValue()), false);
            notifyListeners(new DataSource(DataSourceType.HEALTH_DAILY_ACTIVITY_CALORIES_GOAL), new DataValue(getDailyActivityCaloriesGoal()), false);
        }
    }

    /**
     * Strings are compared with Objects.equals, so a null from the JSON compares without throwing;
     * a change from "" to null is announced.
     */
    private void onTogetherDataUpdated(TogetherData data) {
        if(data == null) return;

        if (!Objects.equals(togetherData.title, data.title)) {
            togetherData.title = data.title;
            notifyListeners(new DataSource(DataSourceType.HEALTH_TOGETHER_TITLE), new DataValue(getTogetherTitle()), false);
        }
        if (togetherData.steps != data.steps) {
            togetherData.steps = data.steps;
            notifyListeners(new DataSource(DataSourceType.HEALTH_TOGETHER_STEPS), new DataValue(getTogetherSteps()), false);
        }
        if (togetherData.goal != data.goal) {
            togetherData.goal = data.goal;
            notifyListeners(new DataSource(DataSourceType.HEALTH_TOGETHER_GOAL), new DataValue(getTogetherGoal()), false);
        }
        if (togetherData.rank != data.rank) {
            togetherData.rank = data.rank;
            notifyListeners(new DataSource(DataSourceType.HEALTH_TOGETHER_RANK), new DataValue(getTogetherRank()), false);
        }
        if (togetherData.paricipant != data.paricipant) {
            togetherData.paricipant = data.paricipant;
            notifyListeners(new DataSource(DataSourceType.HEALTH_TOGETHER_PARTICIPANT), new DataValue(getTogetherParticipant()), false);
        }
        if (!Objects.equals(togetherData.rival_name, data.rival_name)) {
            togetherData.rival_name = data.rival_name;
            notifyListeners(new DataSource(DataSourceType.HEALTH_TOGETHER_RIVAL_NAME), new DataValue(getTogetherRivalName()), false);
        }
        if (togetherData.rival_steps != data.rival_steps) {
            togetherData.rival_steps = data.rival_steps;
            notifyListeners(new DataSource(DataSourceType.HEALTH_TOGETHER_RIVAL_STEPS), new DataValue(getTogetherRivalSteps()), false);
        }
        if (!Objects.equals(togetherData.status, data.status)) {
            togetherData.status = data.status;
            notifyListeners(new DataSource(DataSourceType.HEALTH_TOGETHER_STATUS), new DataValue(getTogetherStatus()), false);
        }
    }

    private void onFloorDataUpdated(FloorData data) {
        if(data == null) return;

        if (floorData.value != data.value) {
            floorData.value = data.value;
            notifyListeners(new DataSource(DataSourceType.HEALTH_FLOOR_VALUE), new DataValue(getFloorValue()), false);

        }
    }

    /**
     * Announces getOngoingValue rather than the raw field, so a null or empty string is sent as
     * ONGOING_NONE.
     */
    private void onOngoingDataUpdated(OngoingData data) {
        if(data == null) return;

        if (!Objects.equals(ongoingData.value, data.value)) {
            ongoingData.value = data.value;
            notifyListeners(new DataSource(DataSourceType.HEALTH_ONGOING_VALUE), new DataValue(getOngoingValue()), false);
        }
    }

    /**
     * Runs on the worker. Calls the provider with the category's method name and no arg, then
     * reads the error, link and data keys from the reply.
     */
    private static HealthData update(ContentResolver resolver, HealthType type) {
        Bundle bundle = new Bundle();
        // If the call throws NullPointerException, the empty Bundle created above is kept, so the
        // code goes on with no error, link or data string.
        try{
            bundle = resolver.call(URI, healthTypeKeyHashMap.get(type), null, null);
        } catch (NullPointerException e) {
            WFLog.e(TAG, "health content provider is not ready " + e.getLocalizedMessage());
        }

        WFLog.d(TAG, "returned bundle : " + bundle);

        // With no reply there is nothing to parse, and the handler drops the null.
        if (bundle == null) {
            return null;
        }

        HealthData healthData = new HealthData();
        String error = bundle.getString(KEY_ERROR);
        String link = bundle.getString(KEY_LINK);

        // Any error skips parsing. no_data returns a plain HealthData carrying the error, which
        // the handler turns into an empty typed record; no_permission and unrecognised errors
        // return null and leave the cache unchanged.
        if (error != null) {
            WFLog.e(TAG, "error: " + error);
            WFLog.d(TAG, "error found : " + link);

            healthData.error = error;
            healthData.link = link;

            if (error.equals(ERROR_NO_DATA)) {
                return healthData;
            } else if (error.equals(ERROR_NO_PERMISSION)) {
            }
            return null;
        }

        String data = bundle.getString(KEY_DATA);
        WFLog.i(TAG, "TYPE = " + type);
        WFLog.sd(TAG, " json = " + data);
        // At this point error is null, so each parsed record gets a null error and the reply's
        // link. A category without a case returns the empty HealthData created above.
        switch (type) {
            case BODY_COMPOSITION:
                healthData = updateBodyComposition(data, error, link);
                break;
            case SPO2:
                healthData = updateSpO2(data, error, link);
                break;
            case FOOD:
                healthData = updateFood(data, error, link);
                break;
            case HEART_RATE:
                healthData = updateHeartRate(data, error, link);
                break;
            case SLEEP:
                healthData = updateSleep(data, error, link);
                break;
            case STRESS:
                healthData = updateStress(data, error, link);
                break;
            case STEPS:
                healthData = updateSteps(data, error, link);
                break;
            case WATER:
                healthData = updateWater(data, error, link);
                break;
            case DAILY_ACTIVITY:
                healthData = updateDailyActivity(data, error, link);
                break;
            case TOGETHER:
                healthData = updateTogether(data, error, link);
                break;
            case FLOOR:
                healthData = updateFloor(data, error, link);
                break;
            case ONGOING:
                healthData = updateOngoing(data, error, link);
                break;
            default:
                break;
        }
        return healthData;
    }

    /**
     * All parse helpers have one shape: Gson fills a new record, then error and link are copied
     * in. Malformed JSON is caught and gives null. A null data string makes fromJson return null,
     * so the error assignment throws NullPointerException, which the calling runnable catches.
     */
    private static HealthData updateOngoing(String data, String error, String link) {
        HealthData result = null;
        try {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(data, OngoingData.class);
            result.error = error;
            result.link = link;
            WFLog.sd(TAG, "received data = " + result.toString());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A reply whose JSON has no value key keeps FloorData's NO_INFORMATION value.
     */
    private static HealthData updateFloor(String data, String error, String link) {
        HealthData result = null;
        try {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(data, FloorData.class);
            result.error = error;
            result.link = link;
            WFLog.sd(TAG, "received data = " + result.toString());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fills TogetherData by exact field names, including paricipant, rival_name and rival_steps.
     */
    private static HealthData updateTogether(String data, String error, String link) {
        HealthData result = null;
        try {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(data, TogetherData.class);
            result.error = error;
            result.link = link;
            WFLog.sd(TAG, "received data = " + result.toString());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * mins_current is stored as received in milliseconds; getDailyActivityActiveMinsCurrentValue
     * divides it when read.
     */
    private static HealthData updateDailyActivity(String data, String error, String link) {
        HealthData result = null;
        try {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(data, DailyActivityData.class);
            result.error = error;
            result.link = link;
            WFLog.sd(TAG, "received data = " + result.toString());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * value and goal are ints, so a fractional JSON number makes Gson throw JsonSyntaxException
     * and this helper returns null.
     */
    private static HealthData updateWater(String data, String error, String link) {
        HealthData result = null;
        try {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(data, WaterData.class);
            result.error = error;
            result.link = link;
            WFLog.sd(TAG, "received data = " + result.toString());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * achieved is read as a list of strings; value and goal are floats, unlike the int steps in
     * TogetherData.
     */
    private static HealthData updateSteps(String data, String error, String link) {
        HealthData result = null;
        try {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(data, StepsData.class);
            result.error = error;
            result.link = link;
            WFLog.sd(TAG, "received data = " + result.toString());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static HealthData updateStress(String data, String error, String link) {
        HealthData result = null;
        try {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(data, StressData.class);
            result.error = error;
            result.link = link;
            WFLog.sd(TAG, "received data = " + result.toString());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * value is a long; the sessions arrive in JSON order and are sorted only when the handler
     * caches them.
     */
    private static HealthData updateSleep(String data, String error, String link) {
        HealthData result = null;
        try {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(data, SleepData.class);
            result.error = error;
            result.link = link;
            WFLog.sd(TAG, "c = " + result.toString());

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static HealthData updateHeartRate(String data, String error, String link) {
        HealthData result = null;
        try {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(data, HeartrateData.class);
            result.error = error;
            result.link = link;
            WFLog.sd(TAG, "received data = " + result.toString());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static HealthData updateFood(String data, String error, String link) {
        HealthData result = null;
        try {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(data, FoodData.class);
            result.error = error;
            result.link = link;
            WFLog.sd(TAG, "received data = " + result.toString());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * ranges keeps JSON order here; sorting happens when onSpO2DataUpdated caches it.
     */
    private static HealthData updateSpO2(String data, String error, String link) {
        HealthData result = null;
        try {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(data, SpO2Data.class);
            result.error = error;
            result.link = link;
            WFLog.sd(TAG, "received data = " + result.toString());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * ranges keeps JSON order here; sorting happens when onBodyCompositionDataUpdated caches it.
     */
    private static HealthData updateBodyComposition(String data, String error, String link) {
        HealthData result = null;
        try {
            Gson gson = new GsonBuilder().create();
            result = gson.fromJson(data, BodyCompositionData.class);
            result.error = error;
            result.link = link;
            WFLog.sd(TAG, "received data = " + result.toString());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Synchronized on the model, like the read below, because the register and unregister
     * runnables update the set from the worker thread.
     */
    private synchronized void setHealthTypeRegistered(HealthType type, boolean registered) {
        WFLog.i(TAG, "healthType:" + type + " registered:" + registered);
        if (registered) {
            registeredHealthTypeSet.add(type);
        } else {
            registeredHealthTypeSet.remove(type);
        }
    }

    private synchronized boolean isHealthTypeRegistered(HealthType type) {
        return registeredHealthTypeSet.contains(type);
    }

    /**
     * Not synchronized, unlike the registered set; it backs every public is/set pair below.
     */
    private void setHealthTypeEnabled(HealthType type, boolean enabled) {
        if (enabled) {
            enabledHealthTypeSet.add(type);
        } else {
            enabledHealthTypeSet.remove(type);
        }
    }

    public boolean isBodyCompositionEnabled() {
        return enabledHealthTypeSet.contains(HealthType.BODY_COMPOSITION);
    }

    /**
     * The public setters only change the enabled set and queue no provider work, so a newly
     * enabled category is fetched on the next register pass or observer change.
     */
    public void setBodyCompositionEnabled(boolean enabled) {
        setHealthTypeEnabled(HealthType.BODY_COMPOSITION, enabled);
    }

    public boolean isSpO2Enabled() {
        return enabledHealthTypeSet.contains(HealthType.SPO2);
    }

    public void setSpO2Enabled(boolean enabled) {
        setHealthTypeEnabled(HealthType.SPO2, enabled);
    }

    public boolean isFoodEnabled() {
        return enabledHealthTypeSet.contains(HealthType.FOOD);
    }

    public void setFoodEnabled(boolean enabled) {
        setHealthTypeEnabled(HealthType.FOOD, enabled);
    }

    public boolean isHeartRateEnabled() {
        return enabledHealthTypeSet.contains(HealthType.HEART_RATE);
    }

    public void setHeartRateEnabled(boolean enabled) {
        setHealthTypeEnabled(HealthType.HEART_RATE, enabled);
    }

    public boolean isSleepEnabled() {
        return enabledHealthTypeSet.contains(HealthType.SLEEP);
    }

    public void setSleepEnabled(boolean enabled) {
        setHealthTypeEnabled(HealthType.SLEEP, enabled);
    }

    public boolean isStressEnabled() {
        return enabledHealthTypeSet.contains(HealthType.STRESS);
    }

    public void setStressEnabled(boolean enabled) {
        setHealthTypeEnabled(HealthType.STRESS, enabled);
    }

    public boolean isStepsEnabled() {
        return enabledHealthTypeSet.contains(HealthType.STEPS);
    }

    public void setStepsEnabled(boolean enabled) {
        setHealthTypeEnabled(HealthType.STEPS, enabled);
    }

    public boolean isWaterEnabled() {
        return enabledHealthTypeSet.contains(HealthType.WATER);
    }

    public void setWaterEnabled(boolean enabled) {
        setHealthTypeEnabled(HealthType.WATER, enabled);
    }

    public boolean isDailyActivityEnabled() {
        return enabledHealthTypeSet.contains(HealthType.DAILY_ACTIVITY);
    }

    public void setDailyActivityEnabled(boolean enabled) {
        setHealthTypeEnabled(HealthType.DAILY_ACTIVITY, enabled);
    }

    public boolean isTogetherEnabled() {
        return enabledHealthTypeSet.contains(HealthType.TOGETHER);
    }

    public void setTogetherEnabled(boolean enabled) {
        setHealthTypeEnabled(HealthType.TOGETHER, enabled);
    }

    public boolean isFloorEnabled() {
        return enabledHealthTypeSet.contains(HealthType.FLOOR);
    }

    public void setFloorEnabled(boolean enabled) {
        setHealthTypeEnabled(HealthType.FLOOR, enabled);
    }

    public boolean isOngoingEnabled() {
        return enabledHealthTypeSet.contains(HealthType.ONGOING);
    }

    public void setOngoingEnabled(boolean enabled) {
        setHealthTypeEnabled(HealthType.ONGOING, enabled);
    }

    /**
     * The getters return cached fields, which hold NO_INFORMATION (-1.0f) until a fetch supplies a
     * value; min, max, diff and goal fields start at 0.
     */
    public float getBodyCompositionValue(){
        return bodyCompositionData.value;
    }

    public float getBodyCompositionDiff(){
        return bodyCompositionData.diff;
    }

    public float getBodyCompositionMin(){
        return bodyCompositionData.min;
    }

    public float getBodyCompositionMax(){
        return bodyCompositionData.max;
    }

    public ArrayList<RangedFloatValue> getBodyCompositionRanges() {
        // A shallow copy, so callers can reorder or resize it without changing the cache, though
        // the element objects are shared.
        return (ArrayList<RangedFloatValue>) bodyCompositionData.ranges.clone();
    }

    public String getBodyCompositionLink() {
        return bodyCompositionData.link;
    }

    public String getBodyCompositionError() {
        return bodyCompositionData.error;
    }

    public float getSpO2Value(){
        return spO2Data.value;
    }

    public float getSpO2Min(){
        return spO2Data.min;
    }

    public float getSpO2Max(){
        return spO2Data.max;
    }

    public ArrayList<RangedFloatValue> getSpO2Ranges(){
        return (ArrayList<RangedFloatValue>) spO2Data.ranges.clone();
    }

    public String getSpO2Link(){
        return spO2Data.link;
    }

    public String getSpO2Error(){
        return spO2Data.error;
    }

    public float getFoodValue(){
        return foodData.value;
    }

    public float getFoodGoal(){
        return foodData.goal;
    }

    public String getFoodLink() {
        return foodData.link;
    }

    public String getFoodError() {
        return foodData.error;
    }

    public float getHrValue(){
        return heartrateData.value;
    }

    public float getHrMin(){
        return heartrateData.min;
    }

    public float getHrMax(){
        return heartrateData.max;
    }

    public String getHrLink() {
        return heartrateData.link;
    }

    public String getHrError() {
        return heartrateData.error;
    }

    public long getSleepValue() {
        return sleepData.value;
    }

    public ArrayList<RangedLongValue> getSleepRanges() {
        return (ArrayList<RangedLongValue>) sleepData.sessions.clone();
    }

    public String getSleepLink() {
        return sleepData.link;
    }

    public String getSleepError() {
        return sleepData.error;
    }

    public float getStressValue(){
        return stressData.value;
    }

    public float getStressMin(){
        return stressData.min;
    }

    public float getStressMax(){
        return stressData.max;
    }

    public String getStressLink() {
        return stressData.link;
    }

    public String getStressError() {
        return stressData.error;
    }

    public float getStepsValue(){
        return stepsData.value;
    }

    public float getStepsGoal(){
        return stepsData.goal;
    }

    public ArrayList<String> getStepsAchieved(){
        return (ArrayList<String>) stepsData.achieved.clone();
    }

    public String getStepsLink() {
        return stepsData.link;
    }

    public String getStepsError() {
        return stepsData.error;
    }

    public int getWaterValue(){
        return waterData.value;
    }

    public int getWaterGoal(){
        return waterData.goal;
    }

    public String getWaterLink() {
        return waterData.link;
    }

    public String getWaterError() {
        return waterData.error;
    }

    public float getDailyActivityStepsCurrentValue(){
        return dailyActivityData.steps_current;
    }

    public float getDailyActivityStepsGoal(){
        return dailyActivityData.steps_goal;
    }

    public float getDailyActivityActiveMinsCurrentValue(){
        // mins_current is kept in milliseconds, and dividing by ONE_MINUTE gives minutes; for
        // example, 1,830,000 / 60,000 = 30.5. With no data, -1.0f / 60,000 gives a tiny negative
        // number instead of NO_INFORMATION.
        return dailyActivityData.mins_current / ONE_MINUTE;
    }

    public float getDailyActivityActiveMinsGoal(){
        return dailyActivityData.mins_goal;
    }

    public float getDailyActivityCaloriesCurrentValue(){
        return dailyActivityData.calories_current;
    }

    public float getDailyActivityCaloriesGoal(){
        return dailyActivityData.calories_goal;
    }

    public String getDailyActivityLink() {
        return dailyActivityData.link;
    }

    public String getDailyActivityError() {
        return dailyActivityData.error;
    }

    public String getTogetherTitle() {
        return this.togetherData.title;
    }

    public int getTogetherSteps() {
        return this.togetherData.steps;
    }

    public int getTogetherGoal() {
        return this.togetherData.goal;
    }

    public int getTogetherRank() {
        return this.togetherData.rank;
    }

    public int getTogetherParticipant() {
        return this.togetherData.paricipant;
    }

    public String getTogetherRivalName() {
        return togetherData.rival_name;
    }

    public int getTogetherRivalSteps() {
        return togetherData.rival_steps;
    }

    public String getTogetherStatus() {
        return togetherData.status;
    }

    public String getTogetherLink() {
        return togetherData.link;
    }

    public String getTogetherError() {
        return togetherData.error;
    }

    public float getFloorValue() {
        return this.floorData.value;
    }

    public String getOngoingValue() {
        // A null or empty cached string is reported as ONGOING_NONE, so callers never receive null
        // or "".
        if (this.ongoingData.value == null || this.ongoingData.value.isEmpty()) {
            return ONGOING_NONE;
        }
        return this.ongoingData.value;
    }


    /**
     * Ranks 1 to 30 come from ordinal string resources. Rank 31 and above is the plain number in
     * the default locale, so 31 gives "31". Zero, NO_INFORMATION and other negative ranks give
     * null, which getScreenReaderDescriptionTogether treats as missing data.
     */
    public String getRankText(int rank){
        if(rank == 1)
            return mContext.getString(R.string.health_together_rank_1);
        else if(rank == 2)
            return mContext.getString(R.string.health_together_rank_2);
        else if(rank == 3)
            return mContext.getString(R.string.health_together_rank_3);
        else if(rank == 4)
            return mContext.getString(R.string.health_together_rank_4);
        else if(rank == 5)
            return mContext.getString(R.string.health_together_rank_5);
        else if(rank == 6)
            return mContext.getString(R.string.health_together_rank_6);
        else if(rank == 7)
            return mContext.getString(R.string.health_together_rank_7);
        else if(rank == 8)
            return mContext.getString(R.string.health_together_rank_8);
        else if(rank == 9)
            return mContext.getString(R.string.health_together_rank_9);
        else if(rank == 10)
            return mContext.getString(R.string.health_together_rank_10);
        else if(rank == 11)
            return mContext.getString(R.string.health_together_rank_11);
        else if(rank == 12)
            return mContext.getString(R.string.health_together_rank_12);
        else if(rank == 13)
            return mContext.getString(R.string.health_together_rank_13);
        else if(rank == 14)
            return mContext.getString(R.string.health_together_rank_14);
        else if(rank == 15)
            return mContext.getString(R.string.health_together_rank_15);
        else if(rank == 16)
            return mContext.getString(R.string.health_together_rank_16);
        else if(rank == 17)
            return mContext.getString(R.string.health_together_rank_17);
        else if(rank == 18)
            return mContext.getString(R.string.health_together_rank_18);
        else if(rank == 19)
            return mContext.getString(R.string.health_together_rank_19);
        else if(rank == 20)
            return mContext.getString(R.string.health_together_rank_20);
        else if(rank == 21)
            return mContext.getString(R.string.health_together_rank_21);
        else if(rank == 22)
            return mContext.getString(R.string.health_together_rank_22);
        else if(rank == 23)
            return mContext.getString(R.string.health_together_rank_23);
        else if(rank == 24)
            return mContext.getString(R.string.health_together_rank_24);
        else if(rank == 25)
            return mContext.getString(R.string.health_together_rank_25);
        else if(rank == 26)
            return mContext.getString(R.string.health_together_rank_26);
        else if(rank == 27)
            return mContext.getString(R.string.health_together_rank_27);
        else if(rank == 28)
            return mContext.getString(R.string.health_together_rank_28);
        else if(rank == 29)
            return mContext.getString(R.string.health_together_rank_29);
        else if(rank == 30)
            return mContext.getString(R.string.health_together_rank_30);
        else if(rank != NO_INFORMATION && rank > 0)
            return String.format(Locale.getDefault(), "%d", rank);
        else
            return null;
    }

    public String getScreenReaderDescriptionBodyComposition() {
        return mContext.getString(R.string.health_body_composition);
    }

    public String getScreenReaderDescriptionBloodOxygen(boolean enableValue) {
        String bloodOxygen = mContext.getString(R.string.health_blood_oxygen);
        String format = mContext.getString(R.string.health_percentage) ;
        // The value is truncated to int before formatting, so 97.8 is read as 97. The value is
        // left out when enableValue is false or no reading exists.
        if ( enableValue && spO2Data.value != NO_INFORMATION){
            bloodOxygen += ", " + String.format(Locale.getDefault(), format, ((int)spO2Data.value));
        }

        return bloodOxygen;
    }

    public String getScreenReaderDescriptionBloodPressure() {
        return mContext.getString(R.string.health_blood_pressure);
    }

    public String getScreenReaderDescriptionBreathe() {
        return mContext.getString(R.string.health_breathe);
    }

    public String getScreenReaderDescriptionConsumed(boolean enableValue) {
        String consume = mContext.getString(R.string.health_consumed);
        // Appends the float the way Java prints it, so 1250 calories becomes "1250.0", followed by
        // the calories word.
        if ( enableValue && foodData.value != NO_INFORMATION){
            consume += ", " + foodData.value + ", " + mContext.getString(R.string.health_calories);
        }

        return consume;
    }

    public String getScreenReaderDescriptionDailyActivity(boolean enableValue) {
        String dailyActivity = mContext.getString(R.string.health_daily_activity);
        String activityTime = mContext.getString(R.string.health_activity_time);
        String timeFormat = mContext.getString(R.string.health_mins);

        int stepCount = (int) getDailyActivityStepsCurrentValue();
        int activeTime = (int) getDailyActivityActiveMinsCurrentValue();
        // When both steps and calories are known, the detailed text replaces the title entirely.
        // The active time is the millisecond counter in whole minutes, so 1,830,000 ms reads as
        // 30.
        if ( enableValue && dailyActivityData.steps_current != NO_INFORMATION && dailyActivityData.calories_current != NO_INFORMATION){
            dailyActivity = mContext.getResources().getQuantityString(R.plurals.health_step_count, stepCount, stepCount) + ", "
                    + activityTime + " " + String.format(Locale.getDefault(), timeFormat, activeTime) + ", "
                    + dailyActivityData.calories_current + " " + mContext.getString(R.string.health_activity_calories);
        }

        return dailyActivity;
    }

    public String getScreenReaderDescriptionECG() {
        return mContext.getString(R.string.health_ecg);
    }

    public String getScreenReaderDescriptionHeartRate(boolean enableValue) {
        String heartRate = mContext.getString(R.string.health_heart_rate);
        // The value is truncated to int, so 72.9 is spoken as 72.
        if ( enableValue && heartrateData.value != NO_INFORMATION){
            heartRate += ", " + ((int)heartrateData.value);
        }

        return heartRate;
    }

    public String getScreenReaderDescriptionSleep(boolean enableValue) {
        String sleep = mContext.getString(R.string.health_sleep);
        String timeFormat = mContext.getString(R.string.health_sleep_time);

        // The hours come from long division of the milliseconds and the minutes from the
        // remainder: 27,000,000 gives 7 h, leaving 1,800,000, or 30 min. For -1 both become 0, but
        // the guard below then keeps the plain title.
        int sleepHour = (int)(sleepData.value / ONE_HOUR);
        int sleepMinute = (int)((sleepData.value - (sleepHour * ONE_HOUR)) / ONE_MINUTE);

        if ( enableValue && sleepData.value != NO_INFORMATION){
            sleep = mContext.getString(R.string.health_sleep) + ", " + String.format(Locale.getDefault(), timeFormat, sleepHour, sleepMinute);
        }

        return sleep;
    }

    public String getScreenReaderDescriptionSteps(boolean enableValue, boolean enableGoalValue) {
        String steps = mContext.getString(R.string.health_steps);
        int stepsValue = Math.round(stepsData.value);
        int stepsGoal = Math.round(stepsData.goal);
        // enableValue takes precedence over enableGoalValue, and values are rounded, so 4321.6
        // becomes 4322. The goal branch joins the step-count and step-target plurals with " ,".
        // goal defaults to 0, not NO_INFORMATION, so only a -1 goal from the provider blocks that
        // branch.
        if (enableValue && stepsData.value != NO_INFORMATION){
            steps += ", " + Math.round(stepsData.value);
        }else if ( enableGoalValue && stepsData.goal != NO_INFORMATION && stepsData.value != NO_INFORMATION){
            steps = mContext.getResources().getQuantityString(R.plurals.health_step_count, stepsValue, stepsValue)
                    + " ,"
                    + mContext.getResources().getQuantityString(R.plurals.health_step_target, stepsGoal, stepsGoal);
        }

        return steps;
    }

    public String getScreenReaderDescriptionStress(boolean enableValue) {
        String stress = mContext.getString(R.string.health_stress);
        String format = mContext.getString(R.string.health_stress_with_value);
        // The stress value is truncated to int before the format resource is applied.
        if ( enableValue && stressData.value != NO_INFORMATION){
            stress += ", " + String.format(Locale.getDefault(), format, (int)stressData.value);
        }

        return stress;
    }

    public String getScreenReaderDescriptionTogether() {

        // Returns null unless the category is enabled, the status is non-empty, the rank has text
        // and both step counts are known. The rival's rank text is second place when the user is
        // first and first place otherwise; for example, a user at rank 3 gives the rival the
        // rank-1 text.
        if (!isTogetherEnabled()
                || getTogetherStatus() == null
                || getTogetherStatus().isEmpty()
                || getRankText(getTogetherRank()) == null
                || getTogetherSteps() == NO_INFORMATION
                || getTogetherRivalSteps() == NO_INFORMATION ) {
            return null;
        }

        String me = mContext.getString(R.string.health_together_me);
        String rank = getRankText(getTogetherRank());
        String step = mContext.getResources().getQuantityString(R.plurals.health_step_count, getTogetherSteps(), getTogetherSteps());
        String opponentRank = getTogetherRank() == 1 ? getRankText(2) : getRankText(1);
        String opponentStep = mContext.getResources().getQuantityString(R.plurals.health_step_count, getTogetherRivalSteps(), getTogetherRivalSteps());
        return me + ", "
                + rank + ", "
                + step + ", "
                + opponentRank + ", "
                + opponentStep;
    }

    public String getScreenReaderDescriptionWater(boolean enableValue) {
        String water = mContext.getString(R.string.health_water);
        // The int value is appended bare, with no unit word.
        if (enableValue && waterData.value != NO_INFORMATION) {
            water += ", " + waterData.value;
        }

        return water;
    }

    public String getScreenReaderDescriptionWomensHealth() {
        return mContext.getString(R.string.health_women_health);
    }

    /**
     * These workout helpers return a fixed resource string each and do not read any cached data.
     */
    public String getScreenReaderDescriptionWorkout() {
        return mContext.getString(R.string.health_work_out);
    }

    public String getScreenReaderDescriptionCircuitTraining() {
        return mContext.getString(R.string.health_circuit_training);
    }

    public String getScreenReaderDescriptionCycling() {
        return mContext.getString(R.string.health_cycling);
    }

    public String getScreenReaderDescriptionEllipticalTrainer() {
        return mContext.getString(R.string.health_elliptical_trainer);
    }

    public String getScreenReaderDescriptionExerciseBike() {
        return mContext.getString(R.string.health_exercise_bike);
    }

    public String getScreenReaderDescriptionHiking() {
        return mContext.getString(R.string.health_hiking);
    }

    public String getScreenReaderDescriptionOtherWorkout() {
        return mContext.getString(R.string.health_other_workout);
    }

    public String getScreenReaderDescriptionRunning() {
        return mContext.getString(R.string.health_running);
    }

    public String getScreenReaderDescriptionRunningCoach() {
        return mContext.getString(R.string.health_running_coach);
    }

    public String getScreenReaderDescriptionSwimmingOutDoor() {
        return mContext.getString(R.string.health_swimming_outdoor);
    }

    public String getScreenReaderDescriptionSwimmingPool() {
        return mContext.getString(R.string.health_swimming_pool);
    }

    public String getScreenReaderDescriptionTreadmill() {
        return mContext.getString(R.string.health_treadmill);
    }

    public String getScreenReaderDescriptionWalking() {
        return mContext.getString(R.string.health_walking);
    }

    public String getScreenReaderDescriptionWeightMachine() {
        return mContext.getString(R.string.health_weight_machine);
    }

    public String getScreenReaderDescriptionWorkingOut() {
        return mContext.getString(R.string.health_working_out);
    }

    /**
     * Produces the same text as getScreenReaderDescriptionConsumed for the same enableValue.
     */
    public String getScreenReaderDescriptionFood(boolean enableValue) {
        String consume = mContext.getString(R.string.health_consumed);
        if ( enableValue && foodData.value != NO_INFORMATION){
            consume += ", " + foodData.value + ", " + mContext.getString(R.string.health_calories);
        }

        return consume;
    }

    public String getScreenReaderDescriptionSleep() {
        String sleep = mContext.getString(R.string.health_sleep);
        // Unlike the boolean overload, this appends the raw millisecond count, such as 27000000,
        // with no hour and minute formatting.
        if (sleepData.value != NO_INFORMATION) {
            sleep += ", " + sleepData.value;
        }

        return sleep;
    }
}
