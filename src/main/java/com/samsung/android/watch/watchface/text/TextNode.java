package com.samsung.android.watch.watchface.text;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * This is the base class of text node.
 * Text node is a draw-able entity that can be drawn on canvas, such as text, image, etc.
 * It is used to compose text cluster.
 */
public abstract class TextNode {
    /**
     * Updates the node's bounds or the paint state before drawing.
     * Default implement is empty function.
     *
     * @param paint paint used to draw node
     */
    public void updateBounds(TextNodePaint paint) {
    }

    /**
     * This interface defines a limited information of the width that the object would draw with
     * paint.
     *
     * @param paint    the paint used by object to measure what it draws.
     * @param maxWidth the max expected width that the object would be drawn
     * with paint.
     * @return a width that is less or equal to maxWidth if the object could break,
     * or -1 if the object could not break, or 0 if the object could not even draw single
     * character in the width given.
     */
    public int getLimitedWidth(TextNodePaint paint, int maxWidth) {
        // By the contract above, 0 means nothing fits. Breakable or measurable nodes override
        // this.
        return 0;
    }

    /**
     * This interface defines the minimal bounding box that won't
     * be cut off by any possible outputs for this text node.
     */
    public Rect getBounds() {
        // A new empty rect on each call, so nodes that only change paint state add nothing to the
        // layout. Overrides give x from 0 rightwards and y relative to the baseline, negative
        // above it.
        return new Rect();
    }

    /**
     * This interface defines how the object should draw itself onto the image.
     *
     * @param canvas                        the canvas object to hold the image.
     * @param path                          the path of which the text should draws on.
     * @param hOffsetAlongCurve             the horizontal offset of the object
     *                                      from the start of the path.
     * @param availableWidthAlongCurve      the length of the space
     *                                      that the text could use.
     * @return the actual width that this single node's paint process used.
     */
    public abstract float draw(Canvas canvas, Path path, float hOffsetAlongCurve,
                               float availableWidthAlongCurve, float scale, TextNodePaint paint);

    /**
     * This interface determine whether drawn debug rectangle
     * Default implement is empty function.
     *
     * @param debug whether display debug rectangle.
     */
    public void setDebug(boolean debug) {
    }
}
