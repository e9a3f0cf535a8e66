package compat;

import android.graphics.Paint;
import android.text.TextUtils;

/**
 * Whether the system font can draw a text (an emoji, say) with the paint's typeface.
 */
public class GlyphChecker {

    public static boolean hasGlyph(Paint paint, String text) {
        return !TextUtils.isEmpty(text) && paint.hasGlyph(text);
    }
}
