/*
 * Reserves a fixed amount of horizontal space in a text run without drawing anything; for layout,
 * its bounds behave like an image that sits on the baseline.
 */
package com.samsung.android.watch.watchface.text;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

public class SpacerNode extends TextNode {
    static final String TAG = "SpacerNode";

    private Rect mBounds;

    public SpacerNode() {
        mBounds = new Rect();
    }

    /**
     * @param width
     * @param height Baseline is bottom side of image.
     */
    public SpacerNode(int width, int height) {
        // Left and bottom stay 0, so the box sits on the baseline; width 10 and height 20 give a
        // box spanning 0 to 10 across and -20 to 0 vertically.
        mBounds = new Rect();
        mBounds.top = -height;
        mBounds.right = width;
    }

    @Override
    public int getLimitedWidth(TextNodePaint paint, int maxWidth) {
        if (mBounds.width() <= maxWidth) {
            return mBounds.width();
        }
        return -1; // Now SpacerNode could not handle breaking properly
    }

    @Override
    public Rect getBounds() {
        return mBounds;
    }

    @Override
    public float draw(Canvas canvas, Path path, float hOffset, float availableWidth,
                      float scale, TextNodePaint paint) {
        float scaledWidth = mBounds.width() * scale;
        // Returns 0 when the spacer does not fit, so no space is consumed; width 10 at scale 1.5
        // uses 15 when at least that much is available.
        if (availableWidth < scaledWidth) {
            return 0;
        }
        return scaledWidth;
    }
}
