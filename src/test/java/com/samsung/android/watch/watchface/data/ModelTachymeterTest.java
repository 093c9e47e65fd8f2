/*
 * Drives the tachymeter model from a fresh ModelManager through start, stop, toggle and reset.
 * Each test advances Robolectric's system clock and pumps the main looper so that samples posted
 * by the model's sampling thread reach the listeners. Listeners on the elapsed-time, hour, minute
 * and second sources keep the latest value per source, and a status listener records every state
 * change in order. The second test checks that a sample still queued on the main looper when reset
 * runs cannot overwrite the reset values. Both tests end by destroying the model through
 * ModelFactory.
 */
package com.samsung.android.watch.watchface.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** The tachymeter counts elapsed time across start/stop/reset and splits it for listeners. */
@RunWith(RobolectricTestRunner.class)
public class ModelTachymeterTest {
    @Test
    public void startStopResetCountElapsedTime() throws Exception {
        ModelManager manager = ModelManagerTest.newManager();
        ModelTachymeter model = (ModelTachymeter) manager.getModel(ModelType.TACHYMETER);
        manager.resume();
        // The manager is resumed and given 200 ms of looper time before any listener is attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        List<Integer> statuses = new ArrayList<>();
        // EnumMap keeps only the last value delivered per source, so the assertions read whatever
        // arrived most recently.
        Map<DataSourceType, DataValue> heard = new EnumMap<>(DataSourceType.class);
        model.addListener(DataSourceType.TACHYMETER_STATUS, (s, v) -> statuses.add(v.getInt()));
        for (DataSourceType t : new DataSourceType[] {DataSourceType.TACHYMETER_ELAPSE_TIME,
                DataSourceType.TACHYMETER_HOUR, DataSourceType.TACHYMETER_MINUTE,
                DataSourceType.TACHYMETER_SECOND}) {
            model.addListener(t, (s, v) -> heard.put(s.getType(), v));
        }

        model.start();
        shadowOf(Looper.getMainLooper()).idle();
        // 3,723,456 ms is 1 h (3,600,000) + 2 min (120,000) + 3 s (3,000) + 456 ms, which is what
        // the split listeners are expected to report.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3_723_456));
        // the sampling thread posts the new elapsed time to the main looper
        for (int i = 0; i < 100 && !heard.containsKey(DataSourceType.TACHYMETER_HOUR); i++) {
            // Real sleeping is needed because the sampler runs on its own thread. Up to 100 rounds
            // of 20 ms are tried, and each idle() runs whatever the sampler has posted so far.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, heard.get(DataSourceType.TACHYMETER_HOUR).getLong());
        assertEquals(2, heard.get(DataSourceType.TACHYMETER_MINUTE).getLong());
        assertEquals(3, heard.get(DataSourceType.TACHYMETER_SECOND).getLong());
        assertEquals(3_723_456, heard.get(DataSourceType.TACHYMETER_ELAPSE_TIME).getLong());

        model.stop();
        // The last elapsed value heard is unchanged after stop.
        assertEquals(3_723_456, heard.get(DataSourceType.TACHYMETER_ELAPSE_TIME).getLong());
        ShadowSystemClock.advanceBy(Duration.ofMillis(10_000)); // stopped time does not count
        // Toggling from stopped resumes counting, and the second toggle stops it 544 ms later:
        // 3,723,456 + 544 = 3,724,000.
        model.startStopToggle();
        ShadowSystemClock.advanceBy(Duration.ofMillis(544));
        model.startStopToggle();
        assertEquals(3_724_000, heard.get(DataSourceType.TACHYMETER_ELAPSE_TIME).getLong());

        model.reset();
        assertEquals(0, model.getElapsedTime());
        // One status per transition, in call order: start 1, stop 2, toggle 1, toggle 2, reset 0.
        assertEquals(Arrays.asList(1, 2, 1, 2, 0), statuses);
        ModelFactory.destroyModel(ModelType.TACHYMETER, model); // stops the sampling thread
    }

    @Test
    public void resetDropsASampleStillQueued() throws Exception {
        ModelTachymeter model = (ModelTachymeter) ModelManagerTest.newManager().getModel(ModelType.TACHYMETER);
        model.start();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSystemClock.advanceBy(Duration.ofMillis(3_723_456));
        // the sampling thread posts a sample, and reset comes before the main looper takes it
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // Waits until the main looper holds a message, meaning the sampler has posted a sample
            // that nothing has run yet. The assertFalse below confirms that state was reached.
            Thread.sleep(20);
        }
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        // Reset runs while the 1 h 2 min sample is still queued. Once the looper drains, hour and
        // minute must still be 0, so the queued sample was dropped.
        model.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, model.getHour());
        assertEquals(0, model.getMinute());
        ModelFactory.destroyModel(ModelType.TACHYMETER, model);
    }
}
