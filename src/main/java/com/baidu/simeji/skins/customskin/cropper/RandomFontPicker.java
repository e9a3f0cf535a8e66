package com.baidu.simeji.skins.customskin.cropper;

import java.util.Random;

/**
 * Hands a random font list entry to the callback.
 */
class RandomFontPicker implements Runnable {

    final FontListLoader loader;

    RandomFontPicker(FontListLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        Random random = new Random();
        // The list must not be empty, since nextInt(0) throws. Index 0 yields null. The list is
        // read under the lock, so a load rebuilding it meanwhile is never seen half filled.
        synchronized (SkinEasyCreator.getLock(loader.creator)) {
            int index = random.nextInt(SkinEasyCreator.getFontList(loader.creator).size());
            if (loader.callback != null) {
                loader.callback.onResult(SkinEasyCreator.getFontList(loader.creator).get(index));
            }
        }
    }
}
