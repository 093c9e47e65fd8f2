/*
 * Draws a watch face with OpenGL ES by layering a background renderer and a canvas-based face
 * renderer, both created and driven from this Renderer.GlesRenderer subclass. GL context and
 * surface events go to both sub-renderers, and render() clears the frame, then draws the
 * background and then the face. Visibility and ambient observers, plus a handler-driven tick loop,
 * push time updates into the Watchface. For NORMAL targets, preview is switched off 500 ms after
 * both the first visible event and resource readiness have been seen. onDestroy removes the
 * observers, the surface callback and any pending messages before destroying the renderers.
 */
package com.samsung.android.watch.watchface;

import android.content.Context;
import android.graphics.Rect;
import android.icu.util.Calendar;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.SurfaceHolder;

import androidx.wear.watchface.ContentDescriptionLabel;
import androidx.wear.watchface.Observer;
import androidx.wear.watchface.Renderer;
import androidx.wear.watchface.WatchState;
import androidx.wear.watchface.style.CurrentUserStyleRepository;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.gles.IGlesBackgroundRendererContainer;
import com.samsung.android.watch.watchface.gles.IGlesRenderer;
import com.samsung.android.watch.watchface.util.IResourceReadyListener;
import com.samsung.android.watch.watchface.util.WFLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.Pair;

/**
 * Sub-renderers call onGlesRendererUpdated on this object to ask for a new frame.
 */
public class GlesCombinedWatchFaceRenderer extends Renderer.GlesRenderer implements IGlesRenderer.UpdateListener {
    private static final String TAG = "GlesCombinedWatchFaceRenderer";

    private GlesCanvasWatchfaceRenderer watchfaceRenderer;
    private IGlesRenderer backgroundRenderer;

    /**
     * True from an accepted redraw request until the next render(), so repeated
     * onGlesRendererUpdated calls queue at most one invalidate().
     */
    private boolean invalidate = false;
    /**
     * Stays false until the first render(), so update requests that arrive before any frame has
     * been drawn are ignored.
     */
    private boolean firstRenderDone = false;

    private Context context;

    private Watchface watchface;
    private SurfaceHolder surfaceHolder;
    private WatchState watchState;
    private CurrentUserStyleRepository userStyleRepository;

    /**
     * Together with firstResourceReadyReceived, this gates the preview-off message; each flag is
     * read in onResourceReadyAndOnVisible.
     */
    boolean firstVisibleReceived = false;
    boolean firstResourceReadyReceived = false;
    private static final int MSG_UPDATE_TIME = 0;
    private static final int MSG_PREVIEW_MODE_OFF = 1;

    /**
     * Tick period in milliseconds for the interactive timer; handleUpdateTimeMessage takes a
     * modulo by it, so it must be positive while the timer runs.
     */
    private long interactiveTickInterval = 0;
    private Target target = Target.ANDROIDX_HEADLESS;

    private final Handler updateTimeHandler = new RendererHandler(this);

    /**
     * Holds the renderer only weakly, so queued messages do not keep it alive; messages that
     * arrive after it is collected are dropped.
     */
    private static class RendererHandler extends Handler {
        private final WeakReference<GlesCombinedWatchFaceRenderer> weakReference;

        public RendererHandler(GlesCombinedWatchFaceRenderer renderer) {
            weakReference = new WeakReference<>(renderer);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            GlesCombinedWatchFaceRenderer renderer = weakReference.get();
            if (renderer != null) {
                switch (inputMessage.what) {
                    case MSG_UPDATE_TIME:
                        renderer.handleUpdateTimeMessage();
                        break;
                    case MSG_PREVIEW_MODE_OFF:
                        // Posted by onResourceReadyAndOnVisible with a 500 ms delay.
                        renderer.watchface.setPreview(false);
                        break;
                }
            }
        }
    }

