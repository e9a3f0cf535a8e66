package com.baidu.simeji.skins.customskin.cropper;

import java.util.Random;

class EffectPickTask implements Runnable {
    final EffectLoadTask task;

    EffectPickTask(EffectLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Random random = new Random();
        // nextInt throws on an empty list. Index 0 holds the null "no effect" entry. The list is
        // read under the lock, so a load rebuilding it meanwhile is never seen half filled.
        synchronized (task.creator.lock) {
            int index = random.nextInt(task.creator.effects.size());
            if (task.callback != null)
                task.callback.onResult(task.creator.effects.get(index));
        }
    }
}
