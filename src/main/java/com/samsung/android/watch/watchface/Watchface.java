/*
 * Hosts a watch face built from a root widget and a list of face items, and fans every host state
 * change (ambient, visibility, preview, locale, device lock, time tick) out to the items in the
 * order they were added. The root widget is laid out at the natural design size and later moved
 * and uniformly scaled to the native screen size, with an optional mask outside the inscribed
 * circle. create() runs the subclass onCreate, sets up the screen reader and, for the NORMAL
 * target, registers broadcast and hide-information listeners whose events are serialized through
 * one main-looper Handler; destroy() tears these down before onDestroy releases the items. Ambient
 * transitions are collected from the items into one AnimatorSet, and the offload layout is
 * refreshed only when that set ends without being cancelled, or directly when no animation can
 * run.
 */
package com.samsung.android.watch.watchface;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;

import androidx.wear.complications.data.ComplicationData;
import androidx.wear.watchface.ComplicationsManager;
import androidx.wear.watchface.ContentDescriptionLabel;
import androidx.wear.watchface.WatchFace;
import androidx.wear.watchface.style.CurrentUserStyleRepository;
import androidx.wear.watchface.style.UserStyleSchema;
import androidx.wear.watchface.style.UserStyleSetting;
import androidx.wear.watchface.style.WatchFaceLayer;

import com.samsung.android.watch.watchface.complicationbase.ComplicationBaseItem;
import com.samsung.android.watch.watchface.config.Target;
import com.samsung.android.watch.watchface.data.ModelManager;
import com.samsung.android.watch.watchface.item.FaceItem;
import com.samsung.android.watch.watchface.stylize.ResultXmlBuffer;
import com.samsung.android.watch.watchface.stylize.SimpleResultXmlData;
import com.samsung.android.watch.watchface.util.HideInformationMonitor;
import com.samsung.android.watch.watchface.util.IResourceReadyListener;
import com.samsung.android.watch.watchface.util.WFLog;
import com.samsung.android.watch.watchface.widget.FaceWidget;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Pair;

/**
 * Implementation of Watchface, containing a root widget and corresponding
 * actions.
 */
public abstract class Watchface implements WatchFace.TapListener {
    private static final String TAG = "Watchface";
    /**
     * Overwritten by the constructor; create() and destroy() branch on it: NORMAL registers and
     * unregisters receivers, ANDROIDX_HEADLESS publishes and clears the static headless instance.
     */
    protected Target target = Target.NORMAL;

    /**
     * Natural size is the design space the root widget is laid out in; native size is the real
     * surface and stays null until setNativeSize, which the crop path also waits for.
     */
    private Size mNaturalSize = null;
    private Size mNativeSize = null;
    /**
     * Insertion order matters: state changes reach items in this order, and screen reader labels
     * are keyed by index into this list.
     */
    private ArrayList<FaceItem> mItems = new ArrayList<>();
    private boolean mVisible = false;
    private boolean mAmbient = false;
    /**
     * Starts true, so the first setPreview(false) counts as a change and reaches the items.
     */
    private boolean mPreview = true;
    private boolean mCropMode = false;
    private Paint mCropPaint = null;
    private Path mCropPath = null;

    protected ResultXmlBuffer mResultXmlBuffer = null;

