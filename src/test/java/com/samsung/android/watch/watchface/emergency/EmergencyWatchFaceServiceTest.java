/*
 * Runs the emergency face through the androidx watch-face host by way of EmergencyHost. A
 * Robolectric service creates the WatchFace on a 450x450 bitmap surface, WatchState values drive
 * visibility and ambient mode, and idling the looper advances the clock the face runs on. The
 * tests cover host wiring and scaled drawing, leaving preview for live time, one ambient frame per
 * minute, no frames while hidden, broadcasts and settings reaching face items, and accessibility
 * labels. Every wait counts from 23:59:57 UTC, so a few seconds of idling crosses midnight. Faces
 * still running are destroyed after each test.
 */
package com.samsung.android.watch.watchface.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import androidx.wear.watchface.BitmapSurfaceHolder;
import androidx.wear.watchface.ContentDescriptionLabel;
import androidx.wear.watchface.WatchFace;
import androidx.wear.watchface.WatchState;

import android.graphics.Color;

import com.samsung.android.watch.watchface.Watchface;
import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.item.FaceItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w450dp-h450dp-mdpi",
        instrumentedPackages = {"com.samsung.android.watch.watchface", "androidx.wear"})
public class EmergencyWatchFaceServiceTest {
    @After
    public void destroyFaces() {
        // Destroys faces a failed test left running, so their renderers stop posting frames into
        // later tests.
        EmergencyHost.destroyAll();
    }

    @Test
    public void hostCreatesTheFaceAndItDrawsScaledIntoTheSurface() {
        ShadowBuild.setModel("XY-A125F");
        // false selects an interactive host rather than a headless one.
        EmergencyHost host = new EmergencyHost(EmergencyHost.Service.class, false, EmergencyHost.LAST_SECONDS_OF_DAY);
        Watchface face = host.face;
        assertEquals(1, host.watchFace.getWatchFaceType());
        // The face hands its own style repository and complications manager to the host's
        // WatchFace, compared here by identity.
        assertSame(face.getUserStyleRepository(), host.watchFace.getUserStyleRepository());
        assertSame(face.getComplicationsManager(), host.watchFace.getComplicationsManager());
        assertEquals(Target.NORMAL, face.getTarget());
        // Nothing is drawn until the watch state reports the face visible.
        assertEquals(0, host.surface.getPostedFrames());

        host.show();
        assertTrue(host.surface.getPostedFrames() > 0);
        assertEquals(Color.BLACK, host.surface.getBitmap().getPixel(2, 2));
        // The emergency-call icon (154,290 to 206,342 of 360) is drawn at 1.25 times: x 192-258.
        assertTrue(host.surface.getBitmap().getPixel(250, 420) != Color.BLACK);
        // 262 / 1.25 = 209.6 lies past the icon's right edge at 206, so the pixel is black.
        assertEquals(Color.BLACK, host.surface.getBitmap().getPixel(262, 420));

        // (225, 395) is (180, 316) in face units, on the emergency-call icon. The tap of type 0
        // followed by type 2 yields exactly one started activity.
        host.watchFace.onTap(0, 225, 395);
        host.watchFace.onTap(2, 225, 395);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.samsung.android.app.telephonyui.action.OPEN_EMERGENCY_DIALER", started.getAction());

        host.destroy();
        int frames = host.surface.getPostedFrames();
        // No frame is posted in 3 s after destroy, so the renderer has stopped scheduling.
        EmergencyHost.idle(3000);
        assertEquals(frames, host.surface.getPostedFrames());

        // A headless host gets the ANDROIDX_HEADLESS face, kept until it is destroyed.
        EmergencyHost headless = new EmergencyHost(EmergencyHost.Service.class, true, EmergencyHost.LAST_SECONDS_OF_DAY);
        // The host's headless flag alone selects this target.
        assertEquals(Target.ANDROIDX_HEADLESS, headless.face.getTarget());
        assertSame(headless.face, Watchface.getAndroidXHeadlessInstance());
        headless.destroy();
        // Destroying the headless face clears the static instance.
        assertNull(Watchface.getAndroidXHeadlessInstance());
    }

