package messenger;

/**
 * Stand-in for the messaging app's share SDK: what an intent from the messaging app says about the
 * share it answers (where in the app that share started).
 */
public class ShareInfo {
    public final String source;

    ShareInfo(String source) {
        this.source = source;
    }
}
