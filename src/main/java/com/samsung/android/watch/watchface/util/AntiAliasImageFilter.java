package com.samsung.android.watch.watchface.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Size;

/**
 * Smooths the stair-stepped edges of images shown at one fixed size: the image is drawn at that
 * size with bitmap filtering, then a light low-pass blur softens its edges.
 */
public class AntiAliasImageFilter {
    /**
     * Blur radius in pixels: about one pixel of softening on each edge.
     */
    private static final float SMOOTHING_RADIUS = 1f;

    private final Size mSize;
    private final BlurBitmap mBlurBitmap = new BlurBitmap();

    public AntiAliasImageFilter(Context context, Size size) {
        mSize = size;
    }

    /**
     * Returns a new anti-aliased bitmap of the filter's size; the source is scaled to it if needed.
     */
    public Bitmap filter(Bitmap src) {
        Bitmap sized = Bitmap.createBitmap(mSize.getWidth(), mSize.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        new Canvas(sized).drawBitmap(src, null, new Rect(0, 0, mSize.getWidth(), mSize.getHeight()), paint);
        Bitmap result = mBlurBitmap.blur(sized, SMOOTHING_RADIUS);
        sized.recycle();
        return result;
    }
}
