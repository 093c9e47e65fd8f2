/*
 * Turns a color code, given as hex text or as an int, into a localized color name for display. A
 * static table, built once when the class loads, maps exact int color values to string resource
 * ids. The String overload rejects null or empty input, parses the text, and passes the int to the
 * int overload. The int overload looks the value up and resolves the id through the given Context.
 * Input that cannot be parsed, or that has no exact entry, gets the weather_no_info string
 * instead, and each of these fallback paths logs through WFLog.e first.
 */
package com.samsung.android.watch.watchface.util;

import android.content.Context;

import com.samsung.android.watch.watchface.R;

import java.util.HashMap;

/**
 * Holds only static members, so callers use ColorCodeName.getColorName(...) without an instance,
 * and every caller in the process shares the one table.
 */
public class ColorCodeName {
    /**
     * Tag passed to every WFLog.e call in this class.
     */
    private static final String TAG = "ColorCodeName";
    /**
     * Double-brace initialization: an anonymous HashMap subclass whose instance initializer runs
     * the put calls below once, when this class is initialized, before either getColorName can
     * read the map. Keys are the int values Color.parseColor returns for each hex literal, and
     * values are R.string ids. Lookup matches exact values only, so a color one step away from a
     * listed one, such as #FF000001 next to #FF000000, finds nothing. Several keys share a name
     * id, so names are not unique, and if the same key were put twice HashMap would keep the later
     * id.
     */
    private static final HashMap<Integer, Integer> colorNameMap = new HashMap<Integer, Integer>()
    {{
        // Every literal in this table is written as #FF followed by six hex digits. New entries
        // should keep that form, since a lookup only succeeds when the parsed int equals a key
        // exactly.
        put(Color.parseColor("#FF000000"), R.string.color_name_black);
        put(Color.parseColor("#FF0066F9"), R.string.color_name_blue);
        put(Color.parseColor("#FF00997C"), R.string.color_name_bluish_green);
        // A second key for the same bluish green name as the line above. Near-identical shades
        // each need their own entry because nothing rounds a code to the nearest listed color.
        put(Color.parseColor("#FF009C7A"), R.string.color_name_bluish_green);
        put(Color.parseColor("#FF018C93"), R.string.color_name_deep_greenish_blue);
        put(Color.parseColor("#FF062B32"), R.string.color_name_very_dark_greenish_blue);
        put(Color.parseColor("#FF063220"), R.string.color_name_very_dark_bluish_green);
        put(Color.parseColor("#FF0B1832"), R.string.color_name_very_dark_blue);
        put(Color.parseColor("#FF0E4F5C"), R.string.color_name_dark_greenish_blue);
        put(Color.parseColor("#FF117184"), R.string.color_name_deep_greenish_blue);
        put(Color.parseColor("#FF153044"), R.string.color_name_very_dark_grayish_blue);
        put(Color.parseColor("#FF17BA70"), R.string.color_name_green);
        put(Color.parseColor("#FF18BC71"), R.string.color_name_green);
        put(Color.parseColor("#FF190F32"), R.string.color_name_very_dark_violet);
        put(Color.parseColor("#FF1D3319"), R.string.color_name_very_dark_green);
        put(Color.parseColor("#FF1D97AF"), R.string.color_name_strong_greenish_blue);
        // Grays are also keyed by exact neutral values. #FF1E1E1E, #FF3A3A3A, #FF575757, #FF737373
        // and #FF8F8F8F map to dim, very dark, dark, medium and plain gray, so a neutral that
        // falls between two of them, such as #FF2C2C2C, gets no name.
        put(Color.parseColor("#FF1E1E1E"), R.string.color_name_dim_gray);
        put(Color.parseColor("#FF1E325A"), R.string.color_name_dark_blue);
        put(Color.parseColor("#FF1F6044"), R.string.color_name_dark_green);
        put(Color.parseColor("#FF244382"), R.string.color_name_deep_blue);
        put(Color.parseColor("#FF28302E"), R.string.color_name_dark_grayish_green);
        put(Color.parseColor("#FF2951A1"), R.string.color_name_strong_blue);
        put(Color.parseColor("#FF295D47"), R.string.color_name_dark_bluish_green);
        put(Color.parseColor("#FF2A4D23"), R.string.color_name_dark_green);
        put(Color.parseColor("#FF2D0E33"), R.string.color_name_very_dark_purple);
        put(Color.parseColor("#FF2D111F"), R.string.color_name_very_dark_pink);
        put(Color.parseColor("#FF2D3417"), R.string.color_name_very_dark_yellow_green);
        put(Color.parseColor("#FF2F1E5B"), R.string.color_name_dark_violet);
        put(Color.parseColor("#FF301212"), R.string.color_name_very_dark_red);
        put(Color.parseColor("#FF301D0F"), R.string.color_name_very_dark_orange);
        put(Color.parseColor("#FF31170F"), R.string.color_name_dark_reddish_brown);
        put(Color.parseColor("#FF322813"), R.string.color_name_very_dark_orange_yellow);
        put(Color.parseColor("#FF3281E6"), R.string.color_name_light_blue);
        put(Color.parseColor("#FF333216"), R.string.color_name_very_dark_yellow);
        put(Color.parseColor("#FF35465A"), R.string.color_name_grayish_blue);
        put(Color.parseColor("#FF358664"), R.string.color_name_deep_bluish_green);
        put(Color.parseColor("#FF363527"), R.string.color_name_dark_grayish_olive);
        put(Color.parseColor("#FF36454F"), R.string.color_name_dark_grayish_blue);
        put(Color.parseColor("#FF38662F"), R.string.color_name_deep_green);
        put(Color.parseColor("#FF39A8BE"), R.string.color_name_vivid_greenish_blue);
        put(Color.parseColor("#FF3A3A3A"), R.string.color_name_very_dark_gray);
        put(Color.parseColor("#FF3A4B47"), R.string.color_name_dark_grayish_green);
        put(Color.parseColor("#FF3B60AB"), R.string.color_name_vivid_blue);
        put(Color.parseColor("#FF3C2F38"), R.string.color_name_dark_grayish_purple);
        put(Color.parseColor("#FF3D73E8"), R.string.color_name_light_blue);
        put(Color.parseColor("#FF3E322C"), R.string.color_name_grayish_brown);
        put(Color.parseColor("#FF42B183"), R.string.color_name_strong_bluish_green);
        put(Color.parseColor("#FF43302E"), R.string.color_name_dark_reddish_brown);
        put(Color.parseColor("#FF452D82"), R.string.color_name_deep_violet);
        put(Color.parseColor("#FF47C791"), R.string.color_name_vivid_bluish_green);
        put(Color.parseColor("#FF483C32"), R.string.color_name_dark_grayish_yellowish_brown);
        // Blue has three keys: #FF0066F9 above, this one, and #FF5A84D9 further down. Any of the
        // three returns the same string.
        put(Color.parseColor("#FF4A74E0"), R.string.color_name_blue);
        put(Color.parseColor("#FF4C516D"), R.string.color_name_grayish_violet);
        put(Color.parseColor("#FF50404D"), R.string.color_name_grayish_purple);
        put(Color.parseColor("#FF515D2B"), R.string.color_name_dark_yellow_green);
        put(Color.parseColor("#FF516183"), R.string.color_name_bluish_gray);
        put(Color.parseColor("#FF531E5D"), R.string.color_name_dark_purple);
        put(Color.parseColor("#FF536878"), R.string.color_name_grayish_blue);
        put(Color.parseColor("#FF543D3F"), R.string.color_name_grayish_pinkish_brown);
        put(Color.parseColor("#FF549947"), R.string.color_name_strong_green);
        put(Color.parseColor("#FF553A97"), R.string.color_name_strong_violet);
        put(Color.parseColor("#FF554C69"), R.string.color_name_dark_grayish_violet);
        put(Color.parseColor("#FF575757"), R.string.color_name_dark_gray);
        put(Color.parseColor("#FF57C3D9"), R.string.color_name_greenish_blue);
        put(Color.parseColor("#FF5A0E0E"), R.string.color_name_dark_red);
        put(Color.parseColor("#FF5A84D9"), R.string.color_name_blue);
        put(Color.parseColor("#FF5B461B"), R.string.color_name_dark_orange_yellow);
        put(Color.parseColor("#FF5B5842"), R.string.color_name_grayish_olive);
        put(Color.parseColor("#FF5B5922"), R.string.color_name_dark_yellow);
        put(Color.parseColor("#FF5BCAE4"), R.string.color_name_light_greenish_blue);
        put(Color.parseColor("#FF5C2311"), R.string.color_name_dark_reddish_orange);
        put(Color.parseColor("#FF5C3214"), R.string.color_name_dark_orange);
        put(Color.parseColor("#FF5C504F"), R.string.color_name_reddish_gray);
        put(Color.parseColor("#FF5D0B34"), R.string.color_name_dark_pink);
        put(Color.parseColor("#FF5E716A"), R.string.color_name_dark_grayish_green);
        put(Color.parseColor("#FF5FD9A6"), R.string.color_name_bluish_green);
        put(Color.parseColor("#FF61B351"), R.string.color_name_vivid_green);
        put(Color.parseColor("#FF634BA0"), R.string.color_name_vivid_violet);
        put(Color.parseColor("#FF635147"), R.string.color_name_light_grayish_brown);
        put(Color.parseColor("#FF674C47"), R.string.color_name_grayish_reddish_brown);
        put(Color.parseColor("#FF6DE5F4"), R.string.color_name_light_greenish_blue);
        put(Color.parseColor("#FF6ECC5C"), R.string.color_name_green);
        put(Color.parseColor("#FF737373"), R.string.color_name_medium_gray);
        put(Color.parseColor("#FF73D2E6"), R.string.color_name_brilliant_greenish_blue);
        put(Color.parseColor("#FF74853D"), R.string.color_name_deep_yellow_green);
        put(Color.parseColor("#FF752B84"), R.string.color_name_deep_purple);
        put(Color.parseColor("#FF7D8984"), R.string.color_name_greenish_gray);
        put(Color.parseColor("#FF7E6D5A"), R.string.color_name_light_grayish_yellowish_brown);
        put(Color.parseColor("#FF81878B"), R.string.color_name_bluish_gray);
        put(Color.parseColor("#FF82A3E6"), R.string.color_name_brilliant_blue);
        put(Color.parseColor("#FF841617"), R.string.color_name_deep_red);
        put(Color.parseColor("#FF841C50"), R.string.color_name_deep_pink);
        put(Color.parseColor("#FF843993"), R.string.color_name_strong_purple);
        put(Color.parseColor("#FF84491E"), R.string.color_name_deep_orange);
        put(Color.parseColor("#FF846527"), R.string.color_name_deep_orange_yellow);
        put(Color.parseColor("#FF848132"), R.string.color_name_deep_yellow);
        put(Color.parseColor("#FF85351C"), R.string.color_name_deep_reddish_orange);
        put(Color.parseColor("#FF876CCC"), R.string.color_name_violet);
        put(Color.parseColor("#FF89E6BF"), R.string.color_name_brilliant_bluish_green);
        put(Color.parseColor("#FF8A8776"), R.string.color_name_light_olive_gray);
        put(Color.parseColor("#FF8BD17D"), R.string.color_name_brilliant_green);
        put(Color.parseColor("#FF8C8767"), R.string.color_name_light_grayish_olive);
        put(Color.parseColor("#FF8C92AC"), R.string.color_name_pale_purplish_blue);
        put(Color.parseColor("#FF8D7A8C"), R.string.color_name_grayish_purple);
        put(Color.parseColor("#FF8DA399"), R.string.color_name_pale_green);
        put(Color.parseColor("#FF8E5E4A"), R.string.color_name_light_reddish_brown);
        put(Color.parseColor("#FF8E8279"), R.string.color_name_light_brownish_gray);
        put(Color.parseColor("#FF8F4A9D"), R.string.color_name_vivid_purple);
        put(Color.parseColor("#FF8F817F"), R.string.color_name_grayish_red);
        put(Color.parseColor("#FF8F8F8F"), R.string.color_name_gray);
        put(Color.parseColor("#FF8F9779"), R.string.color_name_grayish_yellow_green);
        put(Color.parseColor("#FF91A3B0"), R.string.color_name_pale_blue);
        put(Color.parseColor("#FF927BCC"), R.string.color_name_brilliant_violet);
        put(Color.parseColor("#FF94AD42"), R.string.color_name_strong_yellow_green);
        put(Color.parseColor("#FF958070"), R.string.color_name_light_grayish_reddish_brown);
        put(Color.parseColor("#FF966F68"), R.string.color_name_light_reddish_brown);
        put(Color.parseColor("#FF9690AB"), R.string.color_name_pale_violet);
        put(Color.parseColor("#FF96B4C8"), R.string.color_name_pale_blue);
        put(Color.parseColor("#FF9753A4"), R.string.color_name_purple);
        put(Color.parseColor("#FF977F73"), R.string.color_name_light_reddish_brown);
        put(Color.parseColor("#FF9DD1F3"), R.string.color_name_pale_blue);
        put(Color.parseColor("#FF9DE4F2"), R.string.color_name_light_greenish_blue);
        put(Color.parseColor("#FF9E9282"), R.string.color_name_light_brownish_gray);
        put(Color.parseColor("#FFA2C23A"), R.string.color_name_vivid_yellow_green);
        put(Color.parseColor("#FFAA98A9"), R.string.color_name_pale_purple);
        put(Color.parseColor("#FFAAF2D4"), R.string.color_name_light_bluish_green);
        put(Color.parseColor("#FFAB90A1"), R.string.color_name_light_grayish_purple);
        put(Color.parseColor("#FFABABAB"), R.string.color_name_silver);
        put(Color.parseColor("#FFABB49C"), R.string.color_name_pale_green);
        put(Color.parseColor("#FFACC4F2"), R.string.color_name_light_blue);
        put(Color.parseColor("#FFAD4424"), R.string.color_name_strong_reddish_orange);
        put(Color.parseColor("#FFAD5F28"), R.string.color_name_strong_orange);
        put(Color.parseColor("#FFADA935"), R.string.color_name_strong_yellow);
        put(Color.parseColor("#FFADBF90"), R.string.color_name_grayish_yellow_green);
        put(Color.parseColor("#FFAE1F23"), R.string.color_name_strong_red);
        put(Color.parseColor("#FFAE2067"), R.string.color_name_strong_pink);
        put(Color.parseColor("#FFAE652D"), R.string.color_name_deep_orange);
        put(Color.parseColor("#FFAE9B82"), R.string.color_name_light_yellowish_brown);
        put(Color.parseColor("#FFAF76BA"), R.string.color_name_brilliant_purple);
        put(Color.parseColor("#FFAF832C"), R.string.color_name_strong_orange_yellow);
        put(Color.parseColor("#FFB1928E"), R.string.color_name_light_grayish_red);
        put(Color.parseColor("#FFB2BEB5"), R.string.color_name_light_greenish_gray);
        put(Color.parseColor("#FFB4BCC0"), R.string.color_name_light_bluish_gray);
        put(Color.parseColor("#FFB5E141"), R.string.color_name_yellow_green);
        put(Color.parseColor("#FFB6F2A9"), R.string.color_name_light_green);
        put(Color.parseColor("#FFB8D94C"), R.string.color_name_yellow_green);
        put(Color.parseColor("#FFB9B57D"), R.string.color_name_moderate_greenish_yellow);
        put(Color.parseColor("#FFBCD4E6"), R.string.color_name_very_pale_blue);
        put(Color.parseColor("#FFBD821C"), R.string.color_name_deep_orange_yellow);
        put(Color.parseColor("#FFBDADE6"), R.string.color_name_light_violet);
        put(Color.parseColor("#FFBEEF92"), R.string.color_name_light_yellow_green);
        put(Color.parseColor("#FFBFB1D2"), R.string.color_name_pale_violet);
        put(Color.parseColor("#FFC0C8E1"), R.string.color_name_very_pale_purplish_blue);
        put(Color.parseColor("#FFC1A5F9"), R.string.color_name_light_violet);
        put(Color.parseColor("#FFC1B6B3"), R.string.color_name_pale_red);
        put(Color.parseColor("#FFC1D6C5"), R.string.color_name_pale_green);
        put(Color.parseColor("#FFC2B280"), R.string.color_name_grayish_greenish_yellow);
        put(Color.parseColor("#FFC3A6B1"), R.string.color_name_grayish_pink);
        put(Color.parseColor("#FFC4C3DD"), R.string.color_name_very_pale_violet);
        put(Color.parseColor("#FFC7ADA3"), R.string.color_name_light_grayish_orange);
        put(Color.parseColor("#FFC7C7C7"), R.string.color_name_light_gray);
        put(Color.parseColor("#FFCC9DD5"), R.string.color_name_light_purple);
        put(Color.parseColor("#FFCCE773"), R.string.color_name_brilliant_yellow_green);
        put(Color.parseColor("#FFCD5551"), R.string.color_name_deep_red);
        put(Color.parseColor("#FFD1EA27"), R.string.color_name_yellow_green);
        put(Color.parseColor("#FFD3D6D8"), R.string.color_name_light_gray);
        put(Color.parseColor("#FFD4FAEA"), R.string.color_name_bluish_green_white);
        put(Color.parseColor("#FFD55129"), R.string.color_name_vivid_reddish_orange);
        put(Color.parseColor("#FFD5CF25"), R.string.color_name_vivid_yellow);
        put(Color.parseColor("#FFD6C6B0"), R.string.color_name_beige);
        put(Color.parseColor("#FFD6CADD"), R.string.color_name_very_pale_purple);
        put(Color.parseColor("#FFD6E0DC"), R.string.color_name_pale_greenish_gray);
        put(Color.parseColor("#FFD71D7A"), R.string.color_name_vivid_pink);
        put(Color.parseColor("#FFD7CA9C"), R.string.color_name_pale_orange_yellow);
        put(Color.parseColor("#FFD7E2FA"), R.string.color_name_blueish_white);
        put(Color.parseColor("#FFD87229"), R.string.color_name_vivid_orange);
        put(Color.parseColor("#FFD89E2A"), R.string.color_name_vivid_orange_yellow);
        put(Color.parseColor("#FFD92222"), R.string.color_name_vivid_red);
        put(Color.parseColor("#FFDAFAD3"), R.string.color_name_greenish_white);
        put(Color.parseColor("#FFDB555B"), R.string.color_name_red);
        put(Color.parseColor("#FFDE0082"), R.string.color_name_pink);
        put(Color.parseColor("#FFDECAAF"), R.string.color_name_pale_orange_yellow);
        put(Color.parseColor("#FFDED2C9"), R.string.color_name_beige);
        put(Color.parseColor("#FFDEF29E"), R.string.color_name_light_yellow_green);
        put(Color.parseColor("#FFDEF5FA"), R.string.color_name_greenish_blue_white);
        put(Color.parseColor("#FFE1A9A9"), R.string.color_name_reddish_white);
        // Both this value and #FFECECEC further down resolve to the smoke name.
        put(Color.parseColor("#FFE3E3E3"), R.string.color_name_smoke);
        put(Color.parseColor("#FFE6D3DB"), R.string.color_name_pale_pink);
        put(Color.parseColor("#FFE6DEFA"), R.string.color_name_violet_white);
        put(Color.parseColor("#FFE9E9ED"), R.string.color_name_pale_bluish_gray);
        put(Color.parseColor("#FFEAD8D7"), R.string.color_name_very_pale_red);
        put(Color.parseColor("#FFEBBEA7"), R.string.color_name_light_orange);
        put(Color.parseColor("#FFECECEC"), R.string.color_name_smoke);
        put(Color.parseColor("#FFEE4747"), R.string.color_name_red);
        put(Color.parseColor("#FFEE5E2C"), R.string.color_name_reddish_orange);
        put(Color.parseColor("#FFEE6767"), R.string.color_name_brilliant_red);
        put(Color.parseColor("#FFEF3793"), R.string.color_name_pink);
        put(Color.parseColor("#FFEF67AB"), R.string.color_name_brilliant_pink);
        put(Color.parseColor("#FFEFC5BE"), R.string.color_name_reddish_orange_white);
        put(Color.parseColor("#FFF06F48"), R.string.color_name_reddish_orange);
        put(Color.parseColor("#FFF0873C"), R.string.color_name_orange);
        put(Color.parseColor("#FFF0A21D"), R.string.color_name_orange_yellow);
        put(Color.parseColor("#FFF1B212"), R.string.color_name_light_orange_yellow);
        put(Color.parseColor("#FFF1FAD3"), R.string.color_name_yellow_green_white);
        put(Color.parseColor("#FFF2636A"), R.string.color_name_light_red);
        put(Color.parseColor("#FFF2B6D1"), R.string.color_name_pinkish_white);
        put(Color.parseColor("#FFF48867"), R.string.color_name_brilliant_reddish_orange);
        put(Color.parseColor("#FFF499C7"), R.string.color_name_light_pink);
        put(Color.parseColor("#FFF4D8FA"), R.string.color_name_purplish_white);
        put(Color.parseColor("#FFF66155"), R.string.color_name_light_red);
        // #FFF2636A, #FFF66155 and this value are three separate keys that all resolve to light
        // red.
        put(Color.parseColor("#FFF69797"), R.string.color_name_light_red);
        put(Color.parseColor("#FFF8B09A"), R.string.color_name_light_reddish_orange);
        put(Color.parseColor("#FFF9EE34"), R.string.color_name_yellow);
        put(Color.parseColor("#FFF9F699"), R.string.color_name_light_yellow);
        put(Color.parseColor("#FFFAA467"), R.string.color_name_brilliant_orange);
        put(Color.parseColor("#FFFAB427"), R.string.color_name_orange_yellow);
        put(Color.parseColor("#FFFAF56C"), R.string.color_name_brilliant_yellow);
        put(Color.parseColor("#FFFBC966"), R.string.color_name_brilliant_orange_yellow);
        put(Color.parseColor("#FFFBCACA"), R.string.color_name_reddish_white);
        put(Color.parseColor("#FFFBCADD"), R.string.color_name_pinkish_white);
        put(Color.parseColor("#FFFBD7CC"), R.string.color_name_reddish_orange_white);
        put(Color.parseColor("#FFFBDA98"), R.string.color_name_light_orange_yellow);
        put(Color.parseColor("#FFFBF9C9"), R.string.color_name_yellowish_white);
        put(Color.parseColor("#FFFCC298"), R.string.color_name_light_orange);
        // Entries need not be in hex order; here FFCFAD comes before FFC4A6 and FDE0CC. Order has
        // no effect on HashMap lookup.
        put(Color.parseColor("#FFFFCFAD"), R.string.color_name_pale_orange_yellow);
        put(Color.parseColor("#FFFFC4A6"), R.string.color_name_pale_orange_yellow);
        put(Color.parseColor("#FFFDE0CC"), R.string.color_name_orangish_white);
        put(Color.parseColor("#FFFDEDCC"), R.string.color_name_orange_yellowish_white);
        put(Color.parseColor("#FFFFA352"), R.string.color_name_light_orange);
        put(Color.parseColor("#FFFFA943"), R.string.color_name_orange_yellow);
        put(Color.parseColor("#FFFFD1B2"), R.string.color_name_orangish_white);
        put(Color.parseColor("#FFFFD84F"), R.string.color_name_yellow);
        put(Color.parseColor("#FFFFF5D9"), R.string.color_name_yellowish_white);
        put(Color.parseColor("#FFFFFFFF"), R.string.color_name_white);

    }};

