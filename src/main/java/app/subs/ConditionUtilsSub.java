package app.subs;

/**
 * Facts about the editor the keyboard is typing into, supplied by the host.
 */
public interface ConditionUtilsSub {
    boolean isGrowtopiaApp();

    boolean isWordPredictionEnabled();

    boolean isBrowserInput();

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
    };
}
