/*
 * Plugs the emergency watch face into the shared watch-face service. It creates an
 * EmergencyWatchface for the target taken from the watch state, and a canvas renderer that redraws
 * once per second while the face is interactive.
 */
package com.samsung.android.watch.watchface.emergency;

import android.view.SurfaceHolder;

import androidx.wear.watchface.Renderer;
import androidx.wear.watchface.WatchState;

import com.samsung.android.watch.watchface.BaseWatchFaceService;
import com.samsung.android.watch.watchface.CanvasWatchFaceRenderer;
import com.samsung.android.watch.watchface.Watchface;

import java.util.concurrent.TimeUnit;

public class EmergencyWatchFaceService extends BaseWatchFaceService {
    private static final String TAG = EmergencyWatchFaceService.class.getSimpleName();

    // Update interval in interactive mode
    private static final long INTERACTIVE_UPDATE_RATE_MS = TimeUnit.SECONDS.toMillis(1);

    @Override
    protected Watchface onCreateWatchface(WatchState watchState) {
        // The target comes from the current watch state; face items such as the date-time item use
        // it to choose between live time and preview time.
        return new EmergencyWatchface(this, getCurrentTarget(watchState), null);
    }

    @Override
    protected Renderer onCreateRenderer(Watchface watchface, SurfaceHolder surfaceHolder, WatchState watchState) {
        return new CanvasWatchFaceRenderer(
                watchface,
                this,
                surfaceHolder,
                watchState,
                INTERACTIVE_UPDATE_RATE_MS);
    }

    @Override
    protected int getWatchFaceType() {
        return 1;
    }
}
