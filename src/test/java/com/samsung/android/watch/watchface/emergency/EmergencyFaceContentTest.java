/*
 * Builds an EmergencyWatchface directly, sizes it to 450x450 and drives it with explicit ticks.
 * Frames are drawn into bitmaps, and pixels are read at points given in 360-unit face coordinates.
 * Digits are recognised by the solid colour of each placeholder digit image, the colon by white at
 * the centre, and icons by any non-black pixel at their centre. The date line is compared pixel
 * for pixel against a reference TextWidget drawn the same way. Taps are sent in screen pixels, and
 * the application's started-activity queue shows which activity, if any, each tap opened; the
 * ShadowBuild model string decides whether the emergency-call item exists.
 */
package com.samsung.android.watch.watchface.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.Size;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.text.TextNodeArray;
import com.samsung.android.watch.watchface.widget.FaceWidget;
import com.samsung.android.watch.watchface.widget.TextWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Face content and taps, on the face as the service builds it: 360x360 natural units shown
 * on a 450x450 screen (scale 1.25).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w450dp-h450dp-mdpi")
public class EmergencyFaceContentTest {
    private static final float S = 450 / 360f;
    /** Colours of the placeholder digit assets 0..9. */
    private static final int[] DIGIT = {0xFFFF3030, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF00BCD4,
            0xFF2150F3, 0xFF9C27B0, 0xFFFF40C0, 0xFF805030, 0xFFA0A0A0};
    /** Centre x of the four digits, in 360 units. */
    private static final int[] DIGIT_X = {79, 136, 223, 280};
    private static final long T_14_37 = 1709649420000L;   // Tue 2024-03-05 14:37:00.000 UTC
    private static final long T_09_05 = 1709715900000L;   // Wed 2024-03-06 09:05:00.000 UTC

