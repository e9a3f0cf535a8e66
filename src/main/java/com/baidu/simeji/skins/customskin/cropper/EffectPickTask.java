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
        // nextInt throws on an empty list. Index 0 holds the null "no effect" entry.
        int index = random.nextInt(task.creator.effects.size());
        if (task.callback != null)
            task.callback.onResult(task.creator.effects.get(index));
    }
}
