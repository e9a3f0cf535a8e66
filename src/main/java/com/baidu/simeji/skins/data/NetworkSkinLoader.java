/*
 * Loads the remote skin catalogue as a JSONArray on a background load, since setAsync(true) is
 * set. The constructor builds the request URL once and wraps it in StringSource and
 * DataStringParser. ResponseParser then pulls the "list" array out of the resulting JSON string.
 * The query reports the app version, SDK level, channel, screen size, country, the last skin
 * update time and a new-user flag.
 */
package com.baidu.simeji.skins.data;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.baidu.simeji.App;

import app3.ApiUrls;
import app.data.DataSource;
import app.flow.MappedSupplier;
import app.flow.Supplier;
import data.loader.DataStringParser;
import data.loader.StringSource;
import prefs.UserPreference;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSkinLoader extends DataSource<JSONArray> {
    public static final String TAG = "com.baidu.simeji.skins.data.j";

    public NetworkSkinLoader() {
        setAsync(true);
        setLoader(buildRequest(App.requireInstance()));
    }

    /**
     * Preferences and display metrics are read while the URL is built. The constructor calls this
     * only once, so later preference changes do not reach that loader's request.
     */
    public static Supplier<JSONArray> buildRequest(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        long skinUpdateTime = UserPreference.getLong(context, "key_update_time", 0);
        // The flag is 1 when key_update_time is less than three days (259,200,000 ms) before now.
        // With the default of 0 the difference is the whole current epoch time, so it is 0.
        int newUser = System.currentTimeMillis() - skinUpdateTime < 3 * 24 * 60 * 60 * 1000L ? 1 : 0;
        String apiUrl = ApiUrls.SKIN_LIST_URL
                + "?app_version=487"
                + "&system_version=" + Build.VERSION.SDK_INT
                + "&channel=" + App.requireInstance().getChannel()
                + "&width=" + dm.widthPixels
                + "&height=" + dm.heightPixels
                + "&country=" + Locale.getDefault().getCountry()
                + "&t=" + UserPreference.getLong(App.requireInstance(), "key_skin_update_time", 0)
                + "&newuser=" + newUser;
        return new ResponseParser(new DataStringParser(new StringSource(apiUrl)));
    }

    /**
     * Maps the raw response string to its "list" array.
     */
    private static class ResponseParser extends MappedSupplier<String, JSONArray> {
        private ResponseParser(Supplier<String> source) {
            super(source);
        }

        @Override
        protected JSONArray convert(String s) {
            // A null string, malformed JSON, or JSON without a "list" array each end in a null
            // result.
            if (s != null) {
                try {
                    JSONObject skins = new JSONObject(s);
                    return skins.getJSONArray("list");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

    }
}
