/*
 * Keeps a tree of drawable watch-face widgets, each with a local position, size, pivot, scale,
 * rotation, color and alpha, which it combines with its parent's into a world matrix and a world
 * alpha. Setters only mark state dirty and queue the widget with a shared helper. The helper posts
 * handler messages that later recompute matrices and alpha top-down. draw() also recomputes
 * whatever is still dirty before painting the widget and then its children in list order. Tap
 * events travel the other way, from the topmost child down to this widget's own listeners. Child
 * resource-loading state bubbles up to ancestors, and sibling order in the parent's list sets both
 * drawing and tap priority.
 */
package com.samsung.android.watch.watchface.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;

import androidx.core.graphics.ColorUtils;
import androidx.core.math.MathUtils;

import com.samsung.android.watch.watchface.Config;
import com.samsung.android.watch.watchface.event.Tap;
import com.samsung.android.watch.watchface.util.Lists;
import com.samsung.android.watch.watchface.util.WFLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceWidget {
    // ==========================================================
    // Static
    // ==========================================================
    private static final String TAG = "FaceWidget";
    /**
     * Shared counter behind getNewId; ids start at 0 and rise by one per constructed widget, and
     * they key the helper's pending-update maps.
     */
    private static int nextId = 0;

    /**
     * Provide for updating matrix or alpha of widget on the same handler thread.
     */
    private static class UpdateHelper {
        private static final int MSG_UPDATE_MATRIX = 1;
        private static final int MSG_UPDATE_ALPHA = 2;

        /**
         * Created when UpdateHelper is first initialized, so its handler is bound to the looper of
         * the thread that first calls getInstance, and every queued update runs on that thread.
         */
        private static final UpdateHelper uniqueInstance = new UpdateHelper();
        private Handler mUpdateHandler = null;
        /**
         * Pending widgets keyed by id, so a widget queued twice before the message runs is stored
         * once; weak references let a queued widget be collected before the handler reaches it.
         */
        private Map<Integer, WeakReference<FaceWidget>> mWidgetsToUpdateMatrix = new HashMap<>();
        private Map<Integer, WeakReference<FaceWidget>> mWidgetsToUpdateAlpha = new HashMap<>();

        public static UpdateHelper getInstance() {
            return uniqueInstance;
        }

        private UpdateHelper() {
            // Each message code is routed to the matching batch pass; messages with other codes
            // are left unhandled by returning false.
            mUpdateHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == MSG_UPDATE_MATRIX) {
                        onUpdateMatrix();
                        return true;
                    } else if (msg.what == MSG_UPDATE_ALPHA) {
                        onUpdateAlpha();
                        return true;
                    }
                    return false;
                }
            });
        }

        public void updateMatrix(FaceWidget widget) {
            add(mWidgetsToUpdateMatrix, widget, MSG_UPDATE_MATRIX);
        }

        public void cancelUpdateMatrix(FaceWidget widget) {
            remove(mWidgetsToUpdateMatrix, widget, MSG_UPDATE_MATRIX);
        }

        private void onUpdateMatrix() {
            // The map is swapped out before iterating, so widgets queued from inside a widget's
            // update land in the fresh map and get their own message instead of changing the map
            // being iterated.
            Map<Integer, WeakReference<FaceWidget>> widgetsToUpdateMatrix = mWidgetsToUpdateMatrix;
            mWidgetsToUpdateMatrix = new HashMap<Integer, WeakReference<FaceWidget>>();
            for (WeakReference<FaceWidget> wr : widgetsToUpdateMatrix.values()) {
                FaceWidget widget = wr.get();
                if (widget != null)
                    widget.onUpdateMatrix();
            }
        }

        public void updateAlpha(FaceWidget widget) {
            add(mWidgetsToUpdateAlpha, widget, MSG_UPDATE_ALPHA);
        }

        public void cancelUpdateAlpha(FaceWidget widget) {
            remove(mWidgetsToUpdateAlpha, widget, MSG_UPDATE_ALPHA);
        }

        private void onUpdateAlpha() {
            Map<Integer, WeakReference<FaceWidget>> widgetsToUpdateAlpha = mWidgetsToUpdateAlpha;
            mWidgetsToUpdateAlpha = new HashMap<Integer, WeakReference<FaceWidget>>();
            for (WeakReference<FaceWidget> wr : widgetsToUpdateAlpha.values()) {
                FaceWidget widget = wr.get();
                if (widget != null)
                    widget.onUpdateAlpha();
            }
        }

        /**
         * A message is posted only when the widget is newly queued. Queuing several different
         * widgets can post several messages; the first one drains the whole map and the later ones
         * find it empty.
         */
        private void add(Map<Integer, WeakReference<FaceWidget>> map, FaceWidget widget, int msg) {
            Integer key = widget.mId;
            if (!map.containsKey(key)) {
                map.put(key, new WeakReference<>(widget));
                mUpdateHandler.sendEmptyMessage(msg);
            }
        }

        /**
         * Pending messages are dropped only once no widget remains queued, since the same message
         * code also serves every other widget still in the map.
         */
        private void remove(Map<Integer, WeakReference<FaceWidget>> map, FaceWidget widget, int msg) {
            Integer key = widget.mId;
            map.remove(key);
            if (map.isEmpty()) {
                mUpdateHandler.removeMessages(msg);
            }
        }
    }

    /**
     * Allows an application to be notified when apply resource of view.
     */
    public interface ResourceReadyListener {
        /**
         * Called when resource is ready state.
         */
        public void onResourceReady(FaceWidget view);
    }

    /**
     * Allows an application to be notified when world scale changed.
     */
    public interface WorldScaleChangeListener {
        /**
         * Called when world scale changed.
         * @param scale New world scale
         */
        public void onWorldScaleChanged(float scale);
    }

    // ==========================================================
    // Member variables
    // ==========================================================
    private int mId = 0;
    private Point mPosition = new Point();
    private Size mSize = new Size(0, 0);
    /**
     * Holds position as left/top and size as width/height; setPosition moves it without resizing,
     * and setSize extends it from the current left/top.
     */
    private Rect mGeometry = new Rect();
    /**
     * Pivot in local coordinates; updateMatrix rotates and scales around it before translating by
     * the position.
     */
    private Point mPivot = new Point();
    private float mScale = 1f;
    private float mWorldScale = 1f;
    private float mOrientation = 0f;
    /**
     * True from invalidateMatrix until onUpdateMatrix runs. Ancestors also set it directly on
     * descendants, and while it is set a draw recomputes the matrix.
     */
    private boolean mInvalidateMatrix = false;
    private Matrix mMatrix = new Matrix();
    private Matrix mWorldMatrix = new Matrix();
    private int mColor = 0xFFFFFFFF;
    /** pre-alpha multiplied colorFilter */
    protected ColorFilter mColorFilter = null;
    /**
     * Same dirty flag as the matrix one, but for world alpha and the color filter.
     */
    private boolean mInvalidateAlpha = false;
    /** user set alpha multiplied to original color */
    protected int mAlphaMultipliedColor = 0xFFFFFFFF;
    protected float mWidgetAlpha = 1f;
    private float mWorldAlpha = 1f;
    private boolean mVisible = true;
    /**
     * Set by invalidate and cleared at the start of draw; while it is set, further invalidate
     * calls stop without walking up to the parent.
     */
    private boolean mInvalidate = false;

    private ArrayList<FaceWidget> mChildren = new ArrayList<>();
    private FaceWidget mParent;
    /**
     * Removal during dispatch leaves null slots so index-based loops stay valid; this flag tells
     * cleanNullChildren that a compaction pass is needed.
     */
    private boolean mChildrenHasNull = false;
    private ArrayList<Tap.Listener> mTapListeners = new ArrayList<>();
    private boolean mTapListenersHasNull = false;

    // debug
    private boolean mDebug;
    private Paint mDebugRectPaint;
    private Paint mDebugPivotPaint;
    private Paint mDebugTextPaint;

    private boolean mIsResourceReady = true;
    /**
     * Children whose own subtree is not ready. While this list is non-empty, this widget reports
     * itself as loading to its own parent.
     */
    private ArrayList<FaceWidget> mChildrenLoading = new ArrayList<>();
    private ArrayList<ResourceReadyListener> mResourceReadyListeners = new ArrayList<>();
    /**
     * While a notify loop runs, this flag makes the delete method null out the entry instead of
     * removing it, because removing during a for-each loop would break the iterator.
     */
    private boolean mResourceReadyIterating = false;
    private boolean worldScaleChangeListenerIterating = false;
    private List<WorldScaleChangeListener> worldScaleChangeListeners = new ArrayList<>();

    // ==========================================================
    // Constructor
    // ==========================================================
    public FaceWidget() {
        // The debug state starts from the global config flag, which builds the debug paints when
        // it is on.
        mId = getNewId();

        setDebug(Config.DEBUG);
    }

    // ==========================================================
    // ID
    // ==========================================================
    private static final int getNewId() {
        return nextId++;
    }

    public int getId() {
        return mId;
    }

    // ==========================================================
    // Geometry(Position, Size)
    // ==========================================================
    public final void setPosition(int x, int y) {
        // Unchanged coordinates return early, so repeated calls queue no matrix update and no
        // redraw.
        if (mPosition.x != x || mPosition.y != y) {
            mPosition.x = x;
            mPosition.y = y;
            mGeometry.offsetTo(x, y);
            invalidateMatrix();
        }
    }

    public final void setPositionX(int x) {
        setPosition(x, mPosition.y);
    }

    public final void setPositionY(int y) {
        setPosition(mPosition.x, y);
    }

    public final Point getPosition() {
        return mPosition;
    }

    public final void setSize(int width, int height) {
        setSize(new Size(width, height));
    }

    /**
     * The size is replaced and the bottom-right corner recomputed, but the matrix is not
     * invalidated, because the matrix depends only on left/top, pivot, scale and rotation.
     */
    public final void setSize(Size size) {
        mSize = size;
        mGeometry.right = mGeometry.left + mSize.getWidth();
        mGeometry.bottom = mGeometry.top + mSize.getHeight();

        onSizeChanged();
    }

    public final Size getSize() {
        return mSize;
    }

    public void setGeometry(int x, int y, int w, int h) {
        setPosition(x, y);
        setSize(w, h);
    }

    public Rect getGeometry() {
        return mGeometry;
    }

    // ==========================================================
    // Pivot
    // ==========================================================
    public void setPivot(int x, int y) {
        if (mPivot.x != x || mPivot.y != y) {
            mPivot.set(x, y);
            invalidateMatrix();
        }
    }

    public Point getPivot() {
        return mPivot;
    }

    // ==========================================================
    // Scale
    // ==========================================================
    public void setScale(float scale) {
        // No equality check, so every call marks the matrix dirty, even with the same value.
        mScale = scale;
        invalidateMatrix();
    }

    public float getScale() {
        return mScale;
    }

    public float getWorldScale() {
        return mWorldScale;
    }

    // ==========================================================
    // Orientation
    // ==========================================================
    public void setOrientation(float orientation) {
        mOrientation = orientation;
        invalidateMatrix();
    }

    public float getOrientation() {
        return mOrientation;
    }

    // ==========================================================
    // Color
    // ==========================================================
    public void setColor(int color) {
        // The alpha-multiplied color and filter are rebuilt at once instead of through the
        // deferred alpha pass, so they hold the new color before the next draw.
        mColor = color;
        updateAlpha();
        invalidate();
    }

    public void setColor(Color color) {
        setColor(color.toArgb());
    }

    public void setColor(String colorString) {
        setColor(com.samsung.android.watch.watchface.util.Color.parseColor(colorString));
    }

    public int getColor() {
        return mColor;
    }

    protected int getAlphaColor() {
        return mAlphaMultipliedColor;
    }

    public void resetColor() {
        mColor = 0xFFFFFFFF;
        mAlphaMultipliedColor = 0xFFFFFFFF;
        mColorFilter = null;
    }

    // ==========================================================
    // Alpha
    // ==========================================================
    public void setAlpha(float alpha) {
        // Only marks this widget and its descendants dirty. The world alpha and the filter are
        // recomputed later by the queued pass or by draw.
        mWidgetAlpha = alpha;
        invalidateAlpha();
    }

    public float getAlpha() {
        return mWidgetAlpha;
    }

    public float getWorldAlpha() {
        return mWorldAlpha;
    }

    // ==========================================================
    // Visible
    // ==========================================================
    public final void setVisible(boolean visible) {
        if (mVisible != visible) {
            mVisible = visible;
            invalidate();
        }
    }

    public final boolean getVisible() {
        return mVisible;
    }

    // ==========================================================
    // Debug
    // ==========================================================
    public final void setDebug(boolean debug) {
        // The paints exist only while debug is on; drawDebug dereferences them, and it runs only
        // when the flag is set.
        if (mDebug != debug) {
            WFLog.i(TAG, "mDebug[" + mDebug + "]->[" + debug + "]");

            mDebug = debug;

            if (mDebug) {
                mDebugRectPaint = new Paint();
                mDebugRectPaint.setColor(com.samsung.android.watch.watchface.util.Color.parseColor("#FF000030%"));
                mDebugRectPaint.setStyle(Paint.Style.STROKE);
                mDebugRectPaint.setStrokeWidth(2f);

                mDebugPivotPaint = new Paint();
                mDebugPivotPaint.setColor(Color.YELLOW);
                mDebugPivotPaint.setStyle(Paint.Style.FILL);

                mDebugTextPaint = new Paint();
                mDebugTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                mDebugTextPaint.setAntiAlias(true);
                mDebugTextPaint.setTextSize(20);
                mDebugTextPaint.setStrokeWidth(1f);
            } else {
                mDebugRectPaint = null;
                mDebugPivotPaint = null;
                mDebugTextPaint = null;
            }

            onDebugChanged(mDebug);
        }
    }

    /**
     * Subclass should override this function if it wants to do something on debug-state-changed
     * @param debug - Indicate the current debug state
     */
    protected void onDebugChanged(boolean debug) {  }

    public final boolean isDebugSet() {
        return mDebug;
    }

    // ==========================================================
    // Family (Child/Parent)
    // ==========================================================
    public void add(FaceWidget child) {
        // A child owned by another widget is detached first. It joins this list only if that
        // detach left it parentless, and it is appended, so it draws above its existing siblings
        // and gets taps first.
        if (child.mParent != this) {
            if (child.mParent != null) {
                child.mParent.remove(child);
            }

            if (child.mParent == null) {
                mChildren.add(child);
                child.setParent(this);
            }

            invalidate();
        }
    }

    public void remove(FaceWidget child) {
        if (child == this)
            return;

        if (mChildren.isEmpty()) {
            return;
        }

        int index = mChildren.indexOf(child);
        if (index >= 0) {
            // The slot is nulled rather than removed, so a draw or tap loop that is running keeps
            // valid indices; the null is removed after the next tap dispatch.
            mChildren.set(index, null);
            mChildrenHasNull = true;

            child.setParent(null);

            invalidate();
        }
    }

    private void cleanNullChildren() {
        // ArrayList.remove(null) drops one null per call and returns whether it found one, so the
        // empty loop body repeats until every null slot is gone.
        if (mChildrenHasNull) {
            mChildrenHasNull = false;
            while(mChildren.remove(null));
        }
    }

    public void unparent() {
        if (mParent != null) {
            mParent.remove(this);
        }
    }

    public FaceWidget getParent() {
        return mParent;
    }

    /**
     * Resource bookkeeping must move with the child. A subtree that is still loading is taken off
     * the old parent's list before the pointer changes, and put on the new parent's list
     * afterward.
     */
    private void setParent(FaceWidget parent) {
        if (mParent == parent)
            return;

        if (mParent != null && !isResourceReadyIncludingChildren())
            mParent.childLoadingDone(this);

        mParent = parent;
        // World matrix and alpha depend on the parent, so both are marked dirty and queued when
        // the widget is attached to a new parent.
        if (mParent != null) {
            invalidateMatrix();
            invalidateAlpha();

            if (!isResourceReadyIncludingChildren())
                parent.childLoadingStart(this);
        }
    }

    protected List<FaceWidget> getChildren() {
        return mChildren;
    }

    public final void addTapListener(Tap.Listener l) {
        if (!mTapListeners.contains(l))
            mTapListeners.add(l);
    }

    public final void removeTapListener(Tap.Listener l) {
        int index = mTapListeners.indexOf(l);
        if (index >= 0) {
            mTapListeners.set(index, null);
            mTapListenersHasNull = true;
        }
    }

    private void cleanNullTapListeners() {
        if (mTapListenersHasNull) {
            mTapListenersHasNull = false;
            while(mTapListeners.remove(null));
        }
    }

    // ==========================================================
    // OnTouchEvent
    // ==========================================================
    public boolean onTapCommand(int type, int x, int y, long elapsedRealtime) {
        // Returns true once a child or one of this widget's listeners consumes the tap. Children
        // get the first chance, and this widget's own listeners are consulted only if no child
        // consumed it.
        boolean consumed = false;

        int n = mChildren.size();
        // Runs from the last child to the first, which is reverse draw order, so the widget
        // painted on top is asked first; the first child that returns true ends the loop.
        for (int i = n - 1; i >= 0 ; --i) {
            FaceWidget widget = mChildren.get(i);
            if (widget != null) {
                if (widget.onTapCommand(type, x, y, elapsedRealtime)) {
                    consumed = true;
                    break;
                }
            }
        }

        // Compaction waits until the loop is over, so children removed by a handler during
        // dispatch leave null slots instead of shifting indices while the loop runs.
        cleanNullChildren();

        if (!consumed) {
            // Listeners run in the order they were added, and only for taps inside this widget's
            // transformed bounds; the first listener that returns true stops the rest.
            if (shouldConsumeTapEvent(x, y)) {
                n = mTapListeners.size();
                for (int i = 0; i < n; ++i) {
                    Tap.Listener l = mTapListeners.get(i);
                    if (l != null) {
                        if (l.onTapCommand(type, x, y, elapsedRealtime)) {
                            consumed = true;
                            WFLog.i(TAG, "consumed tapType:" + type + " at (" + x + "," + y + ")");
                            break;
                        }
                    }
                }
                cleanNullTapListeners();
            }
        }

        return consumed;
    }

    /**
     * Check if tap event should be consumed or not.
     * A event that off of widget area should be ignored.
     *
     * @return true, if the event is on the widget.
     */
    private boolean shouldConsumeTapEvent(int x, int y) {
        // Maps the local rectangle (0,0,width,height) through the world matrix last computed by
        // updateMatrix, so rotated or scaled widgets are hit-tested in screen space.
        RectF rect = new RectF(0, 0, mGeometry.width(), mGeometry.height());
        Path rectPath = new Path();
        rectPath.addRect(rect, Path.Direction.CW);
        rectPath.transform(mWorldMatrix);

        Path tapPath = new Path();
        tapPath.moveTo(x, y);
        tapPath.addRect(new RectF(x - 1, y - 1, x + 1, y + 1), Path.Direction.CW);

        // Subtracting the widget shape from a 2x2 square around the tap leaves nothing only if the
        // whole square lies inside. For an untransformed 100x100 widget at 0,0, a tap at (50,50)
        // is accepted, while one at (100,50) leaves part of the square outside and is rejected.
        tapPath.op(rectPath, Path.Op.DIFFERENCE);

        return tapPath.isEmpty();
    }

    // ==========================================================
    // Resource
    // ==========================================================
    /**
     * Get resource-ready state of view.
     * When all dependent resource of view does not be initalized, app shoud be not draw it.
     *
     * @return Current state. true if it can draw, false if it cannot.
     */
    public boolean isResourceReady() {
        return mIsResourceReady;
    }

    /**
     * Manage resource-ready state of view.
     * A default resource-ready state is true, so view can draw.
     * If view has a dependent for inheriting specific class,
     * should manage own resource-ready state by methods.
     *
     * @param state - The dependent resource of view is ready.
     */
    protected void setResourceReadyState(boolean state) {
        // Only real transitions propagate. Each change is reported to the parent, and listeners
        // are told only when the state becomes ready.
        if (mIsResourceReady != state) {
            mIsResourceReady = state;
            reportLoadingStateToParent();
            if (mIsResourceReady)
                notifyResourceReady();
        }
    }

    public void addResourceReadyListener(ResourceReadyListener listener) {
        if(mResourceReadyListeners.indexOf(listener) < 0)
            mResourceReadyListeners.add(listener);
    }

    public void deleteResourceReadyListener(ResourceReadyListener listener) {
        int index = mResourceReadyListeners.indexOf(listener);
        if(index >= 0) {
            // In the middle of notifyResourceReady the entry is nulled so the loop's iterator
            // stays valid; the notify method strips those nulls once the loop ends.
            if(mResourceReadyIterating) {
                mResourceReadyListeners.set(index, null);
            } else {
                mResourceReadyListeners.remove(listener);
            }
        }
    }

    protected void notifyResourceReady() {
        // The flag routes deletions made by a callback into nulling. Nulls already present are
        // skipped, and all of them are removed after the loop.
        mResourceReadyIterating = true;
        for(ResourceReadyListener listener : mResourceReadyListeners) {
            if (listener != null)
                listener.onResourceReady(this);
        }
        mResourceReadyIterating = false;
        //Clean up removed listeners
        while(mResourceReadyListeners.remove(null));
    }

    protected boolean isResourceReadyIncludingChildren() {
        // A widget counts as ready only when its own resources are ready and no child subtree is
        // still loading.
        return mIsResourceReady && mChildrenLoading.size() == 0;
    }

    protected void reportLoadingStateToParent() {
        // Reports the combined state of this subtree; the parent's start/done methods ignore a
        // child already in, or already out of, its list.
        if (mParent != null) {
            if (isResourceReadyIncludingChildren()) {
                mParent.childLoadingDone(this);
            } else {
                mParent.childLoadingStart(this);
            }
        }
    }

    protected void childLoadingStart(FaceWidget child) {
        // Only the first loading child changes this widget's combined state. Example: a grandchild
        // starts loading, its parent's list goes from empty to one entry, and that parent then
        // adds itself to the grandparent's list, so the state climbs to the root.
        if(mChildrenLoading.indexOf(child) < 0) {
            boolean wasLoading = !mChildrenLoading.isEmpty();
            mChildrenLoading.add(child);
            if (!wasLoading) {
                reportLoadingStateToParent();
            }
        }
    }

    protected void childLoadingDone(FaceWidget child) {
        // Upward propagation happens only when the last loading child finishes; this widget may
        // still be loading if its own resources are not ready.
        if(mChildrenLoading.indexOf(child) >= 0) {
            mChildrenLoading.remove(child);
            if (mChildrenLoading.isEmpty()) {
                reportLoadingStateToParent();
            }
        }
    }

    // ==========================================================
    // Z-order
    // ==========================================================
    /**
     * Raise FaceWidget relative to its siblings widgets, which should be rendered in front
     * of it. If it cannot be raised any more just return.
     */
    public void raise() {
        // Swaps one slot toward the end of the parent's list, which means one step later in
        // drawing and one step earlier in tap order. The last-element check guarantees that i + 1
        // is in range.
        if (mParent != null) {
            ArrayList<FaceWidget> c = mParent.mChildren;
            if (Lists.getLast(c) != this) {
                for (int i = 0; i < c.size(); i++) {
                    if (c.get(i) == this) {
                        FaceWidget next = c.get(i + 1);
                        c.set(i + 1, this);
                        c.set(i, next);
                        invalidate();
                        break;
                    }
                }
            }
        } else {
            WFLog.i(TAG, String.format("Widget[%d] doesn't have a parent, ignored!!", getId()));
        }
    }

    /**
     * Lower FaceWidget relative to its siblings widgets, which should be rendered behind
     * of it. If it cannot be lowered any more just return.
     */
    public void lower() {
        // Swaps one slot toward the front of the list. The loop starts at 1 because the first
        // element was already ruled out.
        if (mParent != null) {
            ArrayList<FaceWidget> c = mParent.mChildren;
            if (Lists.getFirst(c) != this) {
                for (int i = 1; i < c.size(); i++) {
                    if (c.get(i) == this) {
                        FaceWidget prev = c.get(i - 1);
                        c.set(i - 1, this);
                        c.set(i, prev);
                        invalidate();
                        break;
                    }
                }
            }
        } else {
            WFLog.i(TAG, String.format("Widget[%d] doesn't have a parent, ignored!!", getId()));
        }
    }

    /**
     * Raise FaceWidget to the top of its siblings widgets which should be rendered in the front.
     * If it cannot be raised any more just return.
     */
    public void raiseToTop() {
        if (mParent != null) {
            ArrayList<FaceWidget> c = mParent.mChildren;
            if (Lists.getLast(c) != this) {
                int index = c.indexOf(this);
                if (index >= 0) {
                    // This is a swap, not a rotation. In [A,B,C,D], A.raiseToTop gives [D,B,C,A],
                    // so the old top widget moves to A's former slot.
                    Collections.swap(c, index, c.size() - 1);
                    invalidate();
                }
            }
        } else {
            WFLog.i(TAG, String.format("Widget[%d] doesn't have a parent, ignored!!", getId()));
        }
    }

    /**
     * Lower FaceWidget to the bottom of its siblings widgets which should be rendered in the back.
     * If it cannot be lowered any more just return.
     */
    public void lowerToBottom() {
        if (mParent != null) {
            ArrayList<FaceWidget> c = mParent.mChildren;
            if (Lists.getFirst(c) != this) {
                int index = c.indexOf(this);
                if (index > 0) {
                    // Also a swap. In [A,B,C,D], D.lowerToBottom gives [D,B,C,A].
                    Collections.swap(c, index, 0);
                    invalidate();
                }
            }
        } else {
            WFLog.i(TAG, String.format("Widget[%d] doesn't have a parent, ignored!!", getId()));
        }
    }

    /**
     * Raise FaceWidget to one step above of the given widget in the list of parent's children
     * siblings.
     *
     * @param widget - The below widget of the widget raised above.
     */
    public void raiseAbove(FaceWidget widget) {
        if (mParent != null) {
            ArrayList<FaceWidget> c = mParent.mChildren;
            if (Lists.getLast(c) != this && widget.mParent == mParent) {
                int index = c.indexOf(this);
                int refIndex = c.indexOf(widget);

                // Acts only when this widget sits below the reference.
                // Inserting after refIndex first leaves index unshifted. Example: [A,B,C,D],
                // B.raiseAbove(C). Adding at 3 gives [A,B,C,B,D]. Removing at 1 gives [A,C,B,D].
                if (index >= 0 && index < refIndex) {
                    c.add(refIndex + 1, this);
                    c.remove(index);
                    invalidate();
                }
            }
        } else {
            WFLog.i(TAG, String.format("Widget[%d] doesn't have a parent, ignored!!", getId()));
        }
    }

    /**
     * Lower FaceWidget to one step below the given widget in the list of parent's children
     * siblings.
     *
     * @param widget - The upper widget of the widget lowered below.
     */
    public void lowerBelow(FaceWidget widget) {
        if (mParent != null) {
            ArrayList<FaceWidget> c = mParent.mChildren;
            if (Lists.getFirst(c) != this && widget.mParent == mParent) {
                int index = c.indexOf(this);
                int refIndex = c.indexOf(widget);

                // Acts only when this widget sits above the reference.
                // Removing first leaves refIndex unshifted, since refIndex < index. Example:
                // [A,B,C,D], D.lowerBelow(B). Removing gives [A,B,C]. Adding at 1 gives [A,D,B,C].
                if (refIndex >= 0 && index > refIndex) {
                    c.remove(index);
                    c.add(refIndex, this);
                    invalidate();
                }
            }
        } else {
            WFLog.i(TAG, String.format("Widget[%d] doesn't have a parent, ignored!!", getId()));
        }
    }

    /**
     * Move FaceWidget to the position above the reference widget in the list of parent's children.
     *
     * @param widget - The reference widget whose Z-index is above.
     */
    public void moveAbove(FaceWidget widget) {
        if (mParent != null) {
            if (widget.mParent == mParent) {
                ArrayList<FaceWidget> c = mParent.mChildren;
                int index = c.indexOf(this);
                int refIndex = c.indexOf(widget);
                // Does nothing when this widget is the reference or already sits directly above
                // it. After the removal the reference index is looked up again, because it shifts
                // down when this widget was below it. Example: [A,B,C,D], A.moveAbove(C) removes A
                // to get [B,C,D], then inserts at indexOf(C)+1 = 2 to give [B,C,A,D].
                if (index != refIndex && index != refIndex + 1) {
                    c.remove(index);
                    c.add(c.indexOf(widget) + 1, this);
                    invalidate();
                }
            }
        } else {
            WFLog.i(TAG, String.format("Widget[%d] doesn't have a parent, ignored!!", getId()));
        }
    }

    /**
     * Move FaceWidget to the position below the reference widget in the list of parent's children.
     *
     * @param widget - The reference widget whose Z-index is below.
     */
    public void moveBelow(FaceWidget widget) {
        if (mParent != null) {
            if (widget.mParent == mParent) {
                ArrayList<FaceWidget> c = mParent.mChildren;
                int index = c.indexOf(this);
                int refIndex = c.indexOf(widget);
                // Does nothing when this widget already sits directly below the reference.
                // Example: [A,B,C,D], D.moveBelow(B) removes D to get [A,B,C], then inserts at
                // indexOf(B) = 1 to give [A,D,B,C].
                if (index != refIndex && index != refIndex - 1) {
                    c.remove(index);
                    c.add(c.indexOf(widget), this);
                    invalidate();
                }
            }
        } else {
            WFLog.i(TAG, String.format("Widget[%d] doesn't have a parent, ignored!!", getId()));
        }
    }

    /**
     * Sibling Order is index in the list of children of parent.
     * A higher number will move the widget to the "end" of the children list.
     *
     * @return The order of FaceWidget relative to its siblings widgets, or -1 if FaceWidget doesn't
     *         have parent.
     */
    public int getSiblingOrder() {
        if (mParent != null) {
            // The index counts any null slots left by removals that have not yet been compacted.
            return mParent.mChildren.indexOf(this);
        } else {
            WFLog.i(TAG, String.format("Widget[%d] doesn't have a parent, ignored!!", getId()));
        }
        return -1;
    }

    /**
     * Adjust the Z-order of FaceWidget within the list of siblings widgets.
     *
     * @param siblingOrder - A new order of FaceWidget in its list of siblings widgets.
     */
    public void setSiblingOrder(int siblingOrder) {
        if (mParent != null) {
            ArrayList<FaceWidget> c = mParent.mChildren;
            int oldIndex = c.indexOf(this);
            // Picks a move by target. 0 uses the swapping lowerToBottom, and the last index or
            // beyond uses the swapping raiseToTop. An index in between moves next to the widget
            // currently there. Example: in [A,B,C,D,E], B.setSiblingOrder(3) calls raiseAbove(D),
            // giving [A,C,D,B,E]; D.setSiblingOrder(1) calls lowerBelow(B), giving [A,D,B,C,E].
            if (oldIndex != siblingOrder) {
                if (siblingOrder == 0) {
                    lowerToBottom();
                } else if (siblingOrder < c.size() - 1) {
                    if (siblingOrder > oldIndex) {
                        raiseAbove(c.get(siblingOrder));
                    } else {
                        lowerBelow(c.get(siblingOrder));
                    }
                } else {
                    raiseToTop();
                }
            }
        } else {
            WFLog.i(TAG, String.format("Widget[%d] doesn't have a parent, ignored!!", getId()));
        }
    }

    // ==========================================================
    // Drawing
    // ==========================================================
    public final void draw(Canvas canvas) {
        // The flag is cleared first, so any invalidate raised while drawing walks up the tree
        // again and requests another frame.
        mInvalidate = false;

        boolean drawChildren = false;

        if (mVisible) {
            updateAlphaIfNeeded();
            // Alpha is refreshed before this test, so the test uses this widget's own alpha. When
            // it is zero or less, or the widget is invisible, neither onDraw nor any child is
            // drawn.
            if (mWidgetAlpha > 0) {
                updateMatrixIfNeeded();
                onDraw(canvas);
                drawChildren = drawChildren();
            }
        }

        // The debug outline is drawn even when the widget itself was skipped as hidden or
        // transparent, and it comes before the children, so they paint over it.
        if (mDebug) {
            drawDebug(canvas);
        }

        // Children are drawn from the first slot to the last, so later entries appear on top; null
        // slots from pending removals are skipped.
        if (drawChildren) {
            int n = mChildren.size();
            for (int i = 0; i < n; ++i) {
                FaceWidget widget = mChildren.get(i);
                if (widget != null) {
                    widget.draw(canvas);
                }
            }
        }
    }

    /**
     * Subclass should override this function if it wants to do something in the onDraw.
     */
    protected void onDraw(Canvas canvas) { }

    /**
     * Decides whether the children are drawn after this widget.
     * @return - Default true.
     */
    protected boolean drawChildren() { return true; }

    private void drawDebug(Canvas canvas) {
        if (mDebug) {
            // The outline is built like the hit-test shape: the local size mapped through the
            // world matrix.
            RectF rect = new RectF(0, 0, mGeometry.width(), mGeometry.height());
            Path rectPath = new Path();
            rectPath.addRect(rect, Path.Direction.CW);
            rectPath.transform(mWorldMatrix);

            canvas.drawPath(rectPath, mDebugRectPaint);

            if (Config.DEBUG) {
                // Draw text
                String text = getClass().getSimpleName() + "[" + mId + "]";
                Rect textRect = new Rect();
                mDebugTextPaint.getTextBounds(text, 0, text.length(), textRect);
                Path textPath = new Path();

                // Pre-scaling by the inverse world scale undoes the widget's accumulated scale for
                // the label. Under a world scale of 2 the text is drawn at 1/2 size in local
                // units, so it shows at the paint's own size.
                float debugScale = 1.0f / getWorldScale();
                Matrix textMatrix = new Matrix(mWorldMatrix);
                textMatrix.preScale(debugScale, debugScale, 0, 0);

                textPath.moveTo(0, textRect.height());
                textPath.lineTo(textRect.width(), textRect.height());
                textPath.transform(textMatrix);
                // The same label is drawn twice, first as a white stroke and then as a black fill
                // over it, which gives an outlined label.
                mDebugTextPaint.setColor(Color.WHITE);
                mDebugTextPaint.setStyle(Paint.Style.STROKE);
                mDebugTextPaint.setStrokeWidth(2f);
                canvas.drawTextOnPath(text, textPath, 0, 0, mDebugTextPaint);
                mDebugTextPaint.setColor(Color.BLACK);
                mDebugTextPaint.setStyle(Paint.Style.FILL);
                mDebugTextPaint.setStrokeWidth(0f);
                canvas.drawTextOnPath(text, textPath, 0, 0, mDebugTextPaint);
            }
        }
    }

    protected void invalidate() {
        // Marks this widget and then each ancestor, stopping at the first one already marked; draw
        // clears the flag again.
        if (!mInvalidate) {
            mInvalidate = true;
            if (mParent != null)
                mParent.invalidate();
        }
    }

    // ==========================================================
    // Matrix update
    // ==========================================================
    private final void invalidateMatrix() {
        // When already dirty, the widget is not queued again and no redraw is raised. A descendant
        // marked dirty by an ancestor's call relies on that ancestor's queued pass to recurse into
        // it.
        if (!mInvalidateMatrix) {
            mInvalidateMatrix = true;
            invalidateMatrixChildren();

            UpdateHelper.getInstance().updateMatrix(this);

            invalidate();
        }
    }

    /**
     * Descendants get only the flag, not their own queue entry, because their world matrix depends
     * on this one; a draw before the pass runs still recomputes them through updateMatrixIfNeeded.
     */
    private final void invalidateMatrixChildren() {
        int n = mChildren.size();
        for (int i = 0; i < n; ++i) {
            FaceWidget widget = mChildren.get(i);
            if (widget != null) {
                widget.mInvalidateMatrix = true;
                widget.invalidateMatrixChildren();
            }
        }
    }

    private void onUpdateMatrix() {
        // Top-down pass: this widget recomputes first, then each child still flagged recomputes
        // against the fresh parent matrix. Clearing the flag stops repeated visits.
        if (mInvalidateMatrix) {
            mInvalidateMatrix = false;
            updateMatrix();

            int n = mChildren.size();
            for (int i = 0; i < n; ++i) {
                FaceWidget widget = mChildren.get(i);
                if (widget != null) {
                    widget.onUpdateMatrix();
                }
            }
        }
    }

    private final void updateMatrix() {
        final float oldWorldScale = mWorldScale;

        // Builds local-to-parent as rotate, then scale about the pivot, then translate to the
        // position. Example: orientation 90, pivot (10,10), scale 2 and position (100,50) send
        // local (20,10) to (10,20), then to (10,30), then to (110,80).
        mMatrix.setRotate(mOrientation, mPivot.x, mPivot.y);
        mMatrix.postScale(mScale, mScale, mPivot.x, mPivot.y);
        mMatrix.postTranslate(mGeometry.left, mGeometry.top);
        mWorldMatrix.set(mMatrix);
        mWorldScale = mScale;
        // The parent is brought up to date first, then its world matrix is appended. World scale
        // multiplies in the same way, so a scale of 2 under a parent world scale of 0.5 gives 1.
        if (mParent != null) {
            mParent.updateMatrixIfNeeded();
            mWorldMatrix.postConcat(mParent.getWorldMatrix());
            mWorldScale *= mParent.getWorldScale();
        }

        onMatrixUpdated();

        // Checks whether object's world scale is changed.
        if (Float.compare(mWorldScale, oldWorldScale) != 0)
            notifyWorldScaleChanged(mWorldScale);
    }

    private final void updateMatrixIfNeeded() {
        // Recomputes without clearing the flag, since only onUpdateMatrix clears it. Until the
        // queued message runs, each draw recomputes the matrix again.
        if (mInvalidateMatrix) {
            updateMatrix();
        }
    }

    // ==========================================================
    // Alpha update
    // ==========================================================
    private final void invalidateAlpha() {
        if (!mInvalidateAlpha) {
            mInvalidateAlpha = true;
            invalidateAlphaChildren();

            UpdateHelper.getInstance().updateAlpha(this);

            invalidate();
        }
    }

    private final void invalidateAlphaChildren() {
        int n = mChildren.size();
        for (int i = 0; i < n; ++i) {
            FaceWidget widget = mChildren.get(i);
            if (widget != null) {
                widget.mInvalidateAlpha = true;
                widget.invalidateAlphaChildren();
            }
        }
    }

    private void onUpdateAlpha() {
        if (mInvalidateAlpha) {
            mInvalidateAlpha = false;
            updateAlpha();

            int n = mChildren.size();
            for (int i = 0; i < n; ++i) {
                FaceWidget widget = mChildren.get(i);
                if (widget != null) {
                    widget.onUpdateAlpha();
                }
            }
        }
    }

    private final void updateAlpha() {
        float worldAlpha = 1f;

        // The parent is refreshed first so its world alpha is current; a root widget uses 1.
        if (mParent != null) {
            mParent.updateAlphaIfNeeded();
            worldAlpha = mParent.getWorldAlpha();
        }

        // Clamping keeps world alpha in the range 0 to 1; a widget alpha of 2 under a parent of 1
        // yields 1, and a negative alpha yields 0.
        mWorldAlpha = MathUtils.clamp(mWidgetAlpha * worldAlpha, 0, 1f);

        // Scales the color's own alpha, truncating toward zero. Example: color alpha 128, widget
        // alpha 0.5 and parent world alpha 0.8 give world alpha 0.4 and (int)(128 × 0.4) = 51.
        int newAlpha = (int) (Color.alpha(mColor) * mWorldAlpha);
        mAlphaMultipliedColor = ColorUtils.setAlphaComponent(mColor, newAlpha);

        // The filter multiplies drawn pixels by the alpha-scaled color and is rebuilt on every
        // alpha update; subclasses read it through mColorFilter.
        mColorFilter = new PorterDuffColorFilter(mAlphaMultipliedColor, PorterDuff.Mode.MULTIPLY);
    }

    private final void updateAlphaIfNeeded() {
        if (mInvalidateAlpha) {
            updateAlpha();
        }
    }

    public void addWorldScaleChangeListener(WorldScaleChangeListener listener) {
        if(worldScaleChangeListeners.indexOf(listener) < 0)
            worldScaleChangeListeners.add(listener);
    }

    public void deleteWorldScaleChangeListener(WorldScaleChangeListener listener) {
        int index = worldScaleChangeListeners.indexOf(listener);
        if(index >= 0) {
            // Works like the resource-listener removal: during notifyWorldScaleChanged the entry
            // is nulled, and the loop's cleanup removes it afterward.
            if(worldScaleChangeListenerIterating) {
                worldScaleChangeListeners.set(index, null);
            } else {
                worldScaleChangeListeners.remove(listener);
            }
        }
    }

    private void notifyWorldScaleChanged(float newWorldScale) {
        // Called from updateMatrix only when the recomputed world scale differs from the previous
        // one, so listeners may run inside a queued matrix pass or a draw.
        worldScaleChangeListenerIterating = true;
        for(WorldScaleChangeListener listener : worldScaleChangeListeners) {
            if (listener != null)
                listener.onWorldScaleChanged(newWorldScale);
        }
        worldScaleChangeListenerIterating = false;
        //Clean up removed listeners
        while(worldScaleChangeListeners.remove(null));
    }

    /**
     * Subclass should override this function if it wants to do something on size-changed
     */
    protected void onSizeChanged() {  }

    /**
     * Subclass should override this function if it wants to do something on matrix-updated
     */
    protected void onMatrixUpdated() {  }

    /**
     * Get world coordinate matrix.
     */
    public Matrix getWorldMatrix() {
        // Returns the live matrix that updateMatrix rewrites in place; children concatenate it
        // directly, so changing it from outside would alter their world transforms.
        return mWorldMatrix;
    }

}
