/*
 * Decides for each key whether a red-point hint shows, combining server data stored in user
 * preferences with in-memory caches and editor checks. updateFromBean and updateFromJson write the
 * "red_point_" value; updateFromBean also writes the time range and badge path and queues the
 * badge download. shouldShowRedPoint reads those preferences on the first query for a key and
 * fills visibilityCache, timeRanges and styleCache. Later queries for that key answer from the
 * caches until clearRedPoint or clearAll drops them. Separate preference counters and limits, plus
 * a one-hour toolbar cooldown, throttle display for some keys.
 */
package com.baidu.simeji.common.redpoint;

import app.network.NetworkUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import util.Logger;

import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.voice.VoiceManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.util2.FileUtils;

import app.ime.ImeHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.locale.SubtypeManager;

import app.keyboard.action.KeyboardState;
import app.keyboard.action.ViewState;

import app.ime.AppState;

import util2.SystemUtils;

import prefs.UserPreference;

import input.InputManager;

public class RedPointManager {
    private static final RedPointManager instance=new RedPointManager();
    /**
     * Fallback for a missing "red_point_" preference. A non-empty default such as "show" makes the
     * key visible until a stored value overrides it.
     */
    private static final Map<String,String> defaultStyles = new HashMap<String, String>();
    /**
     * Collects keys that passed isLimitAvailable, so that resetLimitCounts knows which budgets to
     * decrement.
     */
    public static final Set<String> limitedKeys = new HashSet<String>();
    /**
     * A key's presence here means its preferences were already read. setVisibility writes here
     * directly, and clearRedPoint and clearAll force a reread.
     */
    private Map<String, Boolean> visibilityCache = new HashMap<String, Boolean>();
    /**
     * Holds only non-empty "start-end" strings.
     */
    private Map<String, String> timeRanges = new HashMap<String, String>();
    /**
     * Holds only non-empty badge paths.
     */
    private Map<String, String> styleCache = new HashMap<String, String>();

    /**
     * Zero until a toolbar click. It lives only in memory, so the cooldown resets with the
     * process.
     */
    private long lastClickTime;

    private RedPointManager() {
    }

    static {
        // 初始化默认style值
        defaultStyles.put("candidate_emoji", "show");
        // An empty default means hidden unless the server sends a non-empty value.
        defaultStyles.put("candidate_theme", "");
        defaultStyles.put("subcandidate_custom_theme_add", "show");
        defaultStyles.put("key_emoji", "");
        defaultStyles.put("candidate_mushroom", "");
        defaultStyles.put("subcandidate_mushroom_emoji", "");
        defaultStyles.put("subcandidate_mushroom_auto_punctuation", "");

    };

