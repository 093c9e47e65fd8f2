/*
 * Tests ModelManager and the Model base class, with the manager rebuilt before each test. It
 * covers change-notify counting per target, listener bookkeeping, lookup by name, the delayed
 * resume and pause of models, the preview time, and which models cleanup keeps. newManager is
 * shared with the other model tests so each of them starts from a new manager. Visibility timing
 * is driven by idling Robolectric's main looper.
 */
package com.samsung.android.watch.watchface.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.samsung.android.watch.watchface.config.Target;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** Model's and ModelManager's rules, and a referenced preview outlives cleanup. */
@RunWith(RobolectricTestRunner.class)
public class ModelManagerTest {
    private ModelManager manager;

    /** A fresh manager per test, bound to this test's application. */
    public static ModelManager newManager() throws Exception {
        // The private static instance is cleared by reflection before create, so no manager or its
        // models carry over from an earlier test into this one.
        Field f = ModelManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        ModelManager.create(RuntimeEnvironment.getApplication());
        return ModelManager.getInstance();
    }

    @Before
    public void setUp() throws Exception {
        manager = newManager();
    }

    @Test
    public void changeNotifyIsCountedForNormalTargetOnly() {
        int[] calls = new int[2]; // [required, no longer needed]
        Model m = new ModelPreview(RuntimeEnvironment.getApplication(), "x") {
            @Override protected void onChangeNotifyRequired() { calls[0]++; }
            @Override protected void onChangeNotifyNoLongerNeeded() { calls[1]++; }
        };
        // A CUSTOMIZATION request does not reach the hook; only NORMAL requests are counted.
        Model.requestChangeNotify(m, Target.CUSTOMIZATION);
        assertEquals(0, calls[0]);
        Model.requestChangeNotify(m, Target.NORMAL);
        // Two NORMAL requests fire the required hook once, when the count first steps from 0 to 1.
        Model.requestChangeNotify(m, Target.NORMAL);
        assertEquals(1, calls[0]);
        Model.ignoreChangeNotify(m, Target.NORMAL);
        assertEquals(0, calls[1]);
        // The no-longer-needed hook fires only when the second ignore brings the count back to 0.
        Model.ignoreChangeNotify(m, Target.NORMAL);
        assertEquals(1, calls[1]);
        // an unpaired ignore resets the count to 0 without calling the hook again
        Model.ignoreChangeNotify(m, Target.NORMAL);
        assertEquals(1, calls[1]);
        // The count was reset rather than driven negative, so one request is again a step from 0
        // to 1 and fires the hook a second time.
        Model.requestChangeNotify(m, Target.NORMAL);
        assertEquals(2, calls[0]);

        // listeners: one entry per listener, range check is half-open
        IListener l = (s, v) -> { };
        m.addListener(DataSourceType.SENSOR_TILT_ROLL, l);
        // Adding the same listener twice keeps one entry, so the single delete below leaves the
        // model with no listeners.
        m.addListener(DataSourceType.SENSOR_TILT_ROLL, l);
        assertTrue(m.hasListener(DataSourceType.SENSOR_TILT_IS_SUPPORTED, DataSourceType.SENSOR_TILT_MAX));
        // With SENSOR_TILT_ROLL as the upper bound it is excluded, so the listener on it is not
        // found.
        assertFalse(m.hasListener(DataSourceType.SENSOR_VECTOR_IS_SUPPORTED, DataSourceType.SENSOR_TILT_ROLL));
        m.deleteListener(DataSourceType.SENSOR_TILT_ROLL, l);
        assertFalse(m.hasListener());
    }

    @Test
    public void timeResumesAtOnceOthersAfterDelay() {
        Model time = manager.getModel(ModelType.TIME);
        Model device = manager.getModel(ModelType.DEVICE);
        // Fetching without a name is the same as DEFAULT_NAME, and any other name yields a
        // separate instance of the type.
        assertSame(time, manager.getModel(ModelType.TIME, Model.DEFAULT_NAME));
        assertNotSame(time, manager.getModel(ModelType.TIME, "other"));

        // Resume makes the time model visible at once, while the device model waits for a delayed
        // step on the main looper.
        manager.resume();
        assertTrue(time.isVisible());
        assertFalse(device.isVisible());
        // a pause before the delayed resume drops it
        manager.pause();
        // Idling 300 ms, past the delay, shows that the dropped resume never ran and that pause
        // also hid the time model.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(time.isVisible());
        assertFalse(device.isVisible());

        manager.resume();
        // 200 ms of idle time is enough for the delayed resume to reach the device model.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(device.isVisible());
        // models created while visible start resumed
        assertTrue(manager.getModel(ModelType.SENSOR).isVisible());
        manager.pause();
        assertFalse(device.isVisible());
    }

    @Test
    public void previewTimeIs1008InTheZoneItIsGiven() {
        ModelPreviewTime preview = (ModelPreviewTime) manager.getModel(ModelType.PREVIEW_TIME);
        preview.setTimeZone(android.icu.util.TimeZone.getTimeZone("Asia/Kathmandu"));
        assertEquals(10, preview.getHour023());
        assertEquals(8, preview.getMinute());
    }

    @Test
    public void cleanupKeepsReferencedPreviewAndReleasesItAfter() {
        // Three states are set up: the device model has a listener, the preview holds a reference,
        // and the language model has neither.
        Model device = manager.getModel(ModelType.DEVICE);
        device.addListener(DataSourceType.DEVICE_MODEL_NAME, (s, v) -> { });
        ModelPreviewTime preview = (ModelPreviewTime) manager.getModel(ModelType.PREVIEW_TIME);
        preview.increaseReference();
        manager.getModel(ModelType.LANGUAGE);

        manager.cleanup();
        // Cleanup drops the unused language model but keeps the referenced preview and the time
        // model it reads from.
        assertFalse(manager.isModelExists(ModelType.LANGUAGE));
        assertSame(preview, manager.getModel(ModelType.PREVIEW_TIME));
        assertEquals(10, preview.getHour023()); // still backed by its live time model
        assertTrue(manager.isModelExists(ModelType.TIME));

        preview.decreaseReference();
        manager.cleanup();
        // the preview goes, and in a later pass the time model it listened to
        assertFalse(manager.isModelExists(ModelType.PREVIEW_TIME));
        assertFalse(manager.isModelExists(ModelType.TIME));
        // The device model survives both passes because it has a listener.
        assertSame(device, manager.getModel(ModelType.DEVICE));
    }
}
