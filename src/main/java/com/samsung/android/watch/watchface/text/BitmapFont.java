/*
 * Turns a string into a list of image nodes, using bitmaps registered for printable ASCII
 * characters and for multi-character words. Glyphs go through addNewCharacter into a list indexed
 * by character code minus START_CHAR, and words go through addNewWord into a map. Both must be
 * registered before getText is called. getText walks the string left to right: at each position it
 * uses a registered word if one matches, otherwise a single-character glyph. Each hit is wrapped
 * in a new ImageNode that carries the stored size, baseline and paddings.
 */
package com.samsung.android.watch.watchface.text;

import android.graphics.Bitmap;

import com.samsung.android.watch.watchface.util.WFLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

public class BitmapFont {
    static final String TAG = "BitmapFont";

    public static char START_CHAR = ' ';      //!< ASCII code 32 : space
    public static char END_CHAR = '~';        //!< ASCII code 126: ~
    /**
     * A negative baseline means the glyph or word sits with its bottom edge on the text baseline;
     * ImageNode treats any baseline of zero or less this way.
     */
    public static final int BASELINE_AT_BOTTOM = -1;

    /**
     * Holds a character's bitmap, the size it should be drawn at (which may differ from the
     * bitmap's pixel size), and the blank space kept on each side.
     */
    public static class CharacterGlyph {
        public char name;
        public Bitmap image = null;
        public int   width;
        public int   height;
        public int   baseline;
        public int   paddingLeft;
        public int   paddingRight;

        public CharacterGlyph(char name, Bitmap image, int width, int height) {
            this(name, image, width, height, BASELINE_AT_BOTTOM);
        }

        public CharacterGlyph(char name, Bitmap image, int width, int height, int baseline) {
            this(name, image, width, height, baseline, 0, 0);
        }

        public CharacterGlyph(char name, Bitmap image, int imgWidth, int imgHeight, int baseline,
                              int paddingLeft, int paddingRight) {
            this.name = name;
            this.image = image;
            this.width = imgWidth;
            this.height = imgHeight;
            this.baseline = baseline;
            this.paddingLeft = paddingLeft;
            this.paddingRight = paddingRight;
        }
    }

    public static class Word {
        public String name;
        public Bitmap image = null;
        public int   width;
        public int   height;
        public int   baseline;

        public Word(String name, Bitmap image) {
            // Takes the drawn size from the bitmap itself, so image must not be null here.
            this(name, image, image.getWidth(), image.getHeight());
        }

        public Word(String name, Bitmap image, int width, int height) {
            this(name, image, width, height, BASELINE_AT_BOTTOM);
        }

        public Word(String name, Bitmap image, int width, int height, int baseline) {
            this.name = name;
            this.image = image;
            this.width = width;
            this.height = height;
            this.baseline = baseline;
        }
    }

    private ArrayList<CharacterGlyph>   mCharacters;
    /**
     * Keys are in reverse natural order, so when one word is a prefix of another, the longer one
     * is iterated first.
     */
    private TreeMap<String, Word>       mWords;

    public BitmapFont() {
        mCharacters = new ArrayList<>();
        mWords = new TreeMap<>(Collections.reverseOrder());
    }

    public void addNewCharacter(CharacterGlyph glyph) {
        // Only codes 32 to 126 fit the index scheme; any other character is logged and dropped.
        if (glyph.name < START_CHAR || glyph.name > END_CHAR) {
            WFLog.e(TAG, "name[" + glyph.name + "] not supported!!");
            return;
        }

        int index = glyph.name - START_CHAR;

        // Pads the list with null entries until index is a valid position, so glyphs can be added
        // in any order. With an empty list and '#' (index 3), four nulls are added and slot 3 is
        // then replaced.
        for (int i = index, size = mCharacters.size(); i >= size; ++size) {
            // fill up empty slots
            mCharacters.add(null);
        }

        mCharacters.set(index, glyph);
    }

    public void addNewWord(Word word) {
        // A word with the same name replaces the earlier one.
        mWords.put(word.name, word);
    }


    /**
     * A character with no glyph and no matching word produces no node but still consumes one
     * position. With words "AM" and "A" registered, "AM5" yields the "AM" image and then the glyph
     * for '5' if one exists.
     */
    public ArrayList<TextNode> getText(String text) {
        ArrayList<TextNode> nodes = new ArrayList<>();

        int cur = 0;
        while (cur < text.length()) {
            String word = findWord(text, cur);
            if (word != null) {
                TextNode node = getWord(word);
                if (node != null) {
                    WFLog.i(TAG, "word:" + word + " found");
                    nodes.add(node);
                }
                cur += word.length();
            } else {
                TextNode node = getCharacter(text.charAt(cur));
                if (node != null) {
                    WFLog.i(TAG, "char:" + text.charAt(cur) + " found");
                    nodes.add(node);
                }
                ++cur;
            }
        }

        return nodes;
    }

    private String findWord(String text, int start) {
        // All registered words that match at start are prefixes of one another, so the descending
        // iteration order returns the longest of them. Each call scans the words in turn, so cost
        // grows with the word count.
        for (String word : mWords.keySet()) {
            if (text.startsWith(word, start)) {
                return word;
            }
        }

        return null;
    }

    private TextNode getWord(String word) {
        Word w = mWords.get(word);

        if (w != null) {
            return new ImageNode(w.image, w.width, w.height, w.baseline);
        }

        return null;
    }

    private TextNode getCharacter(char ch) {
        int index = ch - START_CHAR;
        // Rejects characters below the space and codes past the last added glyph; slots left null
        // by padding return null below.
        if (index < 0 || index >= mCharacters.size()) {
            return null;
        }
        CharacterGlyph cg = mCharacters.get(index);

        if (cg != null) {
            return new ImageNode(cg.image, cg.width, cg.height, cg.baseline, cg.paddingLeft, cg.paddingRight);
        }

        return null;
    }
}
