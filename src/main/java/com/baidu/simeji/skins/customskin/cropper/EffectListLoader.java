/*
 * Runs on the worker pool to build or reuse the creator's list of effect paths, then posts a
 * random pick to the main thread. The list is rebuilt only when it is missing or the creator's
 * effect dirty flag is set. Every list access happens under the creator's lock, which
 * RandomEffectPicker also takes.
 */
package com.baidu.simeji.skins.customskin.cropper;

import util.ThreadUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.facemoji.lite.indian.R;

import java.util.ArrayList;
import java.util.List;

class EffectListLoader implements Runnable {

    final SkinEasyCreator creator;
    final SkinEasyCreator.ResultCallback callback;

    EffectListLoader(SkinEasyCreator creator, SkinEasyCreator.ResultCallback callback) {
        this.creator = creator;
        this.callback = callback;
    }

    @Override
    public void run() {
        synchronized (SkinEasyCreator.getLock(creator)) {
            // Nothing here clears the dirty flag, so while it stays set every run rebuilds the
            // list.
            if (SkinEasyCreator.getEffectList(creator) == null || SkinEasyCreator.isEffectDirty(creator)) {
                SkinEasyCreator.setEffectList(creator, new ArrayList<>());
                String[] effects = App.requireInstance().getResources().getStringArray(R.array.effect_title_array);
                // A three-title array yields [null, path(title1), path(title2)], so the first
                // title never becomes a path.
                for (int i = 0; i < effects.length; i++) {
                    // the first entry is kept as null
                    if (i == 0) {
                        SkinEasyCreator.getEffectList(creator).add(null);
                    } else {
                        SkinEasyCreator.getEffectList(creator).add(CustomSkinLoader.getAssetEffectsThemePath("0", effects[i]));
                    }
                }

                // Null when nothing is stored; otherwise only downloaded paths whose directory
                // exists, appended after the asset paths.
                List<String> net = SkinEasyCreator.getNetList(creator, "key_custom_skin_effect_net_info");
                if (net != null && !net.isEmpty()) {
                    SkinEasyCreator.getEffectList(creator).addAll(net);
                }
            }
            // The pick is posted while the lock is held; it runs later and takes the lock to read
            // the list.
            ThreadUtils.runOnMainThread(new RandomEffectPicker(this));
        }
    }
}
