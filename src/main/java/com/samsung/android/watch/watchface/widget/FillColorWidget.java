/*
 * Fills either the path given to setPath or, when none is set, the widget's own rectangle from
 * (0,0) to its geometry size. The fill uses the colour from getAlphaColor, and the shape is mapped
 * through the world matrix.
 */
package com.samsung.android.watch.watchface.widget;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class FillColorWidget extends FaceWidget {
  private Path mPath = null;
  private Paint mFillColorPaint = new Paint();

  public FillColorWidget() {
    mFillColorPaint.setStyle(Paint.Style.FILL);
  }

  public void setPath(Path path) {
    mPath = path;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    final Rect geometry = getGeometry();
    final Matrix worldMatrix = getWorldMatrix();

    mFillColorPaint.setColor(getAlphaColor());

    // A copy is transformed, so the caller's path keeps its local coordinates.
    Path combinedPath = new Path();
    if (mPath != null) {
      combinedPath.addPath(mPath);
    } else {
      combinedPath.addRect(new RectF(0, 0, geometry.width(), geometry.height()), Path.Direction.CW);
    }
    combinedPath.transform(worldMatrix);

    canvas.drawPath(combinedPath, mFillColorPaint);
  }
}
