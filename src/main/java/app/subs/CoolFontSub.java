/*
 * Declares the font-conversion calls a caller obtains through SubRegistry, with a NOOP
 * implementation that SubRegistry returns when none is registered.
 */
package app.subs;

public interface CoolFontSub {
    boolean isEnabled();

    int getFontCount();

    String convertFont(String text, boolean applyColor);

    int getFontIndex(String font, int def);

    boolean isShowing();

    boolean isReady();

    /**
     * The fallback reports disabled, not showing, not ready and zero fonts. convertFont returns
     * null, so callers must handle a null result. getFontIndex returns 0 rather than def.
     */
    CoolFontSub NOOP = new CoolFontSub() {
        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public int getFontCount() {
            return 0;
        }

        @Override
        public String convertFont(String text, boolean applyColor) {
            return null;
        }

        @Override
        public int getFontIndex(String font, int def) {
            return 0;
        }

        @Override
        public boolean isShowing() {
            return false;
        }

        @Override
        public boolean isReady() {
            return false;
        }
    };
}
