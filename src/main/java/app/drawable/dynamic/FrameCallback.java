/*
 * Receives a loaded frame or an error message from FrameLoadTask.
 */
package app.drawable.dynamic;

public interface FrameCallback {
    void onFrameLoaded(CachedFrame frame);

    void onFrameError(String message);
}
