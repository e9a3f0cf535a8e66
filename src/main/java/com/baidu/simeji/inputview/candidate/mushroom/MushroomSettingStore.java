package com.baidu.simeji.inputview.candidate.mushroom;

import android.text.TextUtils;

import com.baidu.simeji.App;
import com.google.gson.Gson;

import prefs.UserPreference;

/**
 * The toolbar settings per language family, kept as a JSON list in the user preferences, and the
 * switch that lets the toolbar show them.
 */
public class MushroomSettingStore {

    /** The setting of the family (lower case), or null when none is stored. */
    public static MushroomCandidateItemListBean getSettingBean(String familyId) {
        String json = UserPreference.getString(App.requireInstance(), "key_mushroom_setting_list", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            MushroomCandidateItemListBean[] beans = new Gson().fromJson(json, MushroomCandidateItemListBean[].class);
            if (beans != null) {
                for (MushroomCandidateItemListBean bean : beans) {
                    if (bean != null && familyId.equalsIgnoreCase(bean.getFamily())) {
                        return bean;
                    }
                }
            }
        } catch (RuntimeException e) {
            // a damaged list counts as none
        }
        return null;
    }

    public static boolean canShowMushroom() {
        return UserPreference.getBoolean(App.requireInstance(), "key_mushroom_setting_show", true);
    }
}
