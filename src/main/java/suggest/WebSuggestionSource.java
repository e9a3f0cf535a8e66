package suggest;

import android.text.TextUtils;

import app.cache.PrefStringUtils;
import app.flow.Supplier;
import app.util2.WorkerThreadPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cached value is used only if it parses and has a non-empty "data" array in its "data"
 * object, the built-in one's shape. Any other cached value is ignored, and a fetch starts on
 * every call.
 */
public class WebSuggestionSource implements Supplier<String> {

    private Supplier<String> source;

    public WebSuggestionSource(Supplier<String> source) {
        this.source = source;
    }

    @Override
    public String get() {
        String json = getCachedJson();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                JSONObject data = root.optJSONObject("data");
                JSONArray array = data == null ? null : data.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    return json;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // No usable cached value: serve built-in defaults and refresh the cache in the background.
        json = "{\"errno\":0,\"errmsg\":\"success\",\"data\":{\"data\":[{\"word\":\"Weather\",\"prefix\":\"\"},{\"word\":\"News\",\"prefix\":\"\"},{\"word\":\"Facebook Login\",\"prefix\":\"\"}]}}";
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
        return PrefStringUtils.getString("sug_cfg_websearch_pre_json", null);
    }

    /**
     * Stores the server reply unchanged for one day (86,400,000 ms). get() checks its shape only
     * when it reads it back.
     */
    public void cacheResponse(String json) {
        long expireTime = 24 * 3600 * 1000;
        PrefStringUtils.putString("sug_cfg_websearch_pre_json", json, expireTime);
    }

}