    public GlesCombinedWatchFaceRenderer(Watchface watchface, Context context, SurfaceHolder surfaceHolder, WatchState state, long interactiveTickInterval) throws GlesException {
        // 60000 ms is the base class's interactive update delay; time updates to the watchface
        // come from this class's own handler timer instead.
        super(surfaceHolder, watchface.getUserStyleRepository(), state, 60000L);
        this.context = context;
        this.surfaceHolder = surfaceHolder;
        this.userStyleRepository = watchface.getUserStyleRepository();
        this.watchState = state;
        this.interactiveTickInterval = interactiveTickInterval;

        this.watchface = watchface;
        // Labels from the watchface are handed to the base renderer; any exception from that call
        // is printed and swallowed, so the callback itself never throws.
        this.watchface.setContentDescriptionUpdateListener(new Watchface.ContentDescriptionUpdateListener() {
            @Override
            public void onContentDescriptionUpdated(ArrayList<Pair<Integer, ContentDescriptionLabel>> labels) {
                WFLog.d(TAG, "onContentDescriptionUpdated: labels = [" + labels.toString() + "]");
                try {
                    GlesCombinedWatchFaceRenderer.this.setAdditionalContentDescriptionLabels(labels);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.target = this.watchface.getTarget();
        // surfaceCallback keeps the native size in step with later surface changes, while the
        // current frame size is applied once here.
        this.surfaceHolder.addCallback(surfaceCallback);
        Rect surfaceFrame = this.surfaceHolder.getSurfaceFrame();
        this.watchface.setNativeSize(new Size(surfaceFrame.width(), surfaceFrame.height()));
        // Create background Renderer
        this.backgroundRenderer = ((IGlesBackgroundRendererContainer) watchface).getGlesBackgroundRenderer();
        this.backgroundRenderer.setUpdateListener(this);
        this.backgroundRenderer.create();
        this.watchfaceRenderer = new GlesCanvasWatchfaceRenderer(watchface, this, surfaceFrame.width(), surfaceFrame.height());
        watchfaceRenderer.create();

        // This is true while the observers are added. If addObserver delivers the current value at
        // once, that delivery does not count as the first visibility. NORMAL then sets it from the
        // current visibility.
        this.firstVisibleReceived = true;
        watchState.isVisible().addObserver(this.visibilityObserver);
        watchState.isAmbient().addObserver(this.ambientModeObserver);
        if (this.watchface.getTarget() == Target.NORMAL) {
            // A face already visible had its visible event skipped above, so it counts as received.
            this.firstVisibleReceived = isVisible();
            // If resources are not ready yet, the listener reports readiness later and calls
            // onResourceReadyAndOnVisible itself.
            this.firstResourceReadyReceived = this.watchface.isResourceReady();
            if (!this.firstResourceReadyReceived) {
                this.watchface.addResourceReadyListener(resourceReadyListener);
            }
            // Posts the preview-off message now only when both conditions already hold; otherwise
            // whichever of the visibility observer or the resource listener completes the pair
            // posts it.
            onResourceReadyAndOnVisible();
        } else {
            // Non-normal targets start in preview mode and need no first-visible wait
            this.firstVisibleReceived = true;
            this.firstResourceReadyReceived = true;
            // This class never schedules MSG_PREVIEW_MODE_OFF for these targets, because both
            // flags are already true and the resource listener is never added.
            this.watchface.setPreview(true);
        }
    }

    @Override
    public void onDestroy() {
        WFLog.i(TAG, "onDestroy");
        // Pending tick and preview messages are dropped first, so no handler callback reaches the
        // watchface after it is destroyed.
        updateTimeHandler.removeMessages(MSG_UPDATE_TIME);
        updateTimeHandler.removeMessages(MSG_PREVIEW_MODE_OFF);

        watchState.isVisible().removeObserver(this.visibilityObserver);
        watchState.isAmbient().removeObserver(this.ambientModeObserver);

        // Sub-renderers are destroyed before the watchface they draw, and the base class is torn
        // down last.
        backgroundRenderer.destroy();
        watchfaceRenderer.destroy();
        watchface.destroy();
        surfaceHolder.removeCallback(surfaceCallback);
        super.onDestroy();
    }

    @Override
    public void onGlContextCreated() {
        super.onGlContextCreated();

        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA composites premultiplied-alpha output, so the face
        // layer can be drawn over the background.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        backgroundRenderer.onGlContextCreated();
        watchfaceRenderer.onGlContextCreated();
    }

    @Override
    public void onGlSurfaceCreated(int width, int height) {
        super.onGlSurfaceCreated(width, height);
        backgroundRenderer.onGlSurfaceCreated(width, height);
        watchfaceRenderer.onGlSurfaceCreated(width, height);
    }

    @Override
    public void render(Calendar time) {

        // Reapplied every frame, so each frame starts from this blend state whatever the previous
        // frame left set.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The interactive timer is stopped in ambient mode (see shouldTimerBeRunning), so the time
        // update and texture refresh happen here, once per ambient frame.
        if (isInAmbientMode()) {
            WFLog.i(TAG, "render in ambient mode!!");
            // Update watchface for time changes
            invalidate = true;

            watchface.onTimeTick(time.getTimeInMillis());

            watchfaceRenderer.updateTexture();
        }

        // Clearing the flag re-enables onGlesRendererUpdated requests for the next change.
        invalidate = false;
        firstRenderDone = true;

        // The background is drawn first and the face second, so the face appears on top.
        backgroundRenderer.render();
        watchfaceRenderer.render();
    }

    @Override
    public void renderHighlightLayer(Calendar time) {
    }

    @Override
    public void onGlesRendererUpdated() {
        // Before the first frame, or while a requested frame is still pending, this does nothing;
        // after render() resets invalidate, the next call schedules exactly one invalidate().
        if (firstRenderDone && !invalidate) {
            invalidate = true;
            invalidate();
        }
    }

    /**
     * Removes itself on its first call, and the firstResourceReadyReceived check ignores any
     * repeat delivery.
     */
    private IResourceReadyListener resourceReadyListener = new IResourceReadyListener() {
        @Override
        public void onResourceReady() {
            if (!GlesCombinedWatchFaceRenderer.this.firstResourceReadyReceived) {
                GlesCombinedWatchFaceRenderer.this.firstResourceReadyReceived = true;
                GlesCombinedWatchFaceRenderer.this.watchface.deleteResourceReadyListener(resourceReadyListener);
                onResourceReadyAndOnVisible();
            }
        }
    };

    /**
     * Called after each flag is set; only a call that finds both flags true posts
     * MSG_PREVIEW_MODE_OFF, delayed by 500 ms.
     */
    private void onResourceReadyAndOnVisible() {
        WFLog.i(TAG, "firstVisibleReceived:" + firstVisibleReceived + " firstResourceReadyReceived:" + firstResourceReadyReceived);
        if (this.firstVisibleReceived && this.firstResourceReadyReceived) {
            WFLog.i(TAG, "send MSG_PREVIEW_MODE_OFF");
            updateTimeHandler.sendEmptyMessageDelayed(MSG_PREVIEW_MODE_OFF, 500);
        }
    }

    /**
     * On becoming visible, the face is brought to the current time at once and a redraw is
     * requested. The timer is re-evaluated on every change, because visibility is one of its
     * conditions, and setVisible receives the new value last.
     */
    private Observer<Boolean> visibilityObserver = new Observer<Boolean>() {
        public void onChanged(Boolean visibility) {
            WFLog.i(TAG, "onVisibilityChanged [" + (visibility) + "]");
            if (visibility) {
                // Update watchface for time changes
                watchface.onTimeTick(System.currentTimeMillis(), true);
                invalidate();
                // Only the first real visible event counts here; the flag was forced true during
                // observer registration, so an immediate delivery there is skipped.
                if (firstVisibleReceived == false) {
                    firstVisibleReceived = true;
                    onResourceReadyAndOnVisible();
                }
            }
            updateTimer();
            watchface.setVisible(visibility);
        }
    };
    /**
     * Entering or leaving ambient mode updates the time, then starts or stops the interactive
     * timer, which runs only outside ambient mode.
     */
    private Observer<Boolean> ambientModeObserver = new Observer<Boolean>() {
        public void onChanged(Boolean ambient) {
            WFLog.i(TAG, "onAmbientModeChanged [" + ambient + "]");
            watchface.onTimeTick(System.currentTimeMillis());
            updateTimer();
            watchface.setAmbient(ambient);
        }
    };
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            if (watchface != null) {
                watchface.setNativeSize(new Size(width, height));
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }
    };

    private boolean isVisible() {
        // An unset value counts as not visible, which also keeps the timer stopped.
        return watchState.isVisible().getValueOr(false);
    }

    private boolean isInAmbientMode() {
        return watchState.isAmbient().getValueOr(false);
    }

    private boolean isHeadlessMode() {
        return watchState.isHeadless();
    }

    /**
     * Removing first ensures only one tick chain runs; when it is allowed, the first tick is sent
     * immediately, and handleUpdateTimeMessage keeps rescheduling it.
     */
    private void updateTimer() {
        updateTimeHandler.removeMessages(MSG_UPDATE_TIME);
        if (shouldTimerBeRunning()) {
            updateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }
    }

    private boolean shouldTimerBeRunning() {
        return isVisible() && !isInAmbientMode() && !isHeadlessMode();
    }

    private void handleUpdateTimeMessage() {
        long now = System.currentTimeMillis();
        watchface.onTimeTick(now);
        if (shouldTimerBeRunning()) {
            // The delay aligns the next tick to a multiple of the interval: with 1000 ms and now
            // ending in 345 ms, the delay is 1000 - 345 = 655 ms, landing on the next whole
            // second. Once the timer should stop, the chain simply ends.
            long delayMs =
                    interactiveTickInterval - (now % interactiveTickInterval);
            updateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
        }
    }
}
