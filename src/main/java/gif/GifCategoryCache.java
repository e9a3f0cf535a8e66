/*
 * Loads the GIF category list as a JSONArray, keeping a copy in gif_category.txt under the GIF
 * folder and its save time in a preference. shouldLoadAsync compares that time with now. loadData
 * serves the in-memory or file copy and clears the time when there is none. onDataLoaded stores
 * new non-empty data and stamps the time. The network source is the URL fed through StringSource,
 * JsonObjectParser, GifResponseParser and JsonArrayParser in that order.
 */
package gif;

import android.os.Build;

import com.baidu.simeji.App;

import app.data.loader.AsyncLoader;
import app.flow.Supplier;
import app3.ApiUrls;
import app.util2.DisplayUtils;
import app.util2.FileUtils;
import data.loader.JsonArrayParser;
import data.loader.JsonObjectParser;
import data.loader.StringSource;
import prefs.AppVersionPreference;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class GifCategoryCache extends AsyncLoader<JSONArray> {
    public static final String TAG = "e8" + "." + "a";
    /**
     * Shared by every instance to guard reads and writes of the cache-time preference, while
     * synchronized(this) guards categories.
     */
    private static byte[] LOCK = new byte[0];

    private String cachePath = null;
    private JSONArray categories = null;

    public GifCategoryCache() {
        cachePath = GifCacheManager.getGifDir() + File.separator + "gif_category.txt";
    }

    @Override
    protected boolean shouldLoadAsync() {
        long time_cache;
        synchronized (LOCK) {
            time_cache = AppVersionPreference.getLong(App.requireInstance(), "key_cache_gif_category", -1);
        }
        // With no saved time the stored value is -1, so time_load is now plus one millisecond, far
        // above the window, and the method returns false.
        long time_load = System.currentTimeMillis() - time_cache;
        // the cached categories stay valid for six hours
        return time_load < 21600000L;
    }

    @Override
    protected JsonArrayParser createSource() {
        String url = ApiUrls.baseUrl + "?"
                + "lang=en&device=android"
                + "&app_version=487&system_version=" + Build.VERSION.SDK_INT
                + "&w=" + DisplayUtils.realWidth
                + "&h=" + DisplayUtils.realHeight;
        Supplier<JSONObject> mapper = new JsonObjectParser(new StringSource(url));
        return new JsonArrayParser(new GifResponseParser(mapper));
    }

    @Override
    protected JSONArray loadData() {
        synchronized (this) {
            if (null == categories) {
                try {
                    // The file is read only while nothing is held in memory; a read or parse
                    // exception is printed and leaves categories null.
                    categories = new JSONArray(FileUtils.readFile(cachePath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Resetting the time to -1 makes the next shouldLoadAsync return false.
            if (null == categories || categories.length() == 0) {
                synchronized (LOCK) {
                    AppVersionPreference.putLong(App.requireInstance(), "key_cache_gif_category", -1);
                }
            }
            return categories;
        }
    }

    @Override
    protected void onDataLoaded(JSONArray data) {
        synchronized (this) {
            if (null != data && data.length() > 0) {
                if (!data.equals(categories)) {
                    try {
                        FileUtils.writeFile(cachePath, data.toString());
                        categories = data;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                synchronized (LOCK) {
                    AppVersionPreference.putLong(App.requireInstance(), "key_cache_gif_category", System.currentTimeMillis());
                }
            }
        }
    }
}
