/*
 * Drives GlesCombinedWatchFaceRenderer on Robolectric's main looper, stepping virtual time with
 * idle() to check when frames are requested, when ticks run and when preview mode ends. GlesFace
 * supplies a background renderer that records every call, plus a widget whose resources become
 * ready only on demand, so the preview's resource condition can be controlled. The last test
 * drives GlesCanvasWatchfaceRenderer directly to check that frame-available callbacks are merged
 * until the next render.
 */
package com.samsung.android.watch.watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.util.Size;

import androidx.wear.watchface.BitmapSurfaceHolder;
import androidx.wear.watchface.WatchState;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.gles.IGlesBackgroundRendererContainer;
import com.samsung.android.watch.watchface.gles.IGlesRenderer;
import com.samsung.android.watch.watchface.widget.FaceWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The GLES renderers' lifecycle, tick, preview and update-listener logic (GL calls are no-ops here). */
@RunWith(RobolectricTestRunner.class)
public class GlesCombinedWatchFaceRendererTest {

    /** A widget whose resources load later; counts its draws. */
    static class LateWidget extends FaceWidget {
        /**
         * Counting onDraw calls lets a test tell that the face really was drawn into the texture.
         */
        int draws;
        /**
         * Starting not ready holds the face in preview mode until ready() is called.
         */
        LateWidget() { setGeometry(0, 0, 360, 360); setResourceReadyState(false); }
        void ready() { setResourceReadyState(true); }
        @Override protected void onDraw(Canvas canvas) { draws++; }
    }

    /** Records what its holder calls. */
    static class Background implements IGlesRenderer {
        /**
         * The tests compare this list exactly, so each method records one fixed string in call
         * order.
         */
        final List<String> calls = new ArrayList<>();
        UpdateListener listener;
        public void create() { calls.add("create"); }
        public void destroy() { calls.add("destroy"); }
        /**
         * The listener is kept so a test can fake a background update by calling it directly.
         */
        public void setUpdateListener(UpdateListener l) { listener = l; calls.add("listener"); }
        public void onGlContextCreated() { calls.add("context"); }
        public void onGlSurfaceCreated(int w, int h) { calls.add("surface " + w + "x" + h); }
        public void render() { calls.add("render"); }
        public void updateTexture() { calls.add("updateTexture"); }
    }

    static class GlesFace extends Watchface implements IGlesBackgroundRendererContainer {
        final Background background = new Background();
        final LateWidget widget = new LateWidget();
        /**
         * Incremented before delegating, so the tests see every tick, whether it came from the
         * tick chain or from an ambient render.
         */
        int ticks;
        GlesFace() { super(RuntimeEnvironment.getApplication(), new Size(360, 360), Target.NORMAL, null); }
        /**
         * The widget is added in onCreate, so face.create() must run before the renderer is built.
         */
        @Override public void onCreate() { getRootWidget().add(widget); }
        @Override public void onTimeTick(long timeMillis, boolean forDrawing) { ticks++; super.onTimeTick(timeMillis, forDrawing); }
        @Override public IGlesRenderer getGlesBackgroundRenderer() { return background; }
    }

