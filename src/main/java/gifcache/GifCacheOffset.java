package gifcache;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a loaded page of GIFs for the cache: the page is kept only when it has a next-page offset
 * ("next"), so a list restored from it can load more.
 */
public class GifCacheOffset {
    private final String page;

    public GifCacheOffset(String page) {
        this.page = page;
    }

    /** The page's text, or "" when it is missing, not JSON, or has no next offset. */
    public String read() {
        if (TextUtils.isEmpty(page)) {
            return "";
        }
        try {
            return TextUtils.isEmpty(new JSONObject(page).optString("next")) ? "" : page;
        } catch (JSONException e) {
            return "";
        }
    }
}
