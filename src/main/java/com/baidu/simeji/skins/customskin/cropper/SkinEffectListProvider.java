/*
 * Builds the effect choices shown for a custom skin as new lists of resource objects, with titles
 * read from the given context's strings. Both methods start with a "none" entry, which gets type
 * 2, followed by real effects, which get type 1. Every entry has data type 1.
 */
package com.baidu.simeji.skins.customskin.cropper;

import android.content.Context;

import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.facemoji.lite.indian.R;

import java.util.ArrayList;
import java.util.List;

public class SkinEffectListProvider {
    /**
     * Returns three entries in a fixed order: none at index 0, sparkle at 1, flower at 2.
     */
    public static List<CustomSkinResourceVo> getDefaultEffects(Context context) {
        List<CustomSkinResourceVo> list = new ArrayList<>();
        CustomSkinResourceVo vo = new CustomSkinResourceVo();
        vo.setResId(R.drawable.shape_custom_skin_effect_null);
        vo.setTitle(context.getString(R.string.bg_effect_none));
        vo.setType(2);
        vo.setDataType(1);
        list.add(vo);
        // The variable is reassigned to a fresh object before each add, so each list element is a
        // distinct instance.
        vo = new CustomSkinResourceVo();
        vo.setResId(R.drawable.icon_crop_gl_sparkle);
        vo.setTitle(context.getString(R.string.bg_effect_sparkle_title));
        vo.setType(1);
        vo.setDataType(1);
        list.add(vo);
        vo = new CustomSkinResourceVo();
        vo.setResId(R.drawable.icon_crop_gl_flower);
        vo.setTitle(context.getString(R.string.bg_effect_flower_title));
        vo.setType(1);
        vo.setDataType(1);
        list.add(vo);

        return list;
    }

    /**
     * Returns the same first two entries as the default list (none, then sparkle) without flower.
     */
    public static List<CustomSkinResourceVo> getBasicEffects(Context context) {
        List<CustomSkinResourceVo> list = new ArrayList<>();
        CustomSkinResourceVo vo = new CustomSkinResourceVo();
        vo.setResId(R.drawable.shape_custom_skin_effect_null);
        vo.setTitle(context.getString(R.string.bg_effect_none));
        vo.setType(2);
        vo.setDataType(1);
        list.add(vo);
        vo = new CustomSkinResourceVo();
        vo.setResId(R.drawable.icon_crop_gl_sparkle);
        vo.setTitle(context.getString(R.string.bg_effect_sparkle_title));
        vo.setType(1);
        vo.setDataType(1);
        list.add(vo);

        return list;
    }
}
