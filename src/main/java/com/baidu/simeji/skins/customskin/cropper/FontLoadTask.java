/*
 * Builds the shared font list on the creator under its lock, or reuses the list already there,
 * then posts a FontPickTask that picks one entry at random and passes it to the callback. The list
 * mixes element kinds: a null default entry, path strings for the remaining resource titles,
 * name-to-Typeface map entries, then network strings. Anything reading the list or receiving the
 * callback result must therefore handle each of these kinds.
 */
package com.baidu.simeji.skins.customskin.cropper;

import android.graphics.Typeface;

import com.baidu.simeji.App;
import com.baidu.simeji.skins.data.GallerySkinProvider;
import com.facemoji.lite.indian.R;

import powersave.ThreadHelper;
import powersave.DelayedRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FontLoadTask implements Runnable {
    final SkinEasyCreator creator;
    final SkinEasyCreator.ResultCallback callback;

    FontLoadTask(SkinEasyCreator creator, SkinEasyCreator.ResultCallback callback) {
        this.creator = creator;
        this.callback = callback;
    }

    @Override
    public void run() {
        synchronized (creator.lock) {
            // The list is rebuilt only when it was never built or the dirty flag is set; otherwise
            // the earlier list is reused unchanged.
            if (creator.fonts == null || creator.fontsDirty) {
                creator.fonts = new ArrayList<>();
                String[] fontTitles = App.requireInstance().getResources().getStringArray(R.array.font_title_array);
                for (int i = 0; i < fontTitles.length; i++) {
                    // The first entry stands for the default font
                    if (i == 0) {
                        creator.fonts.add(null);
                    } else {
                        creator.fonts.add(GallerySkinProvider.getFontPath("0", fontTitles[i]));
                    }
                }

                // Whole map entries (name plus Typeface) are added, not plain paths; a null map
                // adds nothing.
                Map<String, Typeface> map = ThreadHelper.getFonts();
                if (map != null) {
                    creator.fonts.addAll(map.entrySet());
                }

                // Network fonts come last, after the built-in and map entries; a null or empty
                // result adds nothing.
                List<String> netResources = creator.getNetResources("key_custom_skin_font_net_info");
                if (netResources != null && !netResources.isEmpty()) {
                    creator.fonts.addAll(netResources);
                }
            }

            DelayedRunner.post(new FontPickTask(this));
        }
    }

}
