/*
 * Fetches server-pushed configuration messages and applies them to the keyboard app's settings. It
 * runs as an IntentService, which handles its intents one at a time on a worker thread.
 * onHandleIntent throttles runs; on a run that is not throttled it notifies registered listeners,
 * starts an input-method usage report and arms a repeating alarm that restarts this service. Each
 * handled run takes a JSON array either from the intent's "data" extra or, when the network is up,
 * from a request built by buildRequestUrl. handleMessageArray passes every object to
 * handleMessage, which switches on its "type" to write preferences, broadcast, download images or
 * show notifications. The static lastHandleTime and callbacks map are shared by all runs.
 */
package com.baidu.simeji.common.push;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

import util.WindowFlags;
import util.Logger;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.common.redpoint.RedPointBean;
import com.baidu.simeji.common.redpoint.RedPointManager;
import com.baidu.simeji.common.statistic.StatisticConfig;
import com.baidu.simeji.common.statistic.StatisticHelper;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.statistic.StatisticManager;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.keyboard.commom.KeyboardGlobalReceiver;
import com.baidu.simeji.keyboard.commom.SkinGlobalReceiver;
import com.baidu.simeji.popupwindow.update.UpdateInfoBean;
import com.baidu.simeji.voice.VoiceLanguageEngineUtil;
import com.baidu.simeji.voice.VoiceManager;
import com.facemoji.lite.indian.R;
import com.google.gson.Gson;

import app.json.events.ActivityStateListener;

import app3.ApiUrls;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import app.util2.AppInstallChecker;
import app.util2.ErrorReporter;
import app.util2.FileMd5;
import app.util2.WorkerThreadPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cache.PrefStringUtils;

import prefs.UserPreference;
import prefs.PushPreference;

import app.monitor.SubdivideMonitor;

import data.loader.JsonArrayParser;
import data.loader.StringSource;

import app.locale.SubtypeManager;
import app.network.NetworkUtils;
import app.emoji.cloud.EmojiCloudTranslator;
import privacy.consent.CcpaManager;
import update.UpdateInfoParser;
import notification.NotificationHelper;
import app.debug.DebugFlags;

public class MessageService extends IntentService {

    /**
     * Period of the repeating alarm and base of the throttle window in onHandleIntent:
     * 6*60*60*1000 = 21,600,000 ms normally, or 60,000 ms when the debug flag is on. The throttle
     * window is a fifth of this, so 4,320,000 ms (72 minutes) or 12,000 ms.
     */
    public static final long SYNC_INTERVAL = DebugFlags.enabled ? 60000L : 6 * 60 * 60 * 1000L;

    private static final String TAG = "MessageService";

    /**
     * Time since boot, from SystemClock.elapsedRealtime, at which the last unthrottled run
     * started. It starts at 0, so if the first call comes within one throttle window of boot, that
     * call also takes the throttled branch. It is only written from onHandleIntent, which the
     * IntentService runs on its one worker thread.
     */
    private static long lastHandleTime;

    /**
     * Listeners keyed by a caller-chosen string; registering the same key again replaces the
     * earlier listener. ConcurrentHashMap rejects null keys and values, so registerCallback throws
     * on either.
     */
    private static ConcurrentHashMap<String, ActivityStateListener> callbacks = new ConcurrentHashMap<>();

    public MessageService() {
        // The name passed to the superclass is the name of the IntentService worker thread.
        super("MessageService");
    }

