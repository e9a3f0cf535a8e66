package com.baidu.simeji.skins.customskin.cropper;

import java.util.Random;

class FontPickTask implements Runnable {
    final FontLoadTask task;

    FontPickTask(FontLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Random random = new Random();
        // nextInt throws on an empty list. Index 0 holds the null default-font entry. The list is
        // read under the lock, so a load rebuilding it meanwhile is never seen half filled.
        synchronized (task.creator.lock) {
            int index = random.nextInt(task.creator.fonts.size());
            if (task.callback != null)
                task.callback.onResult(task.creator.fonts.get(index));
        }
    }

}