    @Test
    public void timeFollowsTheClockAfterThePreview() throws Exception {
        EmergencyHost host = new EmergencyHost(EmergencyHost.Service.class, false, EmergencyHost.LAST_SECONDS_OF_DAY);
        host.show();
        assertTrue(host.face.isInPreviewMode());
        // Still in preview just after show, so the preview time is drawn rather than the clock.
        assertEquals("10:08", host.time());
        // Preview ends 500 ms after the face is visible and ready, then animates for 500 ms.
        EmergencyHost.idle(1100);
        assertFalse(host.face.isInPreviewMode());
        // 23:59:57 + 0.1 s + 1.1 s is about 23:59:58.2, still within the last minute.
        assertEquals("23:59", host.time());
        int[] date = host.dateLine();

        EmergencyHost.idle(2000);
        // Two seconds later the clock is past midnight, so the time wraps and the date line shows
        // the next day.
        assertEquals("00:00", host.time());
        assertFalse(Arrays.equals(date, host.dateLine()));

        // Any other target stays on the preview time.
        EmergencyHost headless = new EmergencyHost(EmergencyHost.Service.class, true, EmergencyHost.LAST_SECONDS_OF_DAY);
        headless.show();
        EmergencyHost.idle(2000);
        // After 2 s the headless face is still in preview and its digits never follow the clock.
        assertTrue(headless.face.isInPreviewMode());
        assertEquals("10:08", headless.time());
    }

    @Test
    public void aFaceMadeWhileVisibleLeavesThePreview() {
        // The face is visible and interactive before it exists, so no visibility change ever
        // arrives, yet it must still leave preview by itself within 1.1 s.
        WatchState state = new WatchState(false);
        state.isAmbient().setValue(false);
        state.isVisible().setValue(true);
        WatchFace watchFace = Robolectric.setupService(EmergencyHost.Service.class)
                .createWatchFace(new BitmapSurfaceHolder(450, 450), state);
        try {
            EmergencyHost.idle(1100);
            assertFalse(EmergencyHost.Service.created.isInPreviewMode());
        } finally {
            // In finally so the renderer stops even when the assertion fails, because this face is
            // not registered with EmergencyHost.destroyAll.
            watchFace.getRenderer().onDestroy();
        }
    }

    @Test
    public void ambientDrawsOncePerMinuteAndAHiddenFaceStopsTicking() throws Exception {
        EmergencyHost host = new EmergencyHost(EmergencyHost.Service.class, false, EmergencyHost.LAST_SECONDS_OF_DAY);
        host.show();
        EmergencyHost.idle(1100);

        host.state.isAmbient().setValue(true);
        // 100 ms lets the host deliver the ambient change.
        EmergencyHost.idle(100);
        assertTrue(host.face.isInAmbientMode());
        int frames = host.surface.getPostedFrames();
        EmergencyHost.idle(600);
        // No frame in 600 ms shows ambient drawing is not per second.
        assertEquals(frames, host.surface.getPostedFrames());
        // 23:59:58.9 -> 00:00:00.1: the frame at the minute advances the time by itself.
        EmergencyHost.idle(1200);
        assertEquals(frames + 1, host.surface.getPostedFrames());
        assertEquals("00:00", host.time());

        host.state.isAmbient().setValue(false);
        host.state.isVisible().setValue(false);
        EmergencyHost.idle(100);
        assertFalse(host.face.isVisible());
        frames = host.surface.getPostedFrames();
        // More than a minute passes while hidden with no frame, crossing the next minute boundary.
        EmergencyHost.idle(61000);
        assertEquals(frames, host.surface.getPostedFrames());

        host.state.isVisible().setValue(true);
        EmergencyHost.idle(100);
        // The clock is about 00:01:01.3 by now. The frame drawn on showing again carries the
        // current minute, not the last one drawn.
        assertEquals("00:01", host.time());
    }

