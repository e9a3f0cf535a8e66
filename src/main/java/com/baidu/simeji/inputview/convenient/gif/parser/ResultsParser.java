/*
 * GifParser for responses that list items under "results", each holding a media array of which
 * only the first object is read. parseGifs walks the array, skips malformed items, builds each
 * GifBean through parseGifBean, then copies the ad flag and source id onto it.
 */
package com.baidu.simeji.inputview.convenient.gif.parser;

import android.text.TextUtils;

import com.baidu.simeji.inputview.convenient.gif.data.GifBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultsParser implements GifParser {

    /**
     * Returns null unless there is an id, a non-empty tinygif url and an mp4 object; medium and
     * large fall back to the tiny URL.
     */
    private GifBean parseGifBean(final String id, final JSONObject media) {
        if (TextUtils.isEmpty(id) || media == null) {
            return null;
        }
        // tiny
        JSONObject jsonTinyGif = media.optJSONObject("tinygif");
        if (jsonTinyGif == null) {
            return null;
        }

        final String tinyUrl = jsonTinyGif.optString("url");
        if (TextUtils.isEmpty(tinyUrl)) {
            return null;
        }
        // medium
        String mediumUrl = tinyUrl;
        JSONObject jsonMedium = media.optJSONObject("mediumgif");
        if (jsonMedium != null) {

            int size = jsonMedium.optInt("size");
            // The medium URL is used only if its reported size is positive and at most 512000
            // bytes; a size of 600000, or a missing size (optInt gives 0), keeps the tiny URL.
            if (size > 0 && size <= 500 * 1024) {
                mediumUrl = jsonMedium.optString("url", tinyUrl);
            }
        }
        // large
        String largeUrl = tinyUrl;
        JSONObject jsonLarge = media.optJSONObject("gif");
        if (jsonLarge != null) {

            int size = jsonLarge.optInt("size");
            // Same rule for the large gif, with a 1048576-byte cap.
            if (size > 0 && size <= 1024 * 1024) {
                largeUrl = jsonLarge.optString("url", tinyUrl);
            }
        }
        JSONObject jsonMp4 = media.optJSONObject("mp4");
        if (jsonMp4 == null) {
            return null;
        }
        // The mp4 object must exist, but its url may be empty, since optString returns an empty
        // string for a missing key.
        String mp4Url = jsonMp4.optString("url");

        final GifBean r = new GifBean();
        r.id = id;
        r.tinyUrl = tinyUrl;
        r.mediumUrl = mediumUrl;
        r.largeUrl = largeUrl;
        r.mp4Url = mp4Url;
        return r;
    }

    @Override
    public String getNextPage(JSONObject response) {
        if (response == null) {
            return null;
        }
        return response.optString("next");
    }

    @Override
    public JSONArray getItemsArray(JSONObject response) {
        if (response == null) {
            return null;
        }
        return response.optJSONArray("results");
    }

    @Override
    public List<GifBean> parseGifs(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        // Created lazily, so an empty input, or one with no usable item, returns null rather than
        // an empty list.
        List<GifBean> result = null;

        int count = jsonArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject jsonGif = jsonArray.optJSONObject(i);
            if (jsonGif == null) {
                continue;
            }

            JSONArray mediaArray = jsonGif.optJSONArray("media");
            if (mediaArray == null || mediaArray.length() < 1) {
                continue;
            }

            String id = jsonGif.optString("id");
            // An item counts as an ad whenever it carries a campaign_id key, whatever its value.
            boolean isAd = jsonGif.has("campaign_id");
            String sourceId = jsonGif.optString("source_id");
            // parse gif from the first media entry
            GifBean gif = parseGifBean(id, mediaArray.optJSONObject(0));
            if (gif != null) {
                gif.isAd = isAd;
                gif.sourceId = sourceId;
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.add(gif);
            }
        }
        return result;
    }
}