    /**
     * Runs the main-looper tasks that fall due within ms of virtual time; idle(0) runs only those
     * already due.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    @Test
    public void drivesBackgroundAndFaceTicksAndLeavesPreview() throws Exception {
        GlesFace face = new GlesFace();
        face.create();
        WatchState state = new WatchState(false);
        GlesCombinedWatchFaceRenderer renderer = new GlesCombinedWatchFaceRenderer(
                face, RuntimeEnvironment.getApplication(), new BitmapSurfaceHolder(360, 360), state, 1000);
        Background bg = face.background;
        // Construction sets the listener before creating the background, and no GL call happens
        // until the first frame.
        assertEquals(Arrays.asList("listener", "create"), bg.calls);

        // Updates before the first frame ask for no frame.
        bg.listener.onGlesRendererUpdated();
        idle(0);
        // Still only the two set-up calls: with no frame drawn yet, the update requests nothing.
        assertEquals(2, bg.calls.size());

        // Becoming visible draws the first frame: GL set-up, then the background. The face is then
        // drawn into the texture's surface, whose new frame asks for a second frame.
        state.isAmbient().setValue(false);
        state.isVisible().setValue(true);
        idle(0);
        // Two renders: the first frame, then the frame requested when the face's drawing delivered
        // a new texture frame.
        assertEquals(Arrays.asList("listener", "create", "context", "surface 360x360", "render", "render"), bg.calls);
        assertTrue(face.widget.draws > 0);

        // A background update now asks for one more frame.
        bg.listener.onGlesRendererUpdated();
        idle(0);
        // Exactly one more call, the seventh entry, so one background update maps to one render.
        assertEquals(7, bg.calls.size());
        assertEquals("render", bg.calls.get(6));

        // Preview stays on until resources are ready too, then goes off 500 ms later.
        idle(2000);
        assertTrue(face.isInPreviewMode());
        face.widget.ready();
        // 499 ms after ready() preview is still on and the next millisecond ends it, which pins
        // the delay at 500 ms from readiness.
        idle(499);
        assertTrue(face.isInPreviewMode());
        idle(1);
        assertFalse(face.isInPreviewMode());

        // Interactive: ticks each interval; hidden: none.
        int ticks = face.ticks;
        // The interval is 1000, the last constructor argument, so one interval of virtual time
        // must yield at least one tick.
        idle(1000);
        assertTrue(face.ticks > ticks);
        state.isVisible().setValue(false);
        ticks = face.ticks;
        // Five intervals while hidden give no tick, so hiding stops the tick chain.
        idle(5000);
        assertEquals(ticks, face.ticks);

        // Ambient: no tick chain; each render advances the time itself.
        state.isVisible().setValue(true);
        state.isAmbient().setValue(true);
        // Lets the switch to ambient settle before the counts are taken.
        idle(0);
        ticks = face.ticks;
        int calls = bg.calls.size();
        renderer.invalidate();
        idle(0);
        // One invalidate in ambient gives exactly one tick and one render, so the render itself
        // advanced the time.
        assertEquals(ticks + 1, face.ticks);
        assertEquals(calls + 1, bg.calls.size());

        renderer.onDestroy();
        assertEquals("destroy", bg.calls.get(bg.calls.size() - 1));
    }

    @Test
    public void aFaceMadeWhileVisibleLeavesThePreview() throws Exception {
        GlesFace face = new GlesFace();
        face.create();
        face.widget.ready();
        WatchState state = new WatchState(false);
        state.isAmbient().setValue(false);
        state.isVisible().setValue(true);
        GlesCombinedWatchFaceRenderer renderer = new GlesCombinedWatchFaceRenderer(
                face, RuntimeEnvironment.getApplication(), new BitmapSurfaceHolder(360, 360), state, 1000);
        // Made visible with resources already ready, so only the 500 ms delay remains before
        // preview ends.
        assertTrue(face.isInPreviewMode());
        idle(500);
        assertFalse(face.isInPreviewMode());
        renderer.onDestroy();
    }

    @Test
    public void frameArrivalsRaiseOneUpdatePerRender() {
        GlesFace face = new GlesFace();
        // A one-element array, so the lambda can change the count.
        int[] updates = {0};
        GlesCanvasWatchfaceRenderer canvas = new GlesCanvasWatchfaceRenderer(face, () -> updates[0]++, 360, 360);
        canvas.onGlContextCreated();
        canvas.onGlSurfaceCreated(360, 360);
        canvas.onFrameAvailable(null);
        canvas.onFrameAvailable(null);
        // Two arrivals before any render raise a single update.
        assertEquals(1, updates[0]);
        canvas.render();
        canvas.onFrameAvailable(null);
        // After a render, the next arrival raises a fresh update.
        assertEquals(2, updates[0]);
        canvas.destroy();
    }
}
