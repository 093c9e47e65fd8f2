/*
 * Clears pixels already drawn beneath this widget, making them transparent, inside the widget's
 * own rectangle intersected with an optional caller path. The punch path is rebuilt on every draw
 * in local coordinates and then mapped into world space.
 */
package com.samsung.android.watch.watchface.widget;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A widget that can be used to clear patterns from other pattern-widget (e.g.: ImageWidget)
 * layer rending the non-filled part of the window as transparent.
 */
public class PunchAreaWidget extends FaceWidget {
    private Paint mPunchPaint = null;
    private Path mPunchPath = null;

    public PunchAreaWidget() {
        super();
        mPunchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR mode zeroes the destination pixels under the path instead of painting any color.
        mPunchPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setPunchPath(Path path) {
        mPunchPath = path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(getCurrentPunchPath(), mPunchPaint);
    }

    private Path getCurrentPunchPath() {
        Rect windowGeometry = getGeometry();
        Matrix worldMatrix  = getWorldMatrix();
        Path punchPath = new Path();
        RectF projRect = new RectF(0, 0, windowGeometry.width(), windowGeometry.height());
        punchPath.addRect(projRect, Path.Direction.CW);
        // With no path set, the whole widget rectangle is cleared; a set path is read in local
        // coordinates, since the world transform is applied after the intersection.
        if (mPunchPath != null) {
            punchPath.op(mPunchPath, Path.Op.INTERSECT);
        }
        punchPath.transform(worldMatrix);
        return punchPath;
    }
}
