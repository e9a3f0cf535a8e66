/*
 * Starts a background region lookup when no area is stored yet, and reads the stored area, the
 * current region codes and the device country. A volatile flag allows one lookup at a time: it is
 * set on the main thread before the task is queued and cleared on the worker once the fetch
 * returns. Region codes come from the current subtype. When mixed input is on and the subtype has
 * a group, the codes are the group's primary keys; otherwise they are the subtype's own locale
 * tag. A one-shot preference turns mixed input on for the area "IN".
 */
package util;

import android.text.TextUtils;

import androidx.annotation.MainThread;

import app.locale.AreaRequestTask;
import app.locale.Subtype;
import app.locale.SubtypeGroup;
import app.locale.SubtypeManager;
import app.network.NetworkUtils;
import app.util2.WorkerThreadPool;
import appcontext.AppContextHolder;
import prefs.UserPreference;

import java.util.Locale;

public class AreaRefresher {

    /**
     * True from when a lookup is queued until its task finishes, so repeated calls on the main
     * thread queue no second request.
     */
    private static volatile boolean fetching;

    static void setFetching(boolean fetching) {
        AreaRefresher.fetching = fetching;
    }

    /**
     * 未保存地区时在后台请求地区
     */
    @MainThread
    public static void requestAreaIfNeeded() {
        // Without a network the call does nothing and sets no flag, so a later call can still
        // start the lookup.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        String areaCode = UserPreference.getString(AppContextHolder.getContext(), "key_current_area", null);
        if (TextUtils.isEmpty(areaCode)) {
            if (!fetching) {
                fetching = true;
                WorkerThreadPool.getInstance().executeHighOrBackground(new Runnable() {
                    @Override
                    public void run() {
                        AreaRequestTask task = new AreaRequestTask();
                        task.fetchRegion();
                        // Runs only after fetchRegion returns, so the flag stays set for the whole
                        // request.
                        setFetching(false);
                    }
                }, true);
            }
        }
    }
    /**
     * 获取地域标示
     * @return 混合输入时以&连接组内各语言的标识，否则为当前subtype的标识
     */
    public static String getRegionCodes() {
        StringBuilder regionBuilder = new StringBuilder();
        Subtype currentSubtype = SubtypeManager.getCurrentSubtype();
        SubtypeGroup subtypeGroup = SubtypeManager.findGroup(currentSubtype);

        if (SubtypeManager.isMixedInputEnabled(currentSubtype) && subtypeGroup != null) {
            // Joins the keys with "&" and puts none after the last, so the keys {"en","hi"} give
            // "en&hi" and a single key gives just that key.
            for (int i = 0; i < subtypeGroup.getPrimaryKeys().length; i++) {
                regionBuilder.append(subtypeGroup.getPrimaryKeys()[i]);
                if (i != subtypeGroup.getPrimaryKeys().length - 1) {
                    regionBuilder.append("&");
                }
            }
        } else {
            regionBuilder.append(currentSubtype.getLocaleTag());
        }
        return regionBuilder.toString();
    }

    public static String getCountryCode() {
        // Comes from the default locale, so the result may be empty when that locale has no
        // country.
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    /**
     * 地区为IN时自动打开一次混合输入
     */
    public static void applyIndiaDefaults() {
        String areaCode = UserPreference.getString(AppContextHolder.getContext(), "key_current_area", null);
        // The flag defaults to true, so the first call that sees the area "IN" acts on it.
        boolean needAutoOpenMixedInput = UserPreference.getBoolean(AppContextHolder.getContext(), "key_need_auto_open_mixed_input", true);
        if (TextUtils.equals(areaCode, "IN") && needAutoOpenMixedInput) {
            UserPreference.putBoolean(AppContextHolder.getContext(), "key_language_mixed_input", true);
            // The preference is written first, so that the reload reads the new mixed-input value.
            SubtypeManager.loadMixedInputFlag();
            // Clearing the flag makes this block run at most once, even if the user later turns
            // mixed input off.
            UserPreference.putBoolean(AppContextHolder.getContext(), "key_need_auto_open_mixed_input", false);
            SubtypeManager.getGroups();
        }
    }

    /**
     * The area the last region request saved, "" until one has.
     */
    public static String getCurrentArea() {
        return UserPreference.getString(AppContextHolder.getContext(), "key_current_area", "");
    }
}
