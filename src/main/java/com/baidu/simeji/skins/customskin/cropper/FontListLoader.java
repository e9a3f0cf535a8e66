/*
 * Runs on the worker pool to build or reuse the creator's font list, then posts a random pick to
 * the main thread under the shared lock. The list mixes types: a leading null, asset font path
 * Strings for every title after the first, Map.Entry name-to-Typeface items for system fonts, then
 * downloaded font path Strings. Callers must handle all three kinds.
 */
package com.baidu.simeji.skins.customskin.cropper;

import android.graphics.Typeface;

import util.AppUtils;
import util.ThreadUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.facemoji.lite.indian.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FontListLoader implements Runnable {
    final SkinEasyCreator creator;
    final SkinEasyCreator.ResultCallback callback;

    FontListLoader(SkinEasyCreator creator, SkinEasyCreator.ResultCallback callback) {
        this.creator = creator;
        this.callback = callback;
    }

    @Override
    public void run() {
        synchronized (SkinEasyCreator.getLock(creator)) {
            // A rebuild happens on first use or while the font dirty flag is set; this loader
            // never resets that flag.
            if (SkinEasyCreator.getFontList(creator) == null || SkinEasyCreator.isFontDirty(creator)) {
                SkinEasyCreator.setFontList(creator, new ArrayList<>());
                String[] fonts = App.requireInstance().getResources().getStringArray(R.array.font_title_array);
                for (int i = 0; i < fonts.length; i++) {
                    // the first entry is kept as null
                    if (i == 0) {
                        SkinEasyCreator.getFontList(creator).add(null);
                    } else {
                        SkinEasyCreator.getFontList(creator).add(CustomSkinLoader.getAssetFontPath("0", fonts[i]));
                    }
                }

                // These entries are Map.Entry objects rather than paths, which is why the list
                // holds Object; showImage's callback tells the kinds apart with instanceof.
                Map<String, Typeface> systemFonts = AppUtils.getSystemFontMap();
                if (systemFonts != null) {
                    SkinEasyCreator.getFontList(creator).addAll(systemFonts.entrySet());
                }

                List<String> net = SkinEasyCreator.getNetList(creator, "key_custom_skin_font_net_info");
                if (net != null && !net.isEmpty()) {
                    SkinEasyCreator.getFontList(creator).addAll(net);
                }
            }
            ThreadUtils.runOnMainThread(new RandomFontPicker(this));
        }
    }
}
