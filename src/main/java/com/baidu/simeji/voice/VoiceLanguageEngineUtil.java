/*
 * Static helpers that work out the current keyboard and dictionary languages and use them to look
 * up stored voice engine configurations. The cached config is read from string prefs under a hash
 * of the engine config URL, with a kbdLang-dictLang key as fallback. The server list is parsed
 * with Gson and keeps only items whose speech_config_<pid> user flag is set. findConfigByModel
 * combines both, preferring a server item with the requested model.
 */
package com.baidu.simeji.voice;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.PrefStringUtils;
import app.util2.FileMd5;
import app.dictionary2.SimejiDictionary;
import app.locale.Subtype;
import app.locale.SubtypeGroup;
import app.locale.SubtypeManager;
import prefs.UserPreference;
import util.Logger;

import com.baidu.simeji.App;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class VoiceLanguageEngineUtil {


    /**
     * With mixed input on, returns the primary keys of the current subtype's group joined by
     * connector. Otherwise it returns the stored subtype name, which defaults to en_US. E.g. keys
     * en_US and hi_IN with "," give "en_US,hi_IN".
     */
    public static String joinSubtypeLanguages(String connector) {
        String currentSubtype = UserPreference.getString(App.requireInstance(), "key_current_subtype", "en_US");
        Subtype subtype = SubtypeManager.getSubtype(currentSubtype);
        if (subtype != null && SubtypeManager.isMixedInputEnabled(subtype)) {
            SubtypeGroup group = SubtypeManager.findGroup(subtype);
            if (group != null && group.getPrimaryKeys().length > 0) {
                StringBuilder subtypeBuilder = new StringBuilder();
                for (String primaryKey : group.getPrimaryKeys()) {
                    subtypeBuilder.append(primaryKey);
                    subtypeBuilder.append(connector);
                }
                subtypeBuilder.deleteCharAt(subtypeBuilder.length() - 1);
                return subtypeBuilder.toString();
            }
        }
        return currentSubtype;
    }

    /**
     * Prefers the mini dictionary name. When that is empty, it derives a directory name from the
     * stored subtype.
     */
    public static String getDictLanguage() {
        String dictName = SimejiDictionary.getMiniDictName();
        if (TextUtils.isEmpty(dictName)) {
            dictName = DictionaryUtils.getDictDirName(UserPreference.getString(App.requireInstance(),
                    "key_current_subtype", "en_US"));
        }
        return dictName;
    }

    /**
     * Returns the stored config JSON string, looked up first under the URL hash key and then under
     * kbdLang-dictLang. It is empty when neither is set.
     */
    public static String getVoiceConfigKey() {
        String key = "";

        String kbdLang = getLocaleLanguage();
        // Takes the mini dictionary name as is, without the subtype fallback that getDictLanguage
        // applies.
        String dictLang = SimejiDictionary.getMiniDictName();
        key = key + FileMd5.hashString(VoiceConfigFetcher.buildEngineConfigUrl());

        String kbdDictHash = joinWithDash(kbdLang, dictLang);

        String enginePref = PrefStringUtils.getString(key, "");

        if (TextUtils.isEmpty(enginePref)) {
            enginePref = PrefStringUtils.getString(kbdDictHash, "");

        }

        return enginePref;
    }

    public static VoiceConfigItem getCachedConfig() {
        String json = getVoiceConfigKey();
        // Empty JSON and the default_voice_cache marker both mean no cached config. Invalid JSON
        // also gives null through parse.
        return TextUtils.isEmpty(json) || "default_voice_cache".equals(json) ? null : VoiceConfigItem.parse(json);
    }

    @NonNull
    public static String joinWithDash(String kbdLang, String dictLang) {
        return kbdLang + "-" + dictLang;
    }

    public static String getSpeechConfigKey(String pid) {
        return "speech_config_" + pid;
    }

    /**
     * Returns a new list that is empty when nothing is stored or parsing fails. Items missing pid,
     * url or model are dropped, as are items whose speech_config flag is not true.
     */
    public static List<VoiceConfigItem> getServerConfigList() {
        String json = PrefStringUtils.getString("key_voice_server_config_list", "");
        List<VoiceConfigItem> list = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                List<VoiceConfigItem> serverList = gson.fromJson(json, new TypeToken<List<VoiceConfigItem>>() {
                }.getType());
                if (serverList != null) {
                    for (VoiceConfigItem voiceConfigItem : serverList) {
                        if (!TextUtils.isEmpty(voiceConfigItem.pid) && !TextUtils.isEmpty(voiceConfigItem.url) && !TextUtils.isEmpty(voiceConfigItem.model)) {
                            String speechConfigKey = getSpeechConfigKey(voiceConfigItem.pid);
                            if (UserPreference.getBoolean(App.requireInstance(), speechConfigKey, false)) {
                                list.add(voiceConfigItem);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.errorThrowable("VoiceLanguageEngineUtil", e);
            }
        }
        return list;
    }

    /**
     * An empty model returns the cached config. Otherwise the last server item with a matching
     * model wins, and the cached config is returned when none matches.
     */
    public static VoiceConfigItem findConfigByModel(String model) {
        VoiceConfigItem defaultConfig = VoiceLanguageEngineUtil.getCachedConfig();
        if (TextUtils.isEmpty(model)) {
            return defaultConfig;
        }
        List<VoiceConfigItem> list = getServerConfigList();
        if (list == null) return null;
        for (VoiceConfigItem item : list) {
            String modelKey = item.model;
            if (modelKey == null) {
                continue;
            }
            if (modelKey.equals(model)) {
                defaultConfig = item;
            }
        }
        return defaultConfig;
    }

    /**
     * Uses the mixed family name when mixed input is on, else the subtype name. A bare "en" is
     * widened to en_US.
     */
    public static String getLocaleLanguage() {
        String kbdLang;
        if (SubtypeManager.isMixedInputEnabled(SubtypeManager.getCurrentSubtype())) {
            kbdLang = SubtypeManager.getCurrentMixedFamily();
        } else {
            kbdLang = SubtypeManager.getCurrentSubtypeName();
        }
        if (TextUtils.equals(kbdLang, "en")) {
            kbdLang = "en_US";
        }
        return kbdLang;
    }

    public static boolean isSupportedEngineType(int type) {
        switch (type) {
            case 2:
            case 5:
                return true;
            default:
                return false;
        }
    }
}
