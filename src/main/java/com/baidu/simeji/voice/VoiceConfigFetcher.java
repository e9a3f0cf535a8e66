/*
 * Builds voice-config request URLs from device, app, language, region and channel values, and
 * fetches them on the shared worker pool. fetchEngineConfig throttles itself with a stored
 * timestamp and downloads a JSON array. It stores the first entry as Gson JSON under two
 * preference keys, then tells VoiceManager that the dynamic config changed. fetchEngineConfigList
 * stores the raw list response as it arrives. Both fetches return before the request runs, so
 * callers see results only through the preferences and the VoiceManager flag.
 */
package com.baidu.simeji.voice;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cache.PrefStringUtils;
import com.baidu.simeji.App;
import com.google.gson.Gson;
import app3.ApiUrls;
import app.dictionary2.SimejiDictionary;
import data.loader.DataStringParser;
import data.loader.StringSource;
import prefs.UserPreference;
import app.util2.FileMd5;
import app.util2.WorkerThreadPool;
import util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceConfigFetcher {
    private static final String TAG = "i";

    static String getTag() {
        return TAG;
    }

    /**
     * Same query as the engine URL minus the kbd_lang and dict_lang parameters; used for the list
     * request.
     */
    static String buildConfigListUrl() {
        return buildRegionUrl();
    }

    @NonNull
    private static String buildRegionUrl() {
        StringBuffer stringBuffer = new StringBuffer(ApiUrls.VOICE_CONFIG_URL)
                .append("?device=").append("android")
                .append("&system_version=").append(Build.VERSION.SDK_INT)
                .append("&app_version=").append(487);

        // An unset area gives an empty region parameter, e.g. "&region=&channel=..."; values are
        // appended exactly as read.
        String lastRegion = UserPreference.getString(App.requireInstance(), "key_current_area", "");
        stringBuffer.append("&region=").append(lastRegion)
                .append("&channel=").append(App.requireInstance().getChannel());
        return stringBuffer.toString();
    }

    @NonNull
    public static String buildEngineConfigUrl() {
        StringBuffer stringBuffer = new StringBuffer(ApiUrls.VOICE_CONFIG_URL)
                .append("?device=").append("android")
                .append("&system_version=").append(Build.VERSION.SDK_INT)
                .append("&app_version=").append(487);

        String localeLanguage = VoiceLanguageEngineUtil.getLocaleLanguage();
        String miniDictName = SimejiDictionary.getMiniDictName();

        stringBuffer.append("&kbd_lang=").append(localeLanguage)
                .append("&dict_lang=").append(miniDictName);

        String lastRegion = UserPreference.getString(App.requireInstance(), "key_current_area", "");
        stringBuffer.append("&region=").append(lastRegion)
                .append("&channel=").append(App.requireInstance().getChannel());

        return stringBuffer.toString();
    }

    public static void fetchEngineConfig() {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Both the elapsed-time check and the empty-cache check read state that a
                // successful run below writes, so repeat calls inside the window make no request.
                long now = System.currentTimeMillis();
                long lastRequestTimestamp = UserPreference.getLong(App.requireInstance(), "key_voice_last_request_timestamp", 0L);

                String kbdLanguage = VoiceLanguageEngineUtil.getLocaleLanguage();
                String dictLanguage = SimejiDictionary.getMiniDictName();
                String cachedValue = VoiceLanguageEngineUtil.getVoiceConfigKey();

                // Refresh at most every 4 hours unless nothing is cached yet
                if (now - lastRequestTimestamp > 14400000L || TextUtils.isEmpty(cachedValue)) {
                    String url = buildEngineConfigUrl();
                    StringSource stringSource = new StringSource(url);
                    DataStringParser voiceConfigParser = new DataStringParser(stringSource);
                    // Blocking read on the worker thread; a null response returns before the
                    // timestamp is written, so the next call tries again.
                    String response = voiceConfigParser.get();
                    Logger.debugTag(getTag(), "requestVoiceLanguageEngineConfigInfo()...url : " + url);
                    if (response == null) {
                        return;
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // The result is written under two keys: one built from the keyboard and
                        // dictionary languages, the other a hash of the full URL, so either lookup
                        // finds the same entry.
                        String finalKey = VoiceLanguageEngineUtil.joinWithDash(kbdLanguage, dictLanguage);
                        String md5key = "" + FileMd5.hashString(url);

                        if (jsonArray.length() > 0) {
                            // Only the first array element is used. The languages are written onto
                            // the item so the stored JSON records which pair it was fetched for.
                            JSONObject obj = jsonArray.optJSONObject(0);
                            VoiceConfigItem item = VoiceConfigItem.parse(obj);
                            item.kbdLang = kbdLanguage;
                            item.dictLang = dictLanguage;
                            String info = new Gson().toJson(item);
                            PrefStringUtils.putString(md5key, info);
                            PrefStringUtils.putString(finalKey, info);
                        } else {
                            // An empty array still writes a marker value, so the cache is no
                            // longer empty and the time throttle applies from then on.
                            PrefStringUtils.putString(md5key, "default_voice_cache");
                            PrefStringUtils.putString(finalKey, "default_voice_cache");
                        }

                        // Reached only after both writes; a JSONException skips this flag and the
                        // timestamp, so a malformed response is retried on the next call.
                        VoiceManager.getInstance().setDynamicConfigChanged(true);
                        UserPreference.putLong(App.requireInstance(), "key_voice_last_request_timestamp", System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void fetchEngineConfigList() {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = buildConfigListUrl();
                StringSource stringSource = new StringSource(url);
                DataStringParser parser = new DataStringParser(stringSource);
                String response = parser.get();
                Logger.debugTag(getTag(), "requestVoiceLanguageEngineConfigList()...url : " + url);
                if (response == null) {
                    return;
                }
                // Writes only when the new text differs from the stored text, so identical
                // responses cause no preference write.
                String lastRes = PrefStringUtils.getString("key_voice_server_config_list", "");
                if (!TextUtils.equals(lastRes, response)) {
                    PrefStringUtils.putString("key_voice_server_config_list", response);
                }
            }
        });
    }
}
