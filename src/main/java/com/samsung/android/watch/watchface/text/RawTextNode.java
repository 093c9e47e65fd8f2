/*
 * Draws a plain string along a path with the shared paint, so its typeface, size, color and shadow
 * come from nodes handled before it. updateBounds must be called with the paint in its measuring
 * state before getBounds or draw give meaningful widths. When the space along the path is too
 * short, draw cuts the string to the longest prefix that fits.
 */
package com.samsung.android.watch.watchface.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class RawTextNode extends TextNode {
    private String mText;
    private Rect mTextBound;
    private Paint.FontMetrics mFontMetrics;

    public RawTextNode() {
        mTextBound = new Rect();
        mFontMetrics = new Paint.FontMetrics();
        mText = "";
    }

    public RawTextNode(RawTextNode node) {
        mTextBound = new Rect();
        mFontMetrics = new Paint.FontMetrics();
        mText = node.mText;
    }

    public RawTextNode(String text) {
        mTextBound = new Rect();
        mFontMetrics = new Paint.FontMetrics();
        mText = text;
    }

    public final String getText() {
        return mText;
    }

    @Override
    public void updateBounds(TextNodePaint paint) {
        mTextBound.left = 0;
        // Measured width rounded to the nearest pixel, so 52.4 gives 52.
        mTextBound.right = (int) (paint.measureText(mText) + 0.5f);
        paint.getFontMetrics(mFontMetrics);
        // Ascent is negative, so flooring it and taking the ceiling of the descent rounds outward,
        // and the box covers the whole line height.
        mTextBound.top = (int) Math.floor(mFontMetrics.ascent);
        mTextBound.bottom = (int) Math.ceil(mFontMetrics.descent);
    }

    @Override
    public int getLimitedWidth(TextNodePaint paint, int maxWidth) {
        float widthArray[] = new float[1];
        // Measures forward from the first character; -1 means not even one character fits.
        int charCount = paint.breakText(mText, true, maxWidth, widthArray);
        if (charCount > 0) {
            return (int) (widthArray[0] + 0.5f);
        }
        return -1;
    }

    @Override
    public final Rect getBounds() {
        return mTextBound;
    }

    @Override
    public float draw(Canvas canvas, Path path, float hOffset, float availableWidth,
                      float scale, TextNodePaint paint) {
        float width = mTextBound.width() * scale;

        String substr = null;
        // Bounds were measured at the unscaled size, so they are scaled here; on overflow the
        // width actually used comes from breakText at the drawing size.
        if (availableWidth >= width) {
            substr = mText;
        } else {
            float widthArray[] = new float[1];
            int charCount = paint.breakText(mText, true, availableWidth, widthArray);
            substr = mText.substring(0, charCount);
            width = widthArray[0];
        }
        // A vertical offset of 0 puts the text baseline on the path.
        canvas.drawTextOnPath(substr, path, hOffset, 0, paint);
        return width;
    }
}