    private Application app;
    private EmergencyWatchface face;
    private TimeZone savedZone;
    private Locale savedLocale;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        savedZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        // Guarded because a failure before the face is built leaves it null.
        if (face != null) {
            face.destroy();
        }
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }

    /** Starts the face the way the renderer does: visible, then out of preview, then ticking. */
    private void startFace(String model, long time) {
        // Set before the face is created, since the model string decides whether the
        // emergency-call item is present.
        ShadowBuild.setModel(model);
        face = new EmergencyWatchface(app, Target.NORMAL, null);
        face.create();
        face.setNativeSize(new Size(450, 450));
        face.setVisible(true);
        // The first tick arrives while still in preview, so there is a real time to show once
        // preview ends.
        face.onTimeTick(time);
        face.setPreview(false);
        idle(600);   // preview-to-live animation
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Bitmap draw() {
        Bitmap b = Bitmap.createBitmap(450, 450, Bitmap.Config.ARGB_8888);
        face.draw(new Canvas(b));
        return b;
    }

    private static int at(Bitmap b, int x360, int y360) {
        // Example: (180, 316) maps to (225, 395), and round turns 79 * 1.25 = 98.75 into 99.
        return b.getPixel(Math.round(x360 * S), Math.round(y360 * S));
    }

    private static void assertDigits(Bitmap b, int... digits) {
        for (int i = 0; i < 4; i++) {
            // Samples each digit's centre at y 180 and compares hex strings, so a failure prints
            // both colours readably.
            assertEquals("digit " + i, Integer.toHexString(DIGIT[digits[i]]),
                    Integer.toHexString(at(b, DIGIT_X[i], 180)));
        }
    }

    /** The date band of the frame equals the given text drawn as the face's date line. */
    private static void assertDateLine(Bitmap frame, String text) {
        FaceWidget root = new FaceWidget();
        // Same geometry as the face: a 360-unit root scaled by 1.25, with the date text box
        // starting at y 239.
        root.setGeometry(0, 0, 360, 360);
        root.setScale(S);
        TextWidget date = new TextWidget();
        date.setGeometry(0, 239, 360, 140);
        date.setTextNodes(new TextNodeArray.Builder().pushFont("sec-medium", 34).pushColor(Color.WHITE)
                .addText(text).popColor().popFont().build());
        root.add(date);
        Bitmap expected = Bitmap.createBitmap(450, 450, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(expected);
        // The black background matches the face's, so pixels without text compare equal.
        canvas.drawColor(Color.BLACK);
        root.draw(canvas);
        int white = 0;
        // Rows run from round(239 * 1.25) = 299 up to, but excluding, round(288 * 1.25) = 360,
        // across the full width.
        for (int y = Math.round(239 * S); y < Math.round(288 * S); y++) {
            for (int x = 0; x < 450; x++) {
                assertEquals(text + " at " + x + "," + y, expected.getPixel(x, y), frame.getPixel(x, y));
                if (frame.getPixel(x, y) == Color.WHITE) white++;
            }
        }
        // Without this, a band left empty in both bitmaps would pass; more than 100 white pixels
        // shows the text was really drawn.
        assertTrue(text + " is drawn", white > 100);
    }

    @Test
    public void faceShowsIconsDigitsBlinkingColonAndDateLine() {
        startFace("XY-A125", T_14_37);
        face.onTimeTick(T_14_37 + 1000);   // second tick at .000: colon shown
        Bitmap frame = draw();
        // A point left of the first digit stays black.
        assertEquals(Color.BLACK, at(frame, 20, 180));
        assertDigits(frame, 1, 4, 3, 7);
        assertEquals(Color.WHITE, at(frame, 180, 180));             // colon
        assertNotEquals(Color.BLACK, at(frame, 180, 82));           // dial icon
        assertNotEquals(Color.BLACK, at(frame, 180, 316));          // emergency-call icon (LTE)
        assertDateLine(frame, "Tue, Mar 5");

        // 450 ms into the second, the face hides the colon on its own timer with no tick. The next
        // whole-second tick shows it again.
        idle(450);
        assertEquals("colon hidden 450 ms into the second", Color.BLACK, at(draw(), 180, 180));
        face.onTimeTick(T_14_37 + 2000);
        assertEquals(Color.WHITE, at(draw(), 180, 180));

        // The next day: all four digits and the date line change.
        face.onTimeTick(T_09_05);
        frame = draw();
        assertDigits(frame, 0, 9, 0, 5);
        assertDateLine(frame, "Wed, Mar 6");
    }

    @Test
    public void previewTimeStaysWhenTheClockTicks() {
        startFace("XY-A125", T_14_37);
        // Back in preview, the 09:05 tick is ignored and the digits keep the preview time 10:08.
        face.setPreview(true);
        idle(600);   // live-to-preview animation
        face.onTimeTick(T_09_05);
        assertDigits(draw(), 1, 0, 0, 8);
    }

    @Test
    public void noEmergencyCallItemWhenModelNumberDoesNotEndIn5() {
        // A model number ending in 0 rather than 5: the dial icon is still drawn, but the
        // emergency-call spot stays black and tapping it starts nothing.
        startFace("XY-A120", T_14_37);
        Bitmap frame = draw();
        assertNotEquals(Color.BLACK, at(frame, 180, 82));
        assertEquals(Color.BLACK, at(frame, 180, 316));
        face.onTap(2, Math.round(180 * S), Math.round(316 * S));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tapOnAnIconStartsItsActivityAndATapElsewhereNothing() {
        startFace("XY-A125", T_14_37);
        face.onTap(2, Math.round(180 * S), Math.round(180 * S));    // on the digits
        face.onTap(2, Math.round(40 * S), Math.round(40 * S));      // empty corner
        // Taps away from both icons start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        face.onTap(2, Math.round(180 * S), Math.round(316 * S));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.samsung.android.app.telephonyui.action.OPEN_EMERGENCY_DIALER", started.getAction());

        face.onTap(2, Math.round(180 * S), Math.round(82 * S));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.phone.action.RECENT_CALLS", started.getAction());
        // The queue is read after each tap and is empty at the end, so each icon tap started
        // exactly one activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
