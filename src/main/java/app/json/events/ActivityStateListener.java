package app.json.events;

/**
 * Told when the message service starts a new sync round, so it can check the app's default and
 * enabled state again.
 */
public interface ActivityStateListener {
    void onDefaultCheck();
}
