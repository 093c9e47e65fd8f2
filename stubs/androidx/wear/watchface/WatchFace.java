// Stand-in for the Wear OS watch-face host library (androidx.wear), written from this project's calls.
package androidx.wear.watchface;

import androidx.wear.watchface.style.CurrentUserStyleRepository;

/**
 * What a {@link WatchFaceService} hands the host: the face's type, its renderer, its style and
 * complications and the listener the host's taps go to.
 */
public class WatchFace {
    /**
     * Gets the host's taps; tapType 0 is down, 1 cancel, 2 up; x and y are surface pixels.
     */
    public interface TapListener {
        void onTap(int tapType, int x, int y);
    }

    private final int mWatchFaceType;
    private final CurrentUserStyleRepository mUserStyleRepository;
    private final ComplicationsManager mComplicationsManager;
    private final Renderer mRenderer;
    private TapListener mTapListener;

    public WatchFace(int watchFaceType, CurrentUserStyleRepository userStyleRepository,
                     ComplicationsManager complicationsManager, Renderer renderer) {
        mWatchFaceType = watchFaceType;
        mUserStyleRepository = userStyleRepository;
        mComplicationsManager = complicationsManager;
        mRenderer = renderer;
    }

    public WatchFace setTapListener(TapListener tapListener) {
        mTapListener = tapListener;
        return this;
    }

    public int getWatchFaceType() {
        return mWatchFaceType;
    }

    public CurrentUserStyleRepository getUserStyleRepository() {
        return mUserStyleRepository;
    }

    public ComplicationsManager getComplicationsManager() {
        return mComplicationsManager;
    }

    public Renderer getRenderer() {
        return mRenderer;
    }

    /**
     * Host side: a tap on the screen reaches the tap listener.
     */
    public void onTap(int tapType, int x, int y) {
        if (mTapListener != null) {
            mTapListener.onTap(tapType, x, y);
        }
    }
}
