package app.engine;

import app3.InputViewManager;

import app.keyboard.settings.KeyboardSettings;
import app.keyboard.settings.KeyboardSettingsHolder;

/**
 * Settings live in the holder; lifecycle calls go to the InputViewManager singleton's listener.
 */
public class InputEngine {
    public KeyboardSettingsHolder engine;

    public InputEngine() {
        this.engine = new KeyboardSettingsHolder();
    }

    /**
     * Static, so it reads the singleton's listener without an instance.
     */
    public static boolean isEnabled() {
        return InputViewManager.getInstance().getListener().isEnabled();
    }

    public KeyboardSettings getSession() {
        return this.engine.getSettings();
    }

    public void finish() {
        InputViewManager.getInstance().getListener().onDetach();
    }

    public void onStart() {
        InputViewManager.getInstance().getListener().onAttach();
    }

    /**
     * A new keyboard was built: the host reloads what the keyboard shows from its caches
     * (the recent-emoji keys). Nothing happens before the host is attached.
     */
    public void refresh() {
        if (InputViewManager.getInstance().getListener() != null) {
            InputViewManager.getInstance().getListener().reloadKeyboard();
        }
    }

    public void setSession(KeyboardSettings settings) {
        this.engine.setSettings(settings);
    }
}
