/*
 * A mutable slot for one KeyboardSettings instance; getSettings returns null until setSettings has
 * been called.
 */
package app.keyboard.settings;

public class KeyboardSettingsHolder {
    private KeyboardSettings settings;
    public KeyboardSettings getSettings() {
        return settings;
    }
    public void setSettings(KeyboardSettings settings) {
        this.settings = settings;
    }
}
