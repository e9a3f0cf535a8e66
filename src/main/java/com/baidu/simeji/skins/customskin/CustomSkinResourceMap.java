/*
 * Maps keys of the form "<style>_<title>" to drawables bundled with the app, filled once in a
 * static initializer. buildKey composes a key from a style code and a resource item's title,
 * hasResource tests membership, and getResourceId looks up the drawable id or gives -1.
 * CustomSkinNetManager builds keys and checks them here to skip downloading previews of bundled
 * items.
 */
package com.baidu.simeji.skins.customskin;

import android.text.TextUtils;

import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.facemoji.lite.indian.R;

import java.util.HashMap;
import java.util.Map;

public class CustomSkinResourceMap {
    /**
     * Written only in the static initializer; later access is read-only lookups.
     */
    private static Map<String, Integer> resourceMap;

    // keys are "<style>_<title>": 1 button, 0 effect, 5 font, 2 music
    static {
        resourceMap = new HashMap<>();
        // Titles must match server titles exactly, punctuation included, so "1_purple-bubble"
        // keeps its hyphen even though the drawable name uses an underscore.
        resourceMap.put(1 + "_black-mirror", R.drawable.custom_btn_black_mirror);
        resourceMap.put(1 + "_cancerhoroscope", R.drawable.custom_btn_cancerhoroscope);
        resourceMap.put(1 + "_electic", R.drawable.custom_btn_electic);
        resourceMap.put(1 + "_emoji", R.drawable.custom_btn_emoji);
        resourceMap.put(1 + "_happynewyear", R.drawable.custom_btn_happynewyear);
        resourceMap.put(1 + "_pink_love", R.drawable.custom_btn_pink_love);
        resourceMap.put(1 + "_purple-bubble", R.drawable.custom_btn_purple_bubble);
        resourceMap.put(1 + "_twinkleminybowknot", R.drawable.custom_btn_twinkleminybowknot);
        resourceMap.put(1 + "_unicorn", R.drawable.custom_btn_unicorn);
        resourceMap.put(1 + "_water", R.drawable.custom_btn_water);
        resourceMap.put(0 + "_butter", R.drawable.custom_effect_butter);
        resourceMap.put(0 + "_emoji_laugh_cry", R.drawable.custom_effect_emoji_laugh_cry);
        resourceMap.put(0 + "_fireworks", R.drawable.custom_effect_fireworks);
        resourceMap.put(0 + "_football", R.drawable.custom_effect_football);
        resourceMap.put(0 + "_music", R.drawable.custom_effect_music);
        resourceMap.put(0 + "_poop", R.drawable.custom_effect_pop);
        resourceMap.put(0 + "_rainbowheart", R.drawable.custom_effect_rainbowheart);
        resourceMap.put(0 + "_skull", R.drawable.custom_effect_skull);
        // Lookups are case-sensitive, so a title "lobster" would build "5_lobster" and miss this
        // entry.
        resourceMap.put(5 + "_Audiowide", R.drawable.custom_font_audiowide);
        resourceMap.put(5 + "_Baloo", R.drawable.custom_font_baloo);
        resourceMap.put(5 + "_Black_Ops_One", R.drawable.custom_font_black_ops_one);
        resourceMap.put(5 + "_Freckle_Face", R.drawable.custom_font_freckle_face);
        resourceMap.put(5 + "_Lobster", R.drawable.custom_font_lobster);
        resourceMap.put(5 + "_Pirata_One", R.drawable.custom_font_pirata_one);
        resourceMap.put(5 + "_Slabo_27px", R.drawable.custom_font_slabo_27px);
        resourceMap.put(2 + "_bubble", R.drawable.custom_music_bubble);
        resourceMap.put(2 + "_drum", R.drawable.custom_music_drum);
        resourceMap.put(2 + "_electronic", R.drawable.custom_music_electronic);
        resourceMap.put(2 + "_guitar", R.drawable.custom_music_guitar);
        resourceMap.put(2 + "_piano", R.drawable.custom_music_piano);
        resourceMap.put(2 + "_shelf-drum", R.drawable.custom_music_shelf_drum);
    }

    /**
     * A null item gives a null key, which hasResource and getResourceId treat as absent; a null
     * title still makes a string such as "1_null".
     */
    public static String buildKey(int style, CustomSkinResourceVo vo) {
        String key = null;
        if (vo != null) {
            key = style + "_" + vo.getTitle();
        }
        return key;
    }

    /**
     * Null or empty keys skip the lookup; "2_piano" returns the custom_music_piano id, while
     * "2_harp" returns -1.
     */
    public static int getResourceId(String key) {
        Integer id = null;
        if (!TextUtils.isEmpty(key)) {
            id = resourceMap.get(key);
        }
        return (id == null ? -1 : id.intValue());
    }

    /**
     * Null or empty keys return false without touching the map.
     */
    public static boolean hasResource(String key) {
        return (!TextUtils.isEmpty(key) && resourceMap.containsKey(key));
    }
}
