package gif.tasks;

/**
 * Receives the result of a GIF request task: the response text with the task's type (which
 * chooses the parser), or an error. Called on the worker thread that ran the task.
 */
public interface GifRequestCallback {
    void onRequestStarted(String urlPath);

    void onRequestCanceled(String urlPath);

    void onDataReceived(int type, String data);

    void onLoadError(int type, String reason);
}
