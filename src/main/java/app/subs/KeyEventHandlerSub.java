package app.subs;

/**
 * Sends a key event (key code, meta state, whether it is a system key) to the editor, supplied by
 * the host. The NOOP drops the event.
 */
public interface KeyEventHandlerSub {
    void handleKeyEvent(int code, int meta, boolean system);

    KeyEventHandlerSub NOOP = new KeyEventHandlerSub() {
        @Override
        public void handleKeyEvent(int code, int meta, boolean system) {
        }
    };
}