    /**
     * Builds the GET URL for the message request as BASE_URL plus query parameters describing the
     * user, app, device, locale and A/B state. Values are appended as-is, with no encoding.
     * Returns null only when no channel can be found; if any other step throws, the exception is
     * logged and the part of the URL built so far is still returned.
     */
    @Nullable
    private static String buildRequestUrl() {
        StringBuffer url = new StringBuffer(ApiUrls.BASE_URL);
        try {
            url.append("?id=").append(UserPreference.getOrCreateUserId(App.requireInstance()))
                    .append("&app_ver=").append("2.5.6")
                    .append("&ver_code=").append(487)
                    .append("&os_ver=").append(Build.VERSION.RELEASE)
                    .append("&locale=").append(SubtypeManager.getSystemLanguage())
                    .append("&country=").append(Locale.getDefault().getDisplayCountry());

            // An absent area is sent as an empty value ("&area=") rather than being left out.
            String currentArea = UserPreference.getString(App.requireInstance(), "key_current_area", "");
            // user_status is 1 when the stored install version code equals 487; because a missing
            // value defaults to 487, a user with no stored code also reports 1.
            url.append("&area=").append(currentArea)
                    .append("&timezone=").append(toHours((TimeZone.getDefault().getRawOffset())))
                    .append("&product=").append("android_global_lite_india")
                    //1表示新安装用户
                    .append("&user_status=").append(UserPreference.getInt(App.requireInstance(), "key_install_version_code", 487) == 487 ? 1 : 0)
                    .append("&tm=").append(System.currentTimeMillis())
                    .append("&referrer=").append(StatisticManager.getReferrer(App.requireInstance()));

            // The channel is checked only after most parameters are appended; an empty channel
            // discards all of them and makes requestMessages give up before any network call.
            String channel = getChannel();
            if (TextUtils.isEmpty(channel)) {
                return null;
            }
            url.append("&channel=").append(channel);
            url.append("&model=").append(Build.MODEL);
            url.append("&brand=").append(Build.BRAND);
            DisplayMetrics metrics = App.requireInstance().getResources().getDisplayMetrics();
            // Screen is sent as height*width in pixels, for example "2400*1080".
            url.append("&screen=").append(metrics.heightPixels + "*" + metrics.widthPixels);
            url.append("&sdkVersion=").append(Build.VERSION.SDK_INT);
            url.append("&pkg=").append(App.requireInstance().getPackageName());

            // The A/B parameters are added only when both group and name are stored;
            // handleMessage's "abTest" case writes them together.
            String group = UserPreference.getString(App.requireInstance(), "key_abtest_group", null);
            String name = UserPreference.getString(App.requireInstance(), "key_abtest_name", null);

            if (!TextUtils.isEmpty(group) && !TextUtils.isEmpty(name)) {
                url.append("&abGroup=").append(group);
                url.append("&abName=").append(name);
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        return url.toString();
    }

    /**
     * Stamps the skin update time with the current wall-clock time. It is called for a
     * notification message that carries data and for a "clearcache" message whose request_type is
     * 0. Failures are reported, not thrown, so message handling goes on.
     */
    private static void updateSkinUpdateTime() {
        try {
            UserPreference.putLong(App.requireInstance(), "key_skin_update_time", System.currentTimeMillis());
        } catch (Exception exp) {
            ErrorReporter.report(exp);
        }
    }

    /**
     * Forwards a message's JSON to both the keyboard and the skin global receivers as one string.
     * type is used only for the null check, so what the receivers get is just the data's text.
     */
    private static void broadcastPush(String type, JSONObject data) {
        if (type == null || data == null) {
            return;
        }
        KeyboardGlobalReceiver.sendGlobalBroadcast(App.requireInstance(), "com.baidu.simeji.keyboard.commom.KeyboardGlobalReceiver.push", data.toString());
        SkinGlobalReceiver.sendGlobalBroadcast(App.requireInstance(), "com.baidu.simeji.keyboard.commom.SkinGlobalReceiver.push", data.toString());
    }

    /**
     * Integer division truncates toward zero, so half-hour offsets lose their fraction: 19,800,000
     * ms (+5:30) gives 5 and -12,600,000 ms (-3:30) gives -3.
     */
    private static int toHours(int milliseconds) {
        return milliseconds / (1000 * 60 * 60);
    }

    /**
     * Uses the application's own channel first and falls back to the channel in the statistics
     * config when that is empty. The result can still be null or empty, and buildRequestUrl treats
     * that as "do not request".
     */
    private static String getChannel() {
        String channel = App.requireInstance().getChannel();
        if (TextUtils.isEmpty(channel)) {
            StatisticConfig config = StatisticManager.statisticCallback;
            if (config != null) {
                channel = config.channel;
            }
        }
        return channel;
    }

    /**
     * Reads the pushed payload from the "data" string extra. It returns null when the extra is
     * absent, empty or not a JSON array (parse errors are logged). A null result makes
     * onHandleIntent fetch from the server instead.
     */
    private JSONArray parseIntentData(Intent intent) {
        if (intent == null) {
            return null;
        }
        String message = intent.getStringExtra("data");
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        try {
            return new JSONArray(message);
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        return null;
    }

    /**
     * Hands each element to handleMessage in array order; elements that are not objects come back
     * from optJSONObject as null and are skipped there. A return inside handleMessage ends only
     * that one message, not the loop.
     */
    private static void handleMessageArray(JSONArray array) {
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; ++i) {
                JSONObject object = array.optJSONObject(i);
                handleMessage(object);
            }
            // Clearing the ignore flag after the whole array is done means notification messages
            // are skipped while the flag still holds its default of true. Once any array has been
            // handled, notifications in later arrays can be shown.
            PushPreference.putBoolean(App.requireInstance(), "key_ignore_notification", false);
        }
    }

    /**
     * Fetches the message array from the server on the calling thread, logs how long the fetch
     * took, and then applies the messages. It returns true only when an array was obtained. If the
     * URL cannot be built, nothing is sent and no event is logged.
     */
    public static boolean requestMessages() {
        String url = buildRequestUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        final long time_start = System.currentTimeMillis();

        StringSource source = new StringSource(url);
        JsonArrayParser parser = new JsonArrayParser(source);
        JSONArray array = parser.get();

        if (array != null) {
            // Elapsed time is in whole seconds by integer division, so a 2,500 ms fetch is
            // reported as "2". Failure is reported as "-1", which a successful fetch can never
            // produce.
            final String requestTime = String.valueOf((System.currentTimeMillis() - time_start) / 1000);
            //记录推送请求数据的时间
            StatisticManager2.sendEvent(200546, requestTime);
            SubdivideMonitor.reportPackageEvent(requestTime);
            handleMessageArray(array);
        } else {
            //记录推送请求失败
            StatisticManager2.sendEvent(200546, "-1");
            SubdivideMonitor.reportPackageEvent("-1");
        }
        return array != null;
    }

    /**
     * Called at the start of each unthrottled run in onHandleIntent, before messages are handled,
     * so every registered listener gets onDefaultCheck once per sync cycle. Iterating the
     * concurrent map's values lets listeners register or unregister at the same time without an
     * exception.
     */
    private static void stopAllCallbacks() {
        for (ActivityStateListener callback : callbacks.values()) {
            if (callback != null) {
                callback.onDefaultCheck();
            }
        }
    }

    /**
     * Applies one pushed message according to its "type"; an unknown or missing type (optString
     * gives "") does nothing. Most cases store fields in preferences. Where a case tests
     * "on".equals(...), a missing field counts as off; where it tests !"off".equals(...), a
     * missing field counts as on. optInt and optLong give 0 for missing numbers unless another
     * default is passed.
     */
    private static void handleMessage(JSONObject object) {
        if (object == null) {
            return;
        }
        String type = object.optString("type");
        switch (type) {
            case "notification": {
                // Both checks must pass: the ignore flag (default true, cleared by
                // handleMessageArray) and the user's notification setting, which defaults to the
                // value in the app's resources.
                boolean ignore = PushPreference.getBoolean(App.requireInstance(), "key_ignore_notification", true);
                boolean allowed = UserPreference.getBoolean(App.requireInstance().getApplicationContext(), "key_show_notification", App.requireInstance().getResources().getBoolean(R.bool.config_default_notification_enabled));
                if (ignore || !allowed) {
                    break;
                }
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    updateSkinUpdateTime();

                    String title = data.optString("title");
                    String titleColor = data.optString("title_color");
                    String summary = data.optString("summary");
                    String summaryColor = data.optString("summary_color");
                    String tagColor = data.optString("banner");

                    String icon = data.optString("icon");

                    String imgUrl = data.optString("image");
                    String bgImg = data.optString("bgimg");
                    long when = data.optLong("when", 0L);
                    // The dedup key is a hash of the whole data object's text, so an identical
                    // payload is shown at most once. Any change to any field gives a new key and
                    // shows again.
                    String key = FileMd5.hashString(data.toString());
                    String show = PrefStringUtils.getValue(key, "not_show");
                    // A notification needs a non-empty title and summary and must not have been
                    // marked shown before.
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(summary) && "not_show".equals(show)) {
                        String id = data.optString("id", "None");
                        // This event is sent before the installed-app check below, so it also
                        // counts notifications that the check then drops.
                        StatisticManager2.sendEvent(200127, id);
                        final String mJsonString = data.optJSONObject("intent") != null ? data.optJSONObject("intent").optString("data") : "";
                        final String PLAY_STORE_TYPE = "play.google.com";
                        // For a Play Store link, the query after the first "?" is split on "&" and
                        // each "id=" parameter is read as a package name. If that package is
                        // installed and is not this app's own package, the message is dropped
                        // without being marked shown, so the same payload is checked again next
                        // time. For example, "...details?id=x.y&hl=en" checks package "x.y".
                        if (mJsonString.contains(PLAY_STORE_TYPE)) {
                            final String startString = "?";
                            final String id_prefix = "id=";
                            final String[] json_url;
                            final String BuildConfigId = "com.facemoji.lite.indian";
                            json_url = mJsonString.split("\\" + startString);
                            if (json_url.length >= 2) {
                                String[] json_parm_s = json_url[1].split("&");
                                for (int i = 0; i < json_parm_s.length; i++) {
                                    if (json_parm_s[i].startsWith(id_prefix)) {

                                        final String package_name = json_parm_s[i].replace(id_prefix, "");
                                        if (!package_name.equals(BuildConfigId) && AppInstallChecker.isInstalled(App.requireInstance(), package_name)) {
                                            return;
                                        }
                                    }
                                }
                            }
                        }

                        StatisticManager2.onEvent(100681);
                        // Marked shown before display, so if showing fails the payload is still
                        // never retried.
                        PrefStringUtils.setValue(key, "have_show");

                        // With an image URL the standard notification is used and title/summary
                        // colors and bgimg are ignored; without one the custom layout gets the
                        // colors and background image instead.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            NotificationHelper.showNotification(App.requireInstance(), id, title, summary, when, tagColor, icon, data.optString("intent"), imgUrl);
                            break;
                        }

                        NotificationHelper.showCustomNotification(App.requireInstance(), id, title, titleColor, summary, summaryColor, when, tagColor, icon, bgImg, data.optString("intent"));
                    }
                }
                break;
            }
            case "realLogSwitch": {
                String logSwitch = object.optString("switch");
                boolean isLogSwitch = "on".equals(logSwitch);
                UserPreference.putBoolean(App.requireInstance(),
                        "key_real_log_switch",
                        isLogSwitch);
                break;
            }
            case "apmConfig": {
                String status = object.optString("apm_switch");
                boolean apmOn = "on".equals(status);
                UserPreference.putBoolean(App.requireInstance(), "apm_switch", apmOn);

                status = object.optString("apm_report_all");
                boolean reportAll = "on".equals(status);
                UserPreference.putBoolean(App.requireInstance(), "apm_report_all", reportAll);
                break;
            }
            case "anrConfig": {
                // Unlike "predict", which reaches only the keyboard receiver, this reaches both
                // the keyboard and the skin receiver.
                broadcastPush("anrConfig", object);
                break;
            }
            case "update": {
                // A missing data object is passed on as an empty string, not skipped.
                JSONObject data = object.optJSONObject("data");
                String config = "";
                if (data != null) {
                    config = data.toString();
                }
                UpdateInfoBean.optUpdateBean(config);
            }
            break;
            // Stores a keyboard popup configuration for later display. It needs id, cancel and ok
            // to be non-empty. A Play Store link whose "id=" package is installed drops the
            // message; unlike the notification case, there is no exception for this app's own
            // package.
            case "keyboard": {
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    String id = data.optString("id");
                    data.optString("title");
                    data.optString("summary");
                    String cancel = data.optString("cancel");
                    String ok = data.optString("ok");
                    String image = data.optString("image");
                    if (TextUtils.isEmpty(id) || TextUtils.isEmpty(cancel) || TextUtils.isEmpty(ok)) {
                        break;
                    }
                    String mJsonString = data.optJSONObject("intent") != null ? data.optJSONObject("intent").optString("data") : "";
                    final String PLAY_STORE_TYPE = "play.google.com";
                    if (mJsonString.contains(PLAY_STORE_TYPE)) {
                        final String startString = "?";
                        final String id_prefix = "id=";
                        final String[] json_url;
                        json_url = mJsonString.split("\\" + startString);
                        if (json_url.length >= 2) {
                            String[] json_parm_s = json_url[1].split("&");
                            for (int i = 0; i < json_parm_s.length; i++) {
                                if (json_parm_s[i].startsWith(id_prefix)) {
                                    final String package_name = json_parm_s[i].replace(id_prefix, "");
                                    //存在直接返回
                                    if (AppInstallChecker.isInstalled(App.requireInstance(), package_name)) {
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    // With no image the data is stored as-is. With an image it is first downloaded
                    // synchronously on this worker thread into a file named after the URL's
                    // hashCode, and the "image" field is rewritten to that local path. If the
                    // download fails, nothing is stored and the previous popup stays.
                    if (TextUtils.isEmpty(image)) {
                        UserPreference.putString(App.requireInstance(), "key_message_keyboard_popup", data.toString());
                    } else {
                        NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask();
                        task.url = image;
                        task.path = ExternalStrageUtil.getSubDirectory(App.requireInstance(), "message_keyboard") + "/" + String.valueOf(image.hashCode());
                        if (NetworkUtils.downloadSync(task)) {
                            try {
                                // put only throws for a null key or a non-finite number, neither
                                // of which applies here; after it the stored JSON points at the
                                // local file.
                                data.put("image", task.path);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UserPreference.putString(App.requireInstance(), "key_message_keyboard_popup", data.toString());
                        }
                    }
                }
            }
            break;
            case "ccpa_switch": {
                String switchValue = object.optString("switch");
                boolean isCcpaSwitch = "on".equals(switchValue);
                // The switch goes to CcpaManager rather than straight into preferences.
                CcpaManager.getInstance().setCcpaSwitch(isCcpaSwitch);
                if (Logger.enabled) {
                    Logger.debugTag(TAG, "MESSAGE_TYPE_CCPA_SWITCH：" + isCcpaSwitch);
                }
                break;
            }
            case "sug_risk_control": {
                final String GIF_TENOR_SWITCH_ON = "on";
                final String GIF_TENOR_SWITCH_OFF = "off";
                String tenorSwitch = object.optString("tenor_gif_switch");
                // Values other than "on" or "off", including a missing field, leave the stored
                // setting unchanged.
                if ((GIF_TENOR_SWITCH_ON.equals(tenorSwitch) || GIF_TENOR_SWITCH_OFF.equals(tenorSwitch))) {
                    UserPreference.putBoolean(App.requireInstance(), "gif_tenor", GIF_TENOR_SWITCH_ON.equals(tenorSwitch));
                }
                break;
            }
            // Assigns this install to one A/B group. An existing group is kept unless force is the
            // string "true". A group is picked only when there are at least two groups and a
            // non-empty name.
            case "abTest": {
                Logger.debugTag("AbTestMananger", object.toString());
                String force = object.optString("force");
                if (!"true".equals(force)) {
                    String oldGroup = UserPreference.getString(App.requireInstance(), "key_abtest_group", null);
                    if (!TextUtils.isEmpty(oldGroup)) {
                        return;
                    }
                }
                JSONArray groups = object.optJSONArray("groups");
                String name = object.optString("name");
                Logger.debugTag("AbTestMananger", "namename=" + name);
                if (groups != null && groups.length() > 1 && !TextUtils.isEmpty(name)) {
                    long now = System.currentTimeMillis();
                    // The group index is the current time in ms modulo the group count; with 3
                    // groups and a time whose remainder is 2, the third entry is chosen. Group and
                    // name are then sent by buildRequestUrl on later requests.
                    String group = groups.optString((int) (now % groups.length()));
                    Logger.debugTag("AbTestMananger", "groupgroup=" + group);
                    UserPreference.putString(App.requireInstance(), "key_abtest_group", group);
                    UserPreference.putString(App.requireInstance(), "key_abtest_name", name);
                }
                break;
            }
            case "appConfig": {
                String config = object.optString("config");
                UserPreference.putString(App.requireInstance(), "app_config", config);
                break;
            }
            case "ipl_switch": {
                String switchValue = object.optString("switch");
                // Here a missing or unknown switch value enables the feature; only an explicit
                // "off" disables it.
                boolean isCcpaSwitch = !"off".equals(switchValue);
                UserPreference.putBoolean(App.requireInstance(), "ipl_switch", isCcpaSwitch);
                break;
            }
            case "iplDomain": {
                String ipl_domain = object.optString("domain");
                UserPreference.putString(App.requireInstance(), "ipl_domain", ipl_domain);
                break;
            }
            case "logSwitch": {
                String switchValue = object.optString("switch");
                // Same as ipl_switch: anything other than "off", including a missing field, stores
                // true.
                boolean mpush = !"off".equals(switchValue);
                UserPreference.putBoolean(App.requireInstance(), "key_log_switch", mpush);
                break;
            }
            case "logConfig": {
                Logger.debugTag("loglimit", "msg=" + object.optString("config"));
                PrefStringUtils.setValue("key_log_config", object.optString("config"));
                break;
            }
            case "file_statistic": {
                String fileStaticSwitch = object.optString("switch");
                boolean fileStaticOn = "on".equals(fileStaticSwitch);
                UserPreference.putBoolean(App.requireInstance(), "key_file_stat_upload_switch", fileStaticOn);
                // Each missing threshold or count is stored as 0, overwriting any earlier value.
                long externalUploadThreshold = object.optLong("external_upload_threshold");
                UserPreference.putLong(App.requireInstance(), "key_external_upload_file_threshold", externalUploadThreshold);
                long internalUploadThreshold = object.optLong("internal_upload_threshold");
                UserPreference.putLong(App.requireInstance(), "key_internal_upload_file_threshold", internalUploadThreshold);
                long availableExternalThreshold = object.optLong("available_external_threshold");
                UserPreference.putLong(App.requireInstance(), "key_external_available_threshold", availableExternalThreshold);
                int externalStatTimes = object.optInt("external_static_times");
                UserPreference.putInt(App.requireInstance(), "key_external_file_max_stat_times", externalStatTimes);
                int internalStatTimes = object.optInt("internal_static_times");
                UserPreference.putInt(App.requireInstance(), "key_internal_file_max_stat_times", internalStatTimes);
                if (Logger.enabled) {
                    Logger.debugTag(TAG, "MESSAGE_TYPE_FILE_STATIC"
                            + " fileStaticOn = " + fileStaticOn
                            + " ,externalUploadThreshold = " + externalUploadThreshold
                            + " ,internalUploadThreshold = " + internalUploadThreshold
                            + " ,availableExternalThreshold = " + availableExternalThreshold
                            + " ,externalStatTimes = " + externalStatTimes
                            + " ,internalStatTimes =" + internalStatTimes);
                }
                break;
            }
            case "choose_image_style_switch": {
                String chooseImageStyleSwitch = object.optString("switch");
                boolean isChooseImageStyleOpen = "on".equals(chooseImageStyleSwitch);
                UserPreference.putBoolean(App.requireInstance(), "key_choose_image__style_switch", isChooseImageStyleOpen);
                if (Logger.enabled) {
                    Logger.debugTag(TAG, "MESSAGE_TYPE_CHOOSE_IMAGE_STYLE_SWITCH : " + isChooseImageStyleOpen);
                }
                break;
            }
            // This case and the next two store the integer status and raise the shared
            // config-changed flag only when the status differs from the stored one (default 0).
            // Resending the same status leaves the flag alone, and a missing status is treated as
            // 0.
            case "ime_bdl_switch": {
                int switchStatus = object.optInt("status");
                if (UserPreference.getInt(App.requireInstance(), "key_bdl_switch_status", 0) != switchStatus) {
                    UserPreference.putInt(App.requireInstance(), "key_bdl_switch_status", switchStatus);
                    UserPreference.putBoolean(App.requireInstance(), "key_ime_config_data_update", true);
                }
                if (Logger.enabled) {
                    Logger.debugTag(TAG, "MESSAGE_TYPE_IME_BDL_SWITCH status = " + switchStatus);
                }
                break;
            }
            case "ime_new_user_correction_switch": {
                int switchStatus = object.optInt("status");
                if (UserPreference.getInt(App.requireInstance(), "key_correction_switch_status", 0) != switchStatus) {
                    UserPreference.putInt(App.requireInstance(), "key_correction_switch_status", switchStatus);
                    UserPreference.putBoolean(App.requireInstance(), "key_ime_config_data_update", true);
                }
                if (Logger.enabled) {
                    Logger.debugTag(TAG, "MESSAGE_TYPE_IME_NEW_USER_CORRECTION_SWITCH status = " + switchStatus);
                }
                break;
            }
            case "ime_load_para_open_switch": {
                int switchStatus = object.optInt("status");
                if (UserPreference.getInt(App.requireInstance(), "key_ime_load_para_open_status", 0) != switchStatus) {
                    UserPreference.putInt(App.requireInstance(), "key_ime_load_para_open_status", switchStatus);
                    UserPreference.putBoolean(App.requireInstance(), "key_ime_config_data_update", true);
                }
                if (Logger.enabled) {
                    Logger.debugTag(TAG, "MESSAGE_TYPE_IME_LOAD_PARA_OPEN_SWITCH status = " + switchStatus);
                }
                break;
            }
            case "SessionLogPickup": {
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    String sessionLogPickupSwitch = data.optString("session_log_pickup_switch");
                    UserPreference.putString(App.requireInstance().getApplicationContext(), "session_log_pickup_switch", sessionLogPickupSwitch);

                    String sessionLogPickupRate = data.optString("session_log_pickup_rate");
                    UserPreference.putString(App.requireInstance().getApplicationContext(), "session_log_pickup_rate", sessionLogPickupRate);

                    // A missing key rate defaults to 5; missing switch and rate strings are stored
                    // as empty strings.
                    int sessionLogPickupKeyRate = data.optInt("session_log_pickup_key_rate", 5);
                    UserPreference.putInt(App.requireInstance(), "session_log_pickup_key_rate", sessionLogPickupKeyRate);
                }
                break;
            }
            case "SessionLogVoice": {
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    String sessionLogVoiceSwitch = data.optString("session_log_voice_switch");
                    UserPreference.putString(App.requireInstance().getApplicationContext(), "session_log_voice_switch", sessionLogVoiceSwitch);

                    String sessionLogVoiceRate = data.optString("session_log_voice_rate");
                    UserPreference.putString(App.requireInstance().getApplicationContext(), "session_log_voice_rate", sessionLogVoiceRate);
                }
                break;
            }
            case "SessionLogET": {
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    String sessionLogETSwitch = data.optString("session_log_et_switch");
                    UserPreference.putString(App.requireInstance().getApplicationContext(), "session_log_et_switch", sessionLogETSwitch);

                    String sessionLogETRate = data.optString("session_log_et_rate");
                    UserPreference.putString(App.requireInstance().getApplicationContext(), "session_log_et_rate", sessionLogETRate);
                }
                break;
            }
            case "web_search_setting": {
                String switchValue = object.optString("main_switch");
                boolean switch_status = "on".equals(switchValue);
                UserPreference.putBoolean(App.requireInstance(), "key_web_search_main_switch", switch_status);
                break;
            }
            case "voice_error_with_sn": {
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    String voiceErrorWithSnSwitch = data.optString("voice_error_with_sn_switch");
                    UserPreference.putString(App.requireInstance().getApplicationContext(), "voice_error_with_sn_switch", voiceErrorWithSnSwitch);
                }
                break;
            }
            case "tap_effect": {
                // Stored as a raw integer; a missing "switch" stores 0.
                int switchON = object.optInt("switch");
                UserPreference.putInt(App.requireInstance(), "key_tap_effect", switchON);
                Logger.debugTag(TAG, "MESSAGE_TYPE_TAP_EFFECT switchOn = " + switchON);
                break;
            }
            case "input_performance_del": {
                String status = object.optString("switch");
                boolean inputPerformanceDelSwitch = "on".equals(status);
                UserPreference.putBoolean(App.requireInstance(), "key_input_performance_del_switch", inputPerformanceDelSwitch);
                break;
            }

            case "input_performance_ipc_reason": {
                String status = object.optString("switch");
                boolean inputPerformanceIpcReasonSwitch = "on".equals(status);
                UserPreference.putBoolean(App.requireInstance(), "key_input_performance_ipc_reason_switch", inputPerformanceIpcReasonSwitch);
                break;
            }

            case "input_performance_ipc": {
                String status = object.optString("switch");
                boolean inputPerformanceIpcSwitch = "on".equals(status);
                UserPreference.putBoolean(App.requireInstance(), "key_input_performance_ipc_switch", inputPerformanceIpcSwitch);
                break;
            }

            case "input_performance_ipc_below5": {
                String status = object.optString("switch");
                boolean inputPerformanceIpcBelow5 = "on".equals(status);
                UserPreference.putBoolean(App.requireInstance(), "key_input_performance_ipc_below5_switch", inputPerformanceIpcBelow5);
                break;
            }
            case "gif_predict": {
                String isGifPredict = object.optString("switch");
                boolean isCanGifPredict = "on".equals(isGifPredict);
                Logger.debugTag(TAG, "MESSAGE_TYPE_GIF_PREDICT isCanGifPredict : " + isCanGifPredict);
                UserPreference.putBoolean(App.requireInstance(), "key_gif_predict", isCanGifPredict);
                break;
            }
            case "predict": {
                // Sends the whole message, including its type, only to the keyboard receiver.
                KeyboardGlobalReceiver.sendGlobalBroadcast(App.requireInstance(), "com.baidu.simeji.keyboard.commom.KeyboardGlobalReceiver.push", object.toString());
                break;
            }
            case "crab_block_catch_switch": {
                String crabBlockSwitch = object.optString("switch");
                boolean isCrabBlockSwitch = "on".equals(crabBlockSwitch);
                UserPreference.putBoolean(App.requireInstance(), "key_crab_block_catch_switch", isCrabBlockSwitch);
                if (Logger.enabled) {
                    Logger.debugTag("CrashUtils", "MessageService --- CrabBlockSwitch : " + isCrabBlockSwitch);
                }
                break;
            }

            // Prepares the online update dialog content. If title, summary or a non-empty image
            // array is missing, the stored content is cleared to "". Otherwise every image is
            // downloaded synchronously, and the local paths of the successful downloads are
            // collected in order under "imagedir". The content is stored even if no download
            // succeeded.
            case "new_update_dialog": {
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    String title = data.optString("title");
                    String summary = data.optString("summary");
                    JSONArray image = data.optJSONArray("image");
                    String ver = data.optString("ver");
                    Logger.debugTag(TAG, "new update content, title : " + title + ", summary : " + summary + ", image : " + image + ", ver : " + ver);
                    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(summary) || image == null || image.length() == 0) {
                        Logger.debugTag("TAG", "new update dialog image is null !");
                        UserPreference.putString(App.requireInstance(), "key_new_update_dialog_online_content", "");
                    } else {
                        try {
                            JSONArray imageDirs = new JSONArray();
                            for (int i = 0; i < image.length(); i++) {
                                NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask();
                                task.url = image.getString(i);
                                task.path = UpdateInfoParser.updateFilePath + "/" + String.valueOf(task.url.hashCode());
                                if (NetworkUtils.downloadSync(task)) {
                                    imageDirs.put(task.path);
                                }
                            }
                            data.put("imagedir", imageDirs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UserPreference.putString(App.requireInstance(), "key_new_update_dialog_online_content", data.toString());
                    }
                    break;
                }
                break;
            }

            case "auto_punctuation": {
                JSONObject data = object.optJSONObject("data");
                Logger.debugTag(TAG, "MESSAGE_TYPE_VOICE_SDK : " + data);
                if (data != null) {
                    // The voice config is written, and the changed flag raised, only when the new
                    // JSON text differs from the stored text; the flag is not cleared here.
                    String originConfig = UserPreference.getString(App.requireInstance(), "key_voice_config_json", "");
                    String newConfig = data.toString();
                    if (!TextUtils.equals(originConfig, newConfig)) {
                        Logger.debugTag(TAG, "save voice sdk config.");
                        UserPreference.putString(App.requireInstance(), "key_voice_config_json",
                                data.toString());
                        UserPreference.putBoolean(App.requireInstance(), "key_voice_sdk_changed", true);
                    }
                }
                break;
            }
            case "candidate_google_sug_config": {
                String switch_status = object.optString("report_switch");
                // Only the literal values "on" or "off" overwrite the stored report switch; an
                // empty probability keeps the old one.
                if ("on".equals(switch_status) || "off".equals(switch_status)) {
                    UserPreference.putString(App.requireInstance(), "key_google_sug_config_report_switch", switch_status);
                }
                String probability = object.optString("report_probability");
                if (!TextUtils.isEmpty(probability)) {
                    UserPreference.putString(App.requireInstance(), "key_google_sug_config_report_probability", probability);
                }
                break;
            }
            case "translate_mode": {
                int translate_switch = object.optInt("switch", 0);
                // Any non-zero value enables translate mode; missing counts as 0, which disables
                // it.
                UserPreference.putBoolean(App.requireInstance(), "translate_mode_enable", translate_switch != 0);
                break;
            }
            case "browser_search_urls": {
                // This case updates only the fields that are present and non-empty, so a message
                // can change one URL without wiping the others. The Google switch accepts only
                // "on" or "off".
                String base_url = object.optString("web_search_base_url", "");
                if (!TextUtils.isEmpty(base_url)) {
                    UserPreference.putString(App.requireInstance(), "key_web_search_base_url", base_url);
                }
                String match_url = object.optString("web_search_match_url", "");
                if (!TextUtils.isEmpty(match_url)) {
                    UserPreference.putString(App.requireInstance(), "key_web_search_match_url", match_url);
                }
                String URL = object.optString("input_url");
                if (!TextUtils.isEmpty(URL)) {
                    UserPreference.putString(App.requireInstance(), "key_web_search_input_url", URL);
                }

                String switch_status = object.optString("google_switch");
                if ("on".equals(switch_status) || "off".equals(switch_status)) {
                    UserPreference.putString(App.requireInstance(), "key_web_search_page_google_switch", switch_status);
                }
                String member_URL = object.optString("google_url");
                if (!TextUtils.isEmpty(member_URL)) {
                    UserPreference.putString(App.requireInstance(), "key_web_search_page_google_url", member_URL);
                }
                break;
            }
            case "clearcache": {
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    // optInt returns 0 for a missing request_type, so a clearcache message without
                    // it also refreshes the skin update time.
                    int request_type = data.optInt("request_type");
                    if (request_type == 0) {
                        updateSkinUpdateTime();
                    }
                }
                break;
            }
            case "operation_toolbar_icon": {
                String onCandidateSwitch = object.optString("switch");
                boolean isCandidateOpen = "on".equals(onCandidateSwitch);
                UserPreference.putBoolean(App.requireInstance(), "operation_candidate_switch", isCandidateOpen);
                break;
            }
            case "et_cloud_information_rate": {
                int rate = object.optInt("rate");
                UserPreference.putInt(App.requireInstance(), "key_collect_et_cloud_information_rate", rate);
                Logger.debugTag(TAG, "MESSAGE_TYPE_ET_CLOUD_INFORMATION rate = " + rate);
                break;
            }
            case "skin_share_type": {
                if (Logger.enabled) {
                    Logger.debugTag(TAG, "MESSAGE_TYPE_SKIN_SHARE");
                }
                int skinShareSwitch = object.optInt("share", 0);
                UserPreference.putInt(App.requireInstance(), "key_skin_share_type", skinShareSwitch);
                break;
            }
            case "image_picker_support_gif": {
                String switchValue = object.optString("switch");
                boolean switchOn = "on".equals(switchValue);
                UserPreference.putBoolean(App.requireInstance(), "key_image_support_mine_type", switchOn);
                Logger.debugTag(TAG, "MESSAGE_TYPE_IMAGE_PICKER_SUPPORT_GIF switchOn = " + switchOn);
                break;
            }
            case "skin_operation": {
                boolean skinOpen = "on".equals(object.optString("switch"));
                UserPreference.putBoolean(App.requireInstance(), "skin_operation_switch", skinOpen);
                if (Logger.enabled) {
                    Logger.debugTag(TAG, "MESSAGE_TYPE_SKIN_OPERATION skinOperationOn = " + skinOpen);
                }
                break;
            }
            case "easy_create_skin": {
                String switchValue = object.optString("switch");
                boolean switchOn = "on".equals(switchValue);
                UserPreference.putBoolean(App.requireInstance(), "key_easy_create_skin", switchOn);
                Logger.debugTag(TAG, "easy_create_skin switchOn = " + switchOn);
                break;
            }
            case "Statistic": {
                int offsetUu = object.optInt("UuOffset", 0);
                UserPreference.putInt(App.requireInstance(), "key_uu_upload_offset", offsetUu);
                break;
            }
            case "key_open_admaster_sdk": {
                String switchValue = object.optString("switch");
                boolean switchOn = "on".equals(switchValue);
                UserPreference.putBoolean(App.requireInstance(), "key_admaster_sdk_enable", switchOn);
                break;
            }
            case "india_times": {
                String switchValue = object.optString("switch");
                boolean switchOn = "on".equals(switchValue);
                UserPreference.putBoolean(App.requireInstance(), "key_push_india_times", switchOn);
                Logger.debugTag(TAG, "MESSAGE_TYPE_INDIA_TIMES switchOn = " + switchOn);
                break;
            }
            case "performanceConfig": {
                String perCon = object.optString("switch");
                boolean perConOn = "on".equals(perCon);
                UserPreference.putBoolean(App.requireInstance(), "key_performance_switch", perConOn);
                break;
            }
            case "speech_config": {
                String pid = object.optString("pid");
                String speechConfig = object.optString("switch");
                boolean switchOn = "on".equals(speechConfig);
                // The preference key is derived from pid, so each pid keeps its own switch; the
                // change flag tells the voice manager to reload.
                final String key = VoiceLanguageEngineUtil.getSpeechConfigKey(pid);
                UserPreference.putBoolean(App.requireInstance(), key, switchOn);
                VoiceManager.getInstance().setSpeechConfigChanged(true);
                Logger.debugTag(TAG, "MESSAGE_TYPE_SPEECH_CONFIG pid = " + pid + "switchOn = " + switchOn);
                break;
            }
            case "voice_logcat": {
                String switchValue = object.optString("switch");
                boolean switchOn = "on".equals(switchValue);
                UserPreference.putBoolean(App.requireInstance(), "key_voice_logcat_switch", switchOn);
                break;
            }

