package app.listeners;

/** Something holding GL resources that must be released on the thread the renderer runs on. */
public interface Lifecycle {
    void release();

    /** The holder is being destroyed: its resources go. */
    default void onDestroy() {
        release();
    }
}