    /**
     * The transition currently running; listener callbacks compare against it by identity, and it
     * is nulled when it ends, is cancelled or is replaced.
     */
    private AnimatorSet ambientAnimatorSet = null;
    /**
     * Set by a cancel of the current set and reset when a set starts; the end handler reads it to
     * skip the offload layout refresh after an interrupted transition.
     */
    private boolean ambientAnimatorCancelled = false;
    /**
     * Forwards animator events to the private handlers below, which ignore events from any set
     * other than the current one where it matters.
     */
    private Animator.AnimatorListener ambientAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            Watchface.this.onAmbientAnimationStart(animator);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            Watchface.this.onAmbientAnimationEnd(animator);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            Watchface.this.onAmbientAnimationCancel(animator);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            // nothing needs to be done
        }
    };

    protected Context mContext;

    protected CurrentUserStyleRepository mUserStyleRepository = null;

    protected ComplicationsManager mComplicationsManager = null;

    /**
     * Registered on the root widget in the constructor and removed in destroy(); it turns the
     * widget's readiness into the listener fan-out of notifyResourceReady.
     */
    private FaceWidget.ResourceReadyListener mRootWidgetResourceReadyListener =
            new FaceWidget.ResourceReadyListener() {
                @Override
                public void onResourceReady(FaceWidget widget) {
                    Watchface.this.notifyResourceReady();
                }
            };
    /**
     * Slots may temporarily hold null while notifyResourceReady iterates; mResourceReadyIterating
     * tells deleteResourceReadyListener which removal mode to use.
     */
    private ArrayList<IResourceReadyListener> mResourceReadyListeners = new ArrayList<>();
    private boolean mResourceReadyIterating = false;

    private RootWidget mRootWidget;

    public Target getTarget() {
        return target;
    }

    /**
     * Set by create() for the ANDROIDX_HEADLESS target and cleared by destroy(), so it is null
     * whenever no headless face is alive; a second create overwrites the first.
     */
    public static Watchface getAndroidXHeadlessInstance() {
        return androidXHeadlessInstance;
    }

    private static Watchface androidXHeadlessInstance = null;

    public FaceWidget getRootWidget() {
        return mRootWidget;
    }

    @Deprecated
    public Watchface(Context context, IWatchfaceUpdateListener updateListener,
                     Size naturalSize) {
        // Kept only for the older argument order; it forwards to the constructor taking the size
        // before the listener.
        this(context, naturalSize, updateListener);
    }

    public Watchface(Context context, Size naturalSize,
                     IWatchfaceUpdateListener updateListener) {
        this(context, naturalSize, Target.NORMAL, updateListener);
    }

    /**
     * naturalSize must be non-null, since its width and height size the root widget at once. A
     * null update listener is swapped for one that only logs, so RootWidget.invalidate can always
     * call it. ModelManager is created here because setVisible, localeChanged and onTimeTick reach
     * it through getInstance.
     */
    public Watchface(Context context, Size naturalSize,
                     Target target,
                     IWatchfaceUpdateListener updateListener) {
        WFLog.i(TAG, "com.samsung.watchface-1.0(1)" + " Target:" + target);
        if (updateListener == null) {
            updateListener = new DummyUpdateListener();
        }
        mContext = context;

        mNaturalSize = naturalSize;
        this.target = target;

        mRootWidget = new RootWidget(updateListener);
        // Placed at the origin with the natural size; setNativeSize later changes only the
        // position and the scale, never this width and height.
        mRootWidget.setGeometry(0, 0, mNaturalSize.getWidth(), mNaturalSize.getHeight());
        mRootWidget.addResourceReadyListener(mRootWidgetResourceReadyListener);

        ModelManager.create(mContext);
    }

    public void setWatchfaceUpdateListener(IWatchfaceUpdateListener updateListener) {
        // RootWidget re-sends a pending redraw request to the new listener, so an invalidation
        // raised before the swap is not lost.
        mRootWidget.setWatchfaceUpdateListener(updateListener);
    }

    /**
     * Exists only for the NORMAL target after create(); setPreview checks it for null because
     * other targets never build it.
     */
    private Handler localeDeviceLockHandler = null;

    // For receiving locale changed, screen off and user present intents
    private BroadcastReceiver localeDeviceLockBroadcastReceiver = null;

    public final void create() {
        WFLog.i(TAG, "create");
        onCreate();
        // Paired with terminateScreenReader in destroy(); the listener passed here rebuilds the
        // content description labels from mItems.
        ComplicationBaseItem.initializeScreenReader(mContext, mScreenReaderContentUpdateListener, target);

        if (target == Target.NORMAL) {
            // Broadcasts and hide-information callbacks only post messages here, so every locale
            // and lock change is applied on the main thread in arrival order.
            localeDeviceLockHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == MESSAGE_LOCALE_CHANGED) {
                        localeChanged();
                    } else if (msg.what == MESSAGE_DEVICE_LOCKED) {
                        deviceLocked(true);
                    } else if (msg.what == MESSAGE_DEVICE_UNLOCKED) {
                        deviceLocked(false);
                    } else if (msg.what == MESSAGE_CHECK_DEVICE_LOCKED_STATE) {
                        // Locked counts only when the keyguard is locked and information is not
                        // set to SHOW; for example locked with state SHOW yields
                        // deviceLocked(false), so items keep showing their content.
                        boolean curDeviceLocked = ((KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked();
                        HideInformationMonitor.HideInformationState hideInformationState = hideInformationMonitor.getState();
                        WFLog.i(TAG, "isDeviceLocked:" + curDeviceLocked + " hideInformationState:" + hideInformationState);
                        boolean lockState = curDeviceLocked && (hideInformationState != HideInformationMonitor.HideInformationState.SHOW);
                        deviceLocked(lockState);
                    }
                }
            };

            KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            // Seeds the state straight from the keyguard, without the hide-information rule and
            // without telling the items; the first real change goes through deviceLocked(boolean).
            deviceLocked = keyguardManager.isDeviceLocked();

            hideInformationMonitor = new HideInformationMonitor(mContext, new HideInformationMonitor.StateChangedListener() {
                @Override
                public void onStateChanged() {
                    // Any hide-information change triggers a full recheck rather than a direct
                    // lock or unlock.
                    localeDeviceLockHandler.sendEmptyMessage(MESSAGE_CHECK_DEVICE_LOCKED_STATE);
                }
            });
            hideInformationMonitor.create();

            localeDeviceLockBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                        localeDeviceLockHandler.sendEmptyMessage(MESSAGE_LOCALE_CHANGED);
                    } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        boolean curDeviceLocked = keyguardManager.isDeviceLocked();
                        HideInformationMonitor.HideInformationState hideInformationState = hideInformationMonitor.getState();
                        WFLog.i(TAG, "isDeviceLocked:" + curDeviceLocked + " hideInformationState:" + hideInformationState);
                        // Screen off can only lock, and only under the same rule as the recheck;
                        // unlocking comes solely from user present or a recheck.
                        if (curDeviceLocked && (hideInformationState != HideInformationMonitor.HideInformationState.SHOW)) {
                            localeDeviceLockHandler.sendEmptyMessage(MESSAGE_DEVICE_LOCKED);
                        }
                    } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                        localeDeviceLockHandler.sendEmptyMessage(MESSAGE_DEVICE_UNLOCKED);
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Must stay paired with unregisterReceiver in destroy(), which runs only for the same
            // NORMAL target.
            mContext.registerReceiver(localeDeviceLockBroadcastReceiver, filter);
            WFLog.i(TAG, "registered for locale changed, screen off and user present");
        } else if (target == Target.ANDROIDX_HEADLESS) {
            WFLog.i(TAG, "ANDROIDX_HEADLESS!! keep current instance:" + this);
            androidXHeadlessInstance = this;
        }
    }

    /**
     * Clears the content description listener first so no label update reaches the host during
     * teardown. Cancelling the ambient set fires its cancel callback, which marks it cancelled so
     * no offload layout refresh follows. Pending handler messages are removed before onDestroy, so
     * a queued lock or locale change never runs against destroyed items.
     */
    public final void destroy() {
        WFLog.i(TAG, "destroy");
        mContentDescriptionUpdateListener = null;
        ComplicationBaseItem.terminateScreenReader(target);
        mRootWidget.deleteResourceReadyListener(mRootWidgetResourceReadyListener);
        if (ambientAnimatorSet != null) {
            ambientAnimatorSet.cancel();
            ambientAnimatorSet = null;
        }
        if (target == Target.NORMAL) {
            mContext.unregisterReceiver(localeDeviceLockBroadcastReceiver);
            localeDeviceLockBroadcastReceiver = null;
            WFLog.i(TAG, "unregistered localeDeviceLockBroadcastReceiver");

            hideInformationMonitor.destroy();
            hideInformationMonitor = null;

            localeDeviceLockHandler.removeMessages(MESSAGE_LOCALE_CHANGED);
            localeDeviceLockHandler.removeMessages(MESSAGE_DEVICE_LOCKED);
            localeDeviceLockHandler.removeMessages(MESSAGE_DEVICE_UNLOCKED);
            localeDeviceLockHandler.removeMessages(MESSAGE_CHECK_DEVICE_LOCKED_STATE);
        }
        onDestroy();

        if (target == Target.ANDROIDX_HEADLESS) {
            WFLog.i(TAG, "ANDROIDX_HEADLESS!! reset androidXHeadlessInstance:" + this);
            androidXHeadlessInstance = null;
        }
    }

    abstract public void onCreate();

    /**
     * Default teardown unparents and destroys each non-null item, then empties the list; an
     * override that skips super leaves the items attached.
     */
    protected void onDestroy() {
        for (FaceItem item: mItems) {
            if (item != null) {
                item.getBaseWidget().unparent();
                item.destroy();
            }
        }
        mItems.clear();

    }

    public final void draw(Canvas canvas) {
        // The canvas is saved only in crop mode; the -1 is never used because restore is guarded
        // by the same flag.
        int saveCount = mCropMode? canvas.save(): -1;

        mRootWidget.draw(canvas);

        if (mCropMode) {
            canvas.restoreToCount(saveCount);
            if (mCropPath != null) {
                // Drawn after the restore so the mask lies over everything the root drew and hides
                // what falls outside the inscribed circle.
                canvas.drawPath(mCropPath, mCropPaint);
            }
        }
    }

    /**
     * Scales uniformly by the smaller ratio to keep the aspect and centers the result. Example:
     * natural 200x200 on native 400x500 gives ratios 2.0 and 2.5, scale 2.0, a scaled size of
     * 400x400, moveX 0 and moveY (500-400)/2 = 50.
     */
    public final void setNativeSize(Size nativeSize) {
        mNativeSize = nativeSize;

        float widthRatio =
                (float) mNativeSize.getWidth() / mNaturalSize.getWidth();
        float heightRatio =
                (float) mNativeSize.getHeight() / mNaturalSize.getHeight();
        float ratio = Math.min(widthRatio, heightRatio);
        int moveX =
                (mNativeSize.getWidth() - (int) (mNaturalSize.getWidth() * ratio)) / 2;
        int moveY =
                (mNativeSize.getHeight() - (int) (mNaturalSize.getHeight() * ratio)) / 2;
        WFLog.i(
                TAG,
                "mNativeSize:" + mNativeSize + " mNaturalSize:" + mNaturalSize
                        + " scale:" + ratio + " moved by:" + moveX + "," + moveY);

        Rect geometry = mRootWidget.getGeometry();
        // Only the offset changes; width and height stay natural so the scale set next maps them
        // to screen pixels.
        mRootWidget.setGeometry(moveX, moveY, geometry.width(), geometry.height());
        mRootWidget.setScale(ratio);

        // The native size is now known, so in crop mode a mask that was waiting for it can be
        // built.
        updateCropPath();
    }

    public final Size getNativeSize() {
        return mNativeSize;
    }

    /**
     * Appends without a duplicate check and attaches the item's base widget to the root so it is
     * drawn and receives taps.
     */
    protected final void addFaceItem(FaceItem item) {
        mItems.add(item);
        mRootWidget.add(item.getBaseWidget());
    }

    /**
     * Detaches and forgets the item but does not call destroy on it.
     */
    protected final void removeFaceItem(FaceItem item) {
        item.getBaseWidget().unparent();
        mItems.remove(item);
    }

    /**
     * Linear search that returns the first item whose id equals the argument, or null when none
     * matches.
     */
    protected final FaceItem findFaceItem(String id) {
        for (FaceItem item: mItems) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Ignored when the mode is unchanged. Items add their transition animators to the list only
     * while visible; when invisible they receive null, any running set is stopped and the offload
     * layout is refreshed at once, since no animation end will do it.
     */
    public final void setAmbient(boolean isAmbient) {
        if (mAmbient != isAmbient) {
            WFLog.i(TAG, "ambient mode changed, [" + mAmbient + "]->[" + isAmbient + "]");
            mAmbient = isAmbient;
            onAmbientModeChanged(mAmbient);

            boolean visibleAnimation = isVisible();
            ArrayList<Animator> ambientAnimators = visibleAnimation? new ArrayList<>(): null;
            for (int i = 0; i < mItems.size(); i++) {
                mItems.get(i).setAmbient(mAmbient, visibleAnimation, ambientAnimators);
            }

            if (isVisible()) {
                startAmbientTransitionAnimation(ambientAnimators);
            } else {
                stopAmbientTransitionAnimation();
                updateAmbientOffloadLayout();
            }
        }
    }

    /**
     * Cancelling the previous set first fires its cancel and end callbacks while it is still
     * current, so it is marked cancelled and skips the refresh; starting the new set resets that
     * flag.
     */
    private void startAmbientTransitionAnimation(
            ArrayList<Animator> ambientAnimators) {
        if (ambientAnimatorSet != null) {
            ambientAnimatorSet.cancel();
            ambientAnimatorSet = null;
        }
        ambientAnimatorSet = new AnimatorSet();
        ambientAnimatorSet.playTogether(ambientAnimators);
        ambientAnimatorSet.addListener(ambientAnimatorListener);
        ambientAnimatorSet.start();
    }

    /**
     * Items are told the transition stopped only when a set was actually running.
     */
    private void stopAmbientTransitionAnimation() {
        if (ambientAnimatorSet != null) {
            ambientAnimatorSet.cancel();
            ambientAnimatorSet = null;
            for (int i = 0; i < mItems.size(); i++) {
                mItems.get(i).onAmbientTransitionAnimationStopped();
            }
        }
    }

    private void onAmbientAnimationStart(Animator a) {
        if (a == ambientAnimatorSet) {
            ambientAnimatorCancelled = false;
        }
    }

    /**
     * Refreshes the offload layout only after a transition that ran to completion; after a cancel
     * the flag is still true and the refresh is skipped until the next start resets it.
     */
    private void onAmbientAnimationEnd(Animator a) {
        if (a == ambientAnimatorSet) {
            ambientAnimatorSet = null;
        }
        if (!ambientAnimatorCancelled) {
            updateAmbientOffloadLayout();
        }
    }

    /**
     * Hook chain: subclasses can override either this or onUpdateAmbientOffloadLayout; the base
     * versions do nothing beyond delegating.
     */
    protected void updateAmbientOffloadLayout() {
        onUpdateAmbientOffloadLayout();
    }

    protected void onUpdateAmbientOffloadLayout() {

    }

    /**
     * Forwards the flag to each item in order; nothing in this class calls it.
     */
    protected void prepareAmbientOffloadLayout(boolean prepare) {
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).prepareAmbientOffloadLayout(prepare);
        }
    }

    private void onAmbientAnimationCancel(Animator a) {
        if (a == ambientAnimatorSet) {
            ambientAnimatorCancelled = true;
        }
    }

    protected void onAmbientModeChanged(boolean isAmbientMode) {
    }

    public final boolean isInAmbientMode() {
        return mAmbient;
    }

    /**
     * Ignored when unchanged; items are updated before the ModelManager is resumed or paused.
     */
    public final void setVisible(boolean isVisible) {
        if (mVisible != isVisible) {
            WFLog.i(TAG, "visibility changed, [" + mVisible + "]->[" + isVisible + "]");
            mVisible = isVisible;
            onVisibilityChanged(mVisible);
            for (int i = 0; i < mItems.size(); i++) {
                mItems.get(i).setVisible(isVisible);
            }

            if (mVisible) {
                ModelManager.getInstance().resume();
            } else {
                ModelManager.getInstance().pause();
            }
        }
    }

    protected void onVisibilityChanged(boolean isVisible) {
    }

    public final boolean isVisible() {
        return mVisible;
    }

    /**
     * Items hear only real changes, but a lock recheck is posted on every call once the handler
     * exists, re-evaluating lock and hide-information state.
     */
    public final void setPreview(boolean isPreview) {
        if (mPreview != isPreview) {
            WFLog.i(TAG, "preview changed, [" + mPreview + "]->[" + isPreview + "]");
            mPreview = isPreview;
            onPreviewModeChanged(mPreview);
            for (int i = 0; i < mItems.size(); i++) {
                mItems.get(i).setPreview(isPreview);
            }
        }
        if (localeDeviceLockHandler != null) {
            localeDeviceLockHandler.sendEmptyMessage(MESSAGE_CHECK_DEVICE_LOCKED_STATE);
        }
    }

    protected void onPreviewModeChanged(boolean isPreviewMode) {
    }

    public final boolean isInPreviewMode() {
        return mPreview;
    }

    /**
     * Message codes understood only by localeDeviceLockHandler; destroy() removes each of them.
     */
    private final static int MESSAGE_LOCALE_CHANGED = 1;
    private final static int MESSAGE_DEVICE_LOCKED = 2;
    private final static int MESSAGE_DEVICE_UNLOCKED = 3;
    private final static int MESSAGE_CHECK_DEVICE_LOCKED_STATE = 4;

    /**
     * Order: ModelManager first, then the subclass hook, then each item.
     */
    private void localeChanged() {
        ModelManager.getInstance().onLocaleChanged();
        onLocaleChanged();
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).onLocaleChanged();
        }
        WFLog.i(TAG, "localeChanged!!");
    }

    protected void onLocaleChanged() {
    }

    /**
     * Last lock state applied to the items; deviceLocked(boolean) drops repeats, such as several
     * screen-off broadcasts.
     */
    private boolean deviceLocked = false;

    private HideInformationMonitor hideInformationMonitor = null;

    private void deviceLocked(boolean locked) {
        if (deviceLocked != locked) {
            WFLog.i(TAG, "deviceLocked changed: [" + deviceLocked + "] -> [" + locked + "]");
            deviceLocked = locked;
            for (int i = 0; i < mItems.size(); i++) {
                mItems.get(i).setDeviceLocked(locked);
            }
            onDeviceLockedChanged();
            // Refreshes the offload layout when locking in ambient mode with no transition
            // running; if one is running, its uncancelled end does the refresh.
            if (deviceLocked && isInAmbientMode() && ambientAnimatorSet == null) {
                WFLog.i(TAG, "refresh OffloadLayout!!");
                updateAmbientOffloadLayout();
            }
        }
    }

    protected void onDeviceLockedChanged() {
    }

    @Override
    public void onTap(int tapType, int x, int y) {
        // Stamps the tap with the current wall-clock time before routing it through the root
        // widget.
        onTapCommand(tapType, x, y, System.currentTimeMillis());
    }

    public void onTapCommand(int tapType, int x, int y, long eventTime) {
        mRootWidget.onTapCommand(tapType, x, y, eventTime);
    }

    public void setResultXmlBuffer(ResultXmlBuffer buffer) {
        setResultXmlBuffer(buffer, false);
    }

    /**
     * Always stores the buffer; it reaches a data object only when the subclass supplies one, and
     * reload runs only when asked.
     */
    public void setResultXmlBuffer(ResultXmlBuffer buffer, boolean reload) {
        mResultXmlBuffer = buffer;
        SimpleResultXmlData data = getSimpleResultXmlData();
        if (data != null) {
            data.setResultXmlBuffer(mResultXmlBuffer);
            if (reload) {
                data.reload();
            }
        }
    }

    /**
     * Only a real change rebuilds state; the paint is kept while crop mode stays on, and the path
     * waits for setNativeSize if no native size is known yet.
     */
    public void setCropMode(boolean enable) {
        if (enable != mCropMode) {
            mCropMode = enable;
            updateCropPaint();
            updateCropPath();
        }
    }

    private void updateCropPaint() {
        if (mCropMode) {
            if (mCropPaint == null) {
                mCropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Filled with the stylizer background color so the masked corners match the
                // surrounding background.
                mCropPaint.setColor(mContext.getColor(R.color.stylizer_background_color));
            }
        } else {
            mCropPaint = null;
        }
    }

    private void updateCropPath() {
        if (mCropMode) {
            // Built once per crop session: the full rectangle minus the inscribed circle. On
            // 400x500 the circle has center 200,250 and radius 200, so bands above and below the
            // circle are filled too.
            if (mNativeSize != null && mCropPath == null) {
                int width = mNativeSize.getWidth();
                int height = mNativeSize.getHeight();

                mCropPath = new Path();
                mCropPath.addRect(0, 0, width, height, Path.Direction.CW);
                Path path = new Path();
                path.addCircle((float) width / 2, (float) height / 2, (float) Math.min(width, height) / 2, Path.Direction.CW);
                mCropPath.op(path, Path.Op.DIFFERENCE);
            }
        } else {
            mCropPath = null;
        }
    }

    public void setStylizeSelectionCandidate(String categoryId, String candidateId) {
    }

    public void setStylizeSelectionCandidate(int complicationSlotId, int categoryId, int candidateId) {
    }

    public void saveStylizeResult() {
    }

    public void onTimeTick(long timeMillis) {
        // Plain ticks are forwarded with bForDrawing false.
        onTimeTick(timeMillis, false);
    }

    public void onTimeTick(long timeMillis, boolean bForDrawing) {
        ModelManager.getInstance().onTimeTick(timeMillis, bForDrawing);
    }

    public void updatePublicComplicationData(int complicationSlotId, ComplicationData complicationData) {
    }

    /**
     * Built lazily once and cached; the schema holds one custom value setting with fixed bytes
     * that applies to the base, complications and complications overlay layers.
     */
    public CurrentUserStyleRepository getUserStyleRepository() {
        if (mUserStyleRepository == null) {
            mUserStyleRepository = new CurrentUserStyleRepository(
                    new UserStyleSchema(
                            Arrays.asList(
                                    new UserStyleSetting.CustomValueUserStyleSetting(
                                            Arrays.asList(
                                                    WatchFaceLayer.BASE,
                                                    WatchFaceLayer.COMPLICATIONS,
                                                    WatchFaceLayer.COMPLICATIONS_OVERLAY),
                                            "{ foo: \"bar\" }".getBytes())
                            )));
        }
        return mUserStyleRepository;
    }

    public ComplicationsManager getComplicationsManager() {
        if (mComplicationsManager == null) {
            // Created with no complication slots and bound to the same cached style repository.
            mComplicationsManager = new ComplicationsManager(new ArrayList<>(), getUserStyleRepository());
        }
        return mComplicationsManager;
    }

    public int getSelectionId(String packageName) {
        return 0;
    }

    public int getSelectedCandidateFromSetting(int settingIndex) {
        return 0;
    }

    public String getSelectedCandidateFromSetting(String categoryId) {
        return null;
    }

    /**
     * Base returns null, so setResultXmlBuffer only stores the buffer until a subclass returns its
     * data here.
     */
    protected SimpleResultXmlData getSimpleResultXmlData() {
        return null;
    }

    public boolean isResourceReady() {
        // True only when the root and all of its children report ready.
        return mRootWidget.isResourceReady();
    }

    public void addResourceReadyListener(IResourceReadyListener l) {
        // Duplicates by equals are ignored, so a listener is called at most once per notification.
        if (mResourceReadyListeners.indexOf(l) < 0) {
            mResourceReadyListeners.add(l);
        }
    }

    public void deleteResourceReadyListener(IResourceReadyListener l) {
        int index = mResourceReadyListeners.indexOf(l);
        if (index >= 0) {
            // During notification the slot is nulled instead of shrinking the list;
            // notifyResourceReady skips it and purges it afterwards.
            if (mResourceReadyIterating) {
                mResourceReadyListeners.set(index, null);
            } else {
                mResourceReadyListeners.remove(l);
            }
        }
    }

    /**
     * Listeners may unregister while this loop runs; deleteResourceReadyListener then writes null
     * into the slot instead of shrinking the list, so the for-each iterator never sees a
     * structural change. The loop skips those slots, and the nulls are purged once it ends.
     */
    private void notifyResourceReady() {
        mResourceReadyIterating = true;
        for (IResourceReadyListener l : mResourceReadyListeners) {
            if (l != null) {
                l.onResourceReady();
            }
        }
        mResourceReadyIterating = false;
        // Each remove(null) drops one null slot and returns false once none remain, so the loop
        // runs once per listener removed during notification.
        while (mResourceReadyListeners.remove(null)) {
            // do nothing
        }
    }

    /**
     * Coalesces redraw requests: the first invalidate after a draw calls onNeedToUpdate, and
     * further ones are dropped until onDraw clears the flag; three invalidations between frames
     * yield one callback.
     */
    private static final class RootWidget extends FaceWidget {
        private boolean mInvalidate = false;
        private IWatchfaceUpdateListener mUpdateListener;

        public RootWidget(IWatchfaceUpdateListener updateListener) {
            super();
            mUpdateListener = updateListener;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mInvalidate = false;
        }

        @Override
        protected final void invalidate() {
            if (!mInvalidate) {
                mInvalidate = true;
                mUpdateListener.onNeedToUpdate();
            }
        }

        /**
         * A request raised while the old listener was in place is re-sent to the new one, so no
         * redraw is lost by the swap.
         */
        public void setWatchfaceUpdateListener(IWatchfaceUpdateListener updateListener) {
            mUpdateListener = updateListener;
            if (mInvalidate) {
                mUpdateListener.onNeedToUpdate();
            }
        }

        @Override
        public boolean isResourceReady() {
            return isResourceReadyIncludingChildren();
        }

        /**
         * Announces readiness through the inherited notifyResourceReady only when the whole
         * subtree is ready, never for a partial load.
         */
        @Override
        protected void reportLoadingStateToParent() {
            WFLog.i(TAG, "isResourceReadyIncludingChildren: " + isResourceReadyIncludingChildren());
            if (isResourceReadyIncludingChildren()) {
                notifyResourceReady();
            }
        }
    }

    /**
     * Used when the constructor receives no listener, so redraw requests are logged instead of
     * dereferencing null.
     */
    private static final class DummyUpdateListener implements
            IWatchfaceUpdateListener {
        @Override
        public void onNeedToUpdate() {
            WFLog.i(TAG, "DummyUpdateListener gets onNeedToUpdate!!");
        }
    }

    private void notifyContentUpdated() {
        // Updates are dropped while no listener is set, including after destroy() clears it.
        if (mContentDescriptionUpdateListener != null) {
            mContentDescriptionUpdateListener.onContentDescriptionUpdated(mContentDescriptionLabels);
        }
    }

    private ContentDescriptionUpdateListener mContentDescriptionUpdateListener;
    ArrayList<Pair<Integer, ContentDescriptionLabel>> mContentDescriptionLabels;

    /**
     * Stores the list and pushes it to the listener right away; there is no check for an unchanged
     * list.
     */
    protected void setContentDescriptionLabels(ArrayList<Pair<Integer, ContentDescriptionLabel>> labels) {
        mContentDescriptionLabels = labels;
        notifyContentUpdated();
    }

    /**
     * The screen reader's labels are those of the complication items, keyed by item order.
     */
    private final ComplicationBaseItem.ContentUpdateListener mScreenReaderContentUpdateListener = () -> {
        // The index is the position in mItems, counting non-complication items too, so keys can
        // skip; items [face, complication, face, complication] give keys 1 and 3. Items without a
        // label are left out.
        ArrayList<Pair<Integer, ContentDescriptionLabel>> labels = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) instanceof ComplicationBaseItem) {
                ContentDescriptionLabel label = ((ComplicationBaseItem) mItems.get(i)).getContentDescriptionLabel();
                if (label != null) {
                    labels.add(new Pair<>(i, label));
                }
            }
        }
        setContentDescriptionLabels(labels);
    };

    /**
     * Takes effect on the next label update; the current labels are not re-sent.
     */
    public void setContentDescriptionUpdateListener(ContentDescriptionUpdateListener l) {
        mContentDescriptionUpdateListener = l;
    }

    public interface ContentDescriptionUpdateListener {
        void onContentDescriptionUpdated(ArrayList<Pair<Integer, ContentDescriptionLabel>> labels);
    }
}