    /**
     * Entry point for hex text. The checks run in order: null, then empty, then parse and look up.
     * Each failure returns the weather_no_info string rather than throwing on bad input. context
     * must be non-null because every path calls context.getString.
     */
    public static String getColorName(String colorCode, Context context) {
        // Tested before isEmpty, because isEmpty on a null reference would throw
        // NullPointerException.
        if (colorCode == null) {
            WFLog.e(TAG, "colorCode is null!");
            return context.getString(R.string.weather_no_info);
        } else if (colorCode.isEmpty()) {
            WFLog.e(TAG, "colorCode is empty!");
            return context.getString(R.string.weather_no_info);
        } else {
            // The try covers both the parse and the int overload. An exception from
            // Color.parseColor on malformed text, or from context.getString during the lookup,
            // therefore ends in the same logged fallback.
            try {
                // Delegates to the int overload, so text and int callers share one table and one
                // miss path. For example, "#FF0066F9" parses to the key put for the blue name and
                // returns that string.
                return getColorName(Color.parseColor(colorCode), context);
            } catch (Exception e) {
                // Logs only the exception message; the colorCode text that caused it is not
                // included in this log line.
                WFLog.e(TAG, "getColorName: exception message = [" + e.getMessage() + "]");
                // Uses the same fallback resource as the null, empty and missing-key paths, so
                // callers cannot tell these cases apart from the returned string.
                return context.getString(R.string.weather_no_info);
            }
        }
    }

    /**
     * Looks up an int color directly, so callers that already hold a parsed color skip the string
     * checks. The int is boxed to Integer for the HashMap, and Integer equality compares values,
     * so any int equal to a key matches. There is no range check and no nearest match: a value not
     * put in the table goes to the miss branch. Unlike the String overload, nothing here catches
     * exceptions, so a failure inside context.getString reaches the caller.
     */
    public static String getColorName(int colorCode, Context context) {
        // containsKey is checked first so the get below never unboxes a null. Every value put in
        // the table is a non-null resource id.
        if (colorNameMap.containsKey(colorCode)) {
            // The Integer id is unboxed to int for getString, which returns the text from the
            // resources for the current locale.
            return context.getString(colorNameMap.get(colorCode));
        } else {
            // String concatenation prints the int in signed decimal, not hex, so convert it back
            // to hex before comparing it with the table literals.
            WFLog.e(TAG, "getColorName: no name found for colorCode = [" + colorCode + "]");
            // A miss is not an error for the caller: it receives the weather_no_info text, just as
            // for unparseable input.
            return context.getString(R.string.weather_no_info);
        }
    }
}
