/*
 * Declares emoji translation queries and state hooks, with a NOOP fallback that SubRegistry
 * returns when no implementation is set.
 */
package app.subs;

public interface EmojiTranslateSub {
    boolean isEnabled();

    String translate(CharSequence text, boolean fromEmoji);

    boolean isEmojiCode(int code);

    boolean isTranslatable(String text);

    boolean isSameEmoji(String packageName, String text);

    void setActive(boolean active);

    void reset();

    /**
     * Every boolean query answers false, and setActive and reset do nothing. translate returns
     * null rather than echoing its input, so a caller cannot use the result as text without a null
     * check.
     */
    EmojiTranslateSub NOOP = new EmojiTranslateSub() {
        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public String translate(CharSequence text, boolean fromEmoji) {
            return null;
        }

        @Override
        public boolean isEmojiCode(int code) {
            return false;
        }

        @Override
        public boolean isTranslatable(String text) {
            return false;
        }

        @Override
        public boolean isSameEmoji(String packageName, String text) {
            // Reports false for every package name and text.
            return false;
        }

        @Override
        public void setActive(boolean active) {
        }

        @Override
        public void reset() {
        }
    };
}
