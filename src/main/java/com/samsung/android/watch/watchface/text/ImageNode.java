/*
 * Draws one bitmap along a path as part of a text run, fitted to a requested size, baseline and
 * side paddings, optionally with a blurred drop shadow. The constructor derives baseline-relative
 * bounds that callers use for layout. updateBounds reads the shadow settings from the shared paint
 * and rebuilds or releases a private shadow bitmap only when they change; building one needs a
 * BlurBitmap set through withBlurBitmap beforehand. draw samples the path at the start and end of
 * the node's scaled width and rotates the bitmap to the chord between them. It then tints the
 * bitmap with the paint's color, draws the shadow first, and restores the paint's shadow and color
 * filter afterwards.
 */
package com.samsung.android.watch.watchface.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import androidx.core.graphics.ColorUtils;

import com.samsung.android.watch.watchface.util.BlurBitmap;
import com.samsung.android.watch.watchface.util.Color;
import com.samsung.android.watch.watchface.util.WFLog;

public class ImageNode extends TextNode {
    static final String TAG = "ImageNode";

    private Bitmap mImage = null;
    private int mWidth;
    private int mHeight;
    private int mBaseline;     // use negative "BitmapFont.BASELINE_AT_BOTTOM" if bitmap baseline locates at bitmap bottom
    private int mPaddingLeft;
    private int mPaddingRight;
    private float mScaleX;
    private float mScaleY;
    /**
     * Relative to the baseline origin: top is negative above the baseline, and left is zero, so
     * width() includes both paddings.
     */
    private Rect mBounds;
    private boolean mDebug;
    private Paint mDebugRectPaint;
    private BlurBitmap mBlurBitmap;
    private TextNodePaint.ShadowParam mShadowParam;
    private Bitmap mShadowBitmap;
    private Paint mShadowPaint;

    public ImageNode() {
        mBaseline = BitmapFont.BASELINE_AT_BOTTOM;
        mPaddingLeft = 0;
        mPaddingRight = 0;
        mBounds = new Rect();
        mBlurBitmap = null;
        mShadowParam = new TextNodePaint.ShadowParam();
        mShadowBitmap = null;
        mShadowPaint = null;
    }

    public ImageNode(Bitmap image) {
        // Draws at the bitmap's own pixel size.
        this(image, image.getWidth(), image.getHeight());
    }

    public ImageNode(Bitmap image, int width, int height) {
        this(image, width, height, BitmapFont.BASELINE_AT_BOTTOM);
    }

    public ImageNode(Bitmap image, int width, int height, int baseline) {
        this(image, width, height, baseline, 0, 0);
    }

    public ImageNode(Bitmap image, int width, int height, int baseline, int paddingLeft, int paddingRight) {
        this();
        mImage = image;
        mWidth = width;
        mHeight = height;
        mBaseline = baseline;
        mPaddingLeft = paddingLeft;
        mPaddingRight = paddingRight;

        // A zero or negative baseline puts the image fully above the baseline: height 30 gives top
        // -30 and bottom 0. A positive baseline counts pixels down from the top, so height 30 with
        // baseline 24 gives top -24 and bottom 6.
        if (baseline <= 0) {
            mBounds.top = -height;
        } else {
            mBounds.top = -baseline;
            mBounds.bottom = height - baseline;
        }

        mBounds.right = paddingLeft + width + paddingRight;
        // Factors mapping bitmap pixels to the requested size; a 40 by 20 node from an 80 by 40
        // bitmap gives 0.5 for both. The bitmap must not be null.
        mScaleX = (float) width / mImage.getWidth();
        mScaleY = (float) height / mImage.getHeight();
    }

    /**
     * Needed before shadows can be generated; returns this so it can be chained after the
     * constructor.
     */
    public ImageNode withBlurBitmap(BlurBitmap blur) {
        mBlurBitmap = blur;
        return this;
    }

    @Override
    public void updateBounds(TextNodePaint paint) {
        TextNodePaint.ShadowParam param = paint.getShadowParam();
        if (!mShadowParam.equals(param)) {
            // Keeps a copy rather than the paint's own object, so later changes to the paint are
            // detected by the comparison above.
            mShadowParam = new TextNodePaint.ShadowParam(param);
            if (mShadowParam.radius > 0) {
                updateShadowBitmap();
            } else {
                // A radius of zero or below means no shadow, so the previous shadow bitmap is
                // released.
                if (mShadowBitmap != null) {
                    mShadowBitmap.recycle();
                    mShadowBitmap = null;
                }
                mShadowPaint = null;
            }
        }
    }

