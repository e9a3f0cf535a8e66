package com.baidu.simeji.theme;

import java.io.File;

import recovery.ThemeCheck;
import app.util2.FileUtils;
import util.Logger;
import util.ThreadUtils;

/**
 * Recovery runs on its own thread, started from recoverSkin.
 */
class ThemeRecoverTask implements Runnable {

    final ZipCustomTheme.ThemeRecoverCallback callback;
    final ZipCustomTheme zipTheme;

    ThemeRecoverTask(ZipCustomTheme zipCustomTheme, ZipCustomTheme.ThemeRecoverCallback themeRecoverCallback) {
        this.zipTheme = zipCustomTheme;
        this.callback = themeRecoverCallback;
    }

    @Override
    public void run() {
        // The check and the set of recovering happen under the theme's monitor, so only the first
        // task that gets the monitor does the work.
        synchronized (zipTheme) {
            if (!zipTheme.recovering) {
                // Once the flag is set, every later task for this instance returns without doing
                // anything, until a failed recovery clears it.
                zipTheme.recovering = true;

                if (Logger.enabled) Logger.debugTag("ThemeRecoverCallbackManager", "recoverSkin() in ZipCustomTheme");

                if (callback != null) {
                    callback.onRecoverStart(zipTheme);
                }

                // A failed recovery clears the recovering flag and still runs the finish task.
                File themeFile = ThemeCheck.recoverSkinFile(zipTheme.skinName);
                if (FileUtils.isExistingFile(themeFile)) {
                    ZipCustomTheme.reinitFromSkin(zipTheme, zipTheme.skinName);
                    ThreadUtils.runOnMainThread(new RecoverFinishTask(this));
                } else {
                    zipTheme.recovering = false;
                    ThreadUtils.runOnMainThread(new RecoverFinishTask(this));
                }
            }
        }
    }
}
