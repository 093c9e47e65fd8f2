// Stand-in for the Wear OS watch-face host library (androidx.wear), written from this project's calls.
package androidx.wear.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.icu.util.Calendar;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import androidx.wear.watchface.style.CurrentUserStyleRepository;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.Pair;

/**
 * Draws the watch face for the host. invalidate() posts one frame to the main looper; while the
 * face is visible the host draws again after the interactive delay, or on the next minute in
 * ambient, and an ambient change draws a new frame.
 */
public abstract class Renderer {
    private static final long AMBIENT_UPDATE_MS = 60000L;

    final SurfaceHolder mSurfaceHolder;
    final WatchState mWatchState;
    private final long mInteractiveDrawModeUpdateDelayMillis;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Collection<Pair<Integer, ContentDescriptionLabel>> mAdditionalContentDescriptionLabels =
            new ArrayList<>();

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // The frame's time is the clock the face itself reads.
            long now = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            drawFrame(calendar);
            if (mWatchState.isVisible().getValueOr(false)) {
                boolean ambient = mWatchState.isAmbient().getValueOr(false);
                scheduleFrame(ambient ? AMBIENT_UPDATE_MS - now % AMBIENT_UPDATE_MS
                        : mInteractiveDrawModeUpdateDelayMillis);
            }
        }
    };

    private final Observer<Boolean> mAmbientObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean ambient) {
            invalidate();
        }
    };

    Renderer(SurfaceHolder surfaceHolder, CurrentUserStyleRepository currentUserStyleRepository,
             WatchState watchState, long interactiveDrawModeUpdateDelayMillis) {
        mSurfaceHolder = surfaceHolder;
        mWatchState = watchState;
        mInteractiveDrawModeUpdateDelayMillis = interactiveDrawModeUpdateDelayMillis;
        watchState.isAmbient().addObserver(mAmbientObserver);
    }

    abstract void drawFrame(Calendar calendar);

    /**
     * Asks for a new frame; several calls before it is drawn give one frame.
     */
    public final void invalidate() {
        scheduleFrame(0);
    }

    private void scheduleFrame(long delayMs) {
        mHandler.removeCallbacks(mFrame);
        mHandler.postDelayed(mFrame, delayMs);
    }

    public void setAdditionalContentDescriptionLabels(
            Collection<Pair<Integer, ContentDescriptionLabel>> labels) {
        mAdditionalContentDescriptionLabels = new ArrayList<>(labels);
    }

    /**
     * Host side: the labels the screen reader reads besides the complications'.
     */
    public Collection<Pair<Integer, ContentDescriptionLabel>> getAdditionalContentDescriptionLabels() {
        return mAdditionalContentDescriptionLabels;
    }

    public void onDestroy() {
        mHandler.removeCallbacks(mFrame);
        mWatchState.isAmbient().removeObserver(mAmbientObserver);
    }

    /**
     * Draws on a canvas locked from the surface holder and posts it.
     */
    public abstract static class CanvasRenderer extends Renderer {
        public CanvasRenderer(SurfaceHolder surfaceHolder,
                              CurrentUserStyleRepository currentUserStyleRepository,
                              WatchState watchState, int canvasType,
                              long interactiveDrawModeUpdateDelayMillis) {
            super(surfaceHolder, currentUserStyleRepository, watchState,
                    interactiveDrawModeUpdateDelayMillis);
        }

        @Override
        final void drawFrame(Calendar calendar) {
            Canvas canvas = mSurfaceHolder.lockCanvas();
            try {
                render(canvas, mSurfaceHolder.getSurfaceFrame(), calendar);
            } finally {
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

        public abstract void render(Canvas canvas, Rect bounds, Calendar calendar);

        public abstract void renderHighlightLayer(Canvas canvas, Rect bounds, Calendar calendar);
    }

    /**
     * Draws with OpenGL ES. There is no EGL here: before the first frame the host calls
     * onGlContextCreated and onGlSurfaceCreated with the surface size, then render each frame.
     */
    public abstract static class GlesRenderer extends Renderer {
        private boolean mGlSurfaceCreated = false;

        /**
         * Thrown when the GL context or surface cannot be made.
         */
        public static class GlesException extends Exception {
            public GlesException(String message) {
                super(message);
            }
        }

        public GlesRenderer(SurfaceHolder surfaceHolder,
                            CurrentUserStyleRepository currentUserStyleRepository,
                            WatchState watchState, long interactiveDrawModeUpdateDelayMillis)
                throws GlesException {
            super(surfaceHolder, currentUserStyleRepository, watchState,
                    interactiveDrawModeUpdateDelayMillis);
        }

        @Override
        final void drawFrame(Calendar calendar) {
            if (!mGlSurfaceCreated) {
                mGlSurfaceCreated = true;
                Rect frame = mSurfaceHolder.getSurfaceFrame();
                onGlContextCreated();
                onGlSurfaceCreated(frame.width(), frame.height());
            }
            render(calendar);
        }

        public void onGlContextCreated() {
        }

        public void onGlSurfaceCreated(int width, int height) {
        }

        public abstract void render(Calendar calendar);

        public abstract void renderHighlightLayer(Calendar calendar);
    }
}
