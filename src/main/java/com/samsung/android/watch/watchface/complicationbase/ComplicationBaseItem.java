/*
 * Base class for watch-face complication items that turns one rectangle of a 360-unit face into a
 * tappable region with a screen-reader label. Taps reach onTapCommand from a transparent full-face
 * background widget. They are scaled from pixels to 360-unit coordinates, checked against the
 * padded tap rectangle, and passed through a time and visibility tap filter. They then start an
 * activity from a static per-Complication intent table or an override intent, or send a broadcast
 * unique to the instance. Screen-reader state is static and shared by all instances:
 * initializeScreenReader arms it, the first visible NORMAL item attaches the accessibility
 * manager, and description or tap-area changes notify the shared listener, which pulls labels
 * through getContentDescriptionLabel.
 */
package com.samsung.android.watch.watchface.complicationbase;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityManager;

import androidx.wear.complications.data.PlainComplicationText;
import androidx.wear.watchface.ContentDescriptionLabel;

import com.samsung.android.watch.watchface.R;
import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.dialog.GalaxyStoreAppInstallPopup;
import com.samsung.android.watch.watchface.event.Tap;
import com.samsung.android.watch.watchface.event.TapFilter;
import com.samsung.android.watch.watchface.item.FaceItem;
import com.samsung.android.watch.watchface.util.MessageAppLaunchHelper;
import com.samsung.android.watch.watchface.util.WFLog;
import com.samsung.android.watch.watchface.widget.FillColorWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements Tap.Listener so the transparent background widget can hand its taps to this item.
 * Subclasses are expected to call setComplication and setTapAreaRectangle; until the rectangle is
 * set, no tap can land inside it, except at the single point the empty rectangle covers.
 */
public abstract class ComplicationBaseItem extends FaceItem implements Tap.Listener {
    private static final String TAG = "ComplicationBaseItem";
    /**
     * Padding added to each side of the tap rectangle, in 360-unit face coordinates. For example,
     * a rectangle (100,100,140,140) becomes (95,95,145,145) before clamping to the face.
     */
    private static final int TAP_AREA_EXTRA_SPACE = 5;
    /**
     * Base broadcast action; it is never registered as is, only with the per-instance suffix from
     * getInstanceSpecificAction.
     */
    public static final String ON_TAP_RECEIVER_ACTION = "com.samsung.android.watch.watchface.item.ComplicationBase.OnTapReceiverAction";
    /**
     * Static table shared by every instance, filled once in the static block. NONE, ALTIMETER,
     * DAY_COUNTER, MESSAGE and WORLD_CLOCK have no entry, so lookups for them return null. Callers
     * receive the table's own Intent objects, so any change made to a returned Intent stays for
     * every later launch.
     */
    private static Map<Complication, Intent> intentMap = new HashMap<>();
    /**
     * Created lazily by initAccessibilityManager and cleared by
     * resetScreenReaderRelatedStaticMemory; null means no state-change listener is registered.
     */
    private static AccessibilityManager accessibilityManager;
    /**
     * Latch that stays false after initializeScreenReader until some NORMAL item becomes visible.
     * initAccessibilityManager refuses to attach the manager while it is false.
     */
    private static boolean isVisibleAfterScreenReaderInitialization = false;
    /**
     * Kept as one static final instance so the same object can be passed to
     * removeAccessibilityStateChangeListener when resetting or terminating.
     */
    private final static AccessibilityManager.AccessibilityStateChangeListener accessibilityStateChangeListener =
            enabled -> {
                WFLog.w(TAG, "onAccessibilityStateChanged: enabled = [" + enabled +
                        "]");
                updateScreenReaderEnabled();
            };
    /**
     * Cached copy of AccessibilityManager.isEnabled(). It gates both notifyContentUpdated and
     * whether updateContentDescriptionLabel builds a label or clears it to null.
     */
    private static boolean isScreenReaderEnabled = false;
    /**
     * True only between initializeScreenReader and terminateScreenReader; initAccessibilityManager
     * does nothing while it is false.
     */
    private static boolean isScreenReaderRequired = false;
    /**
     * Kept so terminateScreenReader can cancel the delayed notification that
     * initializeScreenReader posted.
     */
    private static Handler screenReaderNotifyHandler = null;
    /**
     * Single listener shared by all items; every content notification goes to it, and a null value
     * turns notifications into no-ops.
     */
    private static ContentUpdateListener contentUpdateListener;
    /**
     * NONE combined with a null launchIntent means a tap launches nothing and no PendingIntent is
     * built.
     */
    private Complication complication = Complication.NONE;
    /**
     * Null means the item has no label yet. isReadyToNotify and updateContentDescriptionLabel both
     * treat null as not ready.
     */
    private String description = null;
    /**
     * Dirty flag for contentDescriptionLabel. It starts true so the first label request builds
     * one, and it is set again whenever the description or the tap rectangle is assigned.
     */
    private boolean isContentDescriptionUpdated = true;
    /**
     * Cached label, rebuilt only while isContentDescriptionUpdated is true; otherwise the previous
     * object is returned.
     */
    private ContentDescriptionLabel contentDescriptionLabel;
    /**
     * Chain of filters consulted by onTap; while null, every accepted tap launches immediately.
     */
    protected TapFilter tapFilter = null;
    private OnTapReceiver onTapReceiver;
    /**
     * Transparent widget covering the whole 360×360 face. It receives every tap on the face, and
     * onTapCommand then narrows that down to this item's rectangle.
     */
    private FillColorWidget transparentBackground;
    private TapFilter.TimeBaseFilter timeBaseFilter = null;
    private TapFilter.VisibilityFilter visibilityFilter = null;
    private MessageAppLaunchHelper messageAppLaunchHelper = null;
    /**
     * Padded tap rectangle in 360-unit coordinates, clamped to [0,360]. It starts empty, so
     * isReadyToNotify stays false until setTapAreaRectangle runs.
     */
    private Rect tapAreaRect = new Rect(0, 0, 0, 0);
    /**
     * Override for the table entry. setOnTapReceiver also stores its broadcast intent here, and
     * MESSAGE ignores it.
     */
    private Intent launchIntent;
    /**
     * When false, onTapCommand rejects every tap before any coordinate check. Only
     * setTapAreaRectangle changes it.
     */
    private boolean detectTap = true;

