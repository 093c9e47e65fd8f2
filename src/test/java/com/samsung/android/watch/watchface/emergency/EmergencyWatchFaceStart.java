/*
 * Drives EmergencyWatchFaceService through a host's life cycle under Robolectric. It starts the
 * service, builds a watch face on a bitmap surface, and sets visibility and ambient state through
 * a WatchState. It then taps the face and destroys the renderer, printing what each step produced.
 * Time passes only when idle advances the main looper, so scheduled redraws and posted tap work
 * run only inside those calls. The surface and the WatchState must exist before createWatchFace,
 * and the face is made visible before any frame count is read.
 */
package com.samsung.android.watch.watchface.emergency;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.icu.util.Calendar;
import android.os.Looper;
import android.os.SystemClock;

import androidx.wear.watchface.BitmapSurfaceHolder;
import androidx.wear.watchface.WatchFace;
import androidx.wear.watchface.WatchState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start of the program: plays the watch-face host for EmergencyWatchFaceService on a 450x450
 * screen and prints each step. Run with
 * mvn -q -B test -Dtest=EmergencyWatchFaceStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The face and the host stand-in run on Robolectric's clock, which the looper advances.
@Config(qualifiers = "w450dp-h450dp-mdpi",
        instrumentedPackages = {"com.samsung.android.watch.watchface", "androidx.wear"})
public class EmergencyWatchFaceStart {

    // Prints one line per step tagged "[host]", so the output reads as a log of the run in call
    // order.
    private static void step(String step, Object result) {
        System.out.println("[host] " + step + ": " + result);
    }

    // Advances the main looper's simulated clock by ms and runs every task that falls due in that
    // window; no real time passes, so redraws the face schedules happen only here.
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void start() throws Exception {
        // An LTE model (model number ending in 5) has the emergency-call item.
        ShadowBuild.setModel("XY-A125F");
        // Sets the simulated wall clock to the host machine's current time, so the time the face
        // reads is the real time of the run.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // setupService creates the service and runs its onCreate, so createWatchFace can be called
        // on it directly without binding.
        EmergencyWatchFaceService service = Robolectric.setupService(EmergencyWatchFaceService.class);
        step("start service", service.getClass().getSimpleName());

        // 450x450 matches the w450dp-h450dp-mdpi screen in @Config; later steps read
        // getPostedFrames and getBitmap from this holder.
        BitmapSurfaceHolder surface = new BitmapSurfaceHolder(450, 450);
        // The test plays the host through this WatchState: changing its isAmbient and isVisible
        // values is how state changes reach the face.
        WatchState watchState = new WatchState(false);
        WatchFace watchFace = service.createWatchFace(surface, watchState);
        step("create watch face", "type " + watchFace.getWatchFaceType() + ", renderer "
                + watchFace.getRenderer().getClass().getSimpleName() + ", surface " + surface.getSurfaceFrame());

        watchState.isAmbient().setValue(false);
        watchState.isVisible().setValue(true);
        // 100 ms gives the face time to post its first frames before the count is read.
        idle(100);
        step("visible", "frames drawn " + surface.getPostedFrames());

        // Three simulated seconds; the count printed after it shows how many redraws the face
        // scheduled in that span.
        idle(3000);
        step("clock ticks 3 s", "frames drawn " + surface.getPostedFrames()
                + ", time " + Calendar.getInstance().getTime());

        File png = new File("target/emergency-start.png");
        // mkdirs creates target on a clean checkout, where the FileOutputStream would otherwise
        // fail.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect; the bitmap is the surface's
            // current frame.
            surface.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap frame = surface.getBitmap();
        // getPixel returns ARGB, so the hex string shows alpha first.
        step("frame written", png.getPath() + " " + frame.getWidth() + "x" + frame.getHeight()
                + ", corner pixel #" + Integer.toHexString(frame.getPixel(0, 0)));

        // The emergency-call icon: 154,290-206,342 of 360, scaled by 1.25; 0 is down, 2 is up.
        watchFace.onTap(0, 225, 395);
        // The point is the icon's centre: (154+206)/2 = 180 and (290+342)/2 = 316, times 1.25
        // gives 225 and 395. The up lands where the down did, so the pair reads as one tap.
        watchFace.onTap(2, 225, 395);
        idle(100);
        // getNextStartedActivity returns the oldest intent the application started, or null, which
        // the step prints as "no activity".
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        step("tap emergency call", started == null ? "no activity" : "started " + started.getAction());

        // The count is taken before ambient, so the ambient line reports only frames drawn during
        // that second and not the running total.
        int frames = surface.getPostedFrames();
        watchState.isAmbient().setValue(true);
        idle(1000);
        step("ambient on", "frames drawn " + (surface.getPostedFrames() - frames));
        watchState.isAmbient().setValue(false);
        idle(1000);
        // This line prints the running total, not a difference.
        step("ambient off", "frames drawn " + surface.getPostedFrames());

        watchFace.getRenderer().onDestroy();
        // Counted after destroy, so the printed difference is only frames posted once the renderer
        // is gone.
        frames = surface.getPostedFrames();
        idle(3000);
        step("destroy", "frames drawn after destroy " + (surface.getPostedFrames() - frames));
    }
}
