/*
 * Drives the analytics logging helper against the analytics library's singleton. Logs sent before
 * init are held and sent once the library is configured. init registers setting keys and writes
 * defaults without replacing stored values. Event, screen-view and setting-update calls for the
 * NORMAL target return true, and those for CUSTOMIZATION return false. The helper keeps static
 * state between calls, so the test clears one private flag by reflection to run init a second time
 * in the same process.
 */
package com.samsung.android.watch.watchface.watchfacesamsunganalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SamsungAnalyticsLogUtilTest {
    /**
     * Name of the shared-preferences file that holds the setting values, and the key under which
     * the library lists the registered settings.
     */
    private static final String PREFS = "watch_face_sa_setting_status_shared_pref";

    @Test
    public void logsReachTheAnalyticsServiceOnceConfigured() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously, so this value is stored before init runs and shows that
        // init's default for the same key does not replace it.
        prefs.edit().putString("color", "red").commit();
        SamsungAnalytics analytics = SamsungAnalytics.getInstance();

        SamsungAnalyticsLogUtil.sendScreenViewLog("S000");   // before init: held back
        SamsungAnalyticsLogUtil.init(app, Map.of("color", "blue", "hand", "thin"));
        // The setting registration completes asynchronously, so the test polls for up to about 5 s
        // until the library lists registered preferences.
        for (int i = 0; i < 500 && analytics.getSettingPrefs().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both keys from the defaults map are registered, including the one that already had a
        // stored value.
        assertEquals(Map.of(PREFS, Set.of("color", "hand")), analytics.getSettingPrefs());
        assertEquals("red", prefs.getString("color", null));   // a stored value is kept
        assertEquals("thin", prefs.getString("hand", null));
        assertEquals("YOUR_TRACKING_ID", analytics.getConfiguration().getTrackingId());

        // The four-argument form also carries a component name, which shows up below under Comp.
        assertTrue(SamsungAnalyticsLogUtil.sendEventLog("E001", "S001", "Battery", Target.NORMAL));
        // The refused CUSTOMIZATION event adds nothing to the log list, which is why three entries
        // are expected.
        assertFalse(SamsungAnalyticsLogUtil.sendEventLog("E002", "S001", Target.CUSTOMIZATION));
        assertTrue(SamsungAnalyticsLogUtil.sendScreenViewLog("S002", null));
        // One second of looper time lets the held S000 go out with the two new logs. Only
        // membership is checked for the screen views, since S000 need not come first, while E001
        // is expected at index 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Map<String, String>> logs = analytics.getLogs();
        assertEquals(3, logs.size());
        assertEquals("E001", logs.get(0).get("eventName"));
        assertEquals("S001", logs.get(0).get("screenView"));
        assertEquals("Battery", logs.get(0).get("Comp"));
        assertTrue(logs.stream().anyMatch(l -> "S000".equals(l.get("screenView"))));
        assertTrue(logs.stream().anyMatch(l -> "S002".equals(l.get("screenView"))));

        assertTrue(SamsungAnalyticsLogUtil.updateSettingStatusLogValue("hand", "bold", Target.NORMAL));
        assertFalse(SamsungAnalyticsLogUtil.updateSettingStatusLogValue("hand", "x", Target.CUSTOMIZATION));
        // Only the NORMAL update is written, so the stored value stays bold.
        assertEquals("bold", prefs.getString("hand", null));

        // init without setting keys in a fresh process: a held-back log is still sent
        Field initialized = SamsungAnalyticsLogUtil.class.getDeclaredField("settingStatusPrefInitialized");
        initialized.setAccessible(true);
        // Clearing the static flag makes the next init run as in a new process without replacing
        // the library singleton.
        initialized.set(null, false);
        // With null setting keys there is no preference registration to wait for, yet logging must
        // still resume.
        SamsungAnalyticsLogUtil.init(app, null);
        SamsungAnalyticsLogUtil.sendScreenViewLog("S003");   // waits for the configuration
        SamsungAnalyticsLogUtil.sendScreenViewLog("S004");   // held back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Four logs were recorded before, so index 4 is the first one sent after the second init,
        // and the test expects it to be S004.
        assertEquals("S004", analytics.getLogs().get(4).get("screenView"));
    }
}
