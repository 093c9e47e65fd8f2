package com.samsung.android.watch.watchface.widget;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RecordingCanvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.RenderNode;
import android.os.Build;
import android.util.Size;

import com.samsung.android.watch.watchface.util.WFLog;

import java.util.List;

/**
 * A widget that can be used to cache sub-tree of widget child nodes
 * And render cache on to canvas.
 */
public class RenderCacheWidget extends FaceWidget {
    private static final String TAG = "RenderCacheWidget";

    private Rect rect;
    private String name;
    private RenderNode renderNode;
    private boolean drawChildren = false;
    private boolean invalidateChildren = false;

    // A widget that can be used to cache sub-tree of widget child nodes
    public RenderCacheWidget(String name) {
        this.name = name;
    }

    @Override
    protected void onMatrixUpdated() {
        super.onMatrixUpdated();

        // Update Size
        Size windowSize = this.getSize();
        Point windowPosition = this.getPosition();

        // Calculate the native root size
        RectF worldBounds = new RectF(
                windowPosition.x,
                windowPosition.y,
                windowPosition.x + windowSize.getWidth(),
                windowPosition.y + windowSize.getHeight()
        );
        this.getWorldMatrix().mapRect(worldBounds);
        // The rect runs from 0,0 to the rounded-up mapped right and bottom, so the world offset is
        // included. For example, a mapped right of 120.3 gives a width of 121.
        Rect newRect = new Rect(0, 0, (int) Math.ceil(worldBounds.right), (int) Math.ceil(worldBounds.bottom));

        // The size is different, update
        if (this.rect == null || !this.rect.equals(newRect)) {
            this.rect = newRect;

            // After Q
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (this.renderNode == null) { // new rect render node
                    this.renderNode = new RenderNode(this.name);
                } else { // free old render node, and redraw children
                    // The old recording no longer matches the new size, so drop it and invalidate
                    // so the children are recorded again.
                    this.renderNode.discardDisplayList();
                    this.invalidate();
                }
                this.renderNode.setPosition(newRect);
                WFLog.i(TAG, String.format("renderNode rect:%s", newRect.toString()));
            }
        }
    }

    @Override
    protected void invalidate() {
        super.invalidate();
        // Children have to be recorded again
        this.invalidateChildren = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // By default the base class draws the children directly. This covers a missing node, a
        // software canvas and releases before Q. It is only turned off when the cached node is
        // drawn.
        this.drawChildren = true;
        if (this.renderNode == null) {
            return;
        }
        // Renderer support hardwareAccelerated and After SDK_INT Q
        if (!canvas.isHardwareAccelerated() || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        this.drawChildren = false;

        // Have not cached or children invalidated
        if (!this.renderNode.hasDisplayList() || this.invalidateChildren) {
            this.drawOnRecordingCanvas();
        }
        canvas.drawRenderNode(this.renderNode);
    }

    @Override
    protected boolean drawChildren() {
        return drawChildren;
    }

    private void drawOnRecordingCanvas() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Clear the tag and start draw children
            this.invalidateChildren = false;

            RecordingCanvas canvas = this.renderNode.beginRecording();

            // Force draw children on Cached RecordingCanvas
            List<FaceWidget> children = this.getChildren();
            // Null children are skipped.
            for(int i = 0; i < children.size(); i++) {
                FaceWidget child = children.get(i);
                if (child != null) {
                    child.draw(canvas);
                }
            }

            this.renderNode.endRecording();
        }
    }

}
