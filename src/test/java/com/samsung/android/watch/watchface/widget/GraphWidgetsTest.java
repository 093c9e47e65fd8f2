/*
 * Checks that the graph widgets draw a base track in baseColor and the value's share of it in
 * activeColor. The kinds covered are straight bars, arcs (filled, dot and dashed) and polylines
 * with rounded corners. Results are read from single pixels, or from counts of red pixels, in
 * renders made with FaceWidgetTest.render. Each widget is set up by filling an Options object,
 * passing it to setOptions and then setting a value.
 */
package com.samsung.android.watch.watchface.widget;

import static com.samsung.android.watch.watchface.widget.FaceWidgetTest.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphWidgetsTest {
    /**
     * A full ring of radius 30 centred in the 100-pixel render, so its track passes through
     * (50,20), (80,50), (50,80) and (20,50).
     */
    private static CurvedGraphWidget.Options ring(CurvedGraphWidget.GraphType type) {
        CurvedGraphWidget.Options o = new CurvedGraphWidget.Options();
        o.graphType = type;
        o.center = new Point(50, 50);
        o.radius = 30;
        o.startAngle = -90;   // twelve o'clock, clockwise
        o.sweepAngle = 360;
        o.width = 6;
        o.dotRadius = 4;
        o.baseColor = Color.BLUE;
        o.activeColor = Color.RED;
        return o;
    }

    /** Counts mostly-red pixels left and right of x = 50. */
    private static int[] redHalves(Bitmap b) {
        // n[0] counts the left half and n[1] the right. Columns within 2 px of x = 50 are skipped,
        // so pixels on the vertical midline, where an arc starting at twelve o'clock begins, count
        // for neither side.
        int[] n = new int[2];
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                int p = b.getPixel(x, y);
                // A pixel counts only if it is nearly opaque, strongly red and low in blue, so
                // blue base pixels and blended edges are left out.
                if (Color.alpha(p) > 200 && Color.red(p) > 200 && Color.blue(p) < 50 && Math.abs(x - 50) > 2) {
                    n[x < 50 ? 0 : 1]++;
                }
            }
        }
        return n;
    }

    @Test
    public void graphsDrawTheirValueOverTheBase() {
        GraphWidget bar = new GraphWidget();
        GraphWidget.Options b = new GraphWidget.Options();
        b.graphType = GraphWidget.GraphType.NORMAL_FILL;
        b.start = new Point(10, 10);
        b.end = new Point(90, 10);
        b.thickness = 6;
        b.baseColor = Color.BLUE;
        b.activeColor = Color.RED;
        bar.setOptions(b);
        // Half of the 80 px bar from x 10 to 90 is active and ends at x 50, so x 30 is red and x
        // 70 still blue.
        bar.setValue(0.5f);
        Bitmap out = render(bar, 100);
        assertEquals(Color.RED, out.getPixel(30, 10));
        assertEquals(Color.BLUE, out.getPixel(70, 10));
        bar.hideActiveGraph(true);
        assertEquals(Color.BLUE, render(bar, 100).getPixel(30, 10));
        b.end = new Point(10, 90);   // a vertical bar follows its value too
        // The same Options object is changed and passed again so the widget picks up the new end
        // point.
        bar.setOptions(b);
        bar.hideActiveGraph(false);
        out = render(bar, 100);
        assertEquals(Color.RED, out.getPixel(10, 30));
        assertEquals(Color.BLUE, out.getPixel(10, 70));

        CurvedGraphWidget arc = new CurvedGraphWidget(CurvedGraphWidget.GraphType.NONE);
        arc.setOptions(ring(CurvedGraphWidget.GraphType.NORMAL_FILL));
        // A quarter of the ring from twelve o'clock reaches three o'clock. (71,29) lies on the
        // ring 45 degrees into that span, while the points at nine and six o'clock lie outside it.
        arc.setValue(0.25f);
        out = render(arc, 100);
        assertEquals(Color.RED, out.getPixel(71, 29));
        assertEquals(Color.BLUE, out.getPixel(21, 50));
        assertEquals(Color.BLUE, out.getPixel(50, 79));

        // DOT is chosen in the constructor and NONE in the options. The dot is expected white at
        // (80,50), where a quarter value ends, and nothing is expected at twelve o'clock.
        CurvedGraphWidget dot = new CurvedGraphWidget(CurvedGraphWidget.GraphType.DOT);
        dot.setOptions(ring(CurvedGraphWidget.GraphType.NONE));
        dot.setValue(0.25f);   // from twelve to three o'clock
        out = render(dot, 100);
        assertEquals(Color.WHITE, out.getPixel(80, 50));
        assertEquals(Color.TRANSPARENT, out.getPixel(50, 20));

        CurvedGraphWidget dashes = new CurvedGraphWidget(CurvedGraphWidget.GraphType.DASH_FILL);
        CurvedGraphWidget.Options d = ring(CurvedGraphWidget.GraphType.DASH_FILL);
        d.sweepAngle = 270;
        dashes.setOptions(d);
        // With a 270-degree sweep, half the value spans 135 degrees from twelve o'clock, so every
        // red dash lies right of centre.
        dashes.setValue(0.5f);   // twelve to half past four
        int[] red = redHalves(render(dashes, 100));
        assertEquals(0, red[0]);
        // Requiring more than 20 red pixels on the right shows dashes were drawn at all, not just
        // that the left is empty.
        assertTrue(red[1] > 20);

        PolygonalGraphWidget corner = new PolygonalGraphWidget(PolygonalGraphWidget.GraphType.NORMAL_FILL);
        PolygonalGraphWidget.Options p = new PolygonalGraphWidget.Options();
        // Two 80 px edges, the bottom then the right side, joined by a corner of radius 10.
        p.vertexPoints = Arrays.asList(new Point(10, 90), new Point(90, 90), new Point(90, 10));
        p.width = 4;
        p.cornerRadius = 10;
        p.baseColor = Color.BLUE;
        p.activeColor = Color.RED;
        corner.setOptions(p);
        corner.setValue(0.5f);   // the bottom edge
        out = render(corner, 100);
        // Half the path length ends near the corner at (90,90), so the middle of the bottom edge
        // is red and the middle of the right edge blue.
        assertEquals(Color.RED, out.getPixel(50, 90));
        assertEquals(Color.BLUE, out.getPixel(90, 50));
    }

    @Test
    public void polygonFollowsNewOptionsAndShowsNoValueBeforeItsVisiblePart() {
        PolygonalGraphWidget line = new PolygonalGraphWidget(PolygonalGraphWidget.GraphType.NORMAL_FILL);
        PolygonalGraphWidget.Options p = new PolygonalGraphWidget.Options();
        p.vertexPoints = Arrays.asList(new Point(10, 50), new Point(90, 50));
        p.width = 4;
        p.baseColor = Color.BLUE;
        p.activeColor = Color.RED;
        p.pathVisibilityStart = 0.5f;   // base over x 50..90, value drawn from x 42
        line.setOptions(p);
        line.setValue(0.8f);
        assertEquals(Color.RED, render(line, 100).getPixel(60, 50));
        // At 0.3 the active part stops short of x 60, leaving the base visible there.
        line.setValue(0.3f);
        assertEquals(Color.BLUE, render(line, 100).getPixel(60, 50));

        // A new Options replaces the old one entirely. The vertical line through x 50 is red at
        // full value, and (20,50), on the old horizontal line's span, is expected transparent.
        PolygonalGraphWidget.Options q = new PolygonalGraphWidget.Options();
        q.vertexPoints = Arrays.asList(new Point(50, 10), new Point(50, 90));
        q.width = 4;
        q.activeColor = Color.RED;
        line.setOptions(q);
        line.setValue(1f);
        Bitmap out = render(line, 100);
        assertEquals(Color.RED, out.getPixel(50, 30));
        assertEquals(Color.TRANSPARENT, out.getPixel(20, 50));
    }
}
