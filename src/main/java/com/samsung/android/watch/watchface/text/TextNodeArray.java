package com.samsung.android.watch.watchface.text;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

/**
 * The nodes of one text, in drawing order. It lays them out one after another along a line (x from
 * 0 rightwards, y relative to the baseline), works out the part that fits in a width, optionally
 * ending it with an ellipsis, and draws them along a path.
 * Measuring and drawing leave the paint as they found it, although the nodes change it on the way.
 */
public class TextNodeArray {
    private static final String ELLIPSIS = "\u2026";

    private final ArrayList<TextNode> mNodes;
    /**
     * Paint state at the start of the current pass; the Builder's outermost pops return to it.
     */
    private final PaintState mBaseState;

    // Cache of the last calculation
    private boolean mCalculated = false;
    private int mCalculatedWidth;
    private boolean mCalculatedEllipsis;
    private final Rect mTextBounds = new Rect();
    private final Rect mLimitedBounds = new Rect();
    /**
     * Index of the first node that does not fit whole, or the node count when all fit.
     */
    private int mCutIndex;
    /**
     * The width of node mCutIndex that fits (0 for nothing), unscaled.
     */
    private int mCutWidth;
    private RawTextNode mEllipsisNode;
    private boolean mDebug = false;

    public TextNodeArray() {
        this(new ArrayList<>(), new PaintState());
    }

    private TextNodeArray(ArrayList<TextNode> nodes, PaintState baseState) {
        mNodes = nodes;
        mBaseState = baseState;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
        for (TextNode node : mNodes) {
            node.setDebug(debug);
        }
    }

    /**
     * Measures the nodes with the paint for the given width (unscaled), in node order.
     */
    public void calculate(TextNodePaint paint, int availableWidth, boolean ellipsis) {
        mBaseState.save(paint);

        int x = 0;
        int top = 0;
        int bottom = 0;
        for (TextNode node : mNodes) {
            node.updateBounds(paint);
            Rect b = node.getBounds();
            x += b.width();
            if (!b.isEmpty()) {
                top = Math.min(top, b.top);
                bottom = Math.max(bottom, b.bottom);
            }
        }
        mTextBounds.set(0, top, x, bottom);

        mCutIndex = mNodes.size();
        mCutWidth = 0;
        mEllipsisNode = null;
        if (x <= availableWidth) {
            mLimitedBounds.set(mTextBounds);
        } else {
            // Second pass from the start state, so each node is limited with its own paint state.
            mBaseState.restore(paint);
            x = 0;
            top = 0;
            bottom = 0;
            for (int i = 0; i < mNodes.size(); ++i) {
                TextNode node = mNodes.get(i);
                node.updateBounds(paint);
                Rect b = node.getBounds();
                int room = availableWidth - x;
                RawTextNode ellipsisNode = null;
                if (ellipsis) {
                    ellipsisNode = new RawTextNode(ELLIPSIS);
                    ellipsisNode.updateBounds(paint);
                    room -= ellipsisNode.getBounds().width();
                }
                if (b.width() <= room) {
                    x += b.width();
                    if (!b.isEmpty()) {
                        top = Math.min(top, b.top);
                        bottom = Math.max(bottom, b.bottom);
                    }
                    continue;
                }
                // This node does not fit whole: keep what of it fits, then the ellipsis.
                int limited = room > 0 ? node.getLimitedWidth(paint, room) : 0;
                mCutIndex = i;
                mCutWidth = Math.max(limited, 0);
                if (mCutWidth > 0) {
                    x += mCutWidth;
                    top = Math.min(top, b.top);
                    bottom = Math.max(bottom, b.bottom);
                }
                if (ellipsisNode != null) {
                    mEllipsisNode = ellipsisNode;
                    mEllipsisNode.setDebug(mDebug);
                    Rect e = ellipsisNode.getBounds();
                    x += e.width();
                    top = Math.min(top, e.top);
                    bottom = Math.max(bottom, e.bottom);
                }
                break;
            }
            mLimitedBounds.set(0, top, x, bottom);
        }

        mBaseState.restore(paint);
        mCalculatedWidth = availableWidth;
        mCalculatedEllipsis = ellipsis;
        mCalculated = true;
    }

    /**
     * Bounds of the whole text: x from 0 over the summed widths, y relative to the baseline.
     */
    public Rect getTextBounds(TextNodePaint paint, int availableWidth, boolean ellipsis) {
        ensureCalculated(paint, availableWidth, ellipsis);
        return new Rect(mTextBounds);
    }

    /**
     * Bounds of the part that fits in the width, the ellipsis included.
     */
    public Rect getLimitedTextBounds(TextNodePaint paint, int availableWidth, boolean ellipsis) {
        ensureCalculated(paint, availableWidth, ellipsis);
        return new Rect(mLimitedBounds);
    }

