package com.samsung.android.watch.watchface.emergency;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;

import androidx.wear.watchface.BitmapSurfaceHolder;
import androidx.wear.watchface.WatchFace;
import androidx.wear.watchface.WatchState;

import com.samsung.android.watch.watchface.Watchface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The host's part for tests: starts a service's watch face on a 450x450 surface at a set UTC time
 * and reads the drawn frame. Tests using it need instrumentedPackages for the project and
 * androidx.wear so that the face and the host run on Robolectric's clock.
 */
class EmergencyHost {
    static final float SCALE = 450 / 360f;
    /** 2024-03-05 23:59:57 UTC, a Tuesday. */
    static final long LAST_SECONDS_OF_DAY = 1709683197000L;

    /** The service whose Watchface the host gets hold of. */
    static class Service extends EmergencyWatchFaceService {
        static Watchface created;

        @Override
        protected Watchface onCreateWatchface(WatchState watchState) {
            created = super.onCreateWatchface(watchState);
            return created;
        }
    }

    /** Faces not yet destroyed; statics such as ModelManager outlive a test. */
    private static final ArrayList<EmergencyHost> running = new ArrayList<>();

    final BitmapSurfaceHolder surface = new BitmapSurfaceHolder(450, 450);
    final WatchState state;
    final WatchFace watchFace;
    final Watchface face;

    EmergencyHost(Class<? extends Service> service, boolean headless, long time) {
        setTimeZone("UTC");
        Locale.setDefault(Locale.US);
        SystemClock.setCurrentTimeMillis(time);
        state = new WatchState(headless);
        watchFace = Robolectric.setupService(service).createWatchFace(surface, state);
        face = Service.created;
        running.add(this);
    }

    void destroy() {
        running.remove(this);
        watchFace.getRenderer().onDestroy();
    }

    static void destroyAll() {
        while (!running.isEmpty()) {
            running.get(0).destroy();
        }
    }

    /** As the platform does: the ICU default follows java.util's. */
    static void setTimeZone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        android.icu.util.TimeZone.setICUDefault(null);
    }

    void show() {
        state.isAmbient().setValue(false);
        state.isVisible().setValue(true);
        idle(100);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    int pixel(int x360, int y360) {
        return surface.getBitmap().getPixel(Math.round(x360 * SCALE), Math.round(y360 * SCALE));
    }

    /** HH:MM as drawn, each digit told by the colour of its image (a digit of 360 units at y 121-239). */
    String time() throws Exception {
        StringBuilder time = new StringBuilder();
        for (int x : new int[] {79, 136, -1, 223, 280}) {
            time.append(x < 0 ? ":" : digitOf(pixel(x, 180)));
        }
        return time.toString();
    }

    private static String digitOf(int colour) throws Exception {
        for (int digit = 0; digit < 10; digit++) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                    .open("digits/emergency_digital_time_num_" + digit + ".png")) {
                Bitmap image = BitmapFactory.decodeStream(in);
                int c = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
                if (Math.abs(Color.red(c) - Color.red(colour)) + Math.abs(Color.green(c) - Color.green(colour))
                        + Math.abs(Color.blue(c) - Color.blue(colour)) < 30) {
                    return String.valueOf(digit);
                }
            }
        }
        return "?";
    }

    /** The pixels of the day-and-date line, 360 units at y 239-300. */
    int[] dateLine() {
        int[] pixels = new int[450 * 75];
        surface.getBitmap().getPixels(pixels, 0, 450, 0, 299, 450, 75);
        return pixels;
    }
}
