/*
 * Holds at most one Listener and passes frame and input events to it. Calls made while no listener
 * is set are dropped.
 */
package widget;

public class EventForwarder {

    public static interface Listener {
        public void onFrame();

        public void onEvent(String action, int event, int position, int pointerId);
    }

    /**
     * Replaced by setListener. Setting null silences forwarding.
     */
    private Listener listener;

    public void forwardFrame() {
        if (listener != null) {
            listener.onFrame();
        }
    }

    /** Passes on a frame for the work just done, such as an uploaded texture. */
    public void flush() {
        forwardFrame();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void forwardEvent(String action, int event, int position, int pointerId) {
        if (listener != null) {
            listener.onEvent(action, event, position, pointerId);
        }
    }

}
