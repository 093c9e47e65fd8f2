/*
 * Draws a bitmap stretched to the widget geometry. setImage stores the bitmap and asks for a
 * redraw. Each onDraw rebuilds a reused matrix and applies the colour filter before drawing.
 */
package com.samsung.android.watch.watchface.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Widget that draws a {@link Bitmap} scaled to the widget geometry.
 */
public class ImageWidget extends FaceWidget {
  private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
  private Bitmap mBitmap;
  private Matrix mScaledWorldMatrix = new Matrix();

  public void setImage(Bitmap bitmap) {
    this.mBitmap = bitmap;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if(this.mBitmap != null) {
      Rect geometry = getGeometry();
      float scaleX = (float)geometry.width() / mBitmap.getWidth();
      float scaleY = (float)geometry.height() / mBitmap.getHeight();

      // Scales in bitmap space first and then applies the widget transform. For example, a 100x100
      // bitmap in 200x100 geometry gets scaleX 2 and scaleY 1.
      mScaledWorldMatrix.setScale(scaleX, scaleY);
      mScaledWorldMatrix.postConcat(getWorldMatrix());

      // Read on every draw, so a changed filter shows on the next frame.
      mPaint.setColorFilter(mColorFilter);
      canvas.drawBitmap(mBitmap, mScaledWorldMatrix, mPaint);
    }
  }
}
