/*
 * Checks how TextNodeArray, built by pushing and popping fonts and colours around text, measures
 * and draws runs along a path. It also checks how TextWidget places that text, and how BitmapFont
 * turns a string into glyph and word images. Drawing is observed with a canvas that records each
 * drawTextOnPath call instead of rendering it, and expected widths come from Paints set up with
 * the same family and size. The last test renders real pixels to check a scaled glyph's vertical
 * position and a blurred shadow behind an image node.
 */
package com.samsung.android.watch.watchface.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.samsung.android.watch.watchface.util.BlurBitmap;
import com.samsung.android.watch.watchface.widget.FaceWidget;
import com.samsung.android.watch.watchface.widget.TextWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Text nodes measured and drawn through TextNodeArray and TextWidget. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextNodeArrayTest {
    private static final String SANS = "sans-serif";

    /** Records each text drawn, with the paint state it was drawn with. */
    private static class RecordingCanvas extends Canvas {
        /**
         * Parallel lists: entry i of texts, states and offsets belong to the same call, while
         * pathLength keeps only the last call's path length.
         */
        final List<String> texts = new ArrayList<>();
        final List<String> states = new ArrayList<>();
        final List<Float> offsets = new ArrayList<>();
        float pathLength;

        RecordingCanvas() {
            super(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
            texts.add(text);
            // Colour as ARGB hex plus text size, for example "ffff0000/20.0" for red at 20.
            states.add(Integer.toHexString(paint.getColor()) + "/" + paint.getTextSize());
            offsets.add(hOffset);
            pathLength = new PathMeasure(path, false).getLength();
        }
    }

    /**
     * The widget's own paint, green at 12; text outside every push falls back to it, and it must
     * be unchanged after drawing.
     */
    private static TextNodePaint paint() {
        TextNodePaint paint = new TextNodePaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GREEN);
        paint.setTextSize(12);
        return paint;
    }

    /**
     * Set up like pushFont(SANS, size), so its widths are the ones TextNodeArray is expected to
     * measure.
     */
    private static Paint measuring(float size) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(Typeface.create(SANS, Typeface.NORMAL));
        p.setTextSize(size);
        return p;
    }

    private static int width(Paint p, String s) {
        // Rounds to the nearest pixel by adding 0.5 and truncating, so 37.6 becomes 38.
        return (int) (p.measureText(s) + 0.5f);
    }

    /**
     * A straight 400 px line at y = 50, so offsets along it are plain x positions.
     */
    private static Path line() {
        Path path = new Path();
        path.moveTo(0, 50);
        path.lineTo(400, 50);
        return path;
    }

    @Test
    public void popsReturnToTheFontAndColourBeforeTheirPush() {
        TextNodeArray nodes = new TextNodeArray.Builder()
                .pushFont(SANS, 20).pushColor(Color.RED).addText("a")
                .pushFont(SANS, 30).pushColor(Color.BLUE).addText("b")
                .popColor().popFont().addText("c")
                .popColor().popFont().addText("d")
                .build();
        TextNodePaint paint = paint();
        RecordingCanvas canvas = new RecordingCanvas();
        // The fourth argument is the available width, and 400 fits every node; the last argument
        // turns ellipsis off, as the later test shows.
        nodes.draw(canvas, line(), 0, 400, 1, paint, false);

        assertEquals(List.of("a", "b", "c", "d"), canvas.texts);
        // Each pop returns to the state before its matching push: c is red at 20, and d, after
        // every pop, uses the paint's own green at 12.
        assertEquals(List.of("ffff0000/20.0", "ff0000ff/30.0", "ffff0000/20.0", "ff00ff00/12.0"), canvas.states);
        // measuring and drawing leave the widget's paint as it was
        assertEquals(Color.GREEN, paint.getColor());
        assertEquals(12f, paint.getTextSize(), 0);
    }

    @Test
    public void boundsAndTheLimitedPartWithAndWithoutEllipsis() {
        TextNodeArray nodes = new TextNodeArray.Builder()
                .pushFont(SANS, 20).addText("Hello ")
                .pushFont(SANS, 40).addText("wide world").popFont().popFont()
                .build();
        Paint p20 = measuring(20);
        Paint p40 = measuring(40);
        int w1 = width(p20, "Hello ");
        int w2 = width(p40, "wide world");
        Paint.FontMetrics fm = p40.getFontMetrics();
        TextNodePaint paint = paint();

        // The width spans both nodes, and the height comes from the 40 px font, the taller one,
        // with the ascent floored and the descent rounded up.
        assertEquals(new Rect(0, (int) Math.floor(fm.ascent), w1 + w2, (int) Math.ceil(fm.descent)),
                nodes.getTextBounds(paint, 1000, false));
        // With far more width than needed, the limited bounds equal the full bounds.
        assertEquals(nodes.getTextBounds(paint, 1000, true), nodes.getLimitedTextBounds(paint, 1000, true));

        // Leaves room for "Hello " and about half of "wide world", forcing a cut inside the second
        // node.
        int avail = w1 + w2 / 2;
        // without ellipsis: the first node whole, then the longest prefix of the second that fits
        int n = p40.breakText("wide world", true, avail - w1, null);
        String cut = "wide world".substring(0, n);
        // breakText counts the characters that fit in avail - w1 at size 40, measuring forwards.
        assertEquals(w1 + width(p40, cut), nodes.getLimitedTextBounds(paint, avail, false).width());
        RecordingCanvas canvas = new RecordingCanvas();
        nodes.draw(canvas, line(), 0, avail, 1, paint, false);
        assertEquals(List.of("Hello ", cut), canvas.texts);

        // with ellipsis: room is kept for "…" in the font of the node that is cut
        int ellipsis = width(p40, "\u2026");
        // The ellipsis width is subtracted before breaking, so the prefix plus "…" stays within
        // avail.
        n = p40.breakText("wide world", true, avail - w1 - ellipsis, null);
        cut = "wide world".substring(0, n);
        Rect limited = nodes.getLimitedTextBounds(paint, avail, true);
        assertEquals(w1 + width(p40, cut) + ellipsis, limited.width());
        assertTrue(limited.width() <= avail);
        canvas = new RecordingCanvas();
        nodes.draw(canvas, line(), 0, avail, 1, paint, true);
        assertEquals(List.of("Hello ", cut, "\u2026"), canvas.texts);
        // The ellipsis is drawn as a separate text right after the cut prefix, at w1 plus the
        // prefix width, within 1 px.
        assertEquals((float) w1 + width(p40, cut), canvas.offsets.get(2), 1f);

        // a width too small for anything but the ellipsis
        assertEquals(width(p20, "\u2026"), nodes.getLimitedTextBounds(paint, 3, true).width());
    }

    @Test
    public void textWidgetAlignsTheFittingPartAndDrawsAlongItsPath() {
        TextWidget widget = new TextWidget();
        // No path is set, so the text runs along a 300 px line, as pathLength confirms.
        widget.setGeometry(0, 0, 300, 60);
        widget.setTextNodes(new TextNodeArray.Builder().pushFont(SANS, 20).addText("12:30").popFont().build());
        int w = widget.getTextLimitedBounds().width();
        // Left starts at 0, centre at half the spare width and right at all of it; with w = 50,
        // centre starts at (300 - 50)/2 = 125.
        float[] expected = {0, (300 - w) / 2f, 300 - w};
        TextWidget.Align[] aligns = {TextWidget.Align.LEFT, TextWidget.Align.CENTER, TextWidget.Align.RIGHT};
        for (int i = 0; i < 3; i++) {
            widget.setAlign(aligns[i]);
            RecordingCanvas canvas = new RecordingCanvas();
            widget.draw(canvas);
            assertEquals(aligns[i].name(), expected[i], canvas.offsets.get(0), 0.01f);
            assertEquals(300, canvas.pathLength, 0.5f);
        }

        // on a path the path's length is the available width
        Path arc = new Path();
        arc.moveTo(0, 50);
        arc.quadTo(100, 0, 200, 50);
        // The expected centre offset uses the path length rounded to whole pixels: (round(length)
        // - w) / 2.
        float length = new PathMeasure(arc, false).getLength();
        widget.setAlign(TextWidget.Align.CENTER);
        widget.setPath(arc);
        RecordingCanvas canvas = new RecordingCanvas();
        widget.draw(canvas);
        assertEquals(length, canvas.pathLength, 0.5f);
        assertEquals((Math.round(length) - w) / 2f, canvas.offsets.get(0), 0.5f);
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void bitmapFontPrefersTheLongestWordAndImagesCastABlurredShadow() {
        BitmapFont font = new BitmapFont();
        // Glyphs a and b are 10 and 12 px wide, and words "ab" and "abc" are 30 and 40, so a
        // node's width identifies its source.
        font.addNewCharacter(new BitmapFont.CharacterGlyph('a', solid(10, 20, Color.RED), 10, 20));
        font.addNewCharacter(new BitmapFont.CharacterGlyph('b', solid(12, 20, Color.RED), 12, 20));
        font.addNewWord(new BitmapFont.Word("ab", solid(30, 20, Color.RED)));
        font.addNewWord(new BitmapFont.Word("abc", solid(40, 20, Color.RED)));
        List<Integer> widths = new ArrayList<>();
        // At each position the longest matching word wins over single glyphs, and a character with
        // neither, here x, yields no node.
        for (TextNode node : font.getText("abcabxba")) {
            widths.add(node.getBounds().width());
        }
        assertEquals(List.of(40, 30, 12, 10), widths);   // "abc", "ab", 'x' has no glyph, 'b', 'a'

        // on a face scaled by 2 a glyph (baseline at its bottom) still stands on the baseline
        FaceWidget face = new FaceWidget();
        // At scale 2 the 20 px glyph covers y 0 to 40 in the bitmap: red at y 1 and 38 and empty
        // at y 42 puts its bottom on the baseline.
        face.setScale(2);
        TextWidget glyphs = new TextWidget();
        glyphs.setGeometry(0, 0, 100, 40);
        glyphs.setAlign(TextWidget.Align.LEFT);
        TextNodeArray.Builder builder = new TextNodeArray.Builder();
        for (TextNode node : font.getText("a")) {
            builder.addNode(node);
        }
        glyphs.setTextNodes(builder.build());
        face.add(glyphs);
        Bitmap scaled = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        face.draw(new Canvas(scaled));
        assertEquals(Color.RED, scaled.getPixel(10, 1));
        assertEquals(Color.RED, scaled.getPixel(10, 38));
        assertEquals(0, scaled.getPixel(10, 42));

        // The blue ShadowNode comes first in the array and the image node after it, which carries
        // a BlurBitmap.
        ImageNode image = new ImageNode(solid(10, 10, Color.RED)).withBlurBitmap(new BlurBitmap());
        TextWidget widget = new TextWidget();
        widget.setGeometry(20, 20, 100, 40);
        widget.setAlign(TextWidget.Align.LEFT);
        widget.setTextNodes(new TextNodeArray.Builder()
                .addNode(new ShadowNode(4, 0, 0, Color.BLUE)).addNode(image).build());
        Bitmap out = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(out));
        // The widget sits at (20,20) and is left aligned, so the 10x10 image covers x 20 to 29 and
        // (25,25) is inside it.
        assertEquals(Color.RED, out.getPixel(25, 25));
        int shadow = out.getPixel(31, 25);                 // 1.5 px right of the image
        // The shadow is pure blue with partial alpha and fades outward: alpha at x 33 is below
        // that at 31, and at 40 it is zero.
        assertEquals(0xFF, Color.blue(shadow));
        assertTrue(Integer.toHexString(shadow), Color.alpha(shadow) > 0x20 && Color.alpha(shadow) < 0xF0);
        assertTrue(Color.alpha(out.getPixel(33, 25)) < Color.alpha(shadow));
        assertEquals(0, Color.alpha(out.getPixel(40, 25)));
    }
}
