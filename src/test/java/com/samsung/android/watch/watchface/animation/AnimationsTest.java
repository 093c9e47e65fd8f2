/*
 * Tests the time animations on Robolectric's main looper: the digital and analog change between
 * the preview time and the live time, the colon blink, and the second-hand sweep. setUp fixes the
 * live time at 23:59:58.250 in 24-hour mode against the preview time, so the changes must cross
 * midnight and the hour wrap. idle() advances virtual time to run the frames.
 */
package com.samsung.android.watch.watchface.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.samsung.android.watch.watchface.data.ModelManager;
import com.samsung.android.watch.watchface.data.ModelPreviewTime;
import com.samsung.android.watch.watchface.data.ModelTime;
import com.samsung.android.watch.watchface.data.ModelType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnimationsTest {
    private ModelTime time;
    private ModelPreviewTime preview;   // 10:08:30

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // With 24-hour format, hours run from 0 to 23, so 23 is the expected final hour.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        ModelManager.create(context);
        time = (ModelTime) ModelManager.getInstance().getModel(ModelType.TIME, "anim");
        preview = (ModelPreviewTime) ModelManager.getInstance().getModel(ModelType.PREVIEW_TIME, "anim");
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.JANUARY, 15, 23, 59, 58);
        c.set(Calendar.MILLISECOND, 250);
        time.updateTime(c.getTimeInMillis(), false);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void digitalPreviewAnimationRunsTheShortWayToTheLiveTime() {
        List<Integer> hours = new ArrayList<>(), minutes = new ArrayList<>(), seconds = new ArrayList<>();
        int[] done = {0};
        DigitalTimePreviewAnimation animation = new DigitalTimePreviewAnimation();
        animation.setOnChangedListener(new DigitalTimePreviewAnimation.OnChangedListener() {
            public void onHourChanged(int hour) { hours.add(hour); }
            public void onMinuteChanged(int minute) { minutes.add(minute); }
            public void onSecondChanged(int second) { seconds.add(second); }
            public void onAnimationDone() { done[0]++; }
        });
        animation.startPreviewModeChangeAnimation(time, preview, false);
        assertTrue(animation.isAnimationPlaying());
        idle(600);
        assertFalse(animation.isAnimationPlaying());
        assertEquals(1, done[0]);
        assertEquals(10, (int) hours.get(0));
        assertEquals(23, (int) hours.get(hours.size() - 1));
        assertEquals(59, (int) minutes.get(minutes.size() - 1));
        assertEquals(58, (int) seconds.get(seconds.size() - 1));
        // The short way from 10 to 23 counts down through 0 and wraps to 23, never up through 11
        // to 22.
        for (int h : hours) assertTrue(hours.toString(), h <= 10 || h == 23);   // back over midnight
        for (int m : minutes) assertTrue(minutes.toString(), m <= 8 || m == 59);
        // Seconds rise from 30 to 58 without wrapping, since 28 steps up is shorter than 32 down.
        for (int s : seconds) assertTrue(seconds.toString(), s >= 30 && s <= 58);

        hours.clear();
        animation.startPreviewModeChangeAnimation(time, preview, true);   // back to the preview
        // Stopping ends play at once, without idling.
        animation.stopPreviewModeChangeAnimation();
        assertFalse(animation.isAnimationPlaying());
        animation.startPreviewModeChangeAnimation(time, preview, true);
        idle(600);
        // In the reverse direction the last hour is the preview's 10.
        assertEquals(10, (int) hours.get(hours.size() - 1));
    }

    @Test
    public void analogPreviewAnimationEasesToHalfASecondPastTheLiveTime() {
        List<Float> hours = new ArrayList<>(), minutes = new ArrayList<>(), seconds = new ArrayList<>();
        AnalogTimePreviewAnimation animation = new AnalogTimePreviewAnimation();
        animation.setOnChangedListener(new AnalogTimePreviewAnimation.OnChangedListener() {
            public void onHourChanged(float hour) { hours.add(hour); }
            public void onMinuteChanged(float minute) { minutes.add(minute); }
            public void onSecondChanged(float second) { seconds.add(second); }
            public void onAnimationDone() { }
        });
        animation.startPreviewModeChangeAnimation(time, preview, false);
        idle(600);
        // Hours are fractional, with minutes folded in: 10:08 gives 10 + 8/60.
        assertEquals(10 + 8 / 60f, hours.get(0), 1e-3);
        // The live hour 23 is shown on a 12-hour dial as 11, plus 59/60 for the minutes.
        assertEquals(11 + 59 / 60f, hours.get(hours.size() - 1), 1e-3);
        assertEquals(59 + 58 / 60f, minutes.get(minutes.size() - 1), 1e-3);
        // The live seconds are 58.25; adding half a second gives 58.75.
        assertEquals(58.75f, seconds.get(seconds.size() - 1), 1e-3);
        // Minutes include seconds, from 8.5 (08:30) back across 60 to about 59.97, so no value
        // falls in between.
        for (float m : minutes) assertTrue(minutes.toString(), m <= 8.5f || m >= 59.9f);
        // eased out: half way through the frames, well past half way
        assertTrue(seconds.toString(), seconds.get(seconds.size() / 2) > 30 + (58.75f - 30) * 0.65f);
    }

    @Test
    public void colonBlinksForEachSecond() {
        List<Boolean> shown = new ArrayList<>();
        DigitalTimeColonAnimation colon = new DigitalTimeColonAnimation();
        colon.setColonStateListener(shown::add);
        colon.checkFirstSecondTick();
        colon.startColonAnimation(300);   // the first tick came late in its second: skipped
        assertTrue(shown.isEmpty());
        colon.startColonAnimation(10);
        // Started 10 ms into its second: the colon is shown and not yet hidden after 449 ms, and
        // the hide falls before 451 ms.
        idle(449);
        assertEquals(List.of(true), shown);
        idle(2);
        assertEquals(List.of(true, false), shown);
        colon.startColonAnimation(600);
        colon.stopColonAnimation();
        idle(500);
        // Starting and then stopping adds two more true entries and no hide in the next 500 ms, so
        // stopping leaves the colon shown.
        assertEquals(List.of(true, false, true, true), shown);
    }

    @Test
    public void secondHandSweepsSixDegreesASecond() {
        List<Float> angles = new ArrayList<>();
        SecondHandSweepAnimation sweep = new SecondHandSweepAnimation(100);   // held at 30 fps
        sweep.setAngleChangedListener(angles::add);
        sweep.start(15000);
        // 15000 ms is 15 s, and at 6 degrees per second that gives 90.
        assertEquals(90f, angles.get(0), 0);
        idle(1000);
        // One second later the angle is 96, reached in about 31 updates at 30 fps, counting the
        // first.
        assertEquals(96f, angles.get(angles.size() - 1), 0.3f);
        assertEquals(31, angles.size(), 1);
        sweep.stop();
        int n = angles.size();
        idle(1000);
        // After stop, a further second adds no angles.
        assertEquals(n, angles.size());
        sweep.start(75000);
        // 75000 ms gives 75 × 6 = 450, which is not wrapped back to 90.
        assertEquals(450f, angles.get(n), 0);
        sweep.stop();
    }
}
