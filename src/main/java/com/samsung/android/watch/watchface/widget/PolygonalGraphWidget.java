package com.samsung.android.watch.watchface.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;

import com.samsung.android.watch.watchface.util.WFLog;

import java.util.List;

/**
 * Polygonal-graph style widget. Its polygon path is built once from the
 * vertex points given in the options; the value only changes the active part.
 */
public class PolygonalGraphWidget extends FaceWidget {
    private static final String TAG = "PolygonalGraphWidget";

    public static class Options {
        /**
         * A set of points coinciding with polygon vertexes. At least 2 points are needed.
         */
        public List<Point> vertexPoints;
        /**
         * A value from 0.0 to 1.0 that shows the starting point of the path interest area
         */
        public float pathVisibilityStart = 0.0f;
        /**
         * A value from 0.0 to 1.0 that shows the ending point of the path interest area
         */
        public float pathVisibilityEnd = 1.0f;
        /** Radius of the polygonal corners in pixels. */
        public float cornerRadius;
        /** Base Stroke width in pixels. */
        public float width;
        /** Color used to set the inactive parts of the graph. */
        public int baseColor = Color.GRAY;
        /** Color used to set the active parts of the graph. */
        public int activeColor = Color.WHITE;
    }

    public enum GraphType {
        NORMAL_FILL,
        DASH_FILL,
        DOT
    }

    private float mValue = 0.0f;
    private final Paint mRoundCapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mBasePath = new Path();
    private final Paint mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mActivePath = new Path();
    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GraphType mGraphType;
    private final Path mPolygonPath = new Path();

    private Options mOptions;

    public PolygonalGraphWidget(GraphType graphType) {
        super();
        mGraphType = graphType;
        mBasePaint.setStyle(Paint.Style.FILL);
        mActivePaint.setStyle(Paint.Style.FILL);
        mRoundCapPaint.setStrokeCap(Paint.Cap.ROUND);
        mRoundCapPaint.setStyle(Paint.Style.STROKE);
    }

    public void setOptions(Options options) {
        mOptions = options;
        applyOptions();
    }

    private void applyOptions() {
        /* Styling method for polygonal-graph widget. */
        if (mOptions.vertexPoints != null && mOptions.vertexPoints.size() >= 2) {
            mPolygonPath.reset();
            mPolygonPath.moveTo(mOptions.vertexPoints.get(0).x, mOptions.vertexPoints.get(0).y);
            for (int i = 1; i < mOptions.vertexPoints.size() ; i++) {
                mPolygonPath.lineTo(mOptions.vertexPoints.get(i).x, mOptions.vertexPoints.get(i).y);
            }
            // Getting the base path
            Path basePath = new Path();
            // forceClosed is false, so the length covers only the open polyline from the first to
            // the last vertex. For example, (0,0), (100,0), (100,100) give a length of 200, and a
            // visibility of 0.25 to 1.0 keeps 50 to 200.
            PathMeasure pathMeasure = new PathMeasure(mPolygonPath, false);
            pathMeasure.getSegment(mOptions.pathVisibilityStart * pathMeasure.getLength(),
                                   mOptions.pathVisibilityEnd * pathMeasure.getLength(),
                                   basePath, true);
            mRoundCapPaint.setPathEffect(new CornerPathEffect(mOptions.cornerRadius));
            mRoundCapPaint.setStrokeWidth(mOptions.width);
            // getFillPath turns the rounded stroke into an outline, which is why the base and
            // active paints use FILL.
            mRoundCapPaint.getFillPath(basePath, mBasePath);
            mBasePaint.setColor(mOptions.baseColor);
            mActivePaint.setColor(mOptions.activeColor);
            updatePath();
        }
    }

    /**
     * Use just a fraction from 0.0 to 1.0 to indicate the subProgress
     */
    public void setValue(float value) {
        if (mValue != value) {
            mValue = value;
            WFLog.d(TAG, "setValue: mValue [" + mValue + "]");
            updatePath();
        }
    }

    private void updatePath() {
        if (mOptions.vertexPoints == null || mOptions.vertexPoints.size() < 2) {
            return;
        }
        if (mGraphType == GraphType.NORMAL_FILL) {
            Path activePath = new Path();
            PathMeasure pathMeasure = new PathMeasure(mPolygonPath, false);
            // The active segment starts 0.1 of the length before pathVisibilityStart, clamped at
            // 0. For example, a start of 0.3 gives 0.2, and a start of 0.05 gives 0.
            float segmentStart = Math.max(0.0f, mOptions.pathVisibilityStart - 0.1f);
            // A value past pathVisibilityEnd is held at the end. If the result is not past
            // segmentStart, getSegment returns false and mActivePath stays empty.
            float segmentEnd = Math.min(mValue, mOptions.pathVisibilityEnd);
            mActivePath.reset();
            if (pathMeasure.getSegment(segmentStart * pathMeasure.getLength(),
                                       segmentEnd * pathMeasure.getLength(),
                                       activePath, true)) {
                mRoundCapPaint.setPathEffect(new CornerPathEffect(mOptions.cornerRadius));
                mRoundCapPaint.setStrokeWidth(mOptions.width);
                mRoundCapPaint.getFillPath(activePath, mActivePath);
            }
        } else if (mGraphType == GraphType.DASH_FILL) {
            // no active path is built for this type
        } else { // DOT
            // no active path is built for this type
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stored outline stays in local coordinates, so transform a copy on every draw.
        Path path = new Path(mBasePath);
        path.transform(getWorldMatrix());
        canvas.drawPath(path, mBasePaint);
        // With a value of 0 or less, only the base is drawn.
        if (mValue > 0.0f) {
            Path progressPath = new Path(mActivePath);
            progressPath.transform(getWorldMatrix());
            canvas.drawPath(progressPath, mActivePaint);
        }
    }
}
