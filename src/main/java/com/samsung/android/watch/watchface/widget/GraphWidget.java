/*
 * Draws a straight progress bar from options.start to options.end. applyOptions strokes the full
 * line with round caps into a filled base outline and then calls updatePath. updatePath strokes
 * the part from start to a fraction of the way along into the active outline, and only NORMAL_FILL
 * gets one. setOptions must come first, since setActiveColor and updatePath read the options
 * object.
 */
package com.samsung.android.watch.watchface.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

public class GraphWidget extends FaceWidget {
  private static final String TAG = "GraphWidget";

  public enum GraphType {
    NORMAL_FILL,
    DASH_FILL,
    DOT,
    NONE,
  }

  public static class Options {
    public GraphType graphType = GraphType.NONE;
    public Point start = new Point();
    public Point end = new Point();
    public float thickness = 0;
    public float dotRadius = 0;
    public boolean reverse = false;
    public Bitmap activeGraphImage = null;
    public int baseColor = Color.GRAY;
    public int activeColor = Color.WHITE;
  }

  private GraphType graphType = GraphType.NORMAL_FILL;
  private float value = 0;
  /**
   * Used only to turn lines into filled outlines through getFillPath. The round caps make both bar
   * ends rounded by half the thickness.
   */
  private Paint roundCapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private Path basePath = new Path();
  private Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private Path activePath = new Path();
  private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private boolean hideActiveGraph = false;

  private Options options;

  public GraphWidget() {
    basePaint.setStyle(Paint.Style.FILL);
    activePaint.setStyle(Paint.Style.FILL);

    roundCapPaint.setStrokeCap(Paint.Cap.ROUND);
    roundCapPaint.setStyle(Paint.Style.STROKE);
  }

  public void setActiveColor(int color) {
    // Writes into the Options object passed to setOptions, so the caller's copy changes too.
    options.activeColor = color;
    applyOptions();
  }

  public void setOptions(Options options) {
    this.options = options;
    applyOptions();
  }

  private void applyOptions() {
    // Compute base line path
    Path bounds = new Path();
    bounds.moveTo(options.start.x, options.start.y);
    bounds.lineTo(options.end.x, options.end.y);

    roundCapPaint.setStrokeWidth(options.thickness);
    roundCapPaint.getFillPath(bounds, basePath);

    basePaint.setColor(options.baseColor);

    // For any type other than NORMAL_FILL, updatePath builds nothing, and the active path keeps
    // whatever it last held.
    graphType = options.graphType;
    if (graphType == GraphType.NORMAL_FILL) {
      activePaint.setColor(options.activeColor);
    } else if (graphType == GraphType.DASH_FILL) {
      // Not implemented
    } else if (graphType == GraphType.DOT){
      // Not implemented
    }

    updatePath();
  }

  /**
   * value is not clamped. Values above 1 extend past end, and values below 0 extend before start.
   */
  public void setValue(float value) {
    if (this.value != value) {
      this.value = value;
      updatePath();
    }
  }

  private void updatePath() {
    if (graphType == GraphType.NORMAL_FILL) {
      Path bounds = new Path();
      bounds.moveTo(options.start.x, options.start.y);
      // Both x and y are interpolated. For example, start (10,50), end (110,50) and value 0.3 end
      // at (40,50).
      bounds.lineTo(options.start.x + (options.end.x - options.start.x) * value,
                    options.start.y + (options.end.y - options.start.y) * value);

      roundCapPaint.setStrokeWidth(options.thickness);
      roundCapPaint.getFillPath(bounds, activePath);
    } else if (graphType == GraphType.DASH_FILL){
      // Not implemented
    } else if (graphType == GraphType.DOT){
      // Not implemented
    }

    invalidate();
  }

  /**
   * Only skips drawing, so the active path stays built and showing it again needs no recomputing.
   */
  public void hideActiveGraph(boolean hide) {
    hideActiveGraph = hide;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Copies are transformed each frame, so the stored paths stay in local coordinates.
    Path basePath = new Path(this.basePath);
    basePath.transform(getWorldMatrix());
    canvas.drawPath(basePath, basePaint);

    if (!hideActiveGraph) {
      Path activePath = new Path(this.activePath);
      activePath.transform(getWorldMatrix());
      canvas.drawPath(activePath, activePaint);
    }
  }
}
