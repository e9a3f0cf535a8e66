/*
 * Supplies a JSON string of preset GIF search keywords. When preferences hold a cached copy it is
 * returned; otherwise a built-in default is returned while a background task fetches from the
 * wrapped source and caches a trimmed copy. The trimmed copy keeps only the first three keywords
 * in an errno/errmsg/data envelope, the same shape as the default, and expires after 24 hours.
 */
package suggest;

import android.text.TextUtils;

import app.cache.PrefStringUtils;
import app.flow.Supplier;
import app.util2.WorkerThreadPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifSuggestionSource implements Supplier<String> {

    private Supplier<String> source;

    public GifSuggestionSource(Supplier<String> source) {
        this.source = source;
    }

    @Override
    public String get() {
        // Any non-empty cached string is returned as is, without checking its content.
        String json = getCachedJson();
        if (!TextUtils.isEmpty(json)) {
            return json;
        }
        // No cached value yet: serve built-in defaults and refresh the cache in the background.
        json = "{\"errno\":0,\"errmsg\":\"success\",\"data\":[\"hello\",\"omg\",\"yes\"]}";
        // This runs on every call that misses the cache, so repeated misses before the first
        // successful store each start another fetch.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (source != null) {
                    String data = source.get();
                    if (!TextUtils.isEmpty(data)) {
                        cacheResponse(data);
                    }
                }
            }
        });
        return json;
    }

    public String getCachedJson() {
        return PrefStringUtils.getString("sug_cfg_gif_search_pre_json", null);
    }

    public void cacheResponse(String src) {
        try {
            JSONObject parent = new JSONObject(src);
            JSONArray data = parent.optJSONArray("data");
            // With no data array nothing is stored, so later calls keep serving the defaults and
            // fetching again.
            if (data == null) {
                return;
            }
            int count = data.length();
            if (count > 3) {
                count = 3;
            }
            JSONArray array = new JSONArray();
            for (int i = 0; i < count; ++i) {
                // getJSONObject throws if an element is not an object, and the catch below then
                // aborts the whole store.
                if (data.getJSONObject(i) != null) {
                    array.put(data.getJSONObject(i).optString("keyword"));
                }
            }
            JSONObject result = new JSONObject();
            result.put("errno", 0);
            result.put("errmsg", "success");
            result.put("data", array);
            long expireTime = 24 * 3600 * 1000;
            PrefStringUtils.putString("sug_cfg_gif_search_pre_json", result.toString(), expireTime);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

}
