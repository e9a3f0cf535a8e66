/*
 * Asks a server for the device's region, sending the app version code and Android SDK level as
 * query parameters. It saves the returned country under key_current_area in user preferences and
 * then calls AreaRefresher.applyIndiaDefaults. An empty response or a missing country leaves
 * stored state untouched, and any exception, including malformed JSON, is printed and swallowed.
 */
package app.locale;

import app3.ApiUrls;
import android.os.Build;
import android.text.TextUtils;

import app3.CommonApplication;

import appcontext.AppContextHolder;

import com.android.inputmethod.latin.utils.ImeVersionUtils;

import data.loader.DataStringParser;
import data.loader.StringSource;

import prefs.UserPreference;

import util.AreaRefresher;
import util.Logger;

import org.json.JSONObject;

public class AreaRequestTask {

    public void fetchRegion() {
        try {
            String url = ApiUrls.REGION_URL + "?app_version=" + ImeVersionUtils.getVersionCode(CommonApplication.requireApplication()) + "&system_version=" + Build.VERSION.SDK_INT;
            DataStringParser parser = new DataStringParser(new StringSource(url));
            String data = parser.get();
            // Checking Logger.enabled first means the long log string is only built when logging
            // is on.
            if (Logger.enabled) {
                Logger.debugTag("AreaRequestTask", "url = " + url + " ,data = " + data);
            }
            if (TextUtils.isEmpty(data)) {
                return;
            }
            String country;
            JSONObject obj = new JSONObject(data);
            // optString returns no text instead of throwing when the key is absent, so the check
            // below covers both an absent and a blank country.
            country = obj.optString("country");
            if (TextUtils.isEmpty(country)) {
                return;
            }
            UserPreference.putString(AppContextHolder.getContext(), "key_current_area", country);
            AreaRefresher.applyIndiaDefaults();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
