// Stand-in for the typeface manager of robototextview (the library is not served), under the project's name for it.
package com.devspark.robototextview;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Roboto typefaces by the library's typeface value. Values 0 to 11 go in pairs (regular, italic)
 * from thin to black: 0 thin, 2 light, 4 regular, 6 medium, 8 bold, 10 black. They come from the
 * system's Roboto families, which the library's bundled font files duplicate; other values give
 * the default sans-serif.
 */
public final class TypefaceHelper {
    private static final String[] FAMILIES = {
            "sans-serif-thin", "sans-serif-light", "sans-serif", "sans-serif-medium", "sans-serif", "sans-serif-black"};

    private TypefaceHelper() {
    }

    public static Typeface getTypeface(Context context, int typefaceValue) {
        if (typefaceValue < 0 || typefaceValue >= FAMILIES.length * 2) {
            return Typeface.SANS_SERIF;
        }
        int weight = typefaceValue / 2;
        int style = (weight == 4 ? Typeface.BOLD : Typeface.NORMAL) | (typefaceValue % 2 == 1 ? Typeface.ITALIC : 0);
        return Typeface.create(FAMILIES[weight], style);
    }
}
