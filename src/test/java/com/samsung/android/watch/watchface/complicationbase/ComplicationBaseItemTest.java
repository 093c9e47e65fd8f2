/*
 * Drives ComplicationBaseItem the way a watch face does: build an item, give it a complication and
 * a tap area, make it visible, then hand taps to its base widget and look at what Robolectric
 * records as started. A tap can start getComplicationLaunchIntent's intent, a custom launch intent
 * or an OnTapReceiver broadcast. A separate path starts an install popup when a health app cannot
 * be resolved. Taps are filtered while the item is hidden or never shown, and just after a launch.
 * The screen reader test covers the static initializeScreenReader and terminateScreenReader pair
 * and the content description labels that items build while it runs.
 */
package com.samsung.android.watch.watchface.complicationbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import androidx.wear.watchface.ContentDescriptionLabel;

import com.samsung.android.watch.watchface.complicationbase.ComplicationBaseItem.Complication;
import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.dialog.GalaxyStoreAppInstallPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTelephony;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A 360dp square mdpi screen, where one dp is one pixel, keeps tap and label coordinates in plain
 * pixels; the screen reader test overrides it with 450dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h360dp-mdpi")
public class ComplicationBaseItemTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /** An item as a face builds it: created, complication and tap area set, then made visible. */
    private ComplicationBaseItem newItem(Complication complication) {
        // An empty anonymous subclass creates the instance; it overrides nothing.
        ComplicationBaseItem item = new ComplicationBaseItem(app, "item", Target.NORMAL) { };
        item.create();
        item.setComplication(complication);
        // The area is padded by 5 pixels on each side, so taps from 95 to 155 on both axes land
        // inside, as the edge checks below show.
        item.setTapAreaRectangle(new Rect(100, 100, 150, 150));
        item.setVisible(true);
        return item;
    }

    /** A tap as the face hands it down: to the item's widget tree, tap type 2 (tap up). */
    private static boolean tap(ComplicationBaseItem item, int x, int y) {
        // Returns whether the widget tree consumed the tap; a consumed tap may still be filtered
        // and start nothing.
        return item.getBaseWidget().onTapCommand(2, x, y, System.currentTimeMillis());
    }

    @Test
    public void tapInAreaStartsEachComplicationsIntent() {
        // A fresh item for each complication, because a second tap on one item right after a
        // launch is filtered.
        for (Complication c : Complication.values()) {
            // MESSAGE is left to its own test, since what it opens depends on the default SMS app.
            if (c == Complication.MESSAGE) continue;
            ComplicationBaseItem item = newItem(c);
            assertTrue(c.name(), tap(item, 125, 125));
            Intent expected = ComplicationBaseItem.getComplicationLaunchIntent(app, c);
            Intent started = shadowApp.getNextStartedActivity();
            // A complication with no launch intent starts nothing, even though the tap is
            // consumed.
            if (expected == null) {
                assertNull(c.name(), started);
            } else {
                // filterEquals compares action, data, type, component and categories but not
                // extras, so the extras are compared separately through their string form.
                assertTrue(c.name(), expected.filterEquals(started));
                assertEquals(c.name(), String.valueOf(expected.getExtras()), String.valueOf(started.getExtras()));
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an Activity.
                assertTrue(c.name(), (started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            }
        }
        // DETAILED_WEATHER opens the weather page with the "hourly" type extra.
        assertEquals("hourly", ComplicationBaseItem.getComplicationLaunchIntent(app, Complication.DETAILED_WEATHER)
                .getStringExtra("type"));

        // Outside the padded area (95..155), another tap type, or an area set with detectTap=false: nothing.
        ComplicationBaseItem item = newItem(Complication.STEPS);
        // 94 is one pixel left of the padded area and 156 one pixel below it.
        assertFalse(tap(item, 94, 125));
        assertFalse(tap(item, 125, 156));
        // Tap type 0 is not acted on, even at the centre of the area.
        assertFalse(item.getBaseWidget().onTapCommand(0, 125, 125, 0));
        // detectTap=false keeps the rectangle but turns tap detection off.
        item.setTapAreaRectangle(new Rect(100, 100, 150, 150), false);
        assertFalse(tap(item, 125, 125));
        // None of the four rejected taps started anything.
        assertNull(shadowApp.getNextStartedActivity());
        // The padding reaches the edge: 95 is inside.
        item.setTapAreaRectangle(new Rect(100, 100, 150, 150));
        // (95, 155) is a corner of the padded area and still counts, so both edges are inclusive.
        assertTrue(tap(item, 95, 155));
        assertEquals(ComplicationBaseItem.getComplicationLaunchIntent(app, Complication.STEPS).getData(),
                shadowApp.getNextStartedActivity().getData());
    }

    @Test
    public void messageOpensTheDefaultMessagingApp() {
        ComplicationBaseItem item = newItem(Complication.MESSAGE);
        // No default SMS app: the app for CATEGORY_APP_MESSAGING.
        assertTrue(tap(item, 125, 125));
        Intent started = shadowApp.getNextStartedActivity();
        // The started intent carries a selector for CATEGORY_APP_MESSAGING, leaving the platform
        // to resolve the messaging app.
        assertTrue(started.getSelector().hasCategory(Intent.CATEGORY_APP_MESSAGING));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A default SMS app with a launcher entry is opened directly.
        ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Main");
        // The SMS app needs a MAIN/LAUNCHER activity so it can be resolved as a launch target.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sms);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sms,
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        // A new item again, so the repeat-tap filter of the first item does not swallow this tap.
        assertTrue(tap(newItem(Complication.MESSAGE), 125, 125));
        assertEquals(sms, shadowApp.getNextStartedActivity().getComponent());
        // getComplicationLaunchIntent gives the same component, so the tap and the lookup agree.
        assertEquals(sms, ComplicationBaseItem.getComplicationLaunchIntent(app, Complication.MESSAGE).getComponent());
    }

    @Test
    public void customIntentAndOnTapReceiver() {
        ComplicationBaseItem custom = newItem(Complication.WEATHER);
        // A custom launch intent replaces the complication's own intent; the test adds NEW_TASK
        // itself.
        custom.setLaunchIntent(new Intent("custom.ACTION").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(tap(custom, 125, 125));
        assertEquals("custom.ACTION", shadowApp.getNextStartedActivity().getAction());

        ComplicationBaseItem item = newItem(Complication.WEATHER);
        List<Intent> received = new ArrayList<>();
        // With an OnTapReceiver the tap is sent as a broadcast instead of starting an activity.
        item.setOnTapReceiver(new ComplicationBaseItem.OnTapReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        });
        assertTrue(tap(item, 125, 125));
        // Broadcast delivery is posted to the main looper, so the looper must be idled before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertNull(shadowApp.getNextStartedActivity());

        // Destroying the item unregisters the receiver.
        item.destroy();
        // Sending the item's ON_TAP_RECEIVER_ACTION after destroy() reaches no receiver, so the
        // count stays at 1.
        app.sendBroadcast(new Intent(item.getInstanceSpecificAction(ComplicationBaseItem.ON_TAP_RECEIVER_ACTION)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void filteredTaps() {
        // A second tap right after a launch is consumed but filtered.
        ComplicationBaseItem item = newItem(Complication.TIMER);
        // The first tap launches; the second, right after it, is still reported as consumed but
        // starts nothing.
        assertTrue(tap(item, 125, 125));
        assertTrue(shadowApp.getNextStartedActivity() != null);
        assertTrue(tap(item, 125, 125));
        assertNull(shadowApp.getNextStartedActivity());

        // Hidden: filtered; a filtered tap does not hold back the next one.
        ComplicationBaseItem hidden = newItem(Complication.TIMER);
        // A hidden item's tap is filtered, and making it visible again lets the very next tap
        // launch, so a filtered tap does not open the repeat-tap window.
        hidden.setVisible(false);
        tap(hidden, 125, 125);
        assertNull(shadowApp.getNextStartedActivity());
        hidden.setVisible(true);
        tap(hidden, 125, 125);
        assertTrue(shadowApp.getNextStartedActivity() != null);

        // An item that never became visible ignores taps too.
        ComplicationBaseItem never = new ComplicationBaseItem(app, "never", Target.NORMAL) { };
        // Without setVisible(true) the item ignores taps, whatever its area and complication.
        never.create();
        never.setComplication(Complication.TIMER);
        never.setTapAreaRectangle(new Rect(100, 100, 150, 150));
        tap(never, 125, 125);
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void missingAppOffersTheStore() {
        // checkActivities(true) makes Robolectric throw when no activity resolves an Intent, which
        // sends the item to its fallback path.
        shadowApp.checkActivities(true);
        // HEART_RATE's app cannot be resolved, so the item starts the install popup with the
        // health app's package and name resource as extras.
        tap(newItem(Complication.HEART_RATE), 125, 125);
        Intent popup = shadowApp.getNextStartedActivity();
        assertEquals(new ComponentName(app, GalaxyStoreAppInstallPopup.class), popup.getComponent());
        assertEquals("com.samsung.android.wear.shealth", popup.getStringExtra("extra_package_name"));
        assertEquals(com.samsung.android.watch.watchface.R.string.app_name_samsung_health,
                popup.getIntExtra("extra_app_name_resource_id", -1));

        // ECG offers a different package from heart rate.
        tap(newItem(Complication.ECG), 125, 125);
        assertEquals("com.samsung.android.shealthmonitor",
                shadowApp.getNextStartedActivity().getStringExtra("extra_package_name"));

        // A missing app that is not a health app: nothing is offered.
        tap(newItem(Complication.ALARM), 125, 125);
        // ALARM has no install fallback, so nothing is started.
        assertNull(shadowApp.getNextStartedActivity());

        // Installed: started, no popup.
        Intent stepsIntent = ComplicationBaseItem.getComplicationLaunchIntent(app, Complication.STEPS);
        // An activity taking VIEW with the DEFAULT category and the intent's data scheme resolves
        // the steps intent, so the intent is started directly with no popup.
        ComponentName health = new ComponentName("com.samsung.android.wear.shealth", "Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(health);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("samsunghealth");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(health, filter);
        tap(newItem(Complication.STEPS), 125, 125);
        assertEquals(stepsIntent.getData(), shadowApp.getNextStartedActivity().getData());
    }

    @Test
    @Config(qualifiers = "w450dp-h450dp-mdpi")
    public void screenReaderLabels() {
        // The screen reader counts as on only while AccessibilityManager reports it enabled.
        AccessibilityManager am = app.getSystemService(AccessibilityManager.class);
        shadowOf(am).setEnabled(true);
        int[] updates = {0};
        // The callback counts every label update; the screen reader is started and ended per
        // Target.
        ComplicationBaseItem.initializeScreenReader(app, () -> updates[0]++, Target.NORMAL);
        ComplicationBaseItem weather = newItem(Complication.WEATHER);
        assertEquals(1, updates[0]);   // manager found once an item is visible
        // No label exists until a description is set.
        assertNull(weather.getContentDescriptionLabel());
        weather.setScreenReaderDescription("Weather 21");
        assertEquals(2, updates[0]);

        ContentDescriptionLabel label = weather.getContentDescriptionLabel();
        assertEquals("Weather 21", label.getText().toString());
        // 95 × 1.25 = 118.75 rounds to 119 and 155 × 1.25 = 193.75 rounds to 194.
        assertEquals(new Rect(119, 119, 194, 194), label.getBounds());   // (95,95,155,155) x 1.25
        // Without a tap receiver the label's action is an activity PendingIntent carrying the
        // page's type extra.
        assertTrue(shadowOf(label.getTapAction()).isActivity());
        assertEquals("weather", shadowOf(label.getTapAction()).getSavedIntent().getStringExtra("type"));

        // Another weather page gets its own action.
        ComplicationBaseItem uv = newItem(Complication.UV_INDEX);
        uv.setScreenReaderDescription("UV 3");
        PendingIntent uvAction = uv.getContentDescriptionLabel().getTapAction();
        // UV_INDEX opens another weather page, so its action is a separate PendingIntent with type
        // "uv".
        assertNotEquals(label.getTapAction(), uvAction);
        assertEquals("uv", shadowOf(uvAction).getSavedIntent().getStringExtra("type"));

        // With a tap receiver the action is the broadcast.
        uv.setOnTapReceiver(new ComplicationBaseItem.OnTapReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { }
        });
        // Once the receiver is set and the area set again, the label's action is a broadcast
        // PendingIntent.
        uv.setTapAreaRectangle(new Rect(10, 10, 20, 20));
        assertTrue(shadowOf(uv.getContentDescriptionLabel().getTapAction()).isBroadcast());

        // Two seconds of looper time let pending label updates run; by then more than three have
        // been counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int before = updates[0];
        assertTrue(before > 3);
        // Screen reader off: no label, no more updates.
        shadowOf(am).setEnabled(false);
        // With the reader off, labels read as null and a new description brings no update.
        assertNull(weather.getContentDescriptionLabel());
        weather.setScreenReaderDescription("Weather 22");
        assertEquals(before, updates[0]);
        // After terminateScreenReader the callback gets nothing, even once the reader is turned
        // back on.
        ComplicationBaseItem.terminateScreenReader(Target.NORMAL);
        shadowOf(am).setEnabled(true);
        assertEquals(before, updates[0]);
    }
}
