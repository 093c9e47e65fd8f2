package com.samsung.android.watch.watchface.widget;

import android.graphics.Canvas;

/**
 * Base class of custom widget which needs to override {@link #onDraw(Canvas)} method
 * to draw a set of properly prepared graphics.
 * Additionally, this class can be used directly with callback.
 */
public class CanvasWidget extends FaceWidget {
  public interface Callback {
    /**
     * Draw callback.
     * Canvas will have been already saved.
     * Transformation matrix of this widget will have been already concatenated.
     *
     * Canvas will be restored after this callback is finished.
     * @param canvas - to draw.
     */
    void onDraw(Canvas canvas);

  }
  private Callback mCallback;
  public CanvasWidget(Callback callback) {
    mCallback = callback;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The callback runs between save and restore, so its own transforms and clips never leak to
    // other widgets. mCallback must be non-null because it is called unconditionally.
    canvas.save();
    canvas.concat(getWorldMatrix());
    mCallback.onDraw(canvas);
    canvas.restore();
  }

  @Override
  public void invalidate() {
    super.invalidate();
  }
}
