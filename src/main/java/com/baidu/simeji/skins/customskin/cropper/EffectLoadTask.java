/*
 * Builds the shared effect list on the creator under its lock, or reuses the list already there,
 * then posts an EffectPickTask that picks one entry at random and passes it to the callback. The
 * list holds a null entry first, then one path per remaining resource title, then any network
 * entries.
 */
package com.baidu.simeji.skins.customskin.cropper;

import com.baidu.simeji.App;
import com.baidu.simeji.skins.data.GallerySkinProvider;
import com.facemoji.lite.indian.R;

import powersave.DelayedRunner;

import java.util.ArrayList;
import java.util.List;

class EffectLoadTask implements Runnable {
    final SkinEasyCreator creator;
    final SkinEasyCreator.ResultCallback callback;

    EffectLoadTask(SkinEasyCreator creator, SkinEasyCreator.ResultCallback callback) {
        this.creator = creator;
        this.callback = callback;
    }

    @Override
    public void run() {
        synchronized (creator.lock) {
            // The list is rebuilt only when it was never built or the dirty flag is set; otherwise
            // the earlier list is reused as is.
            if (creator.effects == null || creator.effectsDirty) {
                creator.effects = new ArrayList<>();
                String[] effectTitles = App.requireInstance().getResources().getStringArray(R.array.effect_title_array);
                for (int i = 0; i < effectTitles.length; i++) {
                    // The first entry stands for "no effect"
                    if (i == 0) {
                        creator.effects.add(null);
                    } else {
                        creator.effects.add(GallerySkinProvider.getEffectPath("0", effectTitles[i]));
                    }
                }

                // Network entries are appended after the built-in ones, so built-in indices match
                // their title positions; a null or empty result adds nothing.
                List<String> netResources = creator.getNetResources("key_custom_skin_effect_net_info");
                if (netResources != null && !netResources.isEmpty()) {
                    creator.effects.addAll(netResources);
                }
            }

            DelayedRunner.post(new EffectPickTask(this));
        }
    }
}
