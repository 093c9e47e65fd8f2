package com.samsung.android.watch.watchface.item;

import android.animation.Animator;
import android.app.KeyguardManager;
import android.content.Context;

import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.widget.FaceWidget;

import java.util.ArrayList;

/**
 * A FaceItem represents one Item that will be part of a watch face.
 * When a FaceItem is instantiated, the onCreate() function will be called;
 * When a FaceItem is destroyed, the onDestroy() function will be called;
 */
public abstract class FaceItem {
    /**
     * Defaults until create(boolean, boolean, boolean) or a setter runs: hidden, not ambient, in
     * preview. With preview true, normalAnimationShouldPlay() stays false.
     */
    private static final String TAG = "WatchItem";
    private String mId;

    private boolean visible       = false;
    private boolean ambientMode   = false;
    private boolean previewMode   = true;
    private boolean deviceLocked;

    private FaceWidget mBaseWidget;

    protected Context mContext;
    protected Target target;

    /**
     * the constructor in FaceItem
     * @param context WatchFaceService's Context
     * @param id the FaceItem's id
     */
    @Deprecated
    public FaceItem(Context context, String id) {
        this(context, id, Target.NORMAL);
    }

    /**
     * Only the NORMAL target asks the keyguard for the lock state; every other target starts
     * unlocked. The value is read once here and changes afterwards only through setDeviceLocked().
     */
    public FaceItem(Context context, String id, Target target) {
        this.mContext = context;
        this.target = target;
        this.mId = id;
        mBaseWidget = new FaceWidget();

        if (target == Target.NORMAL) {
            KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            deviceLocked = km.isDeviceLocked();
        } else {
            deviceLocked = false;
        }
    }

    /**
     * Stores the three flags before onCreate() runs, so subclasses can read them while building
     * widgets. The no-argument create() keeps whatever state is already set.
     */
    public final void create(boolean isVisible, boolean inAmbientMode, boolean inPreviewMode) {
        this.visible = isVisible;
        this.ambientMode = inAmbientMode;
        this.previewMode = inPreviewMode;
        create();
    }

    public final void create() {
        onCreate();
    }

    /**
     * onCreate must be implemented to perform transaction of the creation of the FaceItem.
     */
    abstract protected void onCreate();

    public final void destroy() {
        onDestroy();
    }

    /**
     * onDestroy will be called before the FaceItem is destroyed.
     * If more transactions need to be done to destroy or clean a FaceItem,
     * the function will be overridden.
     */
    protected void onDestroy() {
    }

    /**
     * Called when the locale changes.
     */
    public void onLocaleChanged() {}

    /**
     * @return the FaceItem's id
     */
    public final String getId() {
        return mId;
    }

    ///////////////////////////////////////////////////////////////////////////////

    public final FaceWidget getBaseWidget() {
        return mBaseWidget;
    }

    ///////////////////////////////////////////////////////////////////////////////
    /**
     * The getter/setter of ambientMode
     */
    public final void setAmbient(boolean inAmbientMode, boolean allowUseAnimation, ArrayList<Animator> animators) {
        this.ambientMode = inAmbientMode;
        onAmbientModeChanged(inAmbientMode, allowUseAnimation, animators);
    }

    final protected boolean isInAmbientMode() {
        return this.ambientMode;
    }

    protected void onAmbientModeChanged(boolean inAmbientMode, boolean allowUseAnimation, ArrayList<Animator> animators) { }

    // this function is called when all the animation is complete
    public void onAmbientTransitionAnimationStopped() { }

    ///////////////////////////////////////////////////////////////////////////////

    /**
     * The getter/setter of visible
     */
    public final void setVisible(boolean inVisibleMode) {
        this.visible = inVisibleMode;
        onVisibilityChanged(inVisibleMode);
    }

    final protected boolean isVisible() {
        return this.visible;
    }

    protected void onVisibilityChanged(boolean inVisibleMode) { }

    ///////////////////////////////////////////////////////////////////////////////

    /**
     * The getter/setter of previewMode
     */
    public final void setPreview(boolean inPreviewMode) {
        this.previewMode = inPreviewMode;
        onPreviewModeChanged(inPreviewMode);
    }

    final protected boolean isPreviewMode() {
        return this.previewMode;
    }

    protected void onPreviewModeChanged(boolean inPreviewMode) { }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * @return If current mode should play normal animation(Except the ambient transition)
     */
    protected boolean normalAnimationShouldPlay() {
        // All three must hold, so a visible face in preview or in ambient plays nothing. The
        // device lock state is not considered.
        return visible && !ambientMode && !previewMode;
    }

    /**
     * Stored before the hook runs, replacing the value read in the constructor.
     */
    public final void setDeviceLocked(boolean inDeviceLocked) {
        this.deviceLocked = inDeviceLocked;
        onDeviceLockedChanged(inDeviceLocked);
    }

    final protected boolean isDeviceLocked() {
        return this.deviceLocked;
    }

    protected void onDeviceLockedChanged(boolean inDeviceLocked) { }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Prepares the layout for ambient offload being switched on or off.
     *
     * @param isOffloadOn True if this call is for ambient offload on, otherwise it's ambient offload off
     */
    public void prepareAmbientOffloadLayout(boolean isOffloadOn) {
        onPrepareAmbientOffloadLayout(isOffloadOn);
    }

    /**
     * Called when ambient offload mode is switched.
     *
     * @param isOffloadOn true means the mode switching to is AmbientOffload
     * 					       false means no more AmbientOffload
     */
    protected void onPrepareAmbientOffloadLayout(boolean isOffloadOn) { }

    ///////////////////////////////////////////////////////////////////////////////

}
