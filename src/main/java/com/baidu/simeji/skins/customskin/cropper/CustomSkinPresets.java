/*
 * Builds fresh lists of effect choices for a custom-skin picker. Each entry is a
 * CustomSkinResourceVo holding a drawable id, a title read from the given Context, a type and a
 * data type. createEffectPresets returns three entries in order: none, sparkle, flower.
 * createBasicEffectPresets returns only the first two, set up the same way. Each call allocates
 * new objects and a new ArrayList, so callers can change the result without affecting later calls.
 */
package com.baidu.simeji.skins.customskin.cropper;

import android.content.Context;

import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.facemoji.lite.indian.R;

import java.util.ArrayList;
import java.util.List;

public class CustomSkinPresets {
    /**
     * The "none" entry always comes first and is the only one given type 2. The effect entries use
     * type 1, and all entries share data type 1.
     */
    public static List<CustomSkinResourceVo> createEffectPresets(Context context) {
        List<CustomSkinResourceVo> effects = new ArrayList<>();
        CustomSkinResourceVo null_effect = new CustomSkinResourceVo();
        null_effect.setResId(R.drawable.shape_custom_skin_effect_null);
        null_effect.setTitle(context.getString(R.string.bg_effect_none));
        null_effect.setType(2);
        null_effect.setDataType(1);
        effects.add(null_effect);

        CustomSkinResourceVo sparkle_effect = new CustomSkinResourceVo();
        sparkle_effect.setResId(R.drawable.icon_crop_gl_sparkle);
        sparkle_effect.setTitle(context.getString(R.string.bg_effect_sparkle_title));
        sparkle_effect.setType(1);
        sparkle_effect.setDataType(1);
        effects.add(sparkle_effect);

        CustomSkinResourceVo flower_effect = new CustomSkinResourceVo();
        flower_effect.setResId(R.drawable.icon_crop_gl_flower);
        flower_effect.setTitle(context.getString(R.string.bg_effect_flower_title));
        flower_effect.setType(1);
        flower_effect.setDataType(1);
        effects.add(flower_effect);

        return effects;
    }

    /**
     * Same entries, order and settings as the first two of createEffectPresets, without the flower
     * entry; a change to a shared entry has to be made in both methods.
     */
    public static List<CustomSkinResourceVo> createBasicEffectPresets(Context context) {
        List<CustomSkinResourceVo> effects = new ArrayList<>();
        CustomSkinResourceVo null_effect = new CustomSkinResourceVo();
        null_effect.setResId(R.drawable.shape_custom_skin_effect_null);
        null_effect.setTitle(context.getString(R.string.bg_effect_none));
        null_effect.setType(2);
        null_effect.setDataType(1);
        effects.add(null_effect);

        CustomSkinResourceVo sparkle_effect = new CustomSkinResourceVo();
        sparkle_effect.setResId(R.drawable.icon_crop_gl_sparkle);
        sparkle_effect.setTitle(context.getString(R.string.bg_effect_sparkle_title));
        sparkle_effect.setType(1);
        sparkle_effect.setDataType(1);
        effects.add(sparkle_effect);

        return effects;
    }
}
