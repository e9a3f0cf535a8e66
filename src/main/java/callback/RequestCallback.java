package callback;

/**
 * Result of a text request: the body on success, or the error (null when none is known).
 */
public interface RequestCallback {
    void onResponse(String response);

    void onError(String error);
}
