package com.samsung.android.watch.watchface;

import android.view.SurfaceHolder;

import androidx.wear.watchface.Renderer;
import androidx.wear.watchface.WatchFace;
import androidx.wear.watchface.WatchFaceService;
import androidx.wear.watchface.WatchState;

import com.samsung.android.watch.watchface.config.Target;

/**
 * Joins a Watchface and its renderer to the host: the host's watch face is the subclass's
 * Watchface, created, drawn by the subclass's renderer and given the host's taps.
 */
public abstract class BaseWatchFaceService extends WatchFaceService {

    protected abstract Watchface onCreateWatchface(WatchState watchState);

    protected abstract Renderer onCreateRenderer(Watchface watchface, SurfaceHolder surfaceHolder, WatchState watchState);

    protected abstract int getWatchFaceType();

    /**
     * A headless host draws no screen, so its face is the ANDROIDX_HEADLESS target.
     */
    protected Target getCurrentTarget(WatchState watchState) {
        return watchState.isHeadless() ? Target.ANDROIDX_HEADLESS : Target.NORMAL;
    }

    /**
     * The Watchface is created before the renderer, which reads its resource state.
     */
    @Override
    public WatchFace createWatchFace(SurfaceHolder surfaceHolder, WatchState watchState) {
        Watchface watchface = onCreateWatchface(watchState);
        watchface.create();
        Renderer renderer = onCreateRenderer(watchface, surfaceHolder, watchState);
        return new WatchFace(getWatchFaceType(), watchface.getUserStyleRepository(),
                watchface.getComplicationsManager(), renderer).setTapListener(watchface);
    }
}