            case "emoji_cloud_translation": {
                EmojiCloudTranslator.handleSwitch(object);
                break;
            }
            case "sticker_mask": {
                boolean stickerMaskOn = "on".equals(object.optString("sticker_mask_switch"));
                UserPreference.putBoolean(App.requireInstance(), "sticker_mask_switch", stickerMaskOn);
                break;
            }
            case "RedPoint": {
                // Gson maps the whole message, including its type field, onto RedPointBean before
                // the red-point manager takes it.
                RedPointBean bean = new Gson().fromJson(object.toString(), RedPointBean.class);
                RedPointManager.getInstance().updateFromBean(App.requireInstance(), bean);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Adds or replaces the listener for key; it will get onDefaultCheck at the start of every
     * unthrottled run until unregisterCallback removes it.
     */
    public static void registerCallback(ActivityStateListener callback, String key) {
        callbacks.put(key, callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The app's destroy log is called after the superclass has finished tearing down.
        App.logDestroy(this);
    }

    /**
     * Runs the input-method usage report on the shared worker pool rather than on this service's
     * thread, so the message fetch is not held up by it.
     */
    private void executeInputMethodCheck() {
        WorkerThreadPool.getInstance().execute(new InputMethodCheckTask());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs are skipped while the network layer is not initialized, without touching the
        // throttle time.
        if (intent == null || !NetworkUtils.isInitialized()) {
            Logger.debugTag(TAG, "onHandleIntent return");
            return;
        }

        final long currentTime = SystemClock.elapsedRealtime();
        // Outside the throttle window a run does the full cycle: listeners are notified, the usage
        // report starts, the time is recorded and the alarm is re-armed. Inside the window only an
        // intent carrying "data" is handled. For example, with the 6-hour interval, a start 30
        // minutes after a full run with no data is dropped. The decision is written into the
        // intent's extra_handle_intent and read back below.
        if ((currentTime - lastHandleTime) < SYNC_INTERVAL / 5) {
            // within the throttle window only explicit pushed data is handled
            if (!TextUtils.isEmpty(intent.getStringExtra("data"))) {
                intent.putExtra("extra_handle_intent", true);
            } else {
                intent.putExtra("extra_handle_intent", false);
            }
        } else {
            stopAllCallbacks();
            intent.putExtra("extra_handle_intent", true);
            executeInputMethodCheck();
            lastHandleTime = currentTime;
            scheduleAlarm(intent);
        }

        if (!intent.getBooleanExtra("extra_handle_intent", false)) {
            return;
        }

        // Pushed data takes priority; a server fetch happens only when there was no usable array
        // and the device is online. A fetch failure is not retried here.
        JSONArray array = parseIntentData(intent);
        if (array != null) {
            handleMessageArray(array);
        } else if (NetworkUtils.isNetworkConnected(App.requireInstance())) {
            requestMessages();
        }
    }

    /**
     * Arms the repeating sync alarm unless this intent came from that alarm. Alarm intents carry
     * extra_from_alert=true, so alarm-driven runs do not push the schedule back and the cadence
     * stays fixed. Any other unthrottled start cancels the old alarm and sets a new one, first
     * firing one SYNC_INTERVAL from now.
     */
    private void scheduleAlarm(Intent intent) {
        if (intent == null) {
            return;
        }
        boolean isAlarm = intent.getBooleanExtra("extra_from_alert", false);
        if (Logger.enabled && isAlarm) {
            Logger.debugTag("ALARM_SERVICE", TAG);
        }
        if (!isAlarm) {
            AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
            Intent i = new Intent(this, MessageService.class);
            i.putExtra("extra_from_alert", true);
            i.setPackage(this.getPackageName());
            // Request code 0 and the same target intent give the same PendingIntent identity each
            // time, which is what lets cancel remove the earlier alarm before the new one is set.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, WindowFlags.withExtraFlag(PendingIntent.FLAG_UPDATE_CURRENT));
            try {
                alarmManager.cancel(pendingIntent);
                // ELAPSED_REALTIME counts time since boot and does not wake a sleeping device; the
                // alarm is delivered once the device is awake.
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + SYNC_INTERVAL,
                        SYNC_INTERVAL,
                        pendingIntent);
            } catch (Exception e) {
                Logger.logStackTrace(e);
                ErrorReporter.report(e);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent (for example a system restart of the service) is stopped here as not
        // sticky, so it never reaches onHandleIntent.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Removing a key that was never registered does nothing.
     */
    public static void unregisterCallback(String key) {
        callbacks.remove(key);
    }

    /**
     * Reports a usage value that depends on whether this keyboard is enabled and is the current
     * input method: 20 when both hold, otherwise 10. If the check throws, 10 is reported. A
     * failure of that fallback report is only logged.
     */
    private static class InputMethodCheckTask implements Runnable {

        @Override
        public void run() {
            try {
                final InputMethodManager manager = (InputMethodManager) App.requireInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (InputMethodUtils.isEnabled(App.requireInstance(), manager) && InputMethodUtils.isCurrent(App.requireInstance(), manager)) {
                    StatisticHelper.uploadUU(20);
                } else {
                    StatisticHelper.uploadUU(10);
                }
            } catch (Exception exp) {
                try {
                    StatisticHelper.uploadUU(10);
                } catch (Exception exp_) {
                    Logger.logStackTrace(exp_);
                }
            }
        }
    }
}
