/*
 * GifParser for responses that keep items under a "gifs" array and the next-page cursor under
 * pagination.next. Gson maps each array element onto GifBean through its serialized names.
 */
package com.baidu.simeji.inputview.convenient.gif.parser;

import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacemojiParser implements GifParser {

    @Override
    public String getNextPage(JSONObject response) {
        if (response == null) {
            return null;
        }
        JSONObject pagination = response.optJSONObject("pagination");
        if (pagination != null) {
            // optString returns an empty string, not null, when pagination exists but has no next
            // key.
            return pagination.optString("next");
        }
        return null;
    }

    @Override
    public JSONArray getItemsArray(JSONObject response) {
        if (response == null) {
            return null;
        }
        return response.optJSONArray("gifs");
    }

    @Override
    public List<GifBean> parseGifs(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        Gson gson = new Gson();
        // The TypeToken keeps the List<GifBean> element type for Gson at runtime.
        return gson.fromJson(jsonArray.toString(), new TypeToken<List<GifBean>>() {
        }.getType());
    }
}