    /** Records what reaches the face's items. */
    static class Recorder extends FaceItem {
        /**
         * Callbacks in arrival order, read directly by the test.
         */
        final ArrayList<String> events = new ArrayList<>();

        Recorder(Context context) {
            super(context, "Recorder", Target.NORMAL);
        }

        /**
         * Nothing to set up; the item only records callbacks.
         */
        @Override
        protected void onCreate() {
        }

        @Override
        protected void onDeviceLockedChanged(boolean locked) {
            events.add("locked " + locked);
        }

        @Override
        public void onLocaleChanged() {
            events.add("locale");
        }
    }

    public static class RecordingService extends EmergencyHost.Service {
        static Recorder recorder;

        @Override
        protected Watchface onCreateWatchface(WatchState watchState) {
            // Same face as the parent service builds, but with the recorder added as an item once
            // the face's own onCreate has run.
            created = new EmergencyWatchface(this, getCurrentTarget(watchState), null) {
                @Override
                public void onCreate() {
                    super.onCreate();
                    recorder = new Recorder(mContext);
                    addFaceItem(recorder);
                }
            };
            return created;
        }
    }

    @Test
    public void lockLocaleAndTimeZoneChangesReachTheItems() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EmergencyHost host = new EmergencyHost(RecordingService.class, false, EmergencyHost.LAST_SECONDS_OF_DAY);
        host.show();
        EmergencyHost.idle(1100);
        ArrayList<String> events = RecordingService.recorder.events;

        // A locked keyguard that still shows information does not lock the items.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceLocked(true);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        EmergencyHost.idle(10);
        assertEquals(Arrays.asList(), events);
        // Turning this secure setting to 0 is enough for the items to see the lock, with no
        // further broadcast.
        Settings.Secure.putInt(context.getContentResolver(), "lock_screen_allow_private_notifications", 0);
        EmergencyHost.idle(10);
        assertEquals(Arrays.asList("locked true"), events);
        // USER_PRESENT unlocks the items while the keyguard shadow still reports locked, and the
        // next SCREEN_OFF locks them again.
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        EmergencyHost.idle(10);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        EmergencyHost.idle(10);
        assertEquals(Arrays.asList("locked true", "locked false", "locked true"), events);

        int[] date = host.dateLine();
        Locale.setDefault(Locale.GERMANY);
        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        EmergencyHost.idle(10);
        // Index 3 comes right after the three lock events.
        assertEquals("locale", events.get(3));
        // German day and month names change the pixels of the date line.
        assertFalse(Arrays.equals(date, host.dateLine()));

        EmergencyHost.setTimeZone("GMT+02:00");
        context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        EmergencyHost.idle(10);
        // Six 10 ms idles have passed, so UTC is about 23:59:58.26, and two hours ahead that reads
        // 01:59.
        assertEquals("01:59", host.time());
    }

    @Test
    public void screenReaderLabelsReachTheHost() {
        ShadowBuild.setModel("XY-A125F");
        // Accessibility is turned on before the face is created.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class)).setEnabled(true);
        EmergencyHost host = new EmergencyHost(EmergencyHost.Service.class, false, EmergencyHost.LAST_SECONDS_OF_DAY);
        host.show();
        ArrayList<String> labels = new ArrayList<>();
        for (Pair<Integer, ContentDescriptionLabel> label : host.watchFace.getRenderer().getAdditionalContentDescriptionLabels()) {
            // Worked example for the emergency call icon: x 154-5 = 149 and 206+5 = 211 times 1.25
            // give 186.25 and 263.75, shown as 186 and 264. y 290-5 = 285 and 342+5 = 347 give
            // 356.25 and 433.75, shown as 356 and 434.
            labels.add(label.getSecond().getText() + " " + label.getSecond().getBounds().toShortString());
        }
        // The tap areas (5 units wider each side) in screen pixels.
        assertEquals(Arrays.asList("Phone [186,64][264,141]", "Emergency call [186,356][264,434]"), labels);
    }
}
