/*
 * Draws an arc-shaped progress graph around a centre point. setOptions stores the options and
 * calls applyOptions, which outlines the full ring (the base path) for the chosen graph type and
 * then calls updatePath. updatePath builds the active path for the current value, and setValue
 * calls it again on each change. onDraw maps both paths through the world matrix and fills them.
 * setValue may come first, but nothing is built until setOptions gives the widget an oval.
 */
package com.samsung.android.watch.watchface.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

public class CurvedGraphWidget extends FaceWidget {
  private static final String TAG = "CurvedGraphWidget";
  /**
   * Degrees added at each end of a dashed arc. For example, start -90 with sweep 180 becomes an
   * arc from -93 sweeping 186.
   */
  private static float DASH_FILL_ANGLE_DIFF = 3;

  public enum GraphType {
    NORMAL_FILL,
    DASH_FILL,
    DOT,
    NORMAL_FILL_W_BUTTCAP,
    NONE,
  }

  public static class DotShadowOption {
    public float radius = 0;
    public float dx = 0;
    public float dy = 0;
    public int color = Color.TRANSPARENT;
  }

  public static class Options {
    public GraphType graphType = GraphType.NONE;
    public Point center = new Point();
    public float radius = 0;
    public float startAngle = 0;
    public float sweepAngle = 0;
    public float width = 0;
    public float dotRadius = 0;
    public DotShadowOption dotShadowOption = null;
    public boolean reverse = false;
    public Bitmap activeGraphImage = null;
    public int baseColor = Color.GRAY;
    public int activeColor = Color.WHITE;
  }

  private GraphType mGraphType = GraphType.NORMAL_FILL;
  private float mValue = 0;
  /**
   * Stays null until applyOptions runs, and updatePath does nothing while it is null.
   */
  private RectF mOval = null;
  /**
   * Turns arcs into filled outlines with getFillPath. updatePath reuses the cap that applyOptions
   * last set, despite the name.
   */
  private Paint mRoundCapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private Path mBasePath = new Path();
  private Paint mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private Path mActivePath = new Path();
  private Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  /**
   * Built only for DOT. It holds the dot at the arc start, and updatePath copies it rotated into
   * mActivePath.
   */
  private Path mDotPath = null;

  private Options mOptions;

  public CurvedGraphWidget(GraphType graphType) {
    mBasePaint.setStyle(Paint.Style.FILL);
    mActivePaint.setStyle(Paint.Style.FILL);

    mGraphType = graphType;
  }

  public void setOptions(Options options) {
    mOptions = options;
    applyOptions();
  }

  private void applyOptions() {
    // Compute oval
    mOval = new RectF(0, 0, mOptions.radius * 2, mOptions.radius * 2);
    // Makes a square of side 2*radius centred on center. For example, center (180,180) and radius
    // 150 give (30,30,330,330).
    mOval.offsetTo(mOptions.center.x - mOptions.radius, mOptions.center.y - mOptions.radius);

    // NONE keeps the type passed to the constructor.
    if (mOptions.graphType != GraphType.NONE) {
      mGraphType = mOptions.graphType;
    }

    if (mGraphType == GraphType.DASH_FILL) {
      Path bounds = new Path();
      bounds.addArc(mOval, mOptions.startAngle - DASH_FILL_ANGLE_DIFF, mOptions.sweepAngle + DASH_FILL_ANGLE_DIFF * 2);

      mRoundCapPaint.setStrokeCap(Paint.Cap.BUTT);
      mRoundCapPaint.setStyle(Paint.Style.STROKE);
      mRoundCapPaint.setStrokeWidth(mOptions.width);
      // Butt caps keep the ring ends square, so the ends line up with the dash cuts.
      mRoundCapPaint.getFillPath(bounds, mBasePath);

      // Mask the base path to cut out with dashed lines.
      float maskingMargin = mOptions.width * 2;
      // Grows the oval by twice the width on every side and keeps its centre. updatePath's wedge
      // then reaches past the outer edge of the ring.
      mOval.offset(-maskingMargin, -maskingMargin);
      mOval.right += maskingMargin * 2;
      mOval.bottom += maskingMargin * 2;

      Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      maskPaint.setStrokeCap(Paint.Cap.BUTT);
      maskPaint.setStyle(Paint.Style.STROKE);
      maskPaint.setStrokeWidth(mOptions.width * 2);
      // The 6-unit dashes are subtracted from the ring, so the pieces that remain are the 3.1-unit
      // gaps between them, measured along the arc.
      maskPaint.setPathEffect(new DashPathEffect(new float[] {6, 3.1f}, 0));
      // Writes back into bounds, replacing the arc with the outlines of the dashes.
      maskPaint.getFillPath(bounds, bounds);

      mBasePath.op(bounds, Path.Op.DIFFERENCE);

      mBasePaint.setColor(mOptions.baseColor);
      mActivePaint.setColor(mOptions.activeColor);
    } else if (mGraphType == GraphType.DOT) {
      Path bounds = new Path();
      bounds.addArc(mOval, mOptions.startAngle, mOptions.sweepAngle);

      mRoundCapPaint.setStrokeCap(Paint.Cap.ROUND);
      mRoundCapPaint.setStyle(Paint.Style.STROKE);
      mRoundCapPaint.setStrokeWidth(mOptions.width);
      mRoundCapPaint.getFillPath(bounds, mBasePath);

      mDotPath = new Path();
      // Starts the dot at the oval centre, moves it radius along +x, then rotates it by startAngle
      // about center. For example, center (180,180), radius 150 and startAngle -90 put it at
      // (180,30).
      mDotPath.addCircle(mOval.centerX(), mOval.centerY(), mOptions.dotRadius, Path.Direction.CW);
      Matrix m = new Matrix();
      m.setTranslate(mOptions.radius, 0);
      m.postRotate(mOptions.startAngle, mOptions.center.x, mOptions.center.y);
      mDotPath.transform(m);

      // The ring is not painted, but onDraw still clips the shadowed dot to it.
      mBasePaint.setColor(Color.TRANSPARENT);
      mActivePaint.setColor(Color.WHITE);
      if (mOptions.dotShadowOption != null) {
        mActivePaint.setShadowLayer(mOptions.dotShadowOption.radius, mOptions.dotShadowOption.dx, mOptions.dotShadowOption.dy, mOptions.dotShadowOption.color);
      }
    } else if (mGraphType == GraphType.NORMAL_FILL) {
      Path bounds = new Path();
      bounds.addArc(mOval, mOptions.startAngle, mOptions.sweepAngle);

      mRoundCapPaint.setStrokeCap(Paint.Cap.ROUND);
      mRoundCapPaint.setStyle(Paint.Style.STROKE);
      mRoundCapPaint.setStrokeWidth(mOptions.width);
      mRoundCapPaint.getFillPath(bounds, mBasePath);

      mBasePaint.setColor(mOptions.baseColor);
      mActivePaint.setColor(mOptions.activeColor);
    } else if (mGraphType == GraphType.NORMAL_FILL_W_BUTTCAP) {
      Path bounds = new Path();
      bounds.addArc(mOval, mOptions.startAngle, mOptions.sweepAngle);

      mRoundCapPaint.setStrokeCap(Paint.Cap.BUTT);
      mRoundCapPaint.setStyle(Paint.Style.STROKE);
      mRoundCapPaint.setStrokeWidth(mOptions.width);
      mRoundCapPaint.getFillPath(bounds, mBasePath);

      mBasePaint.setColor(mOptions.baseColor);
      mActivePaint.setColor(mOptions.activeColor);
    }

    updatePath();
  }

