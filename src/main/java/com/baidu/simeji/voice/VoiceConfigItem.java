/*
 * Holds one voice engine configuration, filled either by Gson through the serialized names or by
 * hand from a JSONObject. Two items are equal when model, pid and url match. The language fields
 * play no part in equality.
 */
package com.baidu.simeji.voice;

import androidx.annotation.NonNull;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

@NoProguard
public class VoiceConfigItem {
    @SerializedName("model")
    public String model;
    public String kbdLang;
    public String dictLang;
    @SerializedName("pid")
    public String pid;
    @SerializedName("url")
    public String url;

    /**
     * Returns null when the string is not valid JSON. The exception is printed, not thrown.
     */
    public static VoiceConfigItem parse(@NonNull String json) {
        try {
            return parse(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * optString turns missing keys into empty strings, so fields filled here are never null.
     */
    public static VoiceConfigItem parse(JSONObject json) {
        VoiceConfigItem voiceConfigItem = new VoiceConfigItem();
        voiceConfigItem.model = json.optString("model");
        voiceConfigItem.kbdLang = json.optString("kbdLang");
        voiceConfigItem.dictLang = json.optString("dictLang");
        voiceConfigItem.pid = json.optString("pid");
        voiceConfigItem.url = json.optString("url");
        return voiceConfigItem;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof VoiceConfigItem) {
            VoiceConfigItem item = (VoiceConfigItem) o;
            return model.equals(item.model) && pid.equals(item.pid) && url.equals(item.url);
        }
        return false;
    }
}
