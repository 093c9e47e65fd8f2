// Stand-in for the Wear OS watch-face host library (androidx.wear), written from this project's calls.
package androidx.wear.watchface;

/**
 * The host's state of the watch face: visible and ambient (unset until the host sets them) and
 * whether the face runs headless, without a screen.
 */
public class WatchState {
    private final ObservableWatchData<Boolean> mVisible = new ObservableWatchData<>();
    private final ObservableWatchData<Boolean> mAmbient = new ObservableWatchData<>();
    private final boolean mHeadless;

    public WatchState(boolean headless) {
        mHeadless = headless;
    }

    public ObservableWatchData<Boolean> isVisible() {
        return mVisible;
    }

    public ObservableWatchData<Boolean> isAmbient() {
        return mAmbient;
    }

    public boolean isHeadless() {
        return mHeadless;
    }
}
