/*
 * Exercises two monitors and two small utilities under Robolectric. The system-ready monitor must
 * see both the boot-completed property and the setup-wizard setting before it reports ready. The
 * time-changed monitor must keep its listener list consistent and register for broadcasts only
 * between start and stop. The last test checks that a stream copy spans several buffers and checks
 * which entries the log wrappers write. Work posted to the main looper runs only when a test calls
 * shadowOf(...).idle(), so every check that depends on a callback drains the looper first.
 */
package com.samsung.android.watch.watchface.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {
    /**
     * Robolectric's application context, whose content resolver, settings and broadcasts the tests
     * below share.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 500 times at 10 ms, about 5 s at most, and idles the main looper each round so
     * callbacks posted from background work get to run. On timeout it returns quietly and leaves
     * the failure to the caller's assertion.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void systemReadyNeedsBootAndSetupWizard() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // Boot is marked complete but the setup wizard as not run, so the first evaluation must
        // report not ready.
        ShadowSystemProperties.override("sys.boot_completed", "1");
        Settings.System.putInt(resolver, "setup_wizard_has_run", 0);
        // A one-element array lets the lambda count calls, because a captured local must be
        // effectively final.
        int[] changes = {0};
        SystemReadyMonitor monitor = new SystemReadyMonitor(context, () -> changes[0]++);
        monitor.create();
        // Creating the monitor is expected to report the initial state once, even though that
        // state is not ready.
        waitFor(() -> changes[0] == 1);
        assertEquals(1, changes[0]);
        assertFalse(monitor.isSystemReady());

        Settings.System.putInt(resolver, "setup_wizard_has_run", 1);
        // notifyChange on the setting's URI tells observers registered for it to re-read the
        // value, which should produce the second callback.
        resolver.notifyChange(Settings.System.getUriFor("setup_wizard_has_run"), null);
        waitFor(() -> changes[0] == 2);
        assertTrue(monitor.isSystemReady());
        monitor.updateSystemReadyState();   // nothing new: no call
        // The sleep and idle give any callback posted by that call time to run before the count is
        // checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, changes[0]);
        monitor.destroy();
    }

    @Test
    public void timeChangesReachListenersWhileMonitoring() {
        TimeChangedMonitor monitor = new TimeChangedMonitor();
        monitor.startMonitoring();   // no context yet: ignored
        monitor.create(context);
        List<String> calls = new ArrayList<>();
        // This listener removes itself while it is being notified, so it must run exactly once,
        // and the removal must not break iteration over the listeners.
        TimeChangedMonitor.TimeChangedListener once = new TimeChangedMonitor.TimeChangedListener() {
            @Override
            public void onTimeChanged() {
                calls.add("once");
                monitor.deleteListener(this);
            }
        };
        TimeChangedMonitor.TimeChangedListener each = () -> calls.add("each");
        monitor.addListener(once);
        monitor.addListener(each);
        // each is added twice but is expected once per broadcast, so adding a listener that is
        // already present must change nothing.
        monitor.addListener(each);
        monitor.startMonitoring();
        // A second startMonitoring must not register the receiver again, or every broadcast would
        // reach the listeners twice.
        monitor.startMonitoring();
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // Broadcasts are delivered on the main looper, so it is drained before the next one is
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("once", "each", "each"), calls);
        monitor.stopMonitoring();
        // After stopMonitoring a broadcast must reach no listener.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, calls.size());
        monitor.destroy();
    }

    @Test
    public void copyAndLog() throws Exception {
        byte[] data = new byte[20000];   // more than one buffer
        // A fixed seed gives the same bytes on every run, so a copy that drops or reorders a chunk
        // fails repeatably.
        new Random(1).nextBytes(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        File.copy(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());

        // Clearing first keeps entries written by earlier code out of the comparison.
        ShadowLog.clear();
        WFLog.d("Cat", "debug");
        WFLog.e("Cat", "error");
        WFLog.sw("Cat", "samsung");
        WFLog.w("Cat", new IllegalStateException("bad"));
        List<String> lines = new ArrayList<>();
        // Only entries under the tag Watchface are collected, each as its priority number and
        // message, so the comparison checks both the level and the bracketed category prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Watchface")) {
            lines.add(item.type + " " + item.msg);
        }
        assertEquals(List.of(Log.INFO + " [Cat] debug", Log.ERROR + " [Cat] error",
                Log.WARN + " [Cat] samsung", Log.WARN + " [Cat] java.lang.IllegalStateException: bad"), lines);
    }
}
