/*
 * Collects device, settings and language state into statistic events and schedules the periodic UU
 * upload. reportDaily runs the report methods at most once per UTC day and then flushes through
 * StatisticManager2.reportStatisticNow. uploadUU allows one upload per 8-hour slot unless a higher
 * priority arrives; it sends on a worker thread through UuReporter and stores the slot and
 * priority in preferences. Where the static block registers its listener, uploads requested while
 * a key is in progress are held back until the key finishes.
 */
package com.baidu.simeji.common.statistic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import util.Logger;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.EventDispatcher;
import com.baidu.simeji.ImeEventListener;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.CandidateMenuNewView;
import com.baidu.simeji.skins.customskin.CustomNewSkinDownloadUtil;
import com.baidu.simeji.skins.data.ApkSkinProvider;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.voice.VoiceInputSwitcher;
import com.baidu.simeji.voice.VoiceManager;
import com.gclub.global.lib.task.bolts.Task;

import abtest.AbTestManager;
import app.cache.PrefStringUtils;
import app.keyboard.action.ActionLanguageChecker;
import app.locale.Subtype;
import app.locale.SubtypeGroup;
import app.locale.SubtypeManager;
import app.network.NetworkUtils;
import app.permission.PermissionUtils;
import app.util2.DateUtils;
import app.util2.DeviceUtils;
import app.util2.DisplayUtils;
import app.util2.ProcessUtils;
import app.util2.WorkerThreadPool;
import app3.ApiUrls;
import candidate2.VoiceCandidate;
import prefs.MainProcessPrefs;
import prefs.UserPreference;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StatisticHelper {

    private static String TAG = "StatisticHelper";

    /**
     * Start of the slot of the last successful upload; 0 means it has not been loaded from
     * key_uu_upload yet.
     */
    public static long uploadSlot = 0;
    /**
     * Priority already uploaded in the current slot; 10 is the floor and also marks "not yet
     * loaded".
     */
    public static int uploadPriority = 10;
    /**
     * In seconds; refreshUploadConfig may replace it from key_uu_upload_offset.
     */
    private static int uploadOffset = 60;
    /**
     * A value from 0 to uploadOffset * 1000 - 1 ms, taken from the clock when the class loads,
     * that shifts every slot boundary; with offset 60 the shift is under one minute.
     */
    private static long uploadTimeBase = System.currentTimeMillis() % (uploadOffset * 1000);

    /**
     * elapsedRealtime of the last refresh; 0 forces the first refresh.
     */
    private static long lastCheckTime = 0;

    /**
     * Monitor that makes upload workers run one at a time, obtained through getLock.
     */
    private static byte[] lock = new byte[0];
    /**
     * Guards the reads and writes of uploadSlot and uploadPriority. It is never held while
     * sending.
     */
    private static final Object uuStateLock = new Object();
    /**
     * Last KEY_START or KEY_FINISH seen; it stays null until the first event, and uploadUU treats
     * null like finished.
     */
    private static ImeEventListener.ImeEvent currentStatus;
    /**
     * Highest priority requested since the last KEY_FINISH; set back to 0 after the held-back
     * upload runs.
     */
    private static int maxUploadPriority;

    static {
        // Registers only when isCurrentProcess returns true for a null process name; elsewhere
        // currentStatus stays null and uploads are never held back.
        if (ProcessUtils.isCurrentProcess(App.requireInstance(), null)) {
            ImeEventListener listener = new ImeEventListener() {
                @Override
                public void onEvent(ImeEvent event) {
                    setCurrentStatus(event);
                    // On key finish the config is refreshed first, then uploadUU runs with the
                    // highest priority seen; the status is now KEY_FINISH, so it is not held back
                    // again. A stored maximum of 0 sends nothing, because the worker needs a
                    // priority above the stored one or equal to 10.
                    if (getCurrentStatus() == ImeEventListener.ImeEvent.KEY_FINISH) {
                        runUploadCheck();
                        uploadUU(getMaxUploadPriority());
                        setMaxUploadPriority(0);
                    }
                }
            };
            EventDispatcher.getInstance().addListener(listener, ImeEventListener.ImeEvent.KEY_FINISH);
            EventDispatcher.getInstance().addListener(listener, ImeEventListener.ImeEvent.KEY_START);
        }
    }

    /**
     * A known subtype sends its layout base and tag as 310002. An unknown tag first sends 300010
     * with the tag and every known locale tag, e.g. "xx_YY|en_US,hi_IN" after the trailing comma
     * is removed, then 310002 as "unknown-xx_YY". With no subtypes, deleteCharAt removes the '|'
     * instead.
     */
    public static final void reportInputSubtype(Context context) {
        final String subtypeTag = UserPreference.getString(context, "key_current_subtype", "en_US");
        String reportKey;
        if (SubtypeManager.getSubtype(subtypeTag) != null) {
            reportKey = SubtypeManager.getLayoutBase(SubtypeManager.getSubtype(subtypeTag));
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(subtypeTag + "|");
            for (Subtype subtype : SubtypeManager.getAllSubtypes()) {
                builder.append(subtype.getLocaleTag());
                builder.append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            StatisticManager2.sendEvent(300010, builder.toString());
            reportKey = "unknown";
        }
        StatisticManager2.sendEvent(310002, reportKey + "-" + subtypeTag);
    }

    private static void doNothing() {
    }

    /**
     * Only for area IN. 300008 is sent whenever the area matches; if mixed input is also on, each
     * group sends one 300009 with its primary keys joined by '&' and ",IN" appended, e.g.
     * "en_US&hi_IN,IN".
     */
    public static final void reportMixedLanguageInput(Context context) {

        final String area = UserPreference.getString(context, "key_current_area", "none");
        if (!TextUtils.equals(area, "IN")) {
            return;
        }
        StatisticManager2.sendEvent(300008, area);
        boolean mixedInputEnabled = UserPreference.getBoolean(context, "key_language_mixed_input", false);
        if (!mixedInputEnabled) {
            return;
        }
        List<SubtypeGroup> groups = SubtypeManager.getGroups();
        for (SubtypeGroup group : groups) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < group.getPrimaryKeys().length; i++) {
                builder.append(group.getPrimaryKeys()[i]);
                if (i != group.getPrimaryKeys().length - 1) {
                    builder.append("&");
                }
            }
            builder.append(",");
            builder.append(area);
            StatisticManager2.sendEvent(300009, builder.toString());
        }
    }

    private static final void reportNotification(Context context) {
        final boolean showNoti = UserPreference.getBoolean(context, "key_show_notification", true);
        if (showNoti) {
            StatisticManager2.onEvent(100359);
        } else {
            StatisticManager2.onEvent(100360);
        }
    }

    /**
     * Each of the three permissions sends exactly one of its two codes, granted or not.
     */
    private static void reportPermissions(Context context) {
        if (context == null) {
            return;
        }
        StatisticManager2.onEvent(hasPermission(context, PermissionUtils.storagePermission) ? 200674 : 200675);
        StatisticManager2.onEvent(hasPermission(context, Manifest.permission.CAMERA) ? 200676 : 200677);
        StatisticManager2.onEvent(hasPermission(context, Manifest.permission.RECORD_AUDIO) ? 200678 : 200679);
    }

    /**
     * The theme event is mode:id, except that a mode-5 theme which CustomNewSkinDownloadUtil
     * reports as downloaded is sent as "6:" + id. The emoji style defaults to 0 or 1 depending on
     * the A/B switch, and styles outside 0 to 4 send no 300004.
     */
    public static void reportAppearance(Context context) {
        String mThemeName = ThemeManager.getInstance().getThemeId2();
        int themeMode = ThemeManager.getInstance().getThemeMode();
        int emojiStyle = UserPreference.getInt(context, "key_setting_emoji_style", AbTestManager.getInstance().isNewEmojiStyle() ? 0 : 1);
        if (themeMode == 5) {
            if (CustomNewSkinDownloadUtil.isDownloadedSkin(mThemeName)) {
                StatisticManager2.sendEvent(300006, "6:" + mThemeName);
            } else {
                StatisticManager2.sendEvent(300006, themeMode + ":" + mThemeName);
            }
        } else {
            StatisticManager2.sendEvent(300006, themeMode + ":" + mThemeName);
        }
        ApkSkinProvider.getInstance().reportSkinStats();
        switch (emojiStyle) {
            case 1:
                StatisticManager2.sendEvent(300004, emojiStyle + ":" + "System");
                break;
            case 2:
                StatisticManager2.sendEvent(300004, emojiStyle + ":" + "TW");
                break;
            case 3:
                StatisticManager2.sendEvent(300004, emojiStyle + ":" + "Default");
                break;
            case 4:
                StatisticManager2.sendEvent(300004, emojiStyle + ":" + "ANDROID");
                break;
            case 0: {
                StatisticManager2.sendEvent(300004, emojiStyle + ":" + "ONE");
            }
        }
        // Sends one 200157 event per non-empty entry in the comma list; an empty preference splits
        // into one empty piece and sends nothing.
        String sortList = PrefStringUtils.getString("key_sticker_mybox_sort_list", "");
        final String[] split = sortList.split(",");
        for (int i = 0; i < split.length; i++) {
            if (!TextUtils.isEmpty(split[i])) {
                StatisticManager2.sendEvent(200157, split[i]);
            }
        }
        StatisticManager2.onEventValue(300005, MainProcessPrefs.getInt(context, "key_candidatemushroom_font", 0));
    }

    private static final void reportSymbolEnabled(Context context) {
        boolean symbolEnabled = UserPreference.getBoolean(context, "key_symbol_enabled", false);
        if (symbolEnabled) {
            StatisticManager2.onEvent(200291);
        }
    }

    private static void reportDataPath() {
        String dataPath = ExternalStrageUtil.getFilesPath(App.requireInstance());
        if (!TextUtils.isEmpty(dataPath)) {
            if (Logger.enabled) {
                Logger.debugTag("AppDataMoveUtils", "reportUserDataPath : path =  " + dataPath);
            }
            // Sends "0" when the path contains the package fragment tested here and "1" otherwise.
            StatisticManager2.sendEvent(300019, dataPath.contains("facemoji.keyboard") ? "0" : "1");
        }
    }

    /**
     * Sends the user id, created if missing, only when the current theme supports the voice
     * candidate.
     */
    private static void reportSkinInfo(Context context) {
        final ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (VoiceCandidate.isVoiceAvailable(theme)) {
            StatisticManager2.sendEvent(200298, UserPreference.getOrCreateUserId(context));
        }
    }

    /**
     * Runs at most once per hour of elapsedRealtime. A changed offset recomputes uploadTimeBase
     * from the current clock, which moves later slot boundaries. The log switch, default on, is
     * re-applied on every refresh.
     */
    private static void refreshUploadConfig() {
        if (lastCheckTime == 0 || SystemClock.elapsedRealtime() - lastCheckTime > 60 * 60 * 1000) {
            int uploadOffsetNew = UserPreference.getInt(App.requireInstance(), "key_uu_upload_offset", uploadOffset);
            if (uploadOffsetNew != uploadOffset) {
                uploadOffset = uploadOffsetNew;
                Logger.debug("UU_UPLOAD_OFFSET=" + uploadOffset);
                uploadTimeBase = System.currentTimeMillis() % (uploadOffset * 1000);
            }
            lastCheckTime = SystemClock.elapsedRealtime();
            StatisticManager2.setLogEnabled(UserPreference.getBoolean(App.requireInstance(), "key_log_switch", true));
        }
    }

    /**
     * Every call first raises maxUploadPriority, so a request made during KEY_START is replayed on
     * KEY_FINISH. The slot check here runs on the caller's thread; the worker checks again under
     * getLock because several requests may be queued before any of them finishes.
     */
    public static void uploadUU(final int priority) {
        if (priority > maxUploadPriority) {
            maxUploadPriority = priority;
        }
        if (getCurrentStatus() == ImeEventListener.ImeEvent.KEY_START) {
            return;
        }
        // start of the current 8-hour upload slot
        final long curSlot = (System.currentTimeMillis() - uploadTimeBase) / (8 * 60 * 60 * 1000) * (8 * 60 * 60 * 1000);
        // Example for curSlot: with uploadTimeBase 42,500 ms, a clock of 30,000,000 ms gives
        // (30,000,000 - 42,500) / 28,800,000 = 1, so curSlot = 28,800,000.
        synchronized (uuStateLock) {
            // Loads the stored state on first use; because 0 and 10 double as "not loaded"
            // markers, a stored 10 is read again on later calls.
            if (uploadSlot == 0) {
                uploadSlot = UserPreference.getLong(App.requireInstance(), "key_uu_upload", 0);
            }
            if (uploadPriority == 10) {
                uploadPriority = UserPreference.getInt(App.requireInstance(), "key_uu_priority", 10);
            }
            // New slot: the priority falls back to 10 and is saved, and the request continues even
            // if it is low. Same slot: only a strictly higher priority continues; a stored 30
            // drops a 25 and lets a 50 through.
            if (uploadSlot != curSlot) {
                uploadPriority = 10;
                UserPreference.putInt(App.requireInstance(), "key_uu_priority", uploadPriority);
            } else {
                if (priority <= uploadPriority) {
                    return;
                }
            }
        }
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (getLock()) {
                    // Checks again after waiting for the lock, since an earlier worker may have
                    // raised uploadPriority. Priority 10 always passes, which is how the first
                    // upload in a new slot goes through.
                    if (!((priority > uploadPriority) || (priority == 10))) {
                        return;
                    }
                    final Context context = App.requireInstance();
                    if (!NetworkUtils.isNetworkConnected(context)) {
                        return;
                    }
                    final List<Subtype> currentSubtypes = SubtypeManager.getEnabledSubtypes();
                    try {
                        InputMethodManager imm = (InputMethodManager) App.requireInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                        boolean isDefaultIme = InputMethodUtils.isDefaultIme(App.requireInstance(), imm) && InputMethodUtils.isImeEnabled(App.requireInstance(), imm);
                        // Priority 25 is sent only when this keyboard is both the default and an
                        // enabled input method.
                        if (priority == 25 && !isDefaultIme) {
                            return;
                        }
                        final JSONObject json = new JSONObject();
                        final JSONArray array = new JSONArray();
                        for (Subtype subtype : currentSubtypes) {
                            array.put(subtype.getLocale());
                        }
                        json.put("subtypeList", array);
                        json.put("isDefault", isDefaultIme);
                        json.put("priority", priority);
                        json.put("physicalSize", DisplayUtils.getScreenInches(App.requireInstance()));
                        final String info = json.toString();
                        boolean success = sendUU(context, info);
                        // On success the slot and priority are saved together. sendAppStart fires
                        // first when this upload raises the stored priority to 30 or more.
                        if (success) {
                            synchronized (uuStateLock) {
                                if (priority > uploadPriority && priority >= 30) {
                                    sendAppStart(true);
                                }
                                uploadSlot = curSlot;
                                UserPreference.putLong(App.requireInstance(), "key_uu_upload", uploadSlot);
                                uploadPriority = priority;
                                UserPreference.putInt(App.requireInstance(), "key_uu_priority", uploadPriority);
                            }
                        } else {
                            // On failure the same JSON is handed to the service through
                            // StatisticReceiver with the SEND_UU_STATISTIC action, via
                            // Task.callInSingle. Slot and priority stay unchanged, so a later
                            // request in the same slot can still pass.
                            Task.callInSingle(new Callable<Object>() {
                                @Override
                                public Object call() throws Exception {
                                    try {
                                        Intent intent = new Intent();
                                        intent.putExtra("statistic_extra", info);
                                        StatisticReceiver.sendToService(context, "com.baidu.simeji.common.push.SEND_UU_STATISTIC", intent);
                                    } catch (RuntimeException e) {
                                        Logger.error(e.toString());
                                    }
                                    return null;
                                }
                            });
                        }
                        // Priority 30 also reports dictionary state and flushes pending
                        // statistics, whether or not the upload succeeded.
                        if (priority == 30) {
                            reportDictionaryState(App.requireInstance());
                            StatisticManager2.reportStatisticNow(App.requireInstance());
                        }
                    } catch (Exception e) {
                        Log.w(getTag(), "UploadUU Failed.");
                    }
                }
            }
        });
    }

    // real send uu
    private static boolean sendUUData(Context context, String info) {
        // When no StatisticConfig is installed yet, installs one with the stored or new user id,
        // the app's production and channel, fixed version and package strings, the shared worker
        // pool and debug off; ActionStatistic can read this config afterwards. UuReporter does the
        // upload, and its result chooses the success or fallback path in uploadUU.
        if (StatisticManager.statisticCallback == null) {
            StatisticConfig.Builder builder = new StatisticConfig.Builder();
            builder.setUuid(UserPreference.getOrCreateUserId(context))
                    .setProduction(App.requireInstance().getProduction())
                    .setChannel(App.requireInstance().getChannel())
                    .setVersion("2.5.6")
                    .setPacket("com.facemoji.lite.indian")
                    .setExecutor(WorkerThreadPool.getInstance())
                    .setDebugMode(false)
                    .setAppKey(ApiUrls.STATISTIC_APP_KEY)
                    .setUploadUrl(ApiUrls.STATISTIC_UPLOAD_URL)
                    .setExtraInfo(UserPreference.getString(context, "pasta_token", ""));
            StatisticManager.setCallback(builder.build());
        }

        return UuReporter.uploadUu(context, info);
    }

    static String getTag() {
        return TAG;
    }

    static ImeEventListener.ImeEvent getCurrentStatus() {
        return currentStatus;
    }

    static byte[] getLock() {
        return lock;
    }

    static int getMaxUploadPriority() {
        return maxUploadPriority;
    }

    static void setCurrentStatus(ImeEventListener.ImeEvent event) {
        currentStatus = event;
    }

    static void setMaxUploadPriority(int priority) {
        maxUploadPriority = priority;
    }

    static void runUploadCheck() {
        // 重新检查UU上传配置
        refreshUploadConfig();
    }

    static boolean sendUU(Context context, String info) {
        return sendUUData(context, info);
    }

    /**
     * 判断指定的权限是否已经授予了
     */
    @SuppressWarnings("deprecation")
    private static boolean hasPermission(Context context, @NonNull String permission) {
        int targetSdkVersion;
        try {
            targetSdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            Logger.error(e.toString());
            return false;
        }
        // Below API 23 this returns true. Apps targeting 23 or later check with ContextCompat;
        // lower targets use PermissionChecker. If the package info cannot be read, false has
        // already been returned above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        return targetSdkVersion >= Build.VERSION_CODES.M
                ? ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED
                : PermissionChecker.checkSelfPermission(context, permission) ==
                PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Always returns false.
     */
    public static boolean isAvailable(Context context) {
        return false;
    }


    /**
     * Only asks the service, on a Task.callInSingle thread, to handle APP_START with an empty
     * intent.
     */
    public static void sendAppStart(final boolean isCheck) {
        Callable<Object> callable = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                final Intent intent = new Intent();
                StatisticReceiver.sendToService(App.requireInstance(), "com.baidu.simeji.common.push.APP_START", intent);
                return null;
            }
        };
        Task.callInSingle(callable);
    }

    /**
     * Each voice state sends its own event independently, so zero to four events may go out.
     */
    private static void reportVoiceInfo(Context context) {
        // voice sdk user enable
        if (UserPreference.getBoolean(context, "key_voice_sdk_user_enable", true)) {
            StatisticManager2.onEvent(200306);
        }
        // voice enable status
        if (VoiceManager.getInstance().isVoiceReady()) {
            StatisticManager2.onEvent(200307);
        }
        // voice input status
        if (VoiceManager.getInstance().isListening()) {
            StatisticManager2.onEvent(100458);
        }
        // voice playing status
        if (VoiceManager.getInstance().isPlaying()) {
            StatisticManager2.onEvent(100689);
        }
    }

    /**
     * Skipped when the candidate menu has not been created.
     */
    public static void reportCandidateMenu() {
        CandidateMenuNewView candidateMenu = InputViewSwitcher.getInstance().getCandidateMenu();
        if (candidateMenu != null) {
            StatisticManager2.sendEvent(300015, String.valueOf(candidateMenu.isLocked()));
        }
    }

    /**
     * With mixed input and a known group, sends "k1&k2|hasDic|state", ANDing over every key except
     * en_US: hasDic needs a system dictionary for the lowercased full tag, and state needs one for
     * the language part unless that part is English. Example: keys en_US, hi_IN give
     * "en_US&hi_IN|1|0" when hasSysDic("hi_in") is true and hasSysDic("hi") is false.
     */
    public static void reportDictionaryState(Context context) {
        String subtype = UserPreference.getString(context, "key_current_subtype", "en_US");
        Subtype st = SubtypeManager.getSubtype(subtype);
        if (st != null && SubtypeManager.isMixedInputEnabled(st)) {
            SubtypeGroup group = SubtypeManager.findGroup(st);
            if (group != null && group.getPrimaryKeys().length > 0) {
                StringBuilder builder = new StringBuilder();
                String[] primaryKeys = group.getPrimaryKeys();
                int hasDic = 1;
                int state = 1;
                for (String sk : primaryKeys) {
                    builder.append(sk);
                    builder.append("&");
                    if (!Locale.US.toString().equals(sk)) {
                        String lang = sk.split("_")[0];
                        hasDic = hasDic & (DictionaryUtils.hasSysDic(sk.toLowerCase()) ? 1 : 0);
                        state = state & ("en".equalsIgnoreCase(lang) ? 1 : DictionaryUtils.hasSysDic(lang) ? 1 : 0);
                    }
                }
                builder.deleteCharAt(builder.length() - 1);
                StatisticManager2.sendEvent(310001, builder.toString() + "|" + hasDic + "|" + state);
                return;
            }
        }
        // Single subtype: en_US, in any case, reports 1|1; any other tag gets the same two checks,
        // e.g. "fr_FR" checks "fr_fr" and "fr".
        String[] lang = subtype.split("_");
        int hasDic = 1;
        int state;
        if (!Locale.US.toString().equalsIgnoreCase(subtype)) {
            hasDic = DictionaryUtils.hasSysDic(subtype.toLowerCase()) ? 1 : 0;
            state = "en".equalsIgnoreCase(lang[0]) ? 1 : DictionaryUtils.hasSysDic(lang[0]) ? 1 : 0;
        } else {
            state = 1;
        }
        StatisticManager2.sendEvent(310001, subtype + "|" + hasDic + "|" + state);
    }

    /**
     * Only when the number row is on; the value tells whether that row shows emoji or numbers.
     */
    public static final void reportNumberRow(Context context) {
        final boolean numberRowEnabled = UserPreference.getBoolean(context, "key_number_row_enabled", false);
        if (numberRowEnabled) {
            StatisticManager2.sendEvent(300007, UserPreference.getBoolean(context, "num_emoji_bar_show_emoji", false) ? "emoji" : "num");
        }
    }

    /**
     * Skipped within one minute of the stored install time, on either side. The day number is
     * millis / 86,400,000, a UTC day count, and it is saved before the reports run, so a report
     * that throws is not retried the same day.
     */
    public static void reportDaily(final Context context) {
        long installTime = UserPreference.getLong(context, "key_install_time", 0);
        if (DateUtils.getAbsDiff(System.currentTimeMillis(), installTime) < 60 * 1000) {
            return;
        }
        long date = MainProcessPrefs.getLong(context, "key_skin_information", 0);
        long now = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        if (date != now) {
            MainProcessPrefs.putLong(context, "key_skin_information", now);
            reportAppearance(context);
            reportNotification(context);
            reportDictionaryState(context);
            reportSymbolEnabled(context);
            reportSkinInfo(context);
            reportVoiceInfo(context);
            reportInputSubtype(context);
            reportNumberRow(context);
            reportLanguageSupport(context);
            reportMixedLanguageInput(context);
            reportVoiceEnabled(context);
            reportDictionaries(context);
            reportEmojiTranslate(context);
            reportMiniDictionary(context);
            doNothing();
            reportCandidateMenu();
            reportGameKb();
            reportPermissions(context);
            reportDeviceInfo(context);
            reportMusicSwitch(context);
            reportFirebaseToken(context);
            reportDataPath();
            StatisticManager2.reportStatisticNow(context);
        }
    }


    /**
     * Values are sent as text, except the SDK level and the GPU level (-1 when unset), which go
     * through onEventValue.
     */
    public static void reportDeviceInfo(Context context) {
        String device = Build.MODEL;

        StatisticManager2.onEventValue(600001, Build.VERSION.SDK_INT);
        StatisticManager2.sendEvent(600002, DeviceUtils.getCpuMaxFreq(context));
        StatisticManager2.sendEvent(600003, DeviceUtils.getTotalRam(context));
        StatisticManager2.onEventValue(600004, UserPreference.getInt(context, "key_gpu_power_level", -1));
        StatisticManager2.sendEvent(600006, device);
        StatisticManager2.sendEvent(600007, UserPreference.getString(context, "key_gpu_model", "unknown"));
        StatisticManager2.sendEvent(600008, String.valueOf(DisplayUtils.isTablet()));
    }

    /**
     * Mixed input sends "a&b" followed by "-|-sys-|-emoji" for each language in the same order; a
     * single subtype sends "tag|sys|emoji|-|-".
     */
    private static void reportDictionaries(Context context) {
        String subtype = UserPreference.getString(context, "key_current_subtype", "en_US");
        Subtype sub = SubtypeManager.getSubtype(subtype);

        StringBuilder builder = new StringBuilder();
        if (SubtypeManager.isMixedInputEnabled(sub)) {
            String[] current = SubtypeManager.getCurrentMixedInputs();
            //拼装语言列表string
            StringBuilder languages = new StringBuilder();
            for (int i = 0; i < current.length; i++) {
                languages.append(current[i]);
                if (i < current.length - 1) {
                    languages.append("&");
                }
            }
            builder.append(languages.toString());
            //拼装每个语言的系统词库和表情词库md5
            for (int i = 0; i < current.length; i++) {
                String systemMd5 = DictionaryUtils.getSystemMd5(current[i]);
                String emojiMd5 = DictionaryUtils.getEmojiMd5(current[i]);
                builder.append("-|-").append(systemMd5).append("-|-").append(emojiMd5);
            }
        } else {
            String systemMd5 = DictionaryUtils.getSystemMd5(subtype);
            String emojiMd5 = DictionaryUtils.getEmojiMd5(subtype);
            builder.append(subtype).append("|").append(systemMd5).append("|").append(emojiMd5).append("|-|-");
        }
        StatisticManager2.sendEvent(300011, builder.toString());
    }

    /**
     * Checks only the part before the first '_'; "hi_IN" checks "hi".
     */
    private static final void reportLanguageSupport(Context context) {
        final String subtype = UserPreference.getString(context, "key_current_subtype", "en_US");
        String lang = subtype.split("_")[0];
        if (ActionLanguageChecker.isSupportedLanguage(lang)) {
            StatisticManager2.onEvent(100491);
        }
    }

    /**
     * When on, 200630 carries the current subtype's language, if any, before 310004 "open".
     */
    private static void reportEmojiTranslate(Context context) {
        if (UserPreference.getBoolean(context, "key_emoji_translate_user_enable", false)) {
            Subtype subtype = SubtypeManager.getCurrentSubtype();
            Locale locale = subtype.getLocale();
            if (locale != null) {
                String language = locale.getLanguage();
                if (!TextUtils.isEmpty(language)) {
                    StatisticManager2.sendEvent(200630, language);
                }
            }
            StatisticManager2.sendEvent(310004, "open");
        } else {
            StatisticManager2.sendEvent(310004, "close");
        }
    }


    /**
     * Sends 202008 when a token is stored and 202009 when it is empty; the value comes from
     * isAvailable, which is always false, so it is always 0.
     */
    private static void reportFirebaseToken(Context context) {
        String firebaseToken = UserPreference.getString(App.requireInstance(), "key_firebase_token", "");
        int isGpServiceAvailable = isAvailable(context) ? 1 : 0;
        if (TextUtils.isEmpty(firebaseToken)) {
            StatisticManager2.onEventValue(202009, isGpServiceAvailable);
        } else {
            StatisticManager2.onEventValue(202008, isGpServiceAvailable);
        }
    }

    private static void reportGameKb() {
        boolean gameSwitch = UserPreference.getBoolean(App.requireInstance(), "key_game_kb_switch", false);
        if (gameSwitch) {
            StatisticManager2.onEvent(100863);
        } else {
            StatisticManager2.onEvent(100864);
        }
    }


    /**
     * Only when this input method is not enabled, sends the name that getImeName returns; any
     * Throwable, including one from the system service, is caught.
     */
    public static void reportImeInfo(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean imeEnabled = InputMethodUtils.isImeEnabled(context, imm);
            if (!imeEnabled) {
                String name = InputMethodUtils.getImeName(context, imm);
                if (!TextUtils.isEmpty(name)) {
                    StatisticManager2.sendEvent(200060, name);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Area IN only. With mixed inputs, the first English locale sends 200398 with the mixed
     * family, and 200399 if the mini-dictionary flag is set, then the method stops. Without mixed
     * inputs, the current subtype tag is tested and sent instead.
     */
    private static void reportMiniDictionary(Context context) {
        final String area = UserPreference.getString(context, "key_current_area", "");
        if (!TextUtils.equals(area, "IN")) {
            return;
        }
        //记录含有英语混输的用户数量及开关打开的用户频次统计
        String[] subtypes = SubtypeManager.getCurrentMixedInputs();
        if (subtypes != null) {
            for (String subtype : subtypes) {
                if (DictionaryUtils.isEnglishLocale(subtype)) {
                    StatisticManager2.sendEvent(200398, SubtypeManager.getCurrentMixedFamily());
                    boolean minidic = UserPreference.getBoolean(context, "key_user_with_mini_dic_in", false);
                    if (minidic) {
                        StatisticManager2.sendEvent(200399, SubtypeManager.getCurrentMixedFamily());
                    }
                    return;
                }
            }
        } else {
            Subtype currentSubtype = SubtypeManager.getCurrentSubtype();
            if (DictionaryUtils.isEnglishLocale(currentSubtype.getLocaleTag())) {
                StatisticManager2.sendEvent(200398, currentSubtype.getLocaleTag());
                boolean minidic = UserPreference.getBoolean(context, "key_user_with_mini_dic_in", false);
                if (minidic) {
                    StatisticManager2.sendEvent(200399, currentSubtype.getLocaleTag());
                }
            }
        }
    }

    /**
     * Sends both switch states as "true" or "false" text on every run.
     */
    private static void reportMusicSwitch(final Context context) {
        boolean switchDefMusic = UserPreference.getBoolean(context, "key_keyboard_default_theme_music_enable_switch", false);
        boolean switchMusic = UserPreference.getBoolean(context, "key_keyboard_music_enable_switch", false);
        StatisticManager2.sendEvent(102026, String.valueOf(switchDefMusic));
        StatisticManager2.sendEvent(102031, String.valueOf(switchMusic));
    }

    /**
     * 310003 means voice input is unavailable and the voice manager is neither speaking nor
     * loading.
     */
    private static void reportVoiceEnabled(final Context context) {
        if (!VoiceInputSwitcher.isVoiceInputAvailable(context) &&
                !VoiceManager.getInstance().isSpeaking() &&
                !VoiceManager.getInstance().isLoading()) {
            StatisticManager2.onEvent(310003);
        }
    }
}