    /**
     * Canonical paths resolve ".." and links, so a path that climbs out of dir fails the check.
     * Appending the separator stops a sibling such as "red2/…" from matching base "red". An
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A key with no cached style counts as available, so the plain dot is drawn. A cached path
     * whose file is not yet on disk hides the point.
     */
    private boolean isStyleAvailable(String name) {
        if(styleCache.containsKey(name)) {
            String path = styleCache.get(name);
            if(TextUtils.isEmpty(path) || !FileUtils.isFileExists(path)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The range is "start-end" split on '-', with each half parsed using the current subtype's
     * locale. A key with no range is always in range.
     */
    private boolean isWithinTimeRange(Context context, String name) {
        if (timeRanges.containsKey(name)) {
            String timeRange = timeRanges.get(name);
            if (!TextUtils.isEmpty(timeRange)) {
                String[] times = timeRange.split("-");
                Locale currentLocale= SubtypeManager.getCurrentSubtype().getLocale();
                long currentTime = System.currentTimeMillis();
                long start = SystemUtils.parseDate(times[0],currentLocale);
                long end = SystemUtils.parseDate(times[1],currentLocale);

                // Both bounds are inclusive, so currentTime equal to end still shows.
                return !(currentTime < start || currentTime > end);
            }
        }
        return true;
    }


    /**
     * Each missing helper, editor info, keyboard state or view state returns false. So do
     * password, email and no-suggestion fields and a hidden keyboard. Only candidate_mushroom and
     * candidate_theme use this check.
     */
    private boolean canShowInEditor() {
        ImeHelper helper = InputManager.getInstance().getImeHelper();
        if (helper == null) {
            return false;
        }

        EditorInfo mEditorInfo = helper.getEditorInfo();
        if (mEditorInfo == null) {
            return false;
        }

        if (InputTypeUtils.isPasswordField(mEditorInfo)) {
            return false;
        }

        KeyboardState keyboardState = InputManager.getInstance().getKeyboardState();
        if (keyboardState == null) {
            return false;
        }

        ViewState viewState = keyboardState.viewState;
        if (viewState == null) {
            return false;
        }

        if (viewState.isHidden()) {
            return false;
        }

        if (InputTypeUtils.isEmailVariation(mEditorInfo.inputType)) {
            return false;
        }

        if (InputTypeUtils.isNoSuggestionsField(mEditorInfo)) {
            return false;
        }

        return true;
    }

    /**
     * 获取默认的style值
     */
    private String getDefaultValue(String key) {
        // Unknown keys get "", which shouldShowRedPoint treats as hidden.
        if(defaultStyles.containsKey(key)) {
            return defaultStyles.get(key);
        } else {
            return "";
        }
    }

    public static RedPointManager getInstance() {
        return instance;
    }

    /**
     * A zero or missing count stays zero, so a counter only advances once something sets it
     * positive. With limit 3, counts go 1→2, 2→3, then 3→0. Reaching the limit resets the count to
     * zero, where it then stays.
     */
    public static void increaseCounter(Context context, String key, int limit) {
        int count = UserPreference.getInt(context, key, 0);
        if (count > 0) {
            int newCount = 0;
            if (count < limit) { newCount = count + 1; }
            UserPreference.putInt(context, key, newCount);
            if (key.equals("key_theme_new")) {
                Logger.debugTag("hk-redpoint", "increase as " + newCount);
            }
        }
    }

    /**
     * A missing preference counts as 5, so the first call stores 4. The value stops at 0.
     */
    public static void decreaseLimit(Context context, String key){
        int count = UserPreference.getInt(context, key, 5);
        if (count > 0) {
            count = count - 1;
            UserPreference.putInt(context, key, count);
        }
    }
    /**
     * Advances both sticker counters through increaseCounter. It also takes one from the budget of
     * every key that isLimitAvailable has approved since the last clearAll.
     */
    public static void resetLimitCounts() {
        Context context = AppState.getContext();
        increaseCounter(context, "key_keyboard_sticker_new_suggest", 3);
        increaseCounter(context, "key_sticker_download", 3);
        for (String key : RedPointManager.limitedKeys) {
            decreaseLimit(context, "red_point_limit"+key);
        }
    }

    /**
     * candidate_theme is never limited and never added to limitedKeys. Other keys start with a
     * budget of 5, and a positive budget records the key for resetLimitCounts.
     */
    public boolean isLimitAvailable(String key) {
        if("candidate_theme".equals(key)){
            return true;
        }
        int count = UserPreference.getInt(AppState.getContext(), "red_point_limit" + key, 5);
        if (count > 0) {
            RedPointManager.limitedKeys.add(key);
            return true;
        }
        return false;
    }

    /**
     * The cooldown is one hour (3,600,000 ms). With a click at T, the method returns false at T+59
     * min and true from T+60 min. Before any click (last == 0) it returns true.
     */
    public boolean isCooldownOver(Context context) {
        long last = getLastClickTime();
        long now = System.currentTimeMillis();
        if (last == 0) {
            return true;
        } else {
            return !((now - last) < (60 * 60 * 1000));
        }
    }

    /**
     * The key is used as the preference name itself, without any "red_point_" prefix.
     */
    public boolean hasRedPointCount(String key) {
        int value = UserPreference.getInt(AppState.getContext(), key, 0);
        if (key.equals("key_theme_new")) {
            Logger.debugTag("hk-redpoint", "check as " + value);
        }

        if (value > 0) {
            return true;
        }
        return false;
    }

    /**
     * Unlike canShowInEditor, missing IME or editor information counts as normal input. Only
     * password and email input types reject.
     */
    public boolean isNormalInput() {
        InputManager manager = InputManager.getInstance();
        if (manager != null) {
            ImeHelper imeHelper = manager.getImeHelper();
            if (imeHelper == null) return  true;
            EditorInfo editorInfo = imeHelper.getEditorInfo();
            if (editorInfo == null) return true;
            if (InputTypeUtils.isPasswordInputType(editorInfo.inputType) || InputTypeUtils.isEmailVariation(editorInfo.inputType)) {
                if(Logger.enabled){
                    Logger.debugTag(RedPointManager.class.getSimpleName(), "当前输入框为密码框或者邮件框，不展示红点");
                }
                return false;
            }

        }
        return true;
    }

    /**
     * Writing "" hides the key even when its default is "show". Dropping the caches makes the next
     * query reread preferences. The time and style preferences are left as they are.
     */
    public void clearRedPoint(Context context, String key) {
        if (key != null) {
            String redPointKey = "red_point_"+key;
            UserPreference.putString(context, redPointKey, "");
            visibilityCache.remove(key);
            timeRanges.remove(key);
            styleCache.remove(key);
        }
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    /**
     * For each item, style is the badge download URL and container names a subfolder of the
     * external "red" directory. The target path …/red/<container>/red_point.png is stored before
     * the download runs. Caches are not cleared here, so keys already queried keep their old
     * answers until clearRedPoint or clearAll.
     */
    public void updateFromBean(Context context, RedPointBean bean) {
        if(bean != null) {
            List<RedPointBean.DataBean> jsonArray = bean.getData();
            int length = jsonArray.size();
            for (int i = 0; i < length; i++) {
                RedPointBean.DataBean json = jsonArray.get(i);
                if (json != null) {
                    String key = json.getKey();
                    String value = json.getValue();
                    String style = json.getStyle();
                    String time = json.getTime();
                    String container = json.getContainer();
                    if (!TextUtils.isEmpty(container) && !TextUtils.isEmpty(style)) {
                        String pathDir = ExternalStrageUtil.getSubDirectory(AppState.getContext(), "red").getAbsolutePath();
                        String path = pathDir + "/" + container + "/red_point.png";
                        // A rejected path clears the style preference, so views fall back to the
                        // plain dot.
                        if (isInsideDirectory(pathDir, path)) {
                            UserPreference.putString(context, "red_point_style" + key, path);
                            NetworkUtils.DownloadTask taskDownload = new NetworkUtils.DownloadTask();
                            taskDownload.url = style;
                            taskDownload.path = path;
                            NetworkUtils.enqueueDownload(taskDownload);
                        } else {
                            UserPreference.putString(context, "red_point_style" + key, null);
                        }
                    } else {
                        UserPreference.putString(context, "red_point_style" + key, null);
                    }
                    // An empty time clears any earlier range for the key.
                    if (!TextUtils.isEmpty(time)) {
                        UserPreference.putString(context, "red_point_time" + key, time);
                    } else {
                        UserPreference.putString(context, "red_point_time" + key, null);
                    }
                    if (!TextUtils.isEmpty(key)) {
                        UserPreference.putString(context, "red_point_" + key, value);
                        // The Gallery value is mirrored to the candidate_theme key.
                        if (key.equals("Gallery"))
                            UserPreference.putString(context, "red_point_candidate_theme", value);
                    }
                }
            }
        }
    }

    /**
     * Updates only the "red_point_" values; the time and style preferences keep whatever
     * updateFromBean stored. optString yields "" for a missing value, and storing "" hides the
     * key.
     */
    public void updateFromJson(Context context, JSONArray jsonArray) {
        if (jsonArray != null) {
            Gson gson = new Gson();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                if (json != null) {
                    String key = json.optString("key");
                    String value = json.optString("value");
                    if (!TextUtils.isEmpty(key)) {
                        UserPreference.putString(context, "red_point_" + key, value);
                        if (key.equals("Gallery"))
                            UserPreference.putString(context, "red_point_candidate_theme", value);
                    }
                }
            }
        }
    }

    /**
     * Checks run in this order: the custom-theme key uses its own counter, the mushroom and theme
     * keys need canShowInEditor, the mushroom key has its own preference flags, and other keys go
     * through the caches. Example: candidate_emoji with no preferences reads the default "show",
     * has no range or style, and returns true.
     */
    public boolean shouldShowRedPoint(Context context, String key) {
        if (key != null) {
            if (key.equals("subcandidate_custom_theme_add")) {
                boolean userHasEnterCustomTheme = UserPreference.getBoolean(AppState.getContext(), "key_user_enter_custom_thme_layout", false);
                if (userHasEnterCustomTheme)
                    return false;
                // Hidden once the user has entered the custom theme layout; otherwise shown only
                // while the "key_custom_theme_enter" counter is positive.
                return hasRedPointCount("key_custom_theme_enter");
            }
            if ((TextUtils.equals("candidate_mushroom", key) || TextUtils.equals("candidate_theme", key)) &&
                    !canShowInEditor()) {
                return false;
            }
            if (key.equals("candidate_mushroom")) {
                if (!SubtypeManager.isEtDictionaryNeeded()) {
                    return false;
                }
                boolean isMushRoomItemClicked = UserPreference.getBoolean(AppState.getContext(), "key_mashroom_item_has_clicked", false);
                if (isMushRoomItemClicked) {
                    return false;
                }
                // Shown only while the stored show time is still 0.
                int time = UserPreference.getInt(AppState.getContext(), "key_mashroom_item_red_point_show_time", 0);
                if (time == 0) {
                    return true;
                }
                return false;
            } else {
                if (visibilityCache.containsKey(key)) {
                    boolean hasImage = isStyleAvailable(key);
                    boolean isTimeAvai = isWithinTimeRange(context, key);
                    // The file existence and the clock are rechecked on each call, so a finished
                    // download or an expired range changes the answer without a reread.
                    return hasImage && isTimeAvai && visibilityCache.get(key);
                } else {
                    String pref = UserPreference.getString(context, "red_point_" + key, this.getDefaultValue(key));
                    String time = UserPreference.getString(context, "red_point_time" + key, null);
                    String style = UserPreference.getString(context, "red_point_style" + key, null);
                    boolean visibility = !TextUtils.isEmpty(pref);
                    // This returns before caching, so the voice state and settings are read fresh
                    // on every call for this key.
                    if (key.equals("subcandidate_mushroom_auto_punctuation")) {
                        boolean isVoiceClicked = UserPreference.getBoolean(AppState.getContext(), "key_voice_sdk_switch_clicked", false);
                        return !isVoiceClicked &&
                                AppState.getSettings() != null &&
                                AppState.getSettings().getEnabled() &&
                                VoiceManager.getInstance().isControllerReady() &&
                                visibility;
                    }
                    visibilityCache.put(key, visibility);
                    if (!TextUtils.isEmpty(time))
                        timeRanges.put(key, time);
                    if (!TextUtils.isEmpty(style))
                        styleCache.put(key, style);

                    boolean hasImage = isStyleAvailable(key);

                    boolean isTimeAvai = isWithinTimeRange(context, key);
                    return visibility && hasImage && isTimeAvai;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * If a key has never been queried, this makes later queries skip reading its time and style
     * preferences. The cached time and style checks still apply to keys already loaded.
     */
    public void setVisibility(String key, boolean value) {
        visibilityCache.put(key, value);
    }

    public void clearAll() {
        visibilityCache.clear();
        timeRanges.clear();
        styleCache.clear();
        // Emptying limitedKeys means resetLimitCounts only decrements keys approved again after
        // this call.
        limitedKeys.clear();
    }

    public void onToolbarClicked(Context context) {
        if (Logger.enabled) {
            Logger.debugTag(RedPointManager.class.getSimpleName(), getClass().getName() + "toolbar被点击，开始计算红点冷却");
        }
        // Starts the one-hour cooldown that isCooldownOver measures.
        RedPointManager.getInstance().setLastClickTime(System.currentTimeMillis());
    }

    public void setLastClickTime(long timestamp) {
        this.lastClickTime = timestamp;
    }

    public void reportIfShown(Context context, String key) {
        // This runs the full check, which may fill the caches. It sends the same event id that the
        // views send on each draw.
        boolean isShown = shouldShowRedPoint(context, key);
        if (isShown) {
            StatisticManager2.sendEvent(200197, key);
        }
    }
}
