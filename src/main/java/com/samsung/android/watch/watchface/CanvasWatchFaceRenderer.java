/*
 * Draws a Watchface through the AndroidX canvas renderer and drives its clock, visibility, ambient
 * and preview state from WatchState. The constructor links the two both ways: the face calls
 * onNeedToUpdate, which asks for one frame at a time until render runs, and render draws the face
 * onto that frame's canvas. Visibility and ambient observers restart a Handler timer that ticks
 * the face at interactive interval boundaries while it is visible, not ambient and not headless.
 * For NORMAL targets, preview mode is switched off once both first visibility and resource
 * readiness have been seen; other targets stay in preview.
 */
package com.samsung.android.watch.watchface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.icu.util.Calendar;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.wear.watchface.CanvasType;
import androidx.wear.watchface.ContentDescriptionLabel;
import androidx.wear.watchface.Observer;
import androidx.wear.watchface.Renderer;
import androidx.wear.watchface.WatchState;
import androidx.wear.watchface.style.CurrentUserStyleRepository;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.util.IResourceReadyListener;
import com.samsung.android.watch.watchface.util.WFLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.Pair;

/**
 * CanvasWatchFaceRenderer for drawing watchface to AndroidX's Canvas onto watchface task thread in AndroidX
 *
 */
public class CanvasWatchFaceRenderer extends Renderer.CanvasRenderer implements IWatchfaceUpdateListener {

    /**
     * What codes for the Handler: a time tick that reschedules itself, and a one-shot exit from
     * preview mode.
     */
    private static final int MSG_UPDATE_TIME = 0;
    private static final int MSG_PREVIEW_MODE_OFF = 1;

    private Target target = Target.ANDROIDX_HEADLESS;

    Context mContext;
    SurfaceHolder mSurfaceHolder;
    CurrentUserStyleRepository mUserStyleRepository;
    WatchState mWatchState;
    /**
     * Tick period in milliseconds for the Handler timer; it is the modulus in
     * handleUpdateTimeMessage, so it must be above zero whenever the timer runs.
     */
    private long interactiveTickInterval = 0L;

    private static final String TAG = "CanvasWatchFaceRenderer";

    /**
     * Created with the looper of the thread that builds the renderer, so ticks and the preview
     * switch run on that thread.
     */
    final private Handler mUpdateTimeHandler = new RendererHandler(this);
    Watchface mWatchface;

    /**
     * True while a frame has been requested and not yet rendered; it merges repeated
     * onNeedToUpdate calls into one invalidate.
     */
    boolean mInvalidate = false;
    boolean mFirstRenderDone = false;
    boolean firstVisibleReceived = false;
    boolean firstResourceReadyReceived = false;


