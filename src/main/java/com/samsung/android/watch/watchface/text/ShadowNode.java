/*
 * Zero-width node that sets a shadow layer on the shared paint, so later nodes are drawn with it;
 * ImageNode instances after it compare the paint's shadow settings in their own updateBounds.
 * updateBounds applies the values unscaled, while draw multiplies the radius and offsets by the
 * drawing scale.
 */
package com.samsung.android.watch.watchface.text;

import android.graphics.Canvas;
import android.graphics.Path;

public class ShadowNode extends TextNode {
    private float radius;
    private float dx;
    private float dy;
    private int shadowColor;

    /**
     * All zero: no blur, no offset and a fully transparent color.
     */
    public ShadowNode() {
        this(0, 0, 0, 0);
    }


    public ShadowNode(float shadowRadius, float shadowDx,
                      float shadowDy, int shadowColor) {
        radius = shadowRadius;
        dx = shadowDx;
        dy = shadowDy;
        this.shadowColor = shadowColor;
    }


    public ShadowNode(ShadowNode node) {
        this(node.radius, node.dx, node.dy, node.shadowColor);
    }

    @Override
    public void updateBounds(TextNodePaint paint) {
        paint.setShadowLayer(radius, dx, dy, shadowColor);
    }

    @Override
    public float draw(Canvas canvas, Path path, float hOffset, float availableWidth,
                      float scale, TextNodePaint paint) {
        paint.setShadowLayer(radius * scale, dx * scale, dy * scale, shadowColor);
        return 0;
    }
}
