package input.font;

import android.content.Context;

import app.AppContext;
import app.subs.CoolFontSub;
import prefs.UserPreference;

/**
 * The cool fonts: typed letters and digits are written with Unicode's mathematical alphabets
 * (bold, bold italic, bold script, sans-serif bold, monospace). The user's chosen font is kept in
 * the preferences (index 0: the plain font). The count of characters converted is written out by
 * flushTypedStats.
 */
public class FontManager implements CoolFontSub {
    private static final String KEY_FONT_INDEX = "key_cool_font_index";
    private static final String KEY_TYPED = "key_cool_font_typed_count";

    private static final String[] NAMES = {"normal", "bold", "bold_italic", "bold_script", "sans_bold", "monospace"};
    /** First code points of A, a and 0 for each font; 0 leaves that kind unchanged. */
    private static final int[][] BASES = {
            {0, 0, 0},
            {0x1D400, 0x1D41A, 0x1D7CE},
            {0x1D468, 0x1D482, 0},
            {0x1D4D0, 0x1D4EA, 0},
            {0x1D5D4, 0x1D5EE, 0x1D7EC},
            {0x1D670, 0x1D68A, 0x1D7F6},
    };

    private static final FontManager INSTANCE = new FontManager();

    private int typedCount;

    public static FontManager getInstance() {
        return INSTANCE;
    }

    private static int currentIndex() {
        final Context context = AppContext.getContext();
        final int index = context == null ? 0 : UserPreference.getInt(context, KEY_FONT_INDEX, 0);
        return index >= 0 && index < NAMES.length ? index : 0;
    }

    @Override
    public boolean isEnabled() {
        return currentIndex() != 0;
    }

    @Override
    public int getFontCount() {
        return NAMES.length;
    }

    /** The text in the chosen font; the fonts have no colour, so applyColor changes nothing. */
    @Override
    public String convertFont(String text, boolean applyColor) {
        return convertFont(text, currentIndex());
    }

    /** The text in the font of that index (0 leaves it as it is). */
    public String convertFont(String text, int index) {
        if (text == null || index == 0) {
            return text;
        }
        final int[] base = BASES[index];
        final StringBuilder out = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            int cp = c;
            if (c >= 'A' && c <= 'Z' && base[0] != 0) {
                cp = base[0] + (c - 'A');
            } else if (c >= 'a' && c <= 'z' && base[1] != 0) {
                cp = base[1] + (c - 'a');
            } else if (c >= '0' && c <= '9' && base[2] != 0) {
                cp = base[2] + (c - '0');
            }
            if (cp != c) {
                typedCount++;
            }
            out.appendCodePoint(cp);
        }
        return out.toString();
    }

    public String getFontName(int index) {
        return NAMES[index];
    }

    @Override
    public int getFontIndex(String font, int def) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(font)) {
                return i;
            }
        }
        return def;
    }

    /** The fonts have no picker of their own here. */
    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /** Adds the characters converted since the last flush to the stored count. */
    public void flushTypedStats() {
        final Context context = AppContext.getContext();
        if (context == null || typedCount == 0) {
            return;
        }
        UserPreference.putInt(context, KEY_TYPED, UserPreference.getInt(context, KEY_TYPED, 0) + typedCount);
        typedCount = 0;
    }
}