    public CanvasWatchFaceRenderer(final Watchface watchface, final Context context,
                                   final SurfaceHolder surfaceHolder, final WatchState watchState, final long tickInterval) {
        // The renderer's own interactive frame delay is one minute (1000 * 60 ms), so faster
        // redraws come only from onNeedToUpdate and the tick timer.
        super(surfaceHolder, watchface.getUserStyleRepository(), watchState, CanvasType.HARDWARE, 1000 * 60L);
        mContext = context;
        mSurfaceHolder = surfaceHolder;
        mUserStyleRepository = watchface.getUserStyleRepository();
        mWatchState = watchState;
        this.interactiveTickInterval = tickInterval;
        this.mWatchface = watchface;
        mWatchface.setWatchfaceUpdateListener(this);
        mWatchface.setContentDescriptionUpdateListener(new Watchface.ContentDescriptionUpdateListener() {
            @Override
            public void onContentDescriptionUpdated(@NonNull ArrayList<Pair<Integer, ContentDescriptionLabel>> labels) {
                WFLog.d(TAG, "onContentDescriptionUpdated: labels = [" + labels.toString() + "]");
                try {
                    // Failures while handing the labels to the renderer are printed and swallowed
                    // so the face's update path keeps running.
                    setAdditionalContentDescriptionLabels(labels);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        target = watchface.getTarget();

        // The surface callback keeps the face's native size in step with later surface size
        // changes.
        mSurfaceHolder.addCallback(mSurfaceCallback);

        Rect surfaceFrame = mSurfaceHolder.getSurfaceFrame();
        // The starting size comes from the current surface frame; for example, a 450 by 450 frame
        // gives Size(450, 450).
        mWatchface.setNativeSize(new Size(surfaceFrame.width(), surfaceFrame.height()));

        // Set before the observers are added so that an immediate visible callback from
        // addObserver does not call onResourceReadyAndOnVisible before the resource flag has been
        // set below.
        firstVisibleReceived = true;

        // WatchState에 의해서 Visible 와 Ambient Observe를 걸어준다
        mWatchState.isVisible().addObserver(visibilityObserver);
        mWatchState.isAmbient().addObserver(ambientModeObserver);

        if(mWatchface.getTarget()==Target.NORMAL) {
            // A face already visible has had its visible event at addObserver above, which the
            // flag set true there made it skip, so it counts as received here.
            firstVisibleReceived = isVisible();
            // If resources are already ready, no listener is registered and visibility alone
            // triggers leaving preview, or the call below when the face is already visible.
            firstResourceReadyReceived = mWatchface.isResourceReady();
            if (!firstResourceReadyReceived) {
                mWatchface.addResourceReadyListener(resourceReadyListener);
            }
            onResourceReadyAndOnVisible();
        } else {
            // Both flags are set and no resource listener is registered, so
            // onResourceReadyAndOnVisible is never reached on this path and the face stays in
            // preview.
            firstVisibleReceived = true;
            firstResourceReadyReceived = true;
            mWatchface.setPreview(true);
        }
    }

    @Override
    public void onDestroy() {
        WFLog.i(TAG, "onDestroy");
        // Pending ticks and the delayed preview switch are dropped first so that neither reaches
        // the face after destroy.
        mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
        mUpdateTimeHandler.removeMessages(MSG_PREVIEW_MODE_OFF);

        // Observers are removed before mWatchface.destroy so no visibility or ambient change
        // reaches a destroyed face.
        mWatchState.isVisible().removeObserver(visibilityObserver);
        mWatchState.isAmbient().removeObserver(ambientModeObserver);

        mWatchface.destroy();
        mSurfaceHolder.removeCallback(mSurfaceCallback);
        super.onDestroy();
    }

    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (mWatchface != null) {
                mWatchface.setNativeSize(new Size(width, height));
            }
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        }
    };

    @Override
    public void renderHighlightLayer(@NonNull Canvas canvas, @NonNull Rect bounds, @NonNull Calendar calendar) {
    }

    @Override
    public void render(@NonNull Canvas canvas, @NonNull Rect bounds, @NonNull Calendar calendar) {
        // In ambient mode the timer is stopped, so the face's time is advanced here from the
        // frame's calendar; mInvalidate is true during the tick so any onNeedToUpdate it causes
        // does not request another frame.
        if (isInAmbientMode()) {
            WFLog.i(TAG, "render in ambient mode!!");
            mInvalidate = true;
            mWatchface.onTimeTick(calendar.getTimeInMillis());
        }
        // Cleared before drawing so that an update arriving after this frame can request the next
        // one.
        mInvalidate = false;
        mFirstRenderDone = true;
        mWatchface.draw(canvas);
    }

    @Override
    public void onNeedToUpdate() {
        // Requests before the first render are ignored, since the renderer will draw the first
        // frame on its own.
        if (mFirstRenderDone && !mInvalidate) {
            mInvalidate = true;
            invalidate();
        }

    }

    private static class RendererHandler extends Handler {

        /**
         * A weak reference lets a renderer with messages still queued be collected; messages for a
         * collected renderer are dropped.
         */
        private final WeakReference<CanvasWatchFaceRenderer> mWeakReference;

        public RendererHandler(final CanvasWatchFaceRenderer renderer) {
            mWeakReference = new WeakReference<>(renderer);
        }

        @Override
        public void handleMessage(final Message msg) {
            final CanvasWatchFaceRenderer renderer = mWeakReference.get();
            if (renderer != null) {
                switch (msg.what) {
                    case MSG_UPDATE_TIME:
                        renderer.handleUpdateTimeMessage();
                        break;
                    case MSG_PREVIEW_MODE_OFF:
                        renderer.mWatchface.setPreview(false);
                        break;
                }
            }
        }
    }

    private IResourceReadyListener resourceReadyListener = new IResourceReadyListener() {
        @Override
        public void onResourceReady() {
            // Handles only the first ready event; the listener then removes itself so later events
            // cannot repeat the preview switch.
            if (!firstResourceReadyReceived) {
                firstResourceReadyReceived = true;
                mWatchface.deleteResourceReadyListener(resourceReadyListener);
                onResourceReadyAndOnVisible();
            }
        }
    };

    private Observer<Boolean> visibilityObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@NonNull Boolean isVisible) {
            WFLog.i(TAG, "onVisibilityChanged [" + isVisible + "]");
            // On becoming visible the face is ticked with the current time (with the extra true
            // argument) and a frame is requested, so it does not show a stale time.
            if(isVisible) {
                mWatchface.onTimeTick(System.currentTimeMillis(), true);
                invalidate();
                if(!firstVisibleReceived) {
                    firstVisibleReceived = true;
                    onResourceReadyAndOnVisible();
                }
            }

            // Runs on every change so that hiding stops the tick chain and showing starts it.
            updateTimer();
            mWatchface.setVisible(isVisible);
        }
    };

