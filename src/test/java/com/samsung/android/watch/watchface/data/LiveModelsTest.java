/*
 * Exercises the live data models end to end. Each test puts rows in content providers for
 * companion, health, weather and calendar data, or sends broadcasts, then subscribes a model
 * through ModelManager. It waits until the shared recorder has heard the expected DataValue for a
 * DataSourceType. Subscribing is requestChangeNotify followed by listeners, and visible() resumes
 * the manager so that models needing a shown face start reading. Providers answer on worker
 * threads, so every check polls with await, idling the main looper and sleeping between tries.
 * Later updates, deletions and error rows check that the models refetch and fall back to their
 * defaults.
 */
package com.samsung.android.watch.watchface.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.media.session.PlaybackState;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.util.SystemReadyMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.AppProvider;
import standin.WorldClockService;

/** The live models against the other apps' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LiveModelsTest {
    private static final String COMPANION = AppProvider.COMPANION_HELPER;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry is {source type, value}; a thread-safe list, because models may call the recorder
     * from worker threads while await iterates it.
     */
    private final List<Object[]> heard = new CopyOnWriteArrayList<>();
    /**
     * One recorder serves every listener, and awaitHeard tells sources apart by the first element
     * of each entry.
     */
    private final IListener recorder = (source, value) -> heard.add(new Object[] {source.getType(), value});
    private ModelManager manager;
    private AppProvider companion;
    private AppProvider health;

    @Before
    public void setUp() throws Exception {
        manager = ModelManagerTest.newManager();
        Settings.System.putInt(app.getContentResolver(), "setup_wizard_has_run", 1);
        ShadowSystemProperties.override("sys.boot_completed", "1");
        // The companion and health providers are kept to inspect what models registered with them;
        // the weather and calendar providers only serve rows.
        companion = Robolectric.setupContentProvider(AppProvider.class, COMPANION);
        health = Robolectric.setupContentProvider(AppProvider.class, AppProvider.HEALTH);
        Robolectric.setupContentProvider(AppProvider.class, AppProvider.WEATHER);
        Robolectric.setupContentProvider(AppProvider.class, AppProvider.CALENDAR);
    }

    private Model subscribe(ModelType type, DataSourceType... sources) {
        Model model = manager.getModel(type);
        // Notification is requested before the listeners are added;
        // healthFetchesTypesListenedBeforeTheRequest covers the reverse order.
        Model.requestChangeNotify(model, Target.NORMAL);
        for (DataSourceType source : sources) {
            model.addListener(source, recorder);
        }
        return model;
    }

    private void visible() {
        // resume puts the models in their visible state, and 200 ms of looper time let their
        // start-up work run.
        manager.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static ContentValues row(Object... keysAndValues) {
        // putObject stores each value under its own Java type, so longs, floats and nulls reach
        // the provider as such.
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.putObject((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return values;
    }

    private void insert(String authority, String table, Object... keysAndValues) {
        app.getContentResolver().insert(AppProvider.uri(authority, table), row(keysAndValues));
    }

    private void update(String authority, String table, Object... keysAndValues) {
        app.getContentResolver().update(AppProvider.uri(authority, table), row(keysAndValues), null, null);
    }

    private void delete(String authority, String table) {
        app.getContentResolver().delete(AppProvider.uri(authority, table), null, null);
    }

    /** Runs the main looper and lets worker threads go on until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 tries 10 ms apart, about 3 seconds; the real sleep gives worker threads time
        // that idling the looper does not.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a timeout fails here.
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the last value heard for the source passes the check. */
    private void awaitHeard(DataSourceType source, Predicate<DataValue> check) throws InterruptedException {
        // The whole record is scanned on each try and only the newest value for the source is
        // kept, so an earlier value cannot satisfy the check.
        await(() -> {
            DataValue last = null;
            boolean any = false;
            for (Object[] entry : heard) {
                if (entry[0] == source) {
                    last = (DataValue) entry[1];
                    any = true;
                }
            }
            // A source with nothing heard yet fails without calling the check on null.
            return any && check.test(last);
        });
    }

    @Test
    public void batteryFollowsTheBatteryBroadcastWhileVisible() throws Exception {
        // The sticky broadcast is in place before subscribing, so the model reads its first values
        // from it before the face is visible.
        app.sendStickyBroadcast(battery(37, BatteryManager.BATTERY_STATUS_CHARGING, false));
        ModelBattery model = (ModelBattery) subscribe(ModelType.BATTERY, DataSourceType.BATTERY_PERCENT,
                DataSourceType.BATTERY_CHARGING_STATUS, DataSourceType.BATTERY_LOW_STATUS);
        // Level 37 over scale 50 gives 74 percent.
        assertEquals(74, model.getBatteryPercentage());
        assertTrue(model.getBatteryChargingStatus());
        visible();
        app.sendStickyBroadcast(battery(5, BatteryManager.BATTERY_STATUS_FULL, true));
        // Level 5 of 50 is heard as 10 percent, and a FULL status is still reported as charging.
        awaitHeard(DataSourceType.BATTERY_PERCENT, v -> v.getInt() == 10);
        awaitHeard(DataSourceType.BATTERY_LOW_STATUS, DataValue::getBool);
        assertTrue(model.getBatteryChargingStatus());
        // hidden: the receiver is dropped
        manager.pause();
        // After pause a 25-of-50 broadcast, which would be 50 percent, does not reach the model,
        // so it keeps 10.
        app.sendStickyBroadcast(battery(25, BatteryManager.BATTERY_STATUS_DISCHARGING, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, model.getBatteryPercentage());
    }

    private static Intent battery(int level, int status, boolean low) {
        // Scale 50 rather than 100, so the percentage is the level times 2.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_BATTERY_LOW, low);
    }

    @Test
    public void healthFetchesRegisteredTypesAndResetsOnNoData() throws Exception {
        // Health rows hold JSON in the data column; for steps, a value and a goal.
        insert(AppProvider.HEALTH, "steps", "data", "{\"value\":1234,\"goal\":6000}");
        visible();
        Model model = subscribe(ModelType.HEALTH, DataSourceType.HEALTH_STEPS_VALUE,
                DataSourceType.HEALTH_STEPS_GOAL);
        awaitHeard(DataSourceType.HEALTH_STEPS_GOAL, v -> v.getFloat() == 6000f);
        awaitHeard(DataSourceType.HEALTH_STEPS_VALUE, v -> v.getFloat() == 1234f);
        // Listening to steps registered the "steps" key with the health provider.
        assertTrue(health.isHealthKeyRegistered("steps"));
        update(AppProvider.HEALTH, "steps", "data", "{\"value\":2000,\"goal\":6000}");
        awaitHeard(DataSourceType.HEALTH_STEPS_VALUE, v -> v.getFloat() == 2000f);
        // no_data puts the type back to its defaults; another error leaves it as it is
        update(AppProvider.HEALTH, "steps", "data", null, "error", "no_data");
        // An error row with no_data resets the type to its defaults: value -1 and goal 0.
        awaitHeard(DataSourceType.HEALTH_STEPS_VALUE, v -> v.getFloat() == -1f);
        awaitHeard(DataSourceType.HEALTH_STEPS_GOAL, v -> v.getFloat() == 0f);
        model.deleteListener(DataSourceType.HEALTH_STEPS_VALUE, recorder);
        model.deleteListener(DataSourceType.HEALTH_STEPS_GOAL, recorder);
        // Once both steps listeners are gone the key is unregistered from the provider, off the
        // main thread, hence the await.
        await(() -> !health.isHealthKeyRegistered("steps"));
    }

    @Test
    public void healthFetchesTypesListenedBeforeTheRequest() throws Exception {
        insert(AppProvider.HEALTH, "steps", "data", "{\"value\":1234,\"goal\":6000}");
        visible();
        Model model = manager.getModel(ModelType.HEALTH);
        // The listener is added before requestChangeNotify, and the later request must still fetch
        // the type it listens to.
        model.addListener(DataSourceType.HEALTH_STEPS_VALUE, recorder);
        // The model's private systemReadyMonitor is read by reflection to wait for readiness, so
        // the request comes after the system counts as ready rather than racing it.
        Field field = ModelHealth.class.getDeclaredField("systemReadyMonitor");
        field.setAccessible(true);
        SystemReadyMonitor monitor = (SystemReadyMonitor) field.get(model);
        await(monitor::isSystemReady);
        Model.requestChangeNotify(model, Target.NORMAL);
        awaitHeard(DataSourceType.HEALTH_STEPS_VALUE, v -> v.getFloat() == 1234f);
    }

    @Test
    public void healthCacheTakesWhatTheProviderReturnsNext() throws Exception {
        // spo2 carries one range besides its value; ongoing starts with a JSON null value.
        insert(AppProvider.HEALTH, "spo2", "data", "{\"value\":97,\"ranges\":[{\"from\":1,\"to\":2,\"value\":95}]}");
        insert(AppProvider.HEALTH, "ongoing", "data", "{\"value\":null}");
        visible();
        ModelHealth model = (ModelHealth) subscribe(ModelType.HEALTH, DataSourceType.HEALTH_SPO2_VALUE,
                DataSourceType.HEALTH_ONGOING_VALUE);
        awaitHeard(DataSourceType.HEALTH_SPO2_VALUE, v -> v.getFloat() == 97f);
        // A null ongoing value is heard as ONGOING_NONE.
        awaitHeard(DataSourceType.HEALTH_ONGOING_VALUE, v -> ModelHealth.ONGOING_NONE.equals(v.getString()));
        assertEquals(1, model.getSpO2Ranges().size());
        // a null ongoing value, then a real one
        update(AppProvider.HEALTH, "ongoing", "data", "{\"value\":\"running\"}");
        awaitHeard(DataSourceType.HEALTH_ONGOING_VALUE, v -> ModelHealth.ONGOING_RUNNING.equals(v.getString()));
        // no_data leaves no ranges behind
        update(AppProvider.HEALTH, "spo2", "data", null, "error", "no_data");
        // no_data resets the value to -1 and leaves the range list empty.
        awaitHeard(DataSourceType.HEALTH_SPO2_VALUE, v -> v.getFloat() == -1f);
        assertTrue(model.getSpO2Ranges().isEmpty());
    }

    @Test
    public void modelsOfAMissingCompanionAppKeepTheirDefaults() throws Exception {
        // Registering null for the companion authority leaves the companion models with no
        // provider to read.
        ShadowContentResolver.registerProviderInternal(COMPANION, null);
        ModelAltimeter altimeter = (ModelAltimeter) subscribe(ModelType.ALTIMETER, DataSourceType.ALTIMETER_UNIT);
        ModelStopwatch stopwatch = (ModelStopwatch) subscribe(ModelType.STOPWATCH, DataSourceType.STOPWATCH_STATUS);
        visible();
        // The defaults hold: pressure unit hPa and a stopwatch that is not running.
        assertEquals("hPa", altimeter.getPressureUnit());
        assertFalse(stopwatch.isStopwatchRunning());
    }

    @Test
    public void modelTypeNamesTheModelOfEachLiveSource() {
        assertEquals(ModelType.CALENDAR, ModelType.getType(DataSourceType.CALENDAR));
        assertEquals(ModelType.WORLDCLOCK, ModelType.getType(DataSourceType.WORLDCLOCK_CITYINFO));
        assertEquals(ModelType.REMINDERS, ModelType.getType(DataSourceType.REMINDERS));
        assertEquals(ModelType.STOPWATCH, ModelType.getType(DataSourceType.STOPWATCH_STATUS));
        assertEquals(ModelType.TIMER, ModelType.getType(DataSourceType.TIMER_STATUS));
    }

    @Test
    public void weatherReadsTheWeatherAppAndRefetchesOnItsSyncBroadcast() throws Exception {
        // Every weather table row is tied to the city through COL_WEATHER_KEY.
        String key = "cityId:current";
        // With temp scale 1 temperatures are heard as stored, rounded: 21.6 becomes 22; scale 0
        // below gives Fahrenheit.
        insert(AppProvider.WEATHER, "settings", "COL_SETTING_INITIAL_CP_TYPE", "TWC", "COL_SETTING_TEMP_SCALE", 1);
        insert(AppProvider.WEATHER, "weatherinfo", "COL_WEATHER_KEY", key, "COL_WEATHER_NAME", "Seoul",
                "COL_WEATHER_CURRENT_TEMP", 21.6f, "COL_WEATHER_CONVERTED_ICON_NUM", 3);
        // The life-index row of type 1 supplies the UV value: 5.4 is heard as 5.
        insert(AppProvider.WEATHER, "weatherinfo_life", "COL_WEATHER_KEY", key, "COL_LIFE_INDEX_TYPE", 1,
                "COL_LIFE_INDEX_VALUE", 5.4f, "COL_LIFE_INDEX_LEVEL", 113, "COL_LIFE_INDEX_TEXT", "Moderate");
        insert(AppProvider.WEATHER, "weatherinfo_hour", "COL_WEATHER_KEY", key, "COL_HOURLY_CURRENT_TEMP", 20f);
        // A forecast row under another key, which the model leaves out, so only one hourly entry
        // counts.
        insert(AppProvider.WEATHER, "weatherinfo_hour", "COL_WEATHER_KEY", "cityId:other", "COL_HOURLY_CURRENT_TEMP", 9f);
        ModelWeather model = (ModelWeather) subscribe(ModelType.WEATHER, DataSourceType.WEATHER_STATE,
                DataSourceType.WEATHER_CITY_NAME, DataSourceType.WEATHER_CURRENT_TEMPERATURE,
                DataSourceType.WEATHER_UV_VALUE, DataSourceType.WEATHER_ICON_NUMBER);
        visible();
        awaitHeard(DataSourceType.WEATHER_CITY_NAME, v -> "Seoul".equals(v.getString()));
        awaitHeard(DataSourceType.WEATHER_STATE, v -> v.getInt() == 1); // as the getter gives it
        // 21.6 is rounded to 22.
        awaitHeard(DataSourceType.WEATHER_CURRENT_TEMPERATURE, v -> v.getFloat() == 22f);
        awaitHeard(DataSourceType.WEATHER_UV_VALUE, v -> v.getInt() == 5);
        awaitHeard(DataSourceType.WEATHER_ICON_NUMBER, v -> v.getInt() == 3);
        // Only the forecast row whose key matches the current weather row is kept.
        assertEquals(1, model.getHourlyForecastInfos().size());
        // the weather app's change comes as its sync broadcast; Fahrenheit converts on read
        update(AppProvider.WEATHER, "settings", "COL_SETTING_TEMP_SCALE", 0);
        update(AppProvider.WEATHER, "weatherinfo", "COL_WEATHER_NAME", "Busan");
        awaitHeard(DataSourceType.WEATHER_CITY_NAME, v -> "Busan".equals(v.getString()));
        // 21.6 °C is 70.88 °F, heard as 71.
        awaitHeard(DataSourceType.WEATHER_CURRENT_TEMPERATURE, v -> v.getFloat() == 71f);
        // no weather row: state 0 and the values back to their defaults
        delete(AppProvider.WEATHER, "weatherinfo");
        // With the weather row deleted the city name falls back to empty and the state to 0.
        awaitHeard(DataSourceType.WEATHER_CITY_NAME, v -> "".equals(v.getString()));
        awaitHeard(DataSourceType.WEATHER_STATE, v -> v.getInt() == 0);
        assertEquals(0, model.getWeatherState());
    }

    @Test
    public void alarmAndPressureUnitFollowTheirRows() throws Exception {
        // The alarm time is in epoch milliseconds; the pressure unit is a plain string.
        insert(COMPANION, "alarm", "alarm_time", 1_700_000_000_000L);
        insert(COMPANION, "pressure_unit", "pressureUnit", "inHg");
        ModelAlarm alarm = (ModelAlarm) subscribe(ModelType.ALARM, DataSourceType.ALARM_TARGET);
        ModelAltimeter altimeter = (ModelAltimeter) subscribe(ModelType.ALTIMETER, DataSourceType.ALTIMETER_UNIT);
        visible();
        awaitHeard(DataSourceType.ALARM_TARGET, v -> v.getLong() == 1_700_000_000_000L);
        awaitHeard(DataSourceType.ALTIMETER_UNIT, v -> "inHg".equals(v.getString()));
        update(COMPANION, "alarm", "alarm_time", 1_700_000_600_000L);
        update(COMPANION, "pressure_unit", "pressureUnit", "mmHg");
        // Both updated rows are read again without another subscription.
        awaitHeard(DataSourceType.ALARM_TARGET, v -> v.getLong() == 1_700_000_600_000L);
        awaitHeard(DataSourceType.ALTIMETER_UNIT, v -> "mmHg".equals(v.getString()));
        // an unknown unit is hPa; no alarm row is 0
        update(COMPANION, "pressure_unit", "pressureUnit", "bar");
        delete(COMPANION, "alarm");
        awaitHeard(DataSourceType.ALARM_TARGET, v -> v.getLong() == 0L);
        awaitHeard(DataSourceType.ALTIMETER_UNIT, v -> "hPa".equals(v.getString()));
        assertEquals(0L, alarm.getTargetAlarmTime());
        assertEquals("hPa", altimeter.getPressureUnit());
    }

    @Test
    public void calendarShowsTheNextEventAndWakesAtItsStart() throws Exception {
        // The first event begins 3_600_000 ms (one hour) ahead and ends 5_400_000 ms ahead.
        long now = System.currentTimeMillis();
        insert(AppProvider.CALENDAR, "events", "eventId", 7L, "eventUid", "u7", "title", "Standup",
                "begin", now + 3_600_000L, "end", now + 5_400_000L);
        ModelCalendar model = (ModelCalendar) subscribe(ModelType.CALENDAR, DataSourceType.CALENDAR);
        await(() -> "Standup".equals(model.getNextEventTitle()));
        // An event beginning 1_800_000 ms (30 minutes) ahead becomes the next event, in place of
        // the later one.
        insert(AppProvider.CALENDAR, "events", "eventId", 8L, "eventUid", "u8", "title", "Coffee",
                "begin", now + 1_800_000L, "end", now + 2_400_000L);
        // Waiting on heard as well as the title makes sure the listener was notified, not only the
        // model field set.
        await(() -> "Coffee".equals(model.getNextEventTitle()) && !heard.isEmpty());
        assertEquals(8L, model.getEventId());
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // The wake-up alarm is set at the begin of the next event, now plus 1_800_000 ms.
        assertEquals(now + 1_800_000L, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        delete(AppProvider.CALENDAR, "events");
        // With every event deleted the model reports no upcoming data.
        await(() -> model.hasNoUpcomingData());
    }

    @Test
    public void calendarEventLackingAColumnCountsAsNoEvent() throws Exception {
        ModelCalendar model = (ModelCalendar) subscribe(ModelType.CALENDAR, DataSourceType.CALENDAR);
        long now = System.currentTimeMillis();
        insert(AppProvider.CALENDAR, "events", "eventId", 7L, "title", "Standup",
                "begin", now + 3_600_000L, "end", now + 5_400_000L); // no eventUid
        await(() -> !heard.isEmpty());
        // The row lacking eventUid is taken as no event, so the event id stays 0.
        assertEquals(0L, model.getEventId());
        // no alarm at start time 0, which would fire at once and query again
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void mediaControllerHandshakesAndForwardsCommands() throws Exception {
        // The row carries the controller type, the playback status and the title.
        insert(COMPANION, "media_controller", "type", 1, "status", PlaybackState.STATE_PLAYING, "title", "Song");
        visible();
        ModelMediaController model = (ModelMediaController) subscribe(ModelType.MEDIACONTROLLER,
                DataSourceType.MEDIACONTROLLER_STATUS, DataSourceType.MEDIACONTROLLER_TITLE,
                DataSourceType.MEDIACONTROLLER_TYPE);
        awaitHeard(DataSourceType.MEDIACONTROLLER_TITLE, v -> "Song".equals(v.getString()));
        awaitHeard(DataSourceType.MEDIACONTROLLER_STATUS, v -> v.getInt() == PlaybackState.STATE_PLAYING);
        // Subscribing registers this app's package with the companion provider as a media
        // listener.
        await(() -> companion.getMediaListeners().contains(app.getPackageName()));
        // The pause command goes to the content resolver, and the provider's answer reaches the
        // model as a PAUSED status.
        model.callActionToContentResolver(ModelMediaController.ACTION_PAUSE);
        awaitHeard(DataSourceType.MEDIACONTROLLER_STATUS, v -> v.getInt() == PlaybackState.STATE_PAUSED);
        delete(COMPANION, "media_controller");
        // Deleting the row resets the status to -1 and marks the controller as deactivated.
        awaitHeard(DataSourceType.MEDIACONTROLLER_STATUS, v -> v.getInt() == -1);
        awaitHeard(DataSourceType.MEDIACONTROLLER_TYPE, v -> v.getInt() == ModelMediaController.TYPE_CONTROLLER_DEACTIVATED);
        Model.ignoreChangeNotify(model, Target.NORMAL);
        // Dropping the notify request unregisters this package from the provider's media
        // listeners.
        await(() -> companion.getMediaListeners().isEmpty());
    }

    @Test
    public void remindersReadTheFirstReminder() throws Exception {
        // The alert is 600_000 ms, ten minutes, ahead.
        long alert = System.currentTimeMillis() + 600_000L;
        insert(COMPANION, "reminder", "text", "Call home", "alert_time", alert, "count", 2, "intent", "open");
        ModelReminders model = (ModelReminders) subscribe(ModelType.REMINDERS, DataSourceType.REMINDERS);
        await(() -> "Call home".equals(model.getText()));
        update(COMPANION, "reminder", "text", "Water plants", "count", 3);
        // Waiting on heard as well as the text makes sure the listener was notified.
        await(() -> "Water plants".equals(model.getText()) && !heard.isEmpty());
        assertEquals(3, model.getCount());
        assertEquals(alert, model.getStartTime());
        // The model schedules its alarm at the reminder's alert time.
        assertEquals(alert, shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getTriggerAtMs());
        // Cleared so that the next wait needs a notification caused by the delete.
        heard.clear();
        delete(COMPANION, "reminder");
        await(() -> model.getText() == null && !heard.isEmpty());
        // A deleted row gives null text and a count of 0.
        assertEquals(0, model.getCount());
    }

    @Test
    public void stopwatchAndTimerFollowTheirRows() throws Exception {
        // Status 2 with 5_000 ms elapsed, which the getters below report as running but not
        // started.
        insert(COMPANION, "stopwatch", "stopwatch_start_status", 2, "stopwatch_start_time", 0L,
                "stopwatch_elapse_time", 5_000L);
        // A timer of 120_000 ms with 30_000 ms left.
        insert(COMPANION, "timer", "timer_start_status", 1, "time_start_time", 120_000L,
                "timer_remaining_time", 30_000L);
        visible();
        ModelStopwatch stopwatch = (ModelStopwatch) subscribe(ModelType.STOPWATCH, DataSourceType.STOPWATCH_STATUS);
        ModelTimer timer = (ModelTimer) subscribe(ModelType.TIMER, DataSourceType.TIMER_STATUS);
        assertEquals(5_000L, stopwatch.getElapseTime());
        assertTrue(stopwatch.isStopwatchRunning());
        assertFalse(stopwatch.isStopwatchStarted());
        // 30_000 ms left of 120_000 ms is 0.25, and 30 seconds formats as 00:30.
        assertEquals(0.25f, timer.getTimerProgressValue(), 0f);
        assertEquals("00:30", timer.getRemainTimeAsTimeFormat());
        // While a timer row exists the launch target is the count-down activity.
        assertTrue(timer.getTargetLaunchActivityName().endsWith("TimerCountDownActivity"));
        // started: the model ticks the elapsed time on its own from the start time
        update(COMPANION, "stopwatch", "stopwatch_start_status", 1,
                "stopwatch_start_time", SystemClock.elapsedRealtime() - 7_000L);
        update(COMPANION, "timer", "timer_start_status", 4, "timer_remaining_time", 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With status 1 the elapsed time counts from the start time 7 s back, so after the
        // looper's 2 s advance it is past 8_000 ms.
        awaitHeard(DataSourceType.STOPWATCH_STATUS, v -> v.getLong() >= 8_000L);
        // Status 4 with nothing remaining is heard as FINISHED.
        awaitHeard(DataSourceType.TIMER_STATUS, v -> v.getInt() == ModelTimer.TimerStatus.FINISHED);
        delete(COMPANION, "stopwatch");
        delete(COMPANION, "timer");
        // Deleted rows bring the timer to NONE, the stopwatch to not started and the launch target
        // to the timer home activity.
        awaitHeard(DataSourceType.TIMER_STATUS, v -> v.getInt() == ModelTimer.TimerStatus.NONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stopwatch.isStopwatchStarted());
        assertTrue(timer.getTargetLaunchActivityName().endsWith("TimerHomeActivity"));
    }

    @Test
    public void unreadNotificationsFollowTheirRow() throws Exception {
        ModelNotification model = (ModelNotification) subscribe(ModelType.NOTIFICATION,
                DataSourceType.NOTIFICATION_UNREAD_NOTIFICATION);
        insert(COMPANION, "notification", "unread_notification", 3);
        // A count of 3 is heard as true, and a deleted row as false.
        awaitHeard(DataSourceType.NOTIFICATION_UNREAD_NOTIFICATION, DataValue::getBool);
        delete(COMPANION, "notification");
        awaitHeard(DataSourceType.NOTIFICATION_UNREAD_NOTIFICATION, v -> !v.getBool());
        assertFalse(model.getUnreadNotification());
    }

    @Test
    public void worldClockShowsTheCityTheWorldClockAppReturns() throws Exception {
        WorldClockService service = Robolectric.setupService(WorldClockService.class);
        // The service's binder is handed to Robolectric, so binding to the world clock component
        // connects to this service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(WorldClockService.PACKAGE, WorldClockService.SERVICE), service.onBind(null));
        ModelWorldClock model = (ModelWorldClock) subscribe(ModelType.WORLDCLOCK, DataSourceType.WORLDCLOCK_CITYINFO);
        // The first city comes from the bound service without any setting being made.
        awaitHeard(DataSourceType.WORLDCLOCK_CITYINFO, v -> "London".equals(model.getCityInfo().getCityName()));
        assertEquals("UK", model.getCityInfo().getCityCountryName());
        // by time-zone path
        model.setTimezone(app, "Asia/Seoul");
        // The city is looked up by time-zone path, and its id and GMT offset come with it.
        await(() -> "Seoul".equals(model.getCityInfo().getCityName()));
        assertEquals(198, model.getCityInfo().getCityId());
        assertEquals(9f, model.getCityInfo().getCityGMT(), 0f);
        model.loadCityInfoFromThePreference();   // what a later start reads back
        assertEquals("Seoul", model.getCityInfo().getCityName());
        // a zone the app does not know changes nothing
        model.setTimezone(app, "Mars/Olympus");
        // The unknown zone leaves the city as it was.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Seoul", model.getCityInfo().getCityName());
        // the city the user picks in the app, for the instance that opened the chooser
        model.getWorldCityChooserIntent();
        // getWorldCityChooserIntent is called before pickCity; its return value is not needed
        // here.
        WorldClockService.pickCity(app, 207);
        await(() -> "Tokyo".equals(model.getCityInfo().getCityName()));
        // The screen reader description begins with the city name.
        assertTrue(model.getScreenReaderDescription(true).startsWith("Tokyo "));
        model.loadCityInfoFromThePreference();
        // The picked city's time-zone path is saved and read back from the preference.
        assertEquals("Asia/Tokyo", model.getCityInfo().getCityTimeZonePath());
    }
}
