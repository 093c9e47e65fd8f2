/*
 * Zero-width node that switches the shared paint's typeface and text size, so text nodes after it
 * are measured and drawn with that font. A family name is resolved to a typeface through a static
 * cache. Families in the predefined table load the first font file that exists on the device, and
 * any family can fall back to the platform's named-typeface lookup. updateBounds applies the
 * unscaled size for measuring, while draw applies the size multiplied by the drawing scale.
 */
package com.samsung.android.watch.watchface.text;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Typeface;

import com.samsung.android.watch.watchface.util.WFLog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontNode extends TextNode {
    static final String TAG = "FontNode";

    String mFamily;
    float mSize;
    Typeface mTypeface;

    /**
     * Candidate font files per family, in order of preference.
     */
    private static final Map<String, List<String>> familyFilepathListMap = new HashMap<>();
    /**
     * Cache of resolved typefaces, filled only for families in the predefined table.
     */
    private static final Map<String, Typeface> familyTypefaceMap;

    static {
        familyFilepathListMap.put("sec", Arrays.asList(
                "/system/fonts/SEC-Regular.ttf",
                "/system/fonts/Roboto-Regular.ttf"));
        familyFilepathListMap.put("sec-medium", Arrays.asList(
                "/system/fonts/SEC-Medium.ttf",
                "/system/fonts/Roboto-Medium.ttf"));

        familyTypefaceMap = new HashMap<>();
    }

    public FontNode(String family, float size) {
        mFamily = family;
        mSize = size;
        mTypeface = getTypefaceByFamily(mFamily);
    }

    public FontNode(Typeface tf, float size) {
        // No family name is known for a supplied typeface, so a placeholder is stored.
        mFamily = "empty";
        mTypeface = tf;
        mSize = size;
    }

    public FontNode(FontNode node) {
        mFamily = node.mFamily;
        mSize = node.mSize;
        mTypeface = node.mTypeface;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public String getFamily() {
        return mFamily;
    }

    public float getSize() {
        return mSize;
    }

    @Override
    public void updateBounds(TextNodePaint paint) {
        // Sets the size without scale, so nodes measured after this one get bounds in unscaled
        // units that draw later multiplies by scale.
        super.updateBounds(paint);
        paint.setTypeface(mTypeface);
        paint.setTextSize(mSize);
    }

    @Override
    public float draw(Canvas canvas, Path path, float hOffset, float availableWidth, float scale,
                      TextNodePaint paint) {
        paint.setTypeface(mTypeface);
        // Size 20 at scale 1.5 draws with text size 30.
        paint.setTextSize(mSize * scale);
        return 0;
    }

    private static Typeface getTypefaceByFamily(String family) {
        Typeface typeface;
        if (familyTypefaceMap.containsKey(family)) {
            typeface = familyTypefaceMap.get(family);
        } else {
            if (familyFilepathListMap.containsKey(family)) {
                List<String> filepathList = familyFilepathListMap.get(family);
                File file;
                // Tries paths in order and stops at the first file present; the result is cached,
                // so the file system is checked only on the first lookup of the family.
                for (int i = 0; i < filepathList.size(); ++i) {
                    file = new File(filepathList.get(i));
                    if (file.exists()) {
                        typeface = Typeface.createFromFile(file);
                        familyTypefaceMap.put(family, typeface);
                        WFLog.i(TAG, "Typeface loaded for family[" + family + "] from predefined list");
                        return typeface;
                    }
                }
                // None of the listed files exist, so the family name goes to the platform lookup,
                // and that result is cached too.
                typeface = Typeface.create(family, Typeface.NORMAL);
                familyTypefaceMap.put(family, typeface);
                WFLog.i(TAG, "Typeface added for family[" + family + "]");
            } else {
                // Families outside the table are not cached and are looked up again on each
                // construction.
                typeface = Typeface.create(family, Typeface.NORMAL);
            }
        }
        return typeface;
    }
}