    private void updateShadowBitmap() {
        if (mBlurBitmap == null) {
            WFLog.i(TAG, "set BlurBitmap using withBlurBitmap() to enable shadow!!");
            return;
        }

        if (mShadowBitmap != null) {
            mShadowBitmap.recycle();
            mShadowBitmap = null;
        }

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(0xffffffff);

        // Radius truncated to whole pixels, used as the margin on every side.
        int ri = (int) mShadowParam.radius;

        // The work bitmap is larger by the radius on each side, so the blur can spread without
        // being clipped; an 80 by 40 image with radius 6 gives 92 by 52.
        Bitmap workBitmap = Bitmap.createBitmap(mImage.getWidth() + ri * 2, mImage.getHeight() + ri * 2,
                Bitmap.Config.ARGB_8888);
        Paint workPaint = new Paint();
        // SRC_IN replaces every pixel's color with the shadow color while keeping the image's
        // alpha, giving a solid silhouette to blur.
        workPaint.setColorFilter(new PorterDuffColorFilter(mShadowParam.color, PorterDuff.Mode.SRC_IN));
        Canvas workCanvas = new Canvas(workBitmap);
        workCanvas.drawBitmap(mImage, ri, ri, workPaint);
        mShadowBitmap = mBlurBitmap.blur(workBitmap, mShadowParam.radius);
    }

    @Override
    public int getLimitedWidth(TextNodePaint paint, int maxWidth) {
        if (mBounds.width() <= maxWidth) {
            return mBounds.width();
        }

        // Images are never split across lines, so any maximum smaller than the bounds width
        // reports -1.
        return -1; // Now ImageNode could not handle breaking properly
    }

    @Override
    public Rect getBounds() {
        return mBounds;
    }

    /**
     * Mutable holder used to return the line length alongside the distance.
     */
    private static class Length {
        public float length;
    }

    // returns true if pt lies on the positive side of the line from start to end
    private boolean getSideOfAPointFromALine(float[] pt, float[] start, float[] end) {
        return (((end[0] - start[0]) * (pt[1] - start[1]) -
                (end[1] - start[1]) * (pt[0] - start[0])) > 0);
    }

    /**
     * Computes the perpendicular distance of pt from the infinite line through start and end as
     * the absolute cross-product term divided by the segment length, and writes that length into
     * len when it is given.
     */
    private float getDistanceBetweenAPointAndLine(float[] pt, float[] start, float[] end, Length len) {
        float x0 = pt[0];
        float y0 = pt[1];
        float x1 = start[0];
        float y1 = start[1];
        float x2 = end[0];
        float y2 = end[1];

        float deltaY = y2 - y1;
        float deltaX = x2 - x1;
        float length = PointF.length(deltaY, deltaX);
        if (len != null) {
            len.length = length;
        }

        float dist;

        dist = Math.abs(deltaY * x0 - deltaX * y0 + x2 * y1 - x1 * y2);
        dist /= length;

        return dist;
    }

    /**
     * Euclidean distance between two points; PointF.length gives the hypotenuse, so the argument
     * order does not matter.
     */
    private float getLengthOfTwoPoints(float[] start, float[] end) {
        float x1 = start[0];
        float y1 = start[1];

        float x2 = end[0];
        float y2 = end[1];

        float dx = x2 - x1;
        float dy = y2 - y1;

        return PointF.length(dy, dx);
    }

