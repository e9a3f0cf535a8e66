/*
 * Lazily created singleton with no state of its own; isEnabled reads the InputViewManager
 * singleton's listener afresh on every call.
 */
package app.config;

import app3.InputViewManager;

public class ConfigManager {
    private static ConfigManager instance;
    private ConfigManager() {

    }
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) instance = new ConfigManager();
            }
        }

        return instance;
    }

    public boolean isEnabled() {
        return InputViewManager.getInstance().getListener().isEnabled();
    }
}
