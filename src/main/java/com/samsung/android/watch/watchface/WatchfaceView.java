/*
 * A view that lets a Watchface draw onto its canvas and keeps that watchface told of the view's
 * pixel size. The size arrives through onSizeChanged and is kept in two fields. Drawing is skipped
 * until a watchface is set and both dimensions are nonzero.
 */
package com.samsung.android.watch.watchface;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;

import com.samsung.android.watch.watchface.util.WFLog;

public class WatchfaceView extends View {
    static private final String TAG = "WatchfaceView";
    private Watchface mWatchface = null;

    /**
     * Zero means no size has been reported yet; setWatchface and onDraw treat zero in either
     * dimension as no size known.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    public WatchfaceView(Context context) {
        super(context);
    }

    public WatchfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWatchface(Watchface watchface) {
        mWatchface = watchface;
        // A watchface set after layout gets the size the view already has.
        if (mWatchface != null && mWidth != 0 && mHeight != 0) {
            mWatchface.setNativeSize(new Size(mWidth, mHeight));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mWatchface == null) {
            WFLog.i(TAG, "mWatchface is null!!");
            return;
        }

        // Covers a watchface set before the first layout, which has not yet been given a native
        // size.
        if (mWidth == 0 || mHeight == 0) {
            WFLog.i(TAG, "mWidth:" + mWidth + " mHeight:" + mHeight);
            return;
        }

        mWatchface.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        WFLog.i(TAG, "size changed " + oldw + "x" + oldh + " -> " + w + "x" + h);
        // A watchface set after layout was given the size by setWatchface; later size changes
        // reach it through this call.
        if (mWatchface != null) {
            mWatchface.setNativeSize(new Size(w, h));
        }
    }
}