    @Override
    public float draw(Canvas canvas, Path path, float hOffset, float availableWidth, float scale,
        TextNodePaint paint) {
        // The bounds width includes the paddings, so the space used along the path covers them
        // too.
        float scaledWidth = mBounds.width() * scale;

        if (availableWidth >= scaledWidth) {
            float[] p1 = new float[2];
            float[] p2 = new float[2];
            float[] mp = new float[2];
            float[] tan = new float[2];

            PathMeasure pm = new PathMeasure(path, false);
            // Only the positions are used; tan is overwritten by each call.
            pm.getPosTan(hOffset, p1, tan);
            pm.getPosTan(hOffset + scaledWidth / 2, mp, tan);
            pm.getPosTan(hOffset + scaledWidth, p2, tan);

            float chordLength = getLengthOfTwoPoints(p1, p2);
            // Half the gap between image width and chord length, which centres the image over a
            // curved stretch. Width 40 with a chord of 38 gives 1. The paddings shift it so the
            // image starts after the left one: on a straight path this gives -paddingLeft * scale.
            float bl = ((mWidth + mPaddingRight - mPaddingLeft) * scale - chordLength) / 2;

            // atan2 takes the x difference first, so a left-to-right chord gives 90 minus 90,
            // which is 0. A chord going straight down gives -90, which rotates the image by +90 so
            // its width runs downward.
            float degree = (float) (Math.atan2(p2[0] - p1[0], p2[1] - p1[1]) * 180 / Math.PI - 90);

            // Pre-operations apply to bitmap points first: pixel scaling, then the drawing scale
            // about the left end of the baseline, then rotation about (bl, -top), and finally the
            // translation, which moves that pivot exactly onto the path start point p1.
            Matrix matrix = new Matrix();
            matrix.setTranslate(p1[0] - bl, p1[1] + mBounds.top);
            matrix.preRotate(-degree, bl, -mBounds.top);
            matrix.preScale(scale, scale, 0, -mBounds.top);
            matrix.preScale(mScaleX, mScaleY, 0, 0);

            // Copies the shadow settings so the bitmap is drawn without the paint's shadow layer,
            // with the prepared shadow bitmap in its place; the settings are put back after
            // drawing.
            TextNodePaint.ShadowParam shadowParam = new TextNodePaint.ShadowParam(paint.getShadowParam());
            paint.clearShadowLayer();

            ColorFilter orgCF = paint.getColorFilter();
            // MULTIPLY with the paint color, combined through Color.multiplyColors with the
            // paint's alpha color, tints the image; the original filter is restored after drawing.
            int color = Color.multiplyColors(paint.getColor(), paint.getAlphaColor());
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));

            if (mShadowBitmap != null) {
                // The shadow bitmap carries a margin of ri pixels, so the offsets and every pivot
                // move by ri to keep the shadow aligned with the image before the dx and dy shift.
                int ri = (int) mShadowParam.radius;
                float shadowDx = shadowParam.dx - ri;
                float shadowDy = shadowParam.dy - ri;

                Matrix shadowMatrix = new Matrix();
                shadowMatrix.setTranslate(p1[0] - bl + shadowDx,
                                          p1[1] + mBounds.top + shadowDy);
                shadowMatrix.preRotate(-degree, bl + ri, -mBounds.top + ri);
                shadowMatrix.preScale(scale, scale, ri, -mBounds.top + ri);
                shadowMatrix.preScale(mScaleX, mScaleY, ri, ri);

                // Multiplying by white keeps the shadow's own color and scales only its alpha, so
                // the shadow fades along with the tinted image.
                mShadowPaint.setColorFilter(new PorterDuffColorFilter(
                        ColorUtils.setAlphaComponent(0xffffffff, android.graphics.Color.alpha(color)),
                        PorterDuff.Mode.MULTIPLY));
                canvas.drawBitmap(mShadowBitmap, shadowMatrix, mShadowPaint);
            }
            canvas.drawBitmap(mImage, matrix, paint);
            paint.setColorFilter(orgCF);
            paint.setShadowLayer(shadowParam.radius, shadowParam.dx, shadowParam.dy, shadowParam.color);

            if (mDebug) {
                Path imageRect = new Path();
                imageRect.addRect(0, 0, mImage.getWidth(), mImage.getHeight(), Path.Direction.CW);
                imageRect.transform(matrix);
                canvas.drawPath(imageRect, mDebugRectPaint);
            }
        } else {
            // An image that does not fit is not drawn at all and uses no width.
            scaledWidth = 0;
        }

        return scaledWidth;
    }

    @Override
    public void setDebug(boolean debug) {
        super.setDebug(debug);
        if (mDebug != debug) {
            WFLog.i(TAG, "mDebug[" + mDebug + "]->[" + debug + "]");
            mDebug = debug;

            if (debug) {
                mDebugRectPaint = new Paint();
                // The string is parsed by the project's Color helper, not the platform class.
                mDebugRectPaint.setColor(Color.parseColor("#FFFF0050%"));
                mDebugRectPaint.setStyle(Paint.Style.STROKE);
                mDebugRectPaint.setStrokeWidth(2);
            } else {
                mDebugRectPaint = null;
            }
        }
    }
}
