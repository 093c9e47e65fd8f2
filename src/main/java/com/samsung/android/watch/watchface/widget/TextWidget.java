package com.samsung.android.watch.watchface.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.watch.watchface.text.TextNodeArray;
import com.samsung.android.watch.watchface.text.TextNodePaint;

/**
 * A widget that can be used to draw text that ofcourse follows a path.
 * Set path to null to draw horizontal text.
 * Ellipsize can be used to set text that is overflowed will be ellipsized.
 *
 * Example of setting a path for widget:
 * <code>
 * public Path getPath(int viewWidth) { // will arc upward
 *     Path path = new Path();
 *     path.moveTo(0, 0);
 *     path.quadTo(viewWidth/2, -viewWidth/4, viewWidth, 0);
 *     return path;
 * }
 * </code>
 */
public class TextWidget extends FaceWidget {
    private static final String TAG = "TextWidget";

    private static final int MESSAGE_CALCULATE = 1001;

    private TextNodePaint paint = new TextNodePaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private TextNodeArray textNodes = new TextNodeArray();
    private Align align = Align.CENTER;
    private boolean ellipsis = false;

    private Path path;

    private float pathLen;
    private Paint debugPathPaint;

    /**
     * Text calculation is deferred to the main looper. Several setters called in one pass post
     * only one message.
     */
    private Handler calculationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_CALCULATE) {
                // Width and ellipsis are read when the message is handled, not when it was
                // requested.
                textNodes.calculate(paint, getAvailableWidth(), ellipsis);
            }
        }
    };

    public TextWidget() {
        super();
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        paint.setTextSize(20.0f);
        paint.setColor(Color.WHITE);
    }

    // Set/Get Methods

    public final void setTextNodes(TextNodeArray nodes) {
        textNodes = nodes;
        if (isDebugSet()) {
            textNodes.setDebug(true);
        }
        clearTextNodesCache();
        requestCalculation();
        invalidate();
    }

    public final TextNodeArray getText() {
        return textNodes;
    }

    public final void setAlign(Align align) {
        this.align = align;
        invalidate();
    }

    public final Align getAlign() {
        return align;
    }

    public final void setEllipsis(boolean enable) {
        ellipsis = enable;
        clearTextNodesCache();
        requestCalculation();
        invalidate();
    }

    public final boolean getEllipsis() {
        return ellipsis;
    }

    public final void setPath(Path p) {
        path = p;
        if (p != null) {
            // The path is kept by reference, but its length is measured only here. Later edits to
            // the same Path object do not update pathLen.
            pathLen = new PathMeasure(p, false).getLength();
        } else {
            pathLen = 0;
        }
        clearTextNodesCache();
        requestCalculation();
        invalidate();
    }

    public final Path getPath() {
        return path;
    }

    // Get Calculated Methods

    /**
     * Get final calculated text bounds.
     */
    public Rect getTextBounds() {
        return textNodes.getTextBounds(paint, getAvailableWidth(), ellipsis);
    }

    /**
     * Get final calculated text limited bounds.
     */
    public Rect getTextLimitedBounds() {
        return textNodes.getLimitedTextBounds(paint, getAvailableWidth(), ellipsis);
    }

    public final void clearTextNodesCache() {
        textNodes.clearCache();
    }

    // Overridden Methods

    @Override
    protected void onSizeChanged() {
        super.onSizeChanged();
        // With a path set, the available width is the path length, so a size change does not
        // affect the layout.
        if (path == null) {
            // no path set, calculate available new width
            clearTextNodesCache();
            requestCalculation();
            invalidate();
        }
    }

    @Override
    protected void onDebugChanged(boolean enabled) {
        // The paint is only created when debug is enabled, and onDraw uses it only while debug is
        // set.
        if (enabled) {
            debugPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (textNodes != null) {
            textNodes.setDebug(enabled);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColorFilter(mColorFilter);
        paint.setAlphaColor(getAlphaColor());

        // clip to draw inside the widget
        canvas.save();
        // In debug mode the clip is skipped, so text that overflows the widget stays visible.
        if (!isDebugSet()) {
            RectF rect = new RectF(0, 0, getGeometry().width(), getGeometry().height());
            Path clip = new Path();
            clip.addRect(rect, Path.Direction.CW);
            clip.transform(getWorldMatrix());
            canvas.clipPath(clip);
        }

        // calculate x offset
        float textAvailableWidth = getAvailableWidth();
        Rect limitedBounds = textNodes.getLimitedTextBounds(paint, getAvailableWidth(), ellipsis);
        float textLimitedWidth = limitedBounds.width();
        // Example: an available width of 200 and a limited width of 150 give 25 for CENTER, 50 for
        // RIGHT and 0 for LEFT. Text that overflows always starts at 0.
        float xOffset = textAvailableWidth - textLimitedWidth;
        if (xOffset <= 0.0f || align == Align.LEFT) {
            xOffset = 0.0f;
        } else if (align == Align.CENTER) {
            xOffset /= 2.0f;
        }

        // create text path
        // create path or default straight path is path not set
        Path textPath = new Path();
        if (path == null) {
            // create a default horizontal path
            float pathY = Math.abs(limitedBounds.top);
            textPath.moveTo(0, pathY);
            textPath.lineTo(getGeometry().width(), pathY);
            textPath.transform(getWorldMatrix());
        } else {
            // path exits
            textPath.addPath(path, getWorldMatrix());
        }
        // textPath is already in world coordinates, so offsets along it are scaled the same way.
        xOffset *= getWorldScale();
        textAvailableWidth *= getWorldScale();

        // render texts
        textNodes.draw(canvas, textPath, xOffset, textAvailableWidth, getWorldScale(), paint, ellipsis);

        // debug bounds
        if (isDebugSet()) {
            debugPathPaint.setColor(Color.BLUE);
            debugPathPaint.setStyle(Paint.Style.STROKE);
            debugPathPaint.setStrokeWidth(1.0f);
            canvas.drawPath(textPath, debugPathPaint);
        }

        // restore canvas
        canvas.restore();
    }

    private int getAvailableWidth() {
        int w;
        if (path == null) {
            w = getGeometry().width();
        } else {
            // Rounded to the nearest pixel. For example, a length of 99.6 gives 100.
            w = (int)(pathLen + 0.5f);
        }
        return w;
    }

    private void requestCalculation() {
        // At most one calculation message is pending at a time.
        if (!calculationHandler.hasMessages(MESSAGE_CALCULATE)) {
            calculationHandler.sendEmptyMessage(MESSAGE_CALCULATE);
        }
    }

    // Public Enums

    /**
     * Defines how to align text horizontally.
     */
    public enum Align {
        LEFT(0),
        CENTER(1),
        RIGHT(2);

        final int nativeInt;

        Align(int val) {
            nativeInt = val;
        }
    }
}
