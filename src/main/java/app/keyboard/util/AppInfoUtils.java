/*
 * Attaches a shared set of request fields (SDK level, a fixed app version, user id, product and
 * channel preferences, and a nanoTime value as sid) either into a JSON body or as query pairs on a
 * URL builder. The two forms read the same sources but differ: the JSON form adds the system
 * language and local IP, and the URL form adds device=android. The class also sets a popup
 * window's layout type across Android versions and reports whether the candidate bar's search
 * popup is showing.
 */
package app.keyboard.util;

import android.os.Build;
import android.widget.PopupWindow;

import com.baidu.simeji.App;
import com.baidu.simeji.inputview.CandidateViewManager;
import com.baidu.simeji.inputview.InputViewSwitcher;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import action.ActionDispatcher;
import app.network.NetworkUtils;
import popup.BasePopup;
import prefs.UserPreference;

public class AppInfoUtils {
    /**
     * Add other required param for every request together.
     */
    public static void addCommonParams(JSONObject jSONObject) {
        // A null object is ignored without error.
        if (jSONObject != null) {
            // One try covers all puts, so a JSONException on any put stops the remaining ones
            // while the fields already put stay.
            try {
                jSONObject.put("system_version", Build.VERSION.SDK_INT);
                jSONObject.put("app_version", 487);
                jSONObject.put("uid", ActionDispatcher.getInstance().getUidProvider().getUid(App.requireInstance()));
                jSONObject.put("production", UserPreference.getString(App.requireInstance(), "key_product", ""));
                jSONObject.put("channel", UserPreference.getString(App.requireInstance(), "key_channel", ""));
                // nanoTime is a monotonic counter, not wall-clock time, so each call gives a
                // different sid.
                jSONObject.put("sid", System.nanoTime());
                jSONObject.put("system_lang", Locale.getDefault().getLanguage());
                jSONObject.put("ip", NetworkUtils.getLocalIpAddress());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void appendCommonParams(StringBuilder baseUrl) {
        if (baseUrl != null) {
            // Every pair starts with '&', so the builder is expected to already hold a query part,
            // e.g. "p?x=1" becomes "p?x=1&device=android&system_version=...".
            baseUrl.append("&device=android");
            baseUrl.append("&system_version=").append(Build.VERSION.SDK_INT);
            baseUrl.append("&app_version=").append(487);
            baseUrl.append("&uid=").append(ActionDispatcher.getInstance().getUidProvider().getUid(App.requireInstance()));
            baseUrl.append("&sid=").append(System.nanoTime());
            baseUrl.append("&production=").append(UserPreference.getString(App.requireInstance(), "key_product", ""));
            baseUrl.append("&channel=").append(UserPreference.getString(App.requireInstance(), "key_channel", ""));
        }
    }

    public static void setWindowLayoutType(PopupWindow popupWindow, int windowLayoutType) {
        if (popupWindow == null) {
            return;
        }
        // API 23 and up has a public setter; below that, reflection writes the private field, and
        // any failure is swallowed so the window keeps its default type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupWindow.setWindowLayoutType(windowLayoutType);
        } else {
            try {
                Field field = PopupWindow.class.getDeclaredField("mWindowLayoutType");
                field.setAccessible(true);
                field.set(popupWindow, windowLayoutType);
            } catch (Exception e) {
            }
        }
    }

    public static boolean isPopupShowing() {
        // False when there is no candidate view manager, no search popup, or the popup is hidden.
        CandidateViewManager candidateViewManager = InputViewSwitcher.getInstance().getCandidateViewManager();
        boolean showing = false;
        if (candidateViewManager != null) {
            BasePopup popup = candidateViewManager.getSearchController();
            if (popup != null && popup.isShowing()) {
                showing = true;
            }
        }
        return showing;
    }
}
