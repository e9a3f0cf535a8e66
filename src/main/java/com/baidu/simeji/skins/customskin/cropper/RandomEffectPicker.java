package com.baidu.simeji.skins.customskin.cropper;

import java.util.Random;

/**
 * Hands a random effect list entry to the callback.
 */
class RandomEffectPicker implements Runnable {

    final EffectListLoader loader;

    RandomEffectPicker(EffectListLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        Random random = new Random();
        // The list must not be empty, since nextInt(0) throws. Index 0 yields null. The list is
        // read under the lock, so a load rebuilding it meanwhile is never seen half filled.
        synchronized (SkinEasyCreator.getLock(loader.creator)) {
            int index = random.nextInt(SkinEasyCreator.getEffectList(loader.creator).size());
            if (loader.callback != null) {
                loader.callback.onResult(SkinEasyCreator.getEffectList(loader.creator).get(index));
            }
        }
    }
}