    static {
        // Entries are built once at class load. Each entry carries FLAG_ACTIVITY_NEW_TASK, which
        // Android requires when startActivity is called from a context that is not an Activity.
        // The entries that use this detail action pick their page only through the "type" extra
        // and carry the same externalFrom value.
        intentMap.put(Complication.AIR_QUALITY, new Intent().setAction("com.samsung.android.weather.intent" +
                ".action.DETAIL")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("externalFrom", 0x110)
                .putExtra("type", "aqi"));

        intentMap.put(Complication.ALARM, new Intent().setAction("com.samsung.android.watch.alarm.SHOW_ALARMS")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        intentMap.put(Complication.BATTERY, new Intent().setAction("com.samsung.android.watch.ACTION_BATTERY")
                .setPackage("com.samsung.android.batterysavingsettings")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        // setFlags replaces any flags set earlier in the chain. Here it runs before any addFlags,
        // so only NEW_TASK ends up set.
        intentMap.put(Complication.BAROMETER, new Intent().setComponent(new ComponentName("com.samsung.android.watch" +
                ".compass", "com.samsung.android.watch.samsungcompass.main.MainActivity"))
                .setAction("show_barometer")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("complication", true));

        // Opened with ACTION_VIEW on a content URI, so resolution depends on whichever component
        // handles that URI.
        intentMap.put(Complication.BIXBY, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.parse("content://com.samsung.android.watch.watchface.companionhelper" +
                        ".stylizertutorial.provider/bixby_action&method=bixby_launch")));

        intentMap.put(Complication.BLOOD_PRESSURE, new Intent().setClassName("com.samsung.android.shealthmonitor",
                "com.samsung.android.shealthmonitor.bp.ui.activity.BpMainActivity")
                .putExtra("from", "complication")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));

        // From here on, the deep-link entries share ACTION_VIEW and the same four task flags and
        // differ only in their URI. They are resolved by URI scheme rather than by component.
        // launchComplicationIntent lists them for the install popup when starting one fails.
        intentMap.put(Complication.BODY_COMPOSITION, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".weight&destination=main")));

        intentMap.put(Complication.BREATHE, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".stress&destination=breathe")));

        // Resolved through the calendar app category rather than a named package; MONTH below is
        // built the same way.
        intentMap.put(Complication.CALENDAR, new Intent()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_APP_CALENDAR));

        // setFlags comes before addFlags here because setFlags would otherwise wipe NEW_TASK.
        // PHONE below uses an identical intent.
        intentMap.put(Complication.CALL_HISTORY, new Intent()
                .setAction("com.android.phone.action.RECENT_CALLS")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        intentMap.put(Complication.CHANCE_OF_RAIN, new Intent().setAction("com.samsung.android.weather.intent" +
                ".action.DETAIL")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("externalFrom", 0x110)
                .putExtra("type", "probability"));

        intentMap.put(Complication.DAILY_ACTIVITY, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".daily_activity&destination=main")));

        intentMap.put(Complication.DETAILED_WEATHER, new Intent().setAction("com.samsung.android.weather.intent" +
                ".action.DETAIL")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("externalFrom", 0x110)
                .putExtra("type", "hourly"));

        // Named by explicit component, so a missing app makes startActivity throw.
        // launchComplicationIntent then offers the install popup, as it also does for
        // BLOOD_PRESSURE.
        intentMap.put(Complication.ECG, new Intent().setComponent(new ComponentName("com.samsung.android.shealthmonitor",
                "com.samsung.android.shealthmonitor.ecg.ui.activity.EcgMainActivity"))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("from", "complication"));

        // Unlike most entries, this one has no CLEAR_TASK or CLEAR_TOP, so an existing task of the
        // mail app is brought forward rather than cleared.
        intentMap.put(Complication.EMAIL, new Intent()
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_APP_EMAIL));

        intentMap.put(Complication.EMERGENCY_CALL, new Intent()
                .setAction("com.samsung.android.app.telephonyui.action.OPEN_EMERGENCY_DIALER")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        intentMap.put(Complication.EXERCISE_BIKE, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".exercise&destination=workout&exercise.type=exercise_bike")));

        intentMap.put(Complication.EXERCISE_CIRCUIT_TRAINING, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".exercise&destination=workout&exercise.type=circuit_training")));

        intentMap.put(Complication.EXERCISE_CYCLING, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".exercise&destination=workout&exercise.type=cycling")));

        intentMap.put(Complication.EXERCISE_ELLIPTICAL, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".exercise&destination=workout&exercise.type=elliptical")));

        intentMap.put(Complication.EXERCISE_HIKING, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".exercise&destination=workout&exercise.type=hiking")));

        intentMap.put(Complication.EXERCISE_RUNNING, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".exercise&destination=workout&exercise.type=running")));

        intentMap.put(Complication.EXERCISE_RUNNING_COACH, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".exercise&destination=workout&exercise.type=pace_running")));

        intentMap.put(Complication.EXERCISE_SWIMMING, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".exercise&destination=workout&exercise.type=swimming_inside")));

        intentMap.put(Complication.EXERCISE_SWIMMING_OUTDOOR, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".exercise&destination=workout&exercise.type=swimming_outside")));

        intentMap.put(Complication.EXERCISE_TREADMILL, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".exercise&destination=workout&exercise.type=treadmill")));

        intentMap.put(Complication.EXERCISE_WALKING, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".exercise&destination=workout&exercise.type=walking")));

        intentMap.put(Complication.EXERCISE_WORKOUT, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".exercise&destination=type")));

        intentMap.put(Complication.FEELS_LIKE_TEMP, new Intent().setAction("com.samsung.android.weather.intent" +
                ".action.DETAIL")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("externalFrom", 0x110)
                .putExtra("type", "feelslike"));

        intentMap.put(Complication.FLOORS, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".pedometer&destination=floor")));

        intentMap.put(Complication.FOOD, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".food&destination=main")));

        intentMap.put(Complication.HEART_RATE, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".heartrate&destination=main")));

        // Uses an explicit class name with ACTION_MAIN; if that class is absent, startActivity
        // throws and no popup follows, because MEDIA_CONTROLLER is not in the popup lists.
        intentMap.put(Complication.MEDIA_CONTROLLER, new Intent().setAction(Intent.ACTION_MAIN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setClassName("com.samsung.android.mediacontroller", "com.samsung.android.mediacontroller.experiences" +
                        ".media.custom.selectdevice.SelectDeviceActivity"));

        intentMap.put(Complication.MONTH, new Intent()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_APP_CALENDAR));

        intentMap.put(Complication.OTHER_WORKOUT, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".exercise&destination=workout&exercise.type=other_workout")));

        intentMap.put(Complication.OXYGEN_SATURATION, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".spo2&destination=main")));

        intentMap.put(Complication.PHONE, new Intent()
                .setAction("com.android.phone.action.RECENT_CALLS")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        intentMap.put(Complication.PPT_CONTROLLER, new Intent()
                .setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setComponent(new ComponentName("com.samsung.android.watch.pptcontroller",
                        "com.samsung.android.watch.pptcontroller.main.MainActivity")));

        // setFlags before addFlags keeps both NO_ANIMATION and NEW_TASK; reversing the two calls
        // would drop NEW_TASK.
        intentMap.put(Complication.RECENT_ACTIVITY, new Intent()
                .setComponent(new ComponentName("com.samsung.android.apps.wearable.recent",
                        "com.samsung.android.clockwork.recent.activity.RecentActivity"))
                .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        // setPackage limits ACTION_MAIN resolution to that one package; if several of its
        // activities match, the platform chooses or asks.
        intentMap.put(Complication.REMINDER, new Intent()
                .setAction(Intent.ACTION_MAIN)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setPackage("com.samsung.android.app.reminder"));

        intentMap.put(Complication.SLEEP, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".sleep&destination=main")));

        intentMap.put(Complication.STEPS, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".pedometer&destination=main")));

        intentMap.put(Complication.STOPWATCH, new Intent()
                .setAction(Intent.ACTION_MAIN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setComponent(new ComponentName("com.samsung.android.watch.stopwatch",
                        "com.samsung.android.watch.stopwatch.activity.StopwatchActivity")));

        intentMap.put(Complication.STRESS, new Intent()
                .setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".stress&destination=main")));

        intentMap.put(Complication.SUNSET_SUNRISE, new Intent().setAction("com.samsung.android.weather.intent" +
                ".action.DETAIL")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("externalFrom", 0x110)
                .putExtra("type", "sun"));

        // TIMER and VOICE_MEMO use explicit class names with no action and only NEW_TASK, so they
        // start the named activity as it is.
        intentMap.put(Complication.TIMER, new Intent().setClassName("com.samsung.android.watch.timer",
                "com.samsung.android.watch.timer.activity.TimerHomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        intentMap.put(Complication.TOGETHER, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=social" +
                        ".together&destination=main")));

        intentMap.put(Complication.UV_INDEX, new Intent().setAction("com.samsung.android.weather.intent.action" +
                ".DETAIL")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("externalFrom", 0x110)
                .putExtra("type", "uv"));

        intentMap.put(Complication.VOICE_MEMO, new Intent().setClassName("com.samsung.android.wear.voicerecorder",
                "com.samsung.android.wear.voicerecorder.view.MainActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        intentMap.put(Complication.WATER, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".water&destination=main")));

        intentMap.put(Complication.WEATHER, new Intent().setAction("com.samsung.android.weather.intent.action.DETAIL")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("externalFrom", 0x110)
                .putExtra("type", "weather"));

        intentMap.put(Complication.WEIGHT_MACHINES, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker" +
                        ".exercise&destination=workout&exercise.type=weight_machine")));

        intentMap.put(Complication.WOMENS_HEALTH, new Intent().setAction(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setData(Uri.parse("samsunghealth://shealth.samsung.com/wear/deepLink?sc_id=tracker.cycle&destination" +
                        "=main")));
    }

    /**
     * Passes straight to FaceItem; no tap or screen-reader state is set up until onCreate or
     * setTapAreaRectangle runs.
     */
    public ComplicationBaseItem(final Context context, final String root, Target target) {
        super(context, root, target);
    }

    /**
     * The background widget is created before the filter so taps have a receiver. Both calls do
     * nothing for non-NORMAL targets and are repeated later by setTapAreaRectangle, so they must
     * stay idempotent.
     */
    @Override
    protected void onCreate() {
        WFLog.d(TAG, "onCreate: start");
        createTransparentBackground();
        createTapFilter();
    }

    /**
     * Detaches this item from the background widget's taps and unregisters any tap receiver. The
     * description is cleared, so isReadyToNotify is false from then on and this item no longer
     * triggers content notifications.
     */
    @Override
    protected void onDestroy() {
        WFLog.d(TAG, "onDestroy: start, complication: [" + complication.toString() + "]");
        super.onDestroy();
        description = null;
        if (transparentBackground != null) {
            transparentBackground.removeTapListener(this);
        }
        unregisterOnTapReceiver();
        destroyTapFilter();
    }

    /**
     * Only NORMAL targets get a filter, and the null check makes repeated calls keep the first
     * one. The time-based and visibility filters are kept in fields so destroyTapFilter can remove
     * exactly these two.
     */
    protected void createTapFilter() {
        if (target == Target.NORMAL && tapFilter == null) {
            tapFilter = new TapFilter();
            timeBaseFilter = new TapFilter.TimeBaseFilter();
            visibilityFilter = new TapFilter.VisibilityFilter();
            tapFilter.addFilter(timeBaseFilter);
            tapFilter.addFilter(visibilityFilter);
        }
    }

    /**
     * Removes the two sub-filters but keeps the tapFilter object itself, so a later
     * createTapFilter call sees it as non-null and does not rebuild it.
     */
    protected void destroyTapFilter() {
        if (tapFilter != null) {
            tapFilter.removeFilter(timeBaseFilter);
            tapFilter.removeFilter(visibilityFilter);
        }
    }

    /**
     * Receives taps from the transparent background widget. It divides the pixel coordinates by
     * getDisplayScale to get 360-unit values; on a 450-pixel-wide screen the scale is 1.25, so
     * (300,250) becomes (240,200). Only tapType 2 inside the rectangle on a NORMAL target is
     * handled. It returns true even when onTap's filter swallows the tap, and false when onTap
     * throws.
     */
    @Override
    public boolean onTapCommand(int tapType, int x, int y, long eventTime) {
        if (!detectTap)
            return false;
        WFLog.d(TAG, " tapType : " + tapType + ", x:" + x + ", y: " + y);
        int convertedX = Math.round(x / getDisplayScale());
        int convertedY = Math.round(y / getDisplayScale());

        if (target == Target.NORMAL && isWithinTapArea(convertedX, convertedY) && (tapType == 2)) {
            WFLog.d(TAG, "onTapCommand => complication: [" + complication.toString() + "], convertedX: [" + convertedX +
                    "], convertedY: [" + convertedY + "], tapType: [" + tapType + "]");
            try {
                onTap();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Ratio of the physical screen width to the 360-unit design width, read from the system
     * display metrics on every call. For example, 396 pixels gives 1.1 and 360 gives 1.0. Multiply
     * by it to go from design units to pixels, and divide by it for the reverse.
     */
    public static float getDisplayScale() {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        WFLog.d(TAG, "getDisplayScale: displayMetrics density = [" + displayMetrics.density + "], scaledDensity = [" +
                displayMetrics.scaledDensity + "], widthPixels = [" + displayMetrics.widthPixels + "]");
        return displayMetrics.widthPixels / 360f;
    }

    /**
     * Non-NORMAL targets only get the superclass handling. The first NORMAL item to become visible
     * after initializeScreenReader sets the shared latch and attaches the accessibility manager;
     * later items skip this because the latch is already set. The visibility filter is updated on
     * every call, hidden or shown.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (target != Target.NORMAL) {
            return;
        }
        if (!isVisibleAfterScreenReaderInitialization && visible) {
            WFLog.d(TAG, "onVisibilityChanged: visible = [" + visible + "], isVisibleAfterScreenReaderInitialization " +
                    "= [" + isVisibleAfterScreenReaderInitialization + "]");
            isVisibleAfterScreenReaderInitialization = true;
            initAccessibilityManager(mContext);
        }
        if (visibilityFilter != null) {
            visibilityFilter.setVisibility(visible);
        }
    }

    /**
     * Edges are inclusive: with (95,95,145,145), x=145 is inside and x=146 is outside. A rectangle
     * whose left exceeds its right, or whose top exceeds its bottom, matches nothing.
     */
    private boolean isWithinTapArea(int x, int y) {
        return tapAreaRect.left <= tapAreaRect.right
                && tapAreaRect.top <= tapAreaRect.bottom
                && x >= tapAreaRect.left
                && x <= tapAreaRect.right
                && y >= tapAreaRect.top
                && y <= tapAreaRect.bottom;
    }

    /**
     * Fills the full 360×360 face with a transparent color, so the widget draws nothing yet
     * receives every tap. The null check ensures the widget is added to the base widget and
     * registered as tap listener only once.
     */
    private void createTransparentBackground() {
        if (target == Target.NORMAL && transparentBackground == null) {
            transparentBackground = new FillColorWidget();
            transparentBackground.setGeometry(0, 0, 360, 360);
            transparentBackground.setColor(Color.TRANSPARENT);
            getBaseWidget().add(transparentBackground);
            transparentBackground.addTapListener(this);
        }
    }

    /**
     * Replaces the shared listener for all items; there is one listener, not one per item.
     */
    private static void setContentUpdateListener(ContentUpdateListener contentUpdateListener) {
        WFLog.d(TAG, "setContentUpdateListener: start");
        ComplicationBaseItem.contentUpdateListener = contentUpdateListener;
    }

    /**
     * Both a description and a non-empty tap rectangle are required. Rect.isEmpty is true whenever
     * left >= right or top >= bottom, so the initial (0,0,0,0) counts as empty.
     */
    private boolean isReadyToNotify() {
        return (description != null) && (!tapAreaRect.isEmpty());
    }

    /**
     * Despite the name, still gated by notifyContentUpdated: nothing happens while the screen
     * reader is off or no listener is set.
     */
    public static void forceNotifyContentUpdated() {
        WFLog.d(TAG, "forceUpdateContentDescriptionLabels");
        notifyContentUpdated();
    }

    /**
     * Central notification point for all items. The listener is expected to pull fresh labels
     * through getContentDescriptionLabel; this class never pushes labels itself.
     */
    private static void notifyContentUpdated() {
        if (isScreenReaderEnabled && contentUpdateListener != null) {
            WFLog.d(TAG, "notifyContentUpdated: updated!");
            contentUpdateListener.onContentUpdated();
        }
    }

    /**
     * Clearing the latch and the manager lets the next visible item attach a fresh manager; the
     * old state-change listener is removed first so it does not fire twice.
     */
    private static void resetScreenReaderRelatedStaticMemory() {
        isVisibleAfterScreenReaderInitialization = false;
        if (accessibilityManager != null) {
            accessibilityManager.removeAccessibilityStateChangeListener(accessibilityStateChangeListener);
        }
        accessibilityManager = null;
    }

    /**
     * Only NORMAL targets take part. The reset has just cleared the visibility latch, so the
     * initAccessibilityManager call here returns at its first check; the manager is attached
     * later, when an item's onVisibilityChanged reports visible. A new handler replaces the field
     * on every call.
     */
    public static void initializeScreenReader(Context context, ContentUpdateListener contentUpdateListener,
                                              Target target) {
        WFLog.d(TAG, "initializeScreenReader: target = [" + target + "]");
        if (target != Target.NORMAL) {
            return;
        }

        isScreenReaderRequired = true;
        resetScreenReaderRelatedStaticMemory();
        setContentUpdateListener(contentUpdateListener);
        initAccessibilityManager(context);
        // Notify the listener once more after 2 seconds
        screenReaderNotifyHandler = new Handler(Looper.getMainLooper());
        screenReaderNotifyHandler.postDelayed(() -> {
            WFLog.d(TAG, "screenReaderNotifyHandler run: start");
            notifyContentUpdated();
        }, 2000L);
    }

    /**
     * The notification is sent before the listener is dropped, so the listener still gets one last
     * update. Pending delayed notifications are cancelled. The cached manager field and
     * isScreenReaderEnabled are left as they are.
     */
    public static void terminateScreenReader(Target target) {
        if (target != Target.NORMAL) {
            return;
        }
        WFLog.d(TAG, "terminateScreenReader: start");
        isScreenReaderRequired = false;
        notifyContentUpdated();
        contentUpdateListener = null;

        if (accessibilityManager != null) {
            accessibilityManager.removeAccessibilityStateChangeListener(accessibilityStateChangeListener);
        }
        if (screenReaderNotifyHandler != null) {
            screenReaderNotifyHandler.removeCallbacksAndMessages(null);
            screenReaderNotifyHandler = null;
        }
    }

    /**
     * All three gates must pass: an item has become visible since initialization, a listener is
     * set, and the screen reader is required. The state is read right after the listener is added,
     * so the current enabled value is known without waiting for a change event.
     */
    private static void initAccessibilityManager(Context context) {
        WFLog.d(TAG, "initAccessibilityManager: isVisibleAfterScreenReaderInitialization = [" +
                isVisibleAfterScreenReaderInitialization + "], isScreenReaderRequired = [" +
                isScreenReaderRequired + "] contentUpdateListener = [" + contentUpdateListener + "]");
        if (!isVisibleAfterScreenReaderInitialization || contentUpdateListener == null || !isScreenReaderRequired) {
            return;
        }
        if (accessibilityManager == null) {
            accessibilityManager = context.getSystemService(AccessibilityManager.class);
            if (accessibilityManager != null) {
                accessibilityManager.addAccessibilityStateChangeListener(accessibilityStateChangeListener);
                updateScreenReaderEnabled();
            } else {
                WFLog.e(TAG, "initAccessibilityManager: accessibilityManager is null!");
            }
        } else {
            WFLog.d(TAG, "initAccessibilityManager: accessibilityManager already created");
        }
    }

    /**
     * Runs both at attach time and from the state-change listener. It always notifies, so the
     * listener can rebuild or drop labels when the screen reader is switched on or off.
     */
    private static void updateScreenReaderEnabled() {
        if (accessibilityManager != null) {
            WFLog.w(TAG, "updateScreenReaderEnabled: accessibility manager isEnabled = [" +
                    accessibilityManager.isEnabled() + "]");
            isScreenReaderEnabled = accessibilityManager.isEnabled();
            notifyContentUpdated();
        } else {
            WFLog.e(TAG, "updateScreenReaderEnabled: accessibilityManager is null!");
        }
    }

    /**
     * A MESSAGE helper is made only once per item and kept when the complication later changes;
     * getLaunchIntent relies on it existing for MESSAGE.
     */
    public void setComplication(Complication complication) {
        WFLog.d(TAG, "setComplication: complication = [" + complication.toString() + "]");
        this.complication = complication;
        if (complication == Complication.MESSAGE && messageAppLaunchHelper == null) {
            messageAppLaunchHelper = new MessageAppLaunchHelper(mContext);
        }
    }

    /**
     * Same as the two-argument form with tap detection on.
     */
    public void setTapAreaRectangle(Rect rect) {
        setTapAreaRectangle(rect, true);
    }

    /**
     * Copies the rectangle so later changes by the caller don't move the tap area, pads it by
     * TAP_AREA_EXTRA_SPACE and clamps it to the 360-unit face. For example, (2,100,40,358) becomes
     * (-3,95,45,363) and then (0,95,45,360). The label is marked dirty even when the rectangle is
     * unchanged, but listeners are notified only on a real change.
     */
    public void setTapAreaRectangle(Rect rect, boolean detectTap) {
        if (rect == null) {
            WFLog.e(TAG, "setTapAreaRectangle: rect is null!");
            return;
        }
        Rect tempTapAreaRect = new Rect(rect);

        tempTapAreaRect.left -= TAP_AREA_EXTRA_SPACE;
        tempTapAreaRect.top -= TAP_AREA_EXTRA_SPACE;
        tempTapAreaRect.right += TAP_AREA_EXTRA_SPACE;
        tempTapAreaRect.bottom += TAP_AREA_EXTRA_SPACE;

        if (tempTapAreaRect.left < 0) {
            tempTapAreaRect.left = 0;
        }
        if (tempTapAreaRect.top < 0) {
            tempTapAreaRect.top = 0;
        }
        if (tempTapAreaRect.right > 360) {
            tempTapAreaRect.right = 360;
        }
        if (tempTapAreaRect.bottom > 360) {
            tempTapAreaRect.bottom = 360;
        }

        this.detectTap = detectTap;

        isContentDescriptionUpdated = true;
        if (!tapAreaRect.equals(tempTapAreaRect)) {
            tapAreaRect = tempTapAreaRect;
            if (isReadyToNotify()) {
                notifyContentUpdated();
            }
        }
        WFLog.i(TAG, "rect = [" + rect.toString() + "], tapAreaRect = [" + tapAreaRect.toString() +
                "], detectTap: " + detectTap);
        createTransparentBackground();
        createTapFilter();
    }

    /**
     * Rebuilds the label if needed and returns it; the result is null while the screen reader is
     * off or no description is set.
     */
    public ContentDescriptionLabel getContentDescriptionLabel() {
        updateContentDescriptionLabel();
        return contentDescriptionLabel;
    }

    /**
     * Ignored for non-NORMAL targets. An equal string returns early, so repeating the same text
     * causes no label rebuild or notification. Passing null clears the description, after which
     * isReadyToNotify is false and no notification is sent.
     */
    public void setScreenReaderDescription(String newDescription) {
        if (target != Target.NORMAL) {
            return;
        }
        if (description != null && description.equals(newDescription)) {
            return;
        }
        WFLog.d(TAG, "setScreenReaderDescription: description = [" + newDescription + "]");
        this.description = newDescription;
        isContentDescriptionUpdated = true;
        if (isReadyToNotify()) {
            notifyContentUpdated();
        }
    }

    public String getDescription() {
        return description;
    }

    /**
     * Converts the 360-unit rectangle back to pixels. At scale 1.25, (95,95,145,145) becomes
     * (119,119,181,181), since 118.75 and 181.25 round to 119 and 181. The label is rebuilt only
     * when dirty on a NORMAL target; otherwise the cached one remains. Turning the screen reader
     * off or clearing the description drops it to null.
     */
    public void updateContentDescriptionLabel() {
        if (isScreenReaderEnabled && description != null) {
            if (isContentDescriptionUpdated && target == Target.NORMAL) {
                isContentDescriptionUpdated = false;
                Rect screenReaderRect = new Rect();
                float currentScale = getDisplayScale();
                screenReaderRect.top = Math.round(tapAreaRect.top * currentScale);
                screenReaderRect.bottom = Math.round(tapAreaRect.bottom * currentScale);
                screenReaderRect.left = Math.round(tapAreaRect.left * currentScale);
                screenReaderRect.right = Math.round(tapAreaRect.right * currentScale);
                WFLog.d(TAG, "updateContentDescriptionLabel: currentScale = [" + currentScale + "], rect = [" +
                        screenReaderRect.toString() + "], tapAreaRect = [" + tapAreaRect.toString() + "]");
                contentDescriptionLabel = new ContentDescriptionLabel(
                        new PlainComplicationText.Builder(description).build(),
                        screenReaderRect,
                        getComplicationLaunchPendingIntent());
            }
        } else {
            contentDescriptionLabel = null;
        }
    }

    /**
     * Returns null when there is nothing to launch, no context, or no resolvable intent. Intents
     * carrying this instance's broadcast action become broadcast PendingIntents with request code
     * 0; all others become activity PendingIntents.
     */
    private PendingIntent getComplicationLaunchPendingIntent() {
        if (complication == Complication.NONE && launchIntent == null) {
            WFLog.d(TAG, "getComplicationLaunchPendingIntent: complication is none and launchIntent is null!");
            return null;
        }
        if (mContext == null) {
            WFLog.e(TAG, "getComplicationLaunchPendingIntent: mContext is null!");
            return null;
        }
        Intent intent = getLaunchIntent();
        if (intent == null) {
            WFLog.e(TAG, "getComplicationLaunchPendingIntent: complication = [" + complication.toString() +
                    "], intent is null!");
            return null;
        }
        if (intent.getAction() != null && intent.getAction().equals(getInstanceSpecificAction(ON_TAP_RECEIVER_ACTION))) {
            return PendingIntent.getBroadcast(mContext, 0, intent, 0);
        }
        // The request code keeps intents that differ only in extras (the weather pages) apart.
        return PendingIntent.getActivity(mContext, complication.ordinal(), intent, 0);
    }

    /**
     * Passing null makes getLaunchIntent fall back to the static table again.
     */
    protected void setLaunchIntent(Intent launchIntent) {
        this.launchIntent = launchIntent;
    }

    /**
     * MESSAGE always uses the helper's intent, even over a launchIntent or a tap receiver. For
     * other complications, the override wins over the table, and the result is null when neither
     * exists.
     */
    private Intent getLaunchIntent() {
        if (complication == Complication.MESSAGE) {
            return messageAppLaunchHelper.getIntent();
        }

        return (launchIntent != null) ? launchIntent : intentMap.get(complication);
    }

    /**
     * Static lookup that ignores per-instance overrides and tap receivers. MESSAGE gets a new
     * helper on each call, and complications without a table entry return null.
     */
    public static Intent getComplicationLaunchIntent(Context context, Complication complication) {
        if (complication == Complication.MESSAGE) {
            return new MessageAppLaunchHelper(context).getIntent();
        }
        return intentMap.get(complication);
    }

    /**
     * Sends a broadcast when the intent carries this instance's tap action and starts an activity
     * otherwise. startActivity throws ActivityNotFoundException when nothing resolves. In that
     * case the health-monitor pair offers one install popup and the listed deep-link complications
     * offer the other; every other complication only logs the failure.
     */
    private void launchComplicationIntent() {
        if (complication == Complication.NONE && launchIntent == null) {
            return;
        }

        try {
            Intent intent = getLaunchIntent();
            if (intent == null) {
                return;
            }
            if (intent.getAction() != null && intent.getAction().equals(getInstanceSpecificAction(ON_TAP_RECEIVER_ACTION))) {
                mContext.sendBroadcast(intent);
                return;
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            if (complication == Complication.BLOOD_PRESSURE || complication == Complication.ECG) {
                GalaxyStoreAppInstallPopup.requestLaunchStorePopup(mContext, R.string.app_name_samsung_health_monitor,
                        "com.samsung.android.shealthmonitor");
            } else if (complication == Complication.BODY_COMPOSITION ||
                    complication == Complication.BREATHE ||
                    complication == Complication.DAILY_ACTIVITY ||
                    complication == Complication.EXERCISE_BIKE ||
                    complication == Complication.EXERCISE_CIRCUIT_TRAINING ||
                    complication == Complication.EXERCISE_CYCLING ||
                    complication == Complication.EXERCISE_ELLIPTICAL ||
                    complication == Complication.EXERCISE_HIKING ||
                    complication == Complication.EXERCISE_SWIMMING ||
                    complication == Complication.EXERCISE_RUNNING ||
                    complication == Complication.EXERCISE_RUNNING_COACH ||
                    complication == Complication.EXERCISE_SWIMMING_OUTDOOR ||
                    complication == Complication.EXERCISE_TREADMILL ||
                    complication == Complication.EXERCISE_WALKING ||
                    complication == Complication.EXERCISE_WORKOUT ||
                    complication == Complication.FLOORS ||
                    complication == Complication.FOOD ||
                    complication == Complication.HEART_RATE ||
                    complication == Complication.OTHER_WORKOUT ||
                    complication == Complication.OXYGEN_SATURATION ||
                    complication == Complication.SLEEP ||
                    complication == Complication.STEPS ||
                    complication == Complication.STRESS ||
                    complication == Complication.TOGETHER ||
                    complication == Complication.WATER ||
                    complication == Complication.WEIGHT_MACHINES ||
                    complication == Complication.WOMENS_HEALTH) {
                GalaxyStoreAppInstallPopup.requestLaunchStorePopup(mContext, R.string.app_name_samsung_health,
                        "com.samsung.android.wear.shealth");
            }
        }
    }

    /**
     * Uses only the static table: there is no MESSAGE helper, no override, no broadcast and no
     * install popup. MESSAGE and the other unmapped complications therefore do nothing here.
     */
    public static void launchComplicationIntent(Context context, Complication complication) {
        if (complication == Complication.NONE) {
            return;
        }
        try {
            Intent intent = intentMap.get(complication);
            if (intent == null) {
                return;
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A true result from the filter chain means the tap is swallowed. The chain always gets type 2
     * at (0,0) with the current time, because position was already checked in onTapCommand.
     */
    public void onTap() {
        if (tapFilter == null || !tapFilter.onTapCommand(2, 0, 0, System.currentTimeMillis())) {
            launchComplicationIntent();
        } else {
            WFLog.i(TAG, "tap filtered!!");
        }
    }

    /**
     * Appends this object's toString(), so the action differs between instances only as far as
     * their toString() values differ. Both registration and launch build the string the same way,
     * so they match.
     */
    public String getInstanceSpecificAction(String baseAction) {
        return baseAction + "_" + this;
    }

    /**
     * Ignored for non-NORMAL targets. A non-null receiver replaces launchIntent with a broadcast
     * intent carrying only this instance's action, and the receiver is registered for that action
     * alone. Clearing the receiver resets launchIntent only if it is still that broadcast intent,
     * so an activity intent set by a subclass survives.
     */
    public void setOnTapReceiver(OnTapReceiver newOnTapReceiver) {
        if (target == Target.NORMAL) {
            WFLog.d(TAG, "setBroadcastReceiver: start");
            // The previous receiver is unregistered before the new one replaces it, so a receiver
            // is never left registered twice. Passing null unregisters, and taps then open the
            // complication's app again instead of broadcasting to nobody.
            unregisterOnTapReceiver();

            onTapReceiver = newOnTapReceiver;
            if (onTapReceiver == null) {
                if (launchIntent != null && getInstanceSpecificAction(ON_TAP_RECEIVER_ACTION).equals(launchIntent.getAction())) {
                    setLaunchIntent(null);
                }
                return;
            }
            setLaunchIntent(new Intent(getInstanceSpecificAction(ON_TAP_RECEIVER_ACTION)));
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getInstanceSpecificAction(ON_TAP_RECEIVER_ACTION));
            mContext.registerReceiver(onTapReceiver, intentFilter);
        }
    }

    /**
     * The field is cleared only when unregistering succeeds. unregisterReceiver throws
     * IllegalArgumentException for a receiver that isn't registered; that case is logged and the
     * field is kept.
     */
    private void unregisterOnTapReceiver() {
        if (onTapReceiver == null) {
            return;
        }
        try {
            mContext.unregisterReceiver(onTapReceiver);
            onTapReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for any non-NORMAL target, or for a NORMAL target that reports preview mode.
     */
    protected boolean usePreviewModel() {
        return target != Target.NORMAL || isPreviewMode();
    }

    protected boolean isTargetNormal() {
        return target == Target.NORMAL;
    }

    /**
     * Called whenever any item's screen-reader content may have changed. The delayed call runs on
     * the main looper; other calls run on whatever thread triggered the change.
     */
    public interface ContentUpdateListener {
        void onContentUpdated();
    }

    /**
     * Subclasses supply onReceive; setOnTapReceiver registers each receiver only for its owner's
     * instance-specific action.
     */
    public abstract static class OnTapReceiver extends BroadcastReceiver {
        @Override
        public abstract void onReceive(Context context, Intent intent);
    }

    /**
     * Ordinals serve as PendingIntent request codes in getComplicationLaunchPendingIntent, so
     * inserting or reordering constants changes those codes. NONE means no complication is
     * assigned.
     */
    public enum Complication {
        NONE,
        AIR_QUALITY,
        ALARM,
        ALTIMETER,
        BATTERY,
        BAROMETER,
        BIXBY,
        BLOOD_PRESSURE,
        BODY_COMPOSITION,
        BREATHE,
        CALENDAR,
        CALL_HISTORY,
        CHANCE_OF_RAIN,
        DAILY_ACTIVITY,
        DAY_COUNTER,
        DETAILED_WEATHER,
        ECG,
        EMAIL,
        EMERGENCY_CALL,
        EXERCISE_BIKE,
        EXERCISE_CIRCUIT_TRAINING,
        EXERCISE_CYCLING,
        EXERCISE_ELLIPTICAL,
        EXERCISE_HIKING,
        EXERCISE_RUNNING,
        EXERCISE_RUNNING_COACH,
        EXERCISE_SWIMMING,
        EXERCISE_SWIMMING_OUTDOOR,
        EXERCISE_TREADMILL,
        EXERCISE_WALKING,
        EXERCISE_WORKOUT,
        FEELS_LIKE_TEMP,
        FLOORS,
        FOOD,
        HEART_RATE,
        MEDIA_CONTROLLER,
        MESSAGE,
        MONTH,
        OTHER_WORKOUT,
        OXYGEN_SATURATION,
        PHONE,
        PPT_CONTROLLER,
        RECENT_ACTIVITY,
        REMINDER,
        SLEEP,
        STEPS,
        STOPWATCH,
        STRESS,
        SUNSET_SUNRISE,
        TIMER,
        TOGETHER,
        UV_INDEX,
        VOICE_MEMO,
        WATER,
        WEATHER,
        WEIGHT_MACHINES,
        WOMENS_HEALTH,
        WORLD_CLOCK
    }
}
