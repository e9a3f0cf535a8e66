/*
 * Lazily created singleton whose start method calls onShow on the listener held by
 * InputViewManager.
 */
package app.startup;

import app3.InputViewManager;

public class StartupManager {
    private static volatile StartupManager instance;

    /**
     * Double-checked locking on the volatile field creates a single instance.
     */
    public static StartupManager getInstance() {
        if (instance == null) {
            synchronized (StartupManager.class) {
                if (instance == null) {
                    instance = new StartupManager();
                }
            }
        }

        return instance;
    }

    public void start() {
        InputViewManager.getInstance().getListener().onShow();
    }
}
