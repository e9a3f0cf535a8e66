/*
 * Reads the ids of downloaded skins, stored as a JSON string array in user preferences, and
 * answers whether a given id is among them.
 */
package com.baidu.simeji.skins.customskin;

import com.baidu.simeji.App;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import prefs.UserPreference;

public class CustomNewSkinDownloadUtil {

    /**
     * 获取下载过的皮肤的id
     */
    public static List<String> getDownloadSkinIds() {
        // The default "[]" parses to an empty list when nothing has been saved.
        String value = UserPreference.getString(App.requireInstance(), "ugc_download_skin_ids", "[]");
        Type type = new TypeToken<List<String>>() {}.getType();
        return new Gson().fromJson(value, type);
    }

    /**
     * 是否是下载过的皮肤
     */
    public static boolean isDownloadedSkin(String skinId) {
        // A null id, or any exception while reading or parsing, gives false.
        try {
            if (skinId != null) {
                return getDownloadSkinIds().contains(skinId);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
