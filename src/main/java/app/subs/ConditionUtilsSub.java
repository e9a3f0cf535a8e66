package app.subs;

/**
 * Facts about the editor the keyboard is typing into, supplied by the host.
 */
public interface ConditionUtilsSub {
    boolean isGrowtopiaApp();

    boolean isWordPredictionEnabled();

    boolean isBrowserInput();

    /** Whether the editor is one where the suggestion strip offers the cool-font button. */
    boolean isCoolFontEnabled();

    ConditionUtilsSub NOOP = new ConditionUtilsSub() {
        @Override
        public boolean isGrowtopiaApp() {
            return false;
        }

        @Override
        public boolean isWordPredictionEnabled() {
            return false;
        }

        @Override
        public boolean isBrowserInput() {
            return false;
        }

        @Override
        public boolean isCoolFontEnabled() {
            return false;
        }
    };
}
