package app.gl3;

/**
 * Debug log hook; it prints nothing.
 */
public class LogUtils {
    /**
     * The body is empty, so callers still build the message but nothing is written.
     */
    public static void logDebug(String tag, String message) {
    }
}
