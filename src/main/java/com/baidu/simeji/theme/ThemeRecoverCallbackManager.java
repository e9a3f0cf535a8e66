/*
 * Keeps callbacks to be told when a theme has been recovered, as a lazily created singleton whose
 * methods are meant for the main thread. Each callback's exception is logged and the loop goes on,
 * so one failing callback does not stop the others.
 */
package com.baidu.simeji.theme;

import androidx.annotation.MainThread;

import util.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public class ThemeRecoverCallbackManager {

    private static volatile ThemeRecoverCallbackManager instance;
    private final CopyOnWriteArrayList<ThemeRecoverCallback> callbacks = new CopyOnWriteArrayList<>();

    private ThemeRecoverCallbackManager() {
    }

    public static ThemeRecoverCallbackManager getInstance() {
        if (instance == null) {
            // Locks on ThemeManager.class, sharing the monitor that ThemeManager.getInstance uses.
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeRecoverCallbackManager();
                }
            }
        }
        return instance;
    }

    @MainThread
    public void notifyThemeRecovered(ThemeConfig theme) {
        // A null theme reaches no callback.
        if (null == theme) {
            return;
        }
        for (ThemeRecoverCallback callback : callbacks) {
            if (callback != null) {
                try {
                    callback.onThemeRecovered(theme);
                } catch (Exception e) {
                    Logger.errorTag("ThemeRecoverCallbackManager", e.toString());
                }
            }
        }
    }

    @MainThread
    public void addCallback(ThemeRecoverCallback callback) {
        callbacks.add(callback);
    }

    @MainThread
    public void removeCallback(ThemeRecoverCallback callback) {
        callbacks.remove(callback);
    }

    public interface ThemeRecoverCallback {

        void onThemeRecovered(ThemeConfig theme);
    }
}
