/*
 * Tests the widget tree that draws the watch face. A FaceWidget holds ordered children, each with
 * geometry, rotation, scale, alpha and colour, and drawing the root onto a Canvas draws every
 * visible descendant offset into its parent's space. The tests cover drawing each widget kind,
 * moving siblings in z-order, removing listeners during notification, tap routing from the topmost
 * child down, alpha and tint multiplication, and how a loading child's readiness reaches its
 * ancestors. Native graphics mode makes pixels read back from bitmaps real rendered values, and
 * render and solid are shared with the graph tests.
 */
package com.samsung.android.watch.watchface.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceWidgetTest {
    /** A 4x4 GIF of two frames, red then green. */
    private static final String TWO_FRAME_GIF = "R0lGODlhBAAEAIEAAP8AAAD/AAAA/////yH/C05FVFNDQVBFMi4wAwEAAAAh+QQACgAAACwAAAAA"
            + "BAAEAAACDQRBEARBEARBEARBEAUAIfkEAAoAAAAsAAAAAAQABAAAAg0MwzAMwzAMwzAMwzAFADs=";

    /**
     * Draws the tree from the given widget into a new ARGB square that starts fully transparent,
     * so untouched pixels read back as Color.TRANSPARENT.
     */
    static Bitmap render(FaceWidget root, int size) {
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(out));
        return out;
    }

    /**
     * A 2x2 bitmap of one colour; the tests expect widgets to stretch it to their geometry, so its
     * size does not matter.
     */
    static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void treeDrawsEachKindPlacedRotatedScaledAndTinted() {
        FaceWidget root = new FaceWidget();
        FaceWidget group = new FaceWidget();
        // The group sits at (10,10), so every child's coordinates below are relative to that
        // point.
        group.setGeometry(10, 10, 80, 80);
        root.add(group);
        FillColorWidget fill = new FillColorWidget();
        fill.setGeometry(0, 0, 80, 80);
        fill.setColor(Color.BLUE);
        group.add(fill);
        // 20x10 white image tinted red, turned 90 degrees and doubled about its top-left corner:
        // it covers x 20..40, y 10..50 in the world
        ImageWidget image = new ImageWidget();
        image.setImage(solid(Color.WHITE));
        image.setGeometry(30, 0, 20, 10);
        // The image's top-left corner lies at world (40,10). A 90-degree turn maps an offset (dx,
        // dy) to (-dy, dx), so the doubled 10 px height spans x 20..40 and the doubled 20 px width
        // spans y 10..50.
        image.setOrientation(90);
        image.setScale(2);
        // Tinting a white image yields exactly the tint colour, so the check below can compare
        // with Color.RED.
        image.setColor("#FF0000");
        group.add(image);
        PunchAreaWidget punch = new PunchAreaWidget();
        punch.setGeometry(0, 60, 30, 20);
        Path hole = new Path();
        hole.addRect(0, 0, 10, 10, Path.Direction.CW);
        // The path is in the widget's own coordinates, so the hole is world x 10..20, y 70..80.
        // Pixels there must come out transparent even though the blue fill was drawn beneath,
        // while the rest of the punch area stays blue.
        punch.setPunchPath(hole);
        group.add(punch);
        // The lambda draws in the widget's own coordinates, so after the group and widget offsets
        // its 5x5 square lands at world (70,70)..(75,75).
        CanvasWidget custom = new CanvasWidget(canvas -> {
            Paint p = new Paint();
            p.setColor(Color.GREEN);
            canvas.drawRect(0, 0, 5, 5, p);
        });
        custom.setGeometry(60, 60, 5, 5);
        // The custom widget sits inside the cache widget, so its green pixel shows that the cached
        // subtree is still drawn at the right offset.
        RenderCacheWidget cache = new RenderCacheWidget("cache");
        cache.setGeometry(0, 0, 80, 80);
        cache.add(custom);
        group.add(cache);

        Bitmap out = render(root, 100);
        assertEquals(Color.RED, out.getPixel(30, 30));
        assertEquals(Color.BLUE, out.getPixel(60, 20));   // where an unturned image would be
        // Just below the turned image, which ends at y 50, the fill shows again.
        assertEquals(Color.BLUE, out.getPixel(30, 55));
        assertEquals(Color.TRANSPARENT, out.getPixel(15, 75));
        assertEquals(Color.BLUE, out.getPixel(25, 75));
        assertEquals(Color.GREEN, out.getPixel(72, 72));
        // (5,5) lies left of and above the group at (10,10), so nothing is drawn there.
        assertEquals(Color.TRANSPARENT, out.getPixel(5, 5));

        // Hiding the image alone uncovers the fill beneath it.
        image.setVisible(false);
        assertEquals(Color.BLUE, render(root, 100).getPixel(30, 30));
    }

    @Test
    public void zOrderMovesAmongSiblings() {
        // Children are listed bottom to top, and each step below starts from the previous order.
        FaceWidget p = new FaceWidget();
        FaceWidget a = new FaceWidget(), b = new FaceWidget(), c = new FaceWidget(), d = new FaceWidget();
        for (FaceWidget w : new FaceWidget[] {a, b, c, d}) p.add(w);
        // raise swaps a with the sibling just above it, so [a,b,c,d] becomes [b,a,c,d].
        a.raise();
        assertEquals(Arrays.asList(b, a, c, d), p.getChildren());
        a.lower();
        assertEquals(Arrays.asList(a, b, c, d), p.getChildren());
        // raiseToTop and lowerToBottom are expected to swap the widget with the end child rather
        // than shift the others: [a,b,c,d] becomes [a,d,c,b].
        b.raiseToTop();
        assertEquals(Arrays.asList(a, d, c, b), p.getChildren());
        b.lowerToBottom();
        assertEquals(Arrays.asList(b, d, c, a), p.getChildren());
        // the first child can be raised above a sibling, and a widget can go below the first
        b.raiseAbove(c);
        assertEquals(Arrays.asList(d, c, b, a), p.getChildren());
        a.lowerBelow(d);
        assertEquals(Arrays.asList(a, d, c, b), p.getChildren());
        a.moveAbove(c);
        assertEquals(Arrays.asList(d, c, a, b), p.getChildren());
        b.moveBelow(d);
        assertEquals(Arrays.asList(b, d, c, a), p.getChildren());
        // Index 2 counts from the bottom, so in [b,d,c,a] b moves from the bottom to third place.
        b.setSiblingOrder(2);
        assertEquals(Arrays.asList(d, c, b, a), p.getChildren());
        assertEquals(2, b.getSiblingOrder());
    }

    @Test
    public void aListenerMayDeleteALaterOneWhileBeingNotified() {
        // The local subclass exposes setResourceReadyState so the test can switch readiness
        // directly.
        class Loading extends FaceWidget {
            void setReady(boolean ready) {
                setResourceReadyState(ready);
            }
        }
        Loading w = new Loading();
        List<String> got = new ArrayList<>();
        FaceWidget.ResourceReadyListener laterReady = x -> got.add("later ready");
        // This listener removes laterReady during the same notification round. The expected list
        // shows laterReady is then skipped, so a removal takes effect at once.
        w.addResourceReadyListener(x -> {
            got.add("ready");
            w.deleteResourceReadyListener(laterReady);
        });
        w.addResourceReadyListener(laterReady);
        FaceWidget.WorldScaleChangeListener laterScale = s -> got.add("later scale");
        w.addWorldScaleChangeListener(s -> {
            got.add("scale " + s);
            w.deleteWorldScaleChangeListener(laterScale);
        });
        w.addWorldScaleChangeListener(laterScale);

        // Becoming not ready adds nothing to the list; only the switch to ready produces an entry.
        w.setReady(false);
        w.setReady(true);
        w.setScale(2);
        // The idle lets any scale notification posted to the main looper arrive before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ready", "scale 2.0"), got);
    }

    @Test
    public void tapsGoTopChildFirstAndOnlyInsideTheWidget() {
        FaceWidget root = new FaceWidget();
        root.setGeometry(0, 0, 100, 100);
        FaceWidget below = new FaceWidget(), above = new FaceWidget();
        below.setGeometry(10, 10, 50, 50);
        above.setGeometry(30, 30, 50, 50);
        // A scale of 0.5 halves the 50 px square, so above answers only over x and y 30..55
        // although its geometry reaches 80.
        above.setScale(0.5f);   // about its pivot (0,0): covers 30..55
        root.add(below);
        root.add(above);
        List<String> got = new ArrayList<>();
        boolean[] aboveConsumes = {true};
        // Listeners return whether they consume the tap; below never does, so taps that reach it
        // go on to the root.
        below.addTapListener((t, x, y, e) -> { got.add("below"); return false; });
        above.addTapListener((t, x, y, e) -> { got.add("above"); return aboveConsumes[0]; });
        root.addTapListener((t, x, y, e) -> { got.add("root"); return true; });
        shadowOf(Looper.getMainLooper()).idle();

        // (40,40) lies inside both children. The topmost child, added last, hears the tap first
        // and, by consuming it, stops it there.
        assertTrue(root.onTapCommand(2, 40, 40, 0));
        assertEquals(Arrays.asList("above"), got);
        got.clear();
        aboveConsumes[0] = false;
        // When the top child declines, the tap passes to the next sibling down and then to the
        // parent.
        assertTrue(root.onTapCommand(2, 40, 40, 0));
        assertEquals(Arrays.asList("above", "below", "root"), got);
        got.clear();
        root.onTapCommand(2, 58, 58, 0);   // inside above's geometry but outside its scaled area
        assertEquals(Arrays.asList("below", "root"), got);
        got.clear();
        root.onTapCommand(2, 10, 30, 0);   // on below's edge: the tap square is not wholly inside
        assertEquals(Arrays.asList("root"), got);
    }

    @Test
    public void alphaAndColourMultiplyDownTheTree() {
        FaceWidget root = new FaceWidget();
        FaceWidget group = new FaceWidget();
        group.setGeometry(0, 0, 4, 4);
        FillColorWidget fill = new FillColorWidget();
        fill.setGeometry(0, 0, 4, 4);
        fill.setColor(0xFF00FF00);
        root.add(group);
        group.add(fill);
        group.setAlpha(0.5f);
        fill.setAlpha(0.4f);
        shadowOf(Looper.getMainLooper()).idle();
        // World alpha is the product down the tree: 0.5 · 0.4 = 0.2.
        assertEquals(0.2f, fill.getWorldAlpha(), 1e-6);
        // 0xFF · 0.2 = 51 = 0x33 goes into the alpha byte, and the RGB bytes are unchanged.
        assertEquals(0x3300FF00, fill.getAlphaColor());
        // The delta of 1 allows for rounding in blending.
        assertEquals(0x33, Color.alpha(render(root, 4).getPixel(1, 1)), 1);
        fill.setAlpha(4f);   // 4 x 0.5 is clamped to 1
        assertEquals(0xFF00FF00, render(root, 4).getPixel(1, 1));
        group.setAlpha(0f);   // nothing under a transparent widget is drawn
        assertEquals(Color.TRANSPARENT, render(root, 4).getPixel(1, 1));

        ImageWidget image = new ImageWidget();
        image.setImage(solid(Color.WHITE));
        image.setGeometry(0, 0, 4, 4);
        image.setColor("#FFFF0050%");   // yellow at 50 %
        Bitmap tinted = render(image, 4);
        // 50 % of 255 is 127.5, so 0x80 is accepted within one step either way.
        assertEquals(0x80, Color.alpha(tinted.getPixel(1, 1)), 1);
        // Masking off alpha checks the RGB part alone against pure yellow.
        assertEquals(0xFFFF00, tinted.getPixel(1, 1) & 0xFFFFFF);
    }

    @Test
    public void readinessOfALoadingChildReachesEveryAncestor() throws Exception {
        FaceWidget root = new FaceWidget();
        FaceWidget group = new FaceWidget();
        root.add(group);
        AnimatedImageWidget anim = new AnimatedImageWidget(RuntimeEnvironment.getApplication());
        anim.setGeometry(0, 0, 8, 8);
        group.add(anim);
        List<FaceWidget> ready = new ArrayList<>();
        anim.addResourceReadyListener(ready::add);
        anim.start();   // before the image exists: it starts once decoded
        // Decoding takes place in the background, so right after setSource neither the widget nor
        // any ancestor is ready.
        anim.setSource(ImageDecoder.createSource(ByteBuffer.wrap(Base64.decode(TWO_FRAME_GIF, 0))));
        assertFalse(anim.isResourceReady());
        assertFalse(root.isResourceReadyIncludingChildren());
        // the loading subtree takes its state to its new parent
        FaceWidget other = new FaceWidget();
        other.add(group);
        // Once group leaves root, root has no loading descendant left, so it reports ready.
        assertTrue(root.isResourceReadyIncludingChildren());
        assertFalse(other.isResourceReadyIncludingChildren());

        // Polls for up to about 5 s for the decode to finish, idling the looper so work posted to
        // it runs.
        for (int i = 0; i < 500 && !anim.isResourceReady(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(other.isResourceReadyIncludingChildren());
        // Exactly one readiness notification arrives, and it carries the widget itself.
        assertEquals(Arrays.asList(anim), ready);
        // start was called before there was a source, yet the animation is running once decoding
        // ends.
        assertTrue(anim.isRunning());
        assertEquals(Color.RED, render(other, 8).getPixel(6, 6));   // the 4x4 frame fills 8x8
        anim.stop();
        assertFalse(anim.isRunning());
    }
}
