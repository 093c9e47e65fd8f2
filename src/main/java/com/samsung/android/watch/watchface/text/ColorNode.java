/*
 * Zero-width node that, when drawn, switches the shared paint to its stored color, so nodes drawn
 * after it use that color; the default is opaque white.
 */
package com.samsung.android.watch.watchface.text;

import android.graphics.Canvas;
import android.graphics.Path;

public class ColorNode extends TextNode {
    private int mColor;

    public ColorNode() {
        this(0xffffffff);
    }

    public ColorNode(int color) {
        mColor = color;
    }

    public ColorNode(ColorNode node) {
        mColor = node.mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    @Override
    public float draw(Canvas canvas, Path path, float hOffset, float availableWidth, float scale,
                      TextNodePaint paint) {
        paint.setColor(mColor);
        // Takes no space along the path.
        return 0;
    }
}
