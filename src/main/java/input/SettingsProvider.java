package input;

import settings.InputSettings;

/**
 * The current input settings snapshot (the keyboard state's InputSettings), for the suggestion
 * pipeline. AppComponent.onStateSnapshotChanged keeps it up to date; null until the first one.
 */
public class SettingsProvider {
    private volatile InputSettings current;

    public InputSettings getCurrent() {
        return current;
    }

    public void setCurrent(InputSettings current) {
        this.current = current;
    }
}
