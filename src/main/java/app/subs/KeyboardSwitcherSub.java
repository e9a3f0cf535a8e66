/*
 * Declares keyboard-mode queries and a pointer-down notification, with a NOOP fallback that
 * SubRegistry hands out when no implementation is registered.
 */
package app.subs;

public interface KeyboardSwitcherSub {
    void onPointerDown(int pointerId, int code);

    boolean isShifted();

    boolean isSymbolMode();

    boolean isEmojiMode();

    boolean isOpen();

    boolean isKeyEnabled(int code);

    int getCurrentMode();

    /**
     * The fallback ignores pointer events. It reports every mode flag false, and isKeyEnabled
     * false for any code. getCurrentMode returns 0.
     */
    KeyboardSwitcherSub NOOP = new KeyboardSwitcherSub() {
        @Override
        public void onPointerDown(int pointerId, int code) {
        }

        @Override
        public boolean isShifted() {
            return false;
        }

        @Override
        public boolean isSymbolMode() {
            return false;
        }

        @Override
        public boolean isEmojiMode() {
            return false;
        }

        @Override
        public boolean isOpen() {
            return false;
        }

        @Override
        public boolean isKeyEnabled(int code) {
            return false;
        }

        @Override
        public int getCurrentMode() {
            return 0;
        }
    };
}
