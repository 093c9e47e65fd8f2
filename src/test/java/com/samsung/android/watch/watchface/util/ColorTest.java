/*
 * Checks the colour helpers under Robolectric. It covers parsing of colour strings with an
 * optional trailing percent alpha, rejection of malformed strings, channel-wise multiplication of
 * two ARGB ints, and lookup of a localised colour name that falls back to a fixed string for
 * unknown, malformed, empty or null input.
 */
package com.samsung.android.watch.watchface.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.samsung.android.watch.watchface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorTest {
    @Test
    public void parsesEachAcceptedFormAndRejectsTheRest() {
        // 30 % of 255 is 76.5, which rounds to 77 = 0x4D, so only the alpha byte changes and the
        // RGB bytes stay FF0000.
        assertEquals(0x4DFF0000, Color.parseColor("#FF000030%"));   // 30 % of 255, rounded
        assertEquals(0x00123456, Color.parseColor("#1234560%"));
        // Each string must throw IllegalArgumentException: no leading '#', nine hex digits, a
        // percent above 100, a percent sign with no digits, and a non-digit before the percent
        // sign.
        for (String bad : new String[] {"FF0066F9", "#FF0066F9A", "#FF0000101%", "#FF0000%", "#FF00003x%"}) {
            try {
                Color.parseColor(bad);
                // fail throws AssertionError, which the catch below does not swallow, so a string
                // that parses ends the test with that string as the message.
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        // Channels multiply as fractions of 255: alpha 0x80·0xFF/255 = 0x80, red 0xFF·0x80/255 =
        // 0x80, green 0x80·0x80/255 ≈ 64 = 0x40, blue 0.
        assertEquals(0x80804000, Color.multiplyColors(0x80FF8000, 0xFF808080));
    }

    @Test
    public void colorCodeNameNamesKnownCodesAndFallsBackOnOthers() {
        Context context = RuntimeEnvironment.getApplication();
        String blue = context.getString(R.string.color_name_blue);
        String noInfo = context.getString(R.string.weather_no_info);
        // The same code gets the same name in eight-digit, six-digit (alpha left out) and int
        // form.
        assertEquals(blue, ColorCodeName.getColorName("#FF0066F9", context));
        assertEquals(blue, ColorCodeName.getColorName("#0066F9", context));
        assertEquals(blue, ColorCodeName.getColorName(0xFF0066F9, context));
        assertEquals(noInfo, ColorCodeName.getColorName("#FF0066F8", context));   // no nearest match
        assertEquals(noInfo, ColorCodeName.getColorName("#FF0066F", context));    // malformed
        assertEquals(noInfo, ColorCodeName.getColorName("", context));
        assertEquals(noInfo, ColorCodeName.getColorName((String) null, context));
    }
}
