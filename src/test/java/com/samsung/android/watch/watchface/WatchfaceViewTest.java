/*
 * Robolectric tests with native graphics that draw a WatchfaceView into a bitmap. They check how a
 * face is sized, fitted and cropped inside a view of a different aspect, and that the update proxy
 * replays an earlier request. A further test checks that a resource-ready listener removed during
 * a notification is not called.
 */
package com.samsung.android.watch.watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Size;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.emergency.EmergencyWatchface;
import com.samsung.android.watch.watchface.util.IResourceReadyListener;
import com.samsung.android.watch.watchface.widget.FaceWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchfaceViewTest {

    /**
     * The layout comes first because the face's size follows the view's layout.
     */
    private static Bitmap draw(WatchfaceView view, int width, int height) {
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void previewFaceInAViewFitsCentresAndCrops() {
        Context context = RuntimeEnvironment.getApplication();
        WatchfaceUpdateListenerProxy proxy = new WatchfaceUpdateListenerProxy();
        EmergencyWatchface face = new EmergencyWatchface(context, Target.CUSTOMIZATION, proxy);
        PreviewWatchface preview = new PreviewWatchface.Builder(face, new Size(360, 360))
                .setName("Emergency").build();
        preview.create();
        WatchfaceView view = new WatchfaceView(context);
        view.setWatchface(preview.getWatchface());

        // A request made before a listener is attached is passed on once.
        int[] updates = new int[1];
        proxy.setIWatchfaceUpdateListener(() -> updates[0]++);
        // The request made while the face was built, before any listener existed, is delivered
        // once on attach.
        assertEquals(1, updates[0]);

        // 480x450: scale 1.25, 15 px each side; the dial icon (154-206 of 360) ends by x 272.5.
        Bitmap frame = draw(view, 480, 450);
        // The native size follows the whole view, not the fitted 450x450 square.
        assertEquals(new Size(480, 450), face.getNativeSize());
        // Column 5 lies in the 15 px margin left of the fitted square, so it stays transparent.
        assertEquals(0, frame.getPixel(5, 225));
        // Column 20 is inside the square: 15 px of margin plus 5.
        assertEquals(Color.BLACK, frame.getPixel(20, 225));
        assertTrue(frame.getPixel(240, 100) != Color.BLACK);
        // 206 × 1.25 + 15 = 272.5, so column 277 is past the icon and back on black.
        assertEquals(Color.BLACK, frame.getPixel(277, 100));

        // Crop mode paints everything outside the inscribed circle.
        preview.setCropMode(true);
        frame = draw(view, 480, 450);
        // With crop on, the same margin pixel is painted black instead of left transparent.
        assertEquals(Color.BLACK, frame.getPixel(5, 225));
        assertTrue(frame.getPixel(240, 100) != Color.BLACK);
        face.destroy();
    }

    @Test
    public void aFaceSetAfterLayoutGetsTheViewsSize() {
        Context context = RuntimeEnvironment.getApplication();
        EmergencyWatchface face = new EmergencyWatchface(context, Target.CUSTOMIZATION, null);
        WatchfaceView view = new WatchfaceView(context);
        // The view is laid out before the face is set, so setWatchface itself must pass the size
        // on.
        view.layout(0, 0, 480, 450);
        view.setWatchface(face);
        assertEquals(new Size(480, 450), face.getNativeSize());
    }

    /** A widget whose resources load. */
    private static class Loading extends FaceWidget {
        void setReady(boolean ready) {
            setResourceReadyState(ready);
        }
    }

    @Test
    public void aResourceReadyListenerMayDeleteALaterOne() {
        EmergencyWatchface face = new EmergencyWatchface(RuntimeEnvironment.getApplication(), Target.CUSTOMIZATION, null);
        Loading loading = new Loading();
        face.getRootWidget().add(loading);
        // Set to not ready after adding, so the later true is a change that notifies the
        // listeners.
        loading.setReady(false);
        List<String> heard = new ArrayList<>();
        IResourceReadyListener later = () -> heard.add("later");
        face.addResourceReadyListener(() -> {
            heard.add("first");
            // Removes a listener that has not yet been called in this round of notification.
            face.deleteResourceReadyListener(later);
        });
        face.addResourceReadyListener(later);
        loading.setReady(true);
        // Only "first" is heard: the listener deleted during the round is skipped rather than
        // called.
        assertEquals(Arrays.asList("first"), heard);
    }
}