  public void setValue(float value) {
    if (mValue != value) {
      mValue = value;
      updatePath();
    }
  }

  public void hideActiveGraph(boolean hide) {
    // NOP
  }

  private void updatePath() {
    if (mOval == null) {
      return;
    }

    // The arc sweeps sweepAngle*value using the cap set in applyOptions. For example, sweep 270
    // and value 0.5 fill 135 degrees.
    if (mGraphType == GraphType.NORMAL_FILL || mGraphType == GraphType.NORMAL_FILL_W_BUTTCAP) {
      Path bounds = new Path();
      bounds.addArc(mOval, mOptions.startAngle, mOptions.sweepAngle * mValue);

      mRoundCapPaint.setStrokeWidth(mOptions.width);
      mRoundCapPaint.getFillPath(bounds, mActivePath);
    } else if (mGraphType == GraphType.DASH_FILL){
      Path bounds = new Path();
      // Builds a pie wedge from the centre over the extended sweep scaled by value, for example
      // (180+6)*0.5 = 93 degrees. Intersecting it with the dashed ring keeps only the dash pieces
      // inside the wedge.
      bounds.moveTo(mOval.centerX(), mOval.centerY());
      bounds.addArc(mOval, mOptions.startAngle - DASH_FILL_ANGLE_DIFF, (mOptions.sweepAngle + DASH_FILL_ANGLE_DIFF * 2) * mValue);
      bounds.lineTo(mOval.centerX(), mOval.centerY());
      bounds.close();

      mActivePath.op(mBasePath, bounds, Path.Op.INTERSECT);
    } else if (mGraphType == GraphType.DOT){
      if (mDotPath != null) {
        Matrix m = new Matrix();
        // Rotates by sweep*value about the centre into mActivePath and leaves mDotPath at the
        // start, so rotations never add up.
        m.setRotate(mOptions.sweepAngle * mValue, mOptions.center.x, mOptions.center.y);

        mDotPath.transform(m, mActivePath);
      }
    }

    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Transforms a copy so the stored paths stay in local coordinates for the next frame.
    Path basePath = new Path(mBasePath);
    basePath.transform(getWorldMatrix());
    canvas.drawPath(basePath, mBasePaint);

    Path activePath = new Path(mActivePath);
    activePath.transform(getWorldMatrix());

    // Clipping to the ring keeps the dot's shadow inside the ring outline.
    if (mGraphType == GraphType.DOT && mOptions.dotShadowOption != null) {
      canvas.save();
      canvas.clipPath(basePath);
    }

    canvas.drawPath(activePath, mActivePaint);

    if (mGraphType == GraphType.DOT && mOptions.dotShadowOption != null) {
      canvas.restore();
    }
  }
}
