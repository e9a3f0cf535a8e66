package input.font;

import app.subs.CoolFontSub;
import util.Logger;

/**
 * The keyboard's cool-font (styled letters) feature as the suggestion bar asks it. This build ships
 * no font tables, so no font is offered: text passes through unchanged. It counts the characters
 * typed through it during an input session; flushTypedStats reports and clears that count when a
 * new input starts.
 */
public class FontManager implements CoolFontSub {
    private static final String TAG = "FontManager";
    private static final FontManager INSTANCE = new FontManager();

    private int typedChars;

    public static FontManager getInstance() {
        return INSTANCE;
    }

    /** Reports the characters typed in the session that ends and starts counting again. */
    public synchronized void flushTypedStats() {
        if (typedChars > 0 && Logger.enabled) {
            Logger.debugTag(TAG, "typed with cool font: " + typedChars);
        }
        typedChars = 0;
    }

    @Override
    public boolean isEnabled() {
        return getFontCount() > 0;
    }

    @Override
    public int getFontCount() {
        return 0;
    }

    @Override
    public synchronized String convertFont(String text, boolean applyColor) {
        if (text != null) {
            typedChars += text.length();
        }
        return text;
    }

    @Override
    public int getFontIndex(String font, int def) {
        return def;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public boolean isReady() {
        return isEnabled();
    }
}