    private Observer<Boolean> ambientModeObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@NonNull Boolean isAmbient) {
            WFLog.i(TAG, "onAmbientModeChanged [" + isAmbient + "]");
            // Ticks at once so the face shows the current time in its new mode, then starts or
            // stops the timer to match.
            mWatchface.onTimeTick(System.currentTimeMillis());
            updateTimer();
            mWatchface.setAmbient(isAmbient);

        }
    };

    /**
     * Called from the constructor and from both the visibility and resource paths. Only the last of
     * them finds both flags set, so the message is sent once, after 500 ms.
     */
    private void onResourceReadyAndOnVisible() {
        WFLog.i(TAG,"firstVisibleReceived:" + firstVisibleReceived + " firstResourceReadyReceived:" + firstResourceReadyReceived);
        if (firstVisibleReceived && firstResourceReadyReceived) {
            WFLog.i(TAG, "send MSG_PREVIEW_MODE_OFF");
            // onDestroy removes this message if the renderer is destroyed within the 500 ms.
            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_PREVIEW_MODE_OFF, 500);
        }
    }

    private boolean isVisible() {
        // An unset visibility value counts as not visible.
        return mWatchState.isVisible().getValueOr(false);
    }

    private boolean isInAmbientMode() {
        return mWatchState.isAmbient().getValueOr(false);
    }

    private boolean isHeadlessMode() {
        return mWatchState.isHeadless();
    }

    private void updateTimer() {
        // Removing first means repeated calls never leave two tick chains running.
        mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
        if (shouldTimerBeRunning()) {
            // Sent with no delay, so the face ticks at once and handleUpdateTimeMessage then
            // aligns later ticks to interval boundaries.
            mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }
    }

    private boolean shouldTimerBeRunning() {
        return isVisible() && !isInAmbientMode() && !isHeadlessMode();
    }

    private void handleUpdateTimeMessage() {
        long currentTime = System.currentTimeMillis();
        mWatchface.onTimeTick(currentTime);
        // The chain ends here when the face is hidden, ambient or headless; updateTimer restarts
        // it.
        if (shouldTimerBeRunning()) {
            // delay until the next interval boundary
            long delayMs = interactiveTickInterval - (currentTime % interactiveTickInterval);

            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
        }
    }
}
