package com.samsung.android.watch.watchface.util;

/**
 * Color codes as the watch face writes them.
 */
public class Color {
    /**
     * Parses "#RRGGBB", "#AARRGGBB" or "#RRGGBBnn%", where nn is the alpha in percent (0 to 100).
     * Any other input throws IllegalArgumentException.
     */
    public static int parseColor(String colorString) {
        if (colorString != null && colorString.startsWith("#")) {
            String code = colorString.substring(1);
            try {
                if (code.endsWith("%") && code.length() > 7 && code.length() <= 10) {
                    int percent = Integer.parseInt(code.substring(6, code.length() - 1));
                    if (percent >= 0 && percent <= 100) {
                        int alpha = Math.round(percent * 255 / 100f);
                        return (alpha << 24) | Integer.parseInt(code.substring(0, 6), 16);
                    }
                } else if (code.length() == 6) {
                    return 0xFF000000 | Integer.parseInt(code, 16);
                } else if (code.length() == 8) {
                    return (int) Long.parseLong(code, 16);
                }
            } catch (NumberFormatException e) {
                // falls through to the exception below
            }
        }
        throw new IllegalArgumentException("Unknown color: " + colorString);
    }

    /**
     * Multiplies two colors channel by channel, alpha included.
     */
    public static int multiplyColors(int color1, int color2) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int c = ((color1 >>> shift) & 0xFF) * ((color2 >>> shift) & 0xFF) / 255;
            result |= c << shift;
        }
        return result;
    }
}
