package com.baidu.simeji.theme;

/**
 * Posted after every recovery, successful or failed. It notifies the caller's callback first,
 * then the global manager.
 */
class RecoverFinishTask implements Runnable {

    final ThemeRecoverTask task;

    RecoverFinishTask(ThemeRecoverTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            task.callback.onRecoverEnd(task.zipTheme);
        }
        ThemeRecoverCallbackManager.getInstance().notifyThemeRecovered(task.zipTheme);
    }
}