    public void clearCache() {
        mCalculated = false;
    }

    /**
     * Draws the part that fits along the path, starting hOffset along it; widths are scaled.
     */
    public void draw(Canvas canvas, Path path, float hOffset, float availableWidth, float scale,
                     TextNodePaint paint, boolean ellipsis) {
        if (!mCalculated) {
            calculate(paint, (int) (availableWidth / scale), ellipsis);
        }
        mBaseState.save(paint);

        float used = 0;
        for (int i = 0; i < mNodes.size() && i <= mCutIndex; ++i) {
            TextNode node = mNodes.get(i);
            if (i < mCutIndex) {
                used += node.draw(canvas, path, hOffset + used, availableWidth - used, scale, paint);
            } else if (mCutWidth > 0) {
                // Half a pixel over the rounded width, so the scaled break keeps the same
                // characters.
                used += node.draw(canvas, path, hOffset + used, (mCutWidth + 0.5f) * scale, scale, paint);
            }
        }
        if (mEllipsisNode != null) {
            mEllipsisNode.draw(canvas, path, hOffset + used, availableWidth - used, scale, paint);
        }

        mBaseState.restore(paint);
    }

    private void ensureCalculated(TextNodePaint paint, int availableWidth, boolean ellipsis) {
        if (!mCalculated || mCalculatedWidth != availableWidth || mCalculatedEllipsis != ellipsis) {
            calculate(paint, availableWidth, ellipsis);
        }
    }

    /**
     * The paint values the nodes change: typeface and size, colour and shadow.
     */
    private static class PaintState {
        Typeface typeface;
        float textSize;
        int color;
        TextNodePaint.ShadowParam shadow = new TextNodePaint.ShadowParam();

        void save(TextNodePaint paint) {
            typeface = paint.getTypeface();
            textSize = paint.getTextSize();
            color = paint.getColor();
            shadow = new TextNodePaint.ShadowParam(paint.getShadowParam());
        }

        void restore(TextNodePaint paint) {
            restoreFont(paint);
            paint.setColor(color);
            paint.setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
        }

        void restoreFont(TextNodePaint paint) {
            paint.setTypeface(typeface);
            paint.setTextSize(textSize);
        }
    }

    /**
     * Returns font or colour to the paint state the pass started with: what the Builder emits
     * when the outermost font or colour is popped.
     */
    private static class BaseStateNode extends TextNode {
        private final PaintState mState;
        private final boolean mFont;

        BaseStateNode(PaintState state, boolean font) {
            mState = state;
            mFont = font;
        }

        @Override
        public void updateBounds(TextNodePaint paint) {
            apply(paint);
        }

        @Override
        public float draw(Canvas canvas, Path path, float hOffset, float availableWidth, float scale,
                          TextNodePaint paint) {
            apply(paint);
            return 0;
        }

        private void apply(TextNodePaint paint) {
            if (mFont) {
                mState.restoreFont(paint);
            } else {
                paint.setColor(mState.color);
            }
        }
    }

    /**
     * Builds a TextNodeArray. Each pop emits a node that returns to the font or colour in force
     * before the matching push.
     */
    public static class Builder {
        private final ArrayList<TextNode> mNodes = new ArrayList<>();
        private final PaintState mBaseState = new PaintState();
        private final Deque<FontNode> mFonts = new ArrayDeque<>();
        private final Deque<ColorNode> mColors = new ArrayDeque<>();

        public Builder pushFont(String family, float size) {
            FontNode node = new FontNode(family, size);
            mFonts.push(node);
            mNodes.add(node);
            return this;
        }

        public Builder popFont() {
            mFonts.pop();
            FontNode previous = mFonts.peek();
            mNodes.add(previous != null ? new FontNode(previous) : new BaseStateNode(mBaseState, true));
            return this;
        }

        public Builder pushColor(int color) {
            ColorNode node = new ColorNode(color);
            mColors.push(node);
            mNodes.add(node);
            return this;
        }

        public Builder popColor() {
            mColors.pop();
            ColorNode previous = mColors.peek();
            mNodes.add(previous != null ? new ColorNode(previous) : new BaseStateNode(mBaseState, false));
            return this;
        }

        public Builder addText(String text) {
            mNodes.add(new RawTextNode(text));
            return this;
        }

        /**
         * Adds any other node as it is: shadows, spacers, images, BitmapFont glyphs.
         */
        public Builder addNode(TextNode node) {
            mNodes.add(node);
            return this;
        }

        public TextNodeArray build() {
            return new TextNodeArray(new ArrayList<>(mNodes), mBaseState);
        }
    }
}
