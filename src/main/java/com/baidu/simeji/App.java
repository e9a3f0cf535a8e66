/*
 * Application subclass that sets up the app in whichever process Android starts, branching on
 * whether the current process is the main one, the "skin" one, the "push" one or another.
 * attachBaseContext publishes the static instance and forces the debug switches off. onCreate then
 * wires shared managers, builds version info, initialises networking, crash reporting and image
 * loading, and runs process-specific work. In the main process that work includes initAppOnStart,
 * which compares the stored previous version code with the current one to run first-install setup
 * or per-version upgrade migrations. Much of the follow-up work is deferred to one-shot idle
 * handlers, the worker thread pool or background tasks, so onCreate itself stays short. Process
 * checks, channel, production and version info are computed lazily and cached in fields.
 */
package com.baidu.simeji;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.memory.DefaultFlexByteArrayPoolParams;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.memory.PoolParams;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import util.CrashReporter;
import util.ExternalDisplayDetector;
import util.ForegroundTracker;
import util.InputContextChecker;
import util.PackageQueryCache;
import util.StatisticInterceptor;
import util.WindowFlags;
import util.Logger;

import cc.admaster.android.proxy.api.AdMasterConfig;
import candidate.TranslateManager;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.common.push.MessageService;
import com.baidu.simeji.common.push.WakeupBroadcastReceiver;
import com.baidu.simeji.common.receivers.BatteryReceiver;
import com.baidu.simeji.common.redpoint.RedPointManager;
import com.baidu.simeji.common.scheduler.SchedulerBroadcastReceiver;
import com.baidu.simeji.common.statistic.FileStatistic;
import com.baidu.simeji.common.statistic.StatisticConfig;
import com.baidu.simeji.common.statistic.StatisticManager;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.egg.EggsRequestManager;
import com.baidu.simeji.egg.EggsDataManager;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.convenient.gif.GifHistoryPage;
import com.baidu.simeji.skins.data.ApkSkinProvider;
import com.baidu.simeji.skins.data.DictionaryPackageManager;
import com.baidu.simeji.skins.data.SkinDataSource;
import com.baidu.simeji.skins.data.SkinManager;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.voice.VoiceConfigFetcher;
import com.gclub.global.lib.task.bolts.Continuation;
import com.gclub.global.lib.task.bolts.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import action.ActionDispatcher;
import action.DefaultActionService;

import app.guide.ActivationNotifier;

import app3.ApiUrls;
import app3.CommonApplication;
import app3.InputViewManager;
import app3.LoadDexApplication;

import appcontext.AppContextHolder;

import appstate.AppStateUtils;

import zenritix.AppActionBridge;
import zenritix.ImeStateProvider;

import privacy.consent.CcpaManager;


import app.rules.RuleManager;

import app.clip.ClipDatabaseHelper;

import component.AppComponent;

import abtest.NumberSymbolAbPolicy;
import abtest.TimeoutConstants;

import datasource.DataSourceRegistry;

import emoji.EmojiResourceLoader;
import emoji.EmojiToneChecker;

import gif.GifCacheManager;
import gif.GifFileCache;

import install.InstallInitializer;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import app.util2.ProcessUtils;
import app.util2.FileUtils;
import app.util2.WorkerThreadPool;
import app.util2.BitmapUtils;

import app.launch.LaunchInterceptor;
import app.launch.StartHelper;

import event.dispatch.LifecycleDispatcher;

import app.monitor.ColdStartMonitor;
import app.monitor.ImeLifecycleTracker;

import app.network.HttpClientFactory;
import app.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import locale.LocaleUtils;

import app.cache.CacheManager;
import app.cache.PrefStringUtils;

import app.debug.DebugFlags;
import app.debug.MonkeyHooks;
import app.debug.ServerEnvironment;

import prefs.AppVersionPreference;
import prefs.CacheKeys;
import prefs.CachedSharedPreferences;
import prefs.UserPreference;

import keypreview.KeyPreviewController;
import keypreview.ToggleState;

import broadcast.PackageChangeReceiver;
import broadcast.ScreenStateReceiver;

import app.subs.SubRegistry;

import app.json.events.MessageServiceScheduler;

import app.minovik.ServiceLocator;

import settings.InputSettings;

import smoothness.SmoothnessMonitor;

import app.locale.SubtypeManager;

import app.timing.TimeTracker;

import app.data.SharedDataSource;

/**
 * Application class used by every process of the package. The static instance is only assigned in
 * attachBaseContext, so before that getAppInstance returns null and requireInstance exits the
 * process.
 */
public class App extends LoadDexApplication {

    /**
     * Set once in attachBaseContext. It is read through getAppInstance, which may return null, and
     * through requireInstance, which exits the process when it is null.
     */
    private static App instance;
    /**
     * Install-version snapshot built by initVersionInfo. Its constructor reads preferences through
     * the static instance, so that instance must already be set when one is created.
     */
    public class VersionInfo {

        private int versionCode;
        private String versionName;
        private boolean freshInstall;
        /**
         * Created with each snapshot and handed, together with the fresh-install flag, to
         * InputViewManager.applyLayout in initVersionInfo.
         */
        public final ToggleState store;

        /**
         * A fresh install uses the current version code and name directly. Otherwise the code and
         * name recorded at first install are read back, falling back to the current code and to an
         * empty name when nothing was stored.
         */
        public VersionInfo(boolean freshInstall) {
            this.freshInstall = freshInstall;
            if (freshInstall) {
                this.versionCode = 487;
                this.versionName = "2.5.6";
            } else {
                this.versionCode = UserPreference.getInt(App.getAppInstance(), "key_install_version_code", 487);
                this.versionName = UserPreference.getString(App.getAppInstance(), "key_install_version_name", "");
            }
            this.store = new ToggleState();
        }

        public int getVersionCode() {
            return this.versionCode;
        }

        public String getVersionName() {
            return this.versionName;
        }

        public boolean isFreshInstance() {
            return this.freshInstall;
        }
    }

    /**
     * Checked by the first idle handler in onCreate; while it is false, preloadSkinData runs
     * there.
     */
    private boolean initialized;
    /**
     * Guards initFresco so that Fresco is initialised at most once per process. It is set only
     * after Fresco.initialize returns normally.
     */
    private boolean frescoInitialized;
    /**
     * Boxed so that null means "not computed yet". isMainProcess, isSkinProcess and isPushProcess
     * each ask ProcessUtils once and keep the answer for the life of the process.
     */
    private Boolean mainProcess;
    private Boolean skinProcess;
    private Boolean pushProcess;
    /**
     * Keeps a reference to the charging receiver that initAppOnStart registers.
     */
    private BatteryReceiver batteryReceiver;
    /**
     * Created lazily and handed out instead of the platform's default package preferences in
     * non-main processes; see the getSharedPreferences override.
     */
    private SharedPreferences packagePreferences;
    /**
     * Volatile because these getters can run on worker threads, for example from reportTraffic. A
     * null or empty value means it has not been resolved yet, and the getter tries again.
     */
    private volatile String production;
    private volatile String channel;
    /**
     * Built on first use by initVersionInfo, or through getVersionInfo.
     */
    private VersionInfo versionInfo;

    static {
        // Runs once when the class loads, before any process-specific setup, so the registry
        // already maps the gallery and GIF discovery keys to their data source classes.
        DataSourceRegistry dataSource = SharedDataSource.getRegistry();

        // 皮肤数据来源
        dataSource.register("key_gallery_data", SkinDataSource.class);

        // GIF数据来源
        dataSource.register("key_gif_data_discovery", GifCacheManager.class);
    }

    /**
     * Called from initAppOnStart with the stored previous version code and the current one. With
     * previous 130 and current 487, needCopy is true and the upgrade flag is true. With previous
     * 200, needCopy is false. A new install (previous 0) also gives needCopy true.
     */
    private void migrateDictionary(int previousVC, int currentVC) {
        // On Android 15 and later, while this preference is unset or true, dictionary migration is
        // started in the background on each start; this method never clears the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && UserPreference.getBoolean(
                App.requireInstance(), "key_android_15_move_dict", true)) {
            Task.callInBackground(App::rebuildDictionary);
        }
        boolean needCopy = previousVC <= 137 && currentVC > 137;
        // True whenever the previous code is lower than the current one, which includes a new
        // install with previous 0.
        boolean freshInstall = currentVC > previousVC;
        DictionaryUtils.copyDictsOnInit(needCopy, freshInstall, previousVC);
    }

    /**
     * Deferred to the first idle moment of the looper and then to a worker thread, so the locale
     * comparison and subtype re-initialisation stay out of onCreate.
     */
    private void registerLocaleListener() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                WorkerThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String localeString = UserPreference.getString(App.getAppInstance(), "key_system_locale", null);
                        if (Logger.enabled) {
                            Logger.debugTag("LocaleChanged", "locale = " + localeString + ", System locale = " + Locale.getDefault().toString());
                        }
                        // When the stored locale string matches the current default locale there
                        // is nothing to do. On first run the stored value is null, which never
                        // matches, so subtypes are initialised and the locale is stored.
                        if (TextUtils.equals(localeString, LocaleUtils.localeToString(Locale.getDefault()))) return;
                        SubtypeManager.initFromLocale();
                        UserPreference.putString(App.getAppInstance(), "key_system_locale", LocaleUtils.localeToString(Locale.getDefault()));
                    }
                });
                // Returning false removes the idle handler after its single run; every idle
                // handler in this class works this way.
                return false;
            }
        });
    }

    /**
     * App 启动后需要做的事
     */
    private void initAppOnStart() {

        // Runs only in the main process, called from onCreate. The previous version code read here
        // chooses the path: 0 means a new install, a value below the current 487 means an upgrade,
        // and an equal value means a normal start where only the unconditional setup at the end
        // runs.
        TimeManager.getInstance().startTimingIfEnabled("default_sp_init", false);
        final int prevVersionCode = AppVersionPreference.getPrevVersionCode(this);
        TimeManager.getInstance().finishTimingIfEnabled("default_sp_init", false);
        // The cold-start monitor receives both codes here, and below it gets launch type 1 for a
        // new install or 2 for an upgrade.
        ColdStartMonitor.getInstance().prevVersionCode = prevVersionCode;
        ColdStartMonitor.getInstance().currentVersionCode = 487;
        // Must run before the previous version is overwritten further down, because it also treats
        // a previous code of 0 as a new install.
        moveCacheBack(prevVersionCode);
        // New install: copy the clipboard, record the install code, name and time, and seed both
        // guide-dialog timestamps with the current time.
        if (prevVersionCode == 0) {
            // 新安装用户
            checkClipboard();
            UserPreference.putInt(this, "key_install_version_code", 487);
            ServerEnvironment.onFirstInstall();
            UserPreference.putString(this, "key_install_version_name", "2.5.6");
            UserPreference.putLong(this, "key_install_time", System.currentTimeMillis());
            UserPreference.putLong(this, "key_keyboard_guide_dialog_time", System.currentTimeMillis());
            UserPreference.putLong(this, "key_container_guide_dialog_time", System.currentTimeMillis());
            UserPreference.putBoolean(this, "key_multi_settings_update", true);
            EggsRequestManager.scheduleDelayedRefresh();
            InstallInitializer.init();
            ColdStartMonitor.getInstance().launchType = 1;
        }
        // Runs on every start, including same-version starts where both codes are equal.
        migrateDictionary(prevVersionCode, 487);
        // Covers both new installs and upgrades. The stable previous name is saved before the
        // previous name and code are overwritten with the current values, so the next start sees
        // no version change.
        if (487 > prevVersionCode) {
            AppVersionPreference.putString(this, "key_prev_version_name_stable", AppVersionPreference.getPrevVersionName(this));
            UserPreference.putLong(this, "key_update_time", System.currentTimeMillis());
            AppVersionPreference.setPrevVersionName(this, "2.5.6");
            AppVersionPreference.setPrevVersionCode(this, 487);

            // Only real upgrades (previous code above 0) run the migrations below. Each block is
            // gated on the version the user came from, so an upgrade from an old enough version
            // runs several blocks in this order.
            if (prevVersionCode > 0) {
                ColdStartMonitor.getInstance().launchType = 2;
                cleanGifCache();
                // If a guide dialog was never shown, its timestamp is moved 24 hours (86400000 ms)
                // into the past. For example, a current time of 1,000,000,000,000 becomes
                // 999,913,600,000.
                if (!UserPreference.getBoolean(App.instance, "key_had_keyboard_guide_dialog_show", false)) {
                    long dayBefore = System.currentTimeMillis() - 86400000L;
                    UserPreference.putLong(App.instance, "key_keyboard_guide_dialog_time", dayBefore);
                }

                if (!UserPreference.getBoolean(App.instance, "key_had_container_guide_dialog_show", false)) {
                    long dayBefore = System.currentTimeMillis() - 86400000L;
                    UserPreference.putLong(App.instance, "key_container_guide_dialog_time", dayBefore);
                }
                // Keeps the pre-upgrade code under its own key, because the previous-version
                // preference has already been overwritten above.
                UserPreference.putInt(App.instance, "key_prev_version_code_new", prevVersionCode);

                UserPreference.putBoolean(this, "key_has_show_facemoji_guide_view", false);
                UserPreference.putString(App.instance, "key_new_update_dialog_online_content", "");
                UserPreference.putBoolean(this, "key_first_pick_keyboard", false);
                AppVersionPreference.putLong(this, "key_first_time_enter_simeji_timestamp_over_220_used_for_session_log", System.currentTimeMillis());

                // Users upgrading from below 49 get a red-point entry sent as a one-element JSON
                // array. A JSONException only leaves the array empty, and the update call still
                // runs.
                if (prevVersionCode < 49) {
                    JSONArray array = new JSONArray();
                    try {
                        JSONObject object = new JSONObject();
                        object.put("key", "subcandidate_mushroom_emoji");
                        object.put("value", "1");
                        array.put(object);
                    } catch (JSONException e) {
                        Logger.logStackTrace(e);
                    }
                    RedPointManager.getInstance().updateFromJson(App.instance, array);
                }

                //report input method used list
                reportInputMethods();

                // Deletes files whose names start with user_emoji_ from the internal dict
                // directory. listFiles returns null when that directory does not exist, and then
                // the loop is skipped.
                if (prevVersionCode <= 30) {
                    File dir = new File(getFilesDir(),"dict");
                    File[] files = dir.listFiles();
                    if(files != null)
                    for (File f : files) {
                        if (f.getName().startsWith("user_emoji_")) {
                            FileUtils.deleteFile(f);
                        }
                    }
                }

                // Users from 34 or below lose the external imoji directory and the dynamic_emoji
                // folder under the GIF directory.
                if (prevVersionCode <= 34) {
                    //clear old downloaded imoji files;
                    FileUtils.deleteFile(ExternalStrageUtil.getSubDirectory(this, "imoji"));
                    FileUtils.deletePath(GifCacheManager.getGifDir() + File.separator + "dynamic_emoji");
                }

                // Deletes the cached hot and category GIF list files for users from below 80.
                if (prevVersionCode < 80) {
                    String gif_hot = GifCacheManager.getGifDir() + File.separator + "gif_hot.txt";
                    String gif_cate = GifCacheManager.getGifDir() + File.separator + "gif_category.txt";
                    FileUtils.deletePath(gif_hot);
                    FileUtils.deletePath(gif_cate);
                }

                // Zeroing these cache timestamps makes the matching cached data look as old as
                // possible.
                if (prevVersionCode < 104) {
                    AppVersionPreference.putLong(this, "key_cache_emoji_ranking_data_time", 0);
                    AppVersionPreference.putLong(App.instance, "key_cache_gif_category", 0);
                    AppVersionPreference.putLong(App.instance, "key_cache_gif_hot", 0);
                }

                // Theme remap based on the old version: blue and technical go to the built-in
                // default, and default becomes black for users from below 124 or white for users
                // from 124 to 134. For example, previous 120 with theme default gives black, and
                // 130 gives white. Any other theme id is left unchanged.
                if (prevVersionCode < 135) {
                    String themeId = ThemeManager.getInstance().getThemeId2();
                    if ("blue".equals(themeId) || "technical".equals(themeId)) {
                        ThemeManager.getInstance().setThemeId(BuiltInTheme.getDefaultThemeName());
                    } else {
                        if ("default".equals(themeId)) {
                            if (prevVersionCode < 124) {
                                ThemeManager.getInstance().setThemeId("black");
                            } else {
                                ThemeManager.getInstance().setThemeId("white");
                            }
                        }
                    }
                }

                if (prevVersionCode < 197) {
                    GifHistoryPage.rewriteHistory();
                }

                if (prevVersionCode < 210) {
                    AppVersionPreference.putObject(App.instance, "key_egg_server_data", null);
                }

                // Users from 217 or below also get the current clipboard text copied into the clip
                // history, the same as new installs.
                if (prevVersionCode <= 217) {
                    checkClipboard();
                }

                // Users from 277 or below get the stale cache sweep in clearStaleCaches.
                if (prevVersionCode <= 277) {
                    clearStaleCaches();
                }

                // Moves two cached suggestion configs into delayed saving with a one-day lifetime;
                // see rescheduleCachedRequest.
                if (prevVersionCode <= 285) {
                    rescheduleCachedRequest("sug_cfg_gif_search_pre_json", "sug_cfg_gif_search_pre_cache_time", 86400000L);
                    rescheduleCachedRequest("sug_cfg_websearch_pre_json", "sug_cfg_websearch_pre_cache_time", 86400000L);
                }
                // For users from 313 or below, turns on session logging in the default preferences
                // and turns on share status.
                if (prevVersionCode <= 313) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("session_log_switch", true).apply();
                    UserPreference.putBoolean(App.instance.getApplicationContext(),"key_share_status_enabled",true);
                }
                // Deletes the English emoji dictionary file only when the emoji zip has never been
                // downloaded.
                if (prevVersionCode <= 455 && !UserPreference.getBoolean(AppContextHolder.getContext(),"key_has_download_emoji_one_zip",false)) {
                    String filePath = AppContextHolder.getContext().getFilesDir().getAbsolutePath() + "/dict/en" + File.separator + "emoji.dic";
                    if (Logger.enabled){
                        Logger.errorTag("App","emoji:" + filePath);
                    }
                    FileUtils.deletePath(filePath);
                }
                // Users from 461 or below are flagged to see the privacy consent dialog.
                if(prevVersionCode<=461){
                    CcpaManager.getInstance().setNeedShowDialog(true);
                }

                // Both the new-install path and the upgrade path schedule this delayed refresh.
                EggsRequestManager.scheduleDelayedRefresh();
                // The update report waits for the first idle moment, so it runs after the current
                // startup messages.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        StatisticManager2.reportAppUpdate(App.this);
                        return false;
                    }
                });
            }
        }
        // From here on, setup runs on every main-process start whatever the version.
        NumberSymbolAbPolicy.handleAbTests(this);
        StartHelper.setInterceptor(new LaunchInterceptor());
        MonkeyHooks.onStart();
        registerLocaleListener();
        // Emoji-tone detection, egg data refresh and the voice engine config fetch are handed to
        // the lifecycle dispatcher, not run inline in onCreate.
        LifecycleDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                EmojiToneChecker.getInstance().checkEmojiToneSupport(App.this);
                EggsDataManager.getInstance().updateFromServer();
                VoiceConfigFetcher.fetchEngineConfigList();
            }
        });
        // Sets up a daily repeating broadcast to the network alarm receiver from a worker thread.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("NetworkUtils.AlarmReceiver");
                intent.setPackage(App.requireInstance().getPackageName());
                PendingIntent alarmIntent = PendingIntent.getBroadcast(App.getAppInstance(), 0, intent, WindowFlags.withExtraFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                AlarmManager alarmMgr = (AlarmManager) App.this.getSystemService(Context.ALARM_SERVICE);
                // The same action, package and request code 0 identify the same PendingIntent.
                // Cancelling first replaces any alarm left from an earlier start instead of adding
                // a second one.
                alarmMgr.cancel(alarmIntent);
                // ELAPSED_REALTIME counts from boot and does not wake the device. The first
                // broadcast is due immediately, then every SchedulerBroadcastReceiver.ONE_DAY.
                alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), SchedulerBroadcastReceiver.ONE_DAY, alarmIntent);
            }
        });
        batteryReceiver = new BatteryReceiver();
        BatteryReceiver.registerChargingReceiver(this, batteryReceiver);
        // Skipped below Lollipop; otherwise initAdMaster runs on a background thread.
        initAdMasterAsync(this);
    }

    /**
     * Chooses, per process, how network setup and the message service start. Main: network setup
     * and the message scheduler run on a high-priority worker. Skin: only network setup runs, on
     * the worker. Any other process: network setup runs in the background, and once that task
     * completes (even if it failed) startMessageService runs on the UI thread.
     */
    private void initNetworkSdk() {
        if (isMainProcess()) {
            // The user id is read on the calling thread before the work is posted; the skin branch
            // reads it on the worker instead.
            final String userId = fetchUserId();
            WorkerThreadPool.getInstance().executeInHighWithTrace(new Runnable() {
                @Override
                public void run() {
                    reportTraffic(userId);
                    MessageServiceScheduler.start(App.requireInstance());
                }
            });
        } else if (isSkinProcess()) {
            WorkerThreadPool.getInstance().executeInHighWithTrace(new Runnable() {
                @Override
                public void run() {
                    reportTraffic(fetchUserId());
                }
            });
        } else {
            // 非主进程
            Task.callInBackground(new Callable<Object>() {
                @Override
                public Object call() {
                    reportTraffic(fetchUserId());
                    return null;
                }
            }).continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> task) {
                    Logger.debugTag("App", "push process network init");
                    startMessageService();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Configures NetworkUtils with parameters common to its requests: version code, package,
     * platform, channel, SDK level, country and whether this is a fresh install. It runs once per
     * process, from initNetworkSdk.
     */
    private void reportTraffic(String userId) {
        NetworkUtils.NetworkConfig config = new NetworkUtils.NetworkConfig();
        config.context = this;
        config.appName = userId;
        config.appVersion = "traffic";
        config.debug = false;
        config.timeout = 487;
        HashMap<String, Object> params = new HashMap<>();
        params.put("a_appver", 487);
        params.put("a_pkg", this.getPackageName());
        params.put("a_device", "android");
        params.put("a_channel", this.getChannel());
        params.put("a_sysver", android.os.Build.VERSION.SDK_INT);
        params.put("a_country", Locale.getDefault().getCountry());
        // Main and skin processes already built version info in onCreate. In other processes this
        // call builds it, which also runs the new-user and layout hooks in initVersionInfo.
        params.put("a_newuser", getVersionInfo().isFreshInstance() ? 1 : 0);
        config.commonParams = params;
        NetworkUtils.init(config, getHttpClient(), new StatisticInterceptor(this));

        if (Logger.enabled) Logger.debugTag("App", "process = " + ProcessUtils.getCurrentProcessName(this) + ", userId = " + userId);
    }

    /**
     * Each referral value is fetched and stored only while its stored copy is empty, so a saved
     * value is never overwritten. An empty fetch leaves it empty, and the next call tries again.
     */
    private void initAppsFlyerReferrer() {
        if (TextUtils.isEmpty(UserPreference.getString(this, "Appsflyer_Referrer", ""))) {
            UserPreference.putString(this, "Appsflyer_Referrer", StatisticManager.getAppsflyerReferrer(this));
        }
        if (TextUtils.isEmpty(UserPreference.getString(this, "Appsflyer_Campaign", ""))) {
            UserPreference.putString(this, "Appsflyer_Campaign", StatisticManager.getAppsflyerCampaign(this));
        }
    }

    private void initSkinProcess() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                return false;
            }
        });
    }

    /**
     * Registers package-change listeners for APK skins, skins and dictionary packages; called from
     * the first idle handler in onCreate.
     */
    private void preloadSkinData() {
        PackageChangeReceiver.register(this, ApkSkinProvider.getInstance().getListener());
        PackageChangeReceiver.register(this, SkinManager.getInstance().getListener());
        PackageChangeReceiver.register(this, DictionaryPackageManager.getInstance().getListener());
    }

    /**
     * Sends one statistics event per installed input method, carrying its label. It is deferred to
     * idle time and then to a worker thread, and runs only on upgrades.
     */
    private void reportInputMethods() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                WorkerThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        for (InputMethodInfo imi : PackageQueryCache.getInputMethodList(imm)) {
                            StatisticManager2.sendEvent(200059, String.valueOf(imi.loadLabel(getPackageManager())));
                        }
                    }
                });
                return false;
            }
        });
    }

    /**
     * Reads resources through super.getResources. When the font scale is anything other than 1,
     * the whole configuration is reset to defaults, so the app ignores the system font size.
     * Called after configuration changes and at the end of main and skin startup.
     */
    private void resetFontScale() {
        Resources res = super.getResources();
        //Changing the Font Size in Android
        if (res != null && res.getConfiguration().fontScale != 1f) {
            // setToDefaults resets every field, not just fontScale, and updateConfiguration
            // applies that default configuration to the application's resources.
            Configuration c = new Configuration();
            c.setToDefaults();
            res.updateConfiguration(c, res.getDisplayMetrics());
        }
    }

    /**
     * Starts MessageService after TimeoutConstants.timeoutMillis on the UI thread.
     */
    private void startMessageService() {
        // Both the delay and the start go through Bolts tasks. Any exception from startService,
        // such as an IllegalStateException when the platform refuses a background start, is logged
        // and dropped.
        Task.delay(TimeoutConstants.timeoutMillis).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {
                try {
                    startService(new Intent(App.requireInstance(), MessageService.class));
                } catch (Exception ex) {
                    Logger.logStackTrace(ex);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * component must be non-null when logging is enabled.
     */
    public static void logDestroy(Object component) {
        if (Logger.enabled) {
            Logger.debugTag("App", "watch log: " + component.getClass().getSimpleName() + " do destroy");
        }
    }

    /**
     * 获取用户标识
     */
    private String fetchUserId() {
        // Timing is recorded only in the main process; other processes read or create the id
        // without it.
        if (isMainProcess()) {
            TimeManager.getInstance().startTimingIfEnabled("multi_sp_init", false);
        }
        String userId = UserPreference.getOrCreateUserId(this);
        if (isMainProcess()) {
            TimeManager.getInstance().finishTimingIfEnabled("multi_sp_init", false);
        }
        return userId;
    }

    /**
     * Package-private, and returns null until attachBaseContext has run.
     */
    static App getAppInstance() {
        return instance;
    }

    /**
     * 清理Gif缓存文件
     */
    private void cleanGifCache() {
        // Deferred to idle time and then a worker thread. It deletes the external tmp directory,
        // adds cache rules for the sent-GIF and saved-bitmap directories, runs the rule manager's
        // clean, and then records external and internal storage statistics. It is called only on
        // upgrades.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                WorkerThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        TimeTracker.start("event_clean_gif_cache", null);
                        // 删除tmp文件夹
                        FileUtils.deleteFile(ExternalStrageUtil.getSubDirectory(App.this, "tmp"));
                        // 清理Gif缓存文件
                        RuleManager ruleManager = RuleManager.getInstance();
                        ruleManager.addRule(new GifFileCache(GifCacheManager.getGifSendDir()));
                        ruleManager.addRule(new GifFileCache(BitmapUtils.getSaveDir(getAppInstance())));
                        ruleManager.clean();
                        TimeTracker.stop("event_clean_gif_cache", null);
                        FileStatistic.statExternalStorage(App.this);
                        FileStatistic.statInternalStorage(App.this);
                    }
                });
                return false;
            }
        });
    }

    /**
     * Created on first request with the name packageName_preferences, the same name the
     * getSharedPreferences override intercepts.
     */
    private SharedPreferences getPackagePreferences() {
        if (packagePreferences == null) {
            packagePreferences = new CachedSharedPreferences(this, getPackageName() + "_preferences");
        }
        return packagePreferences;
    }

    /**
     * Exits the process with status 0 instead of returning null when the static instance is
     * missing, so callers can use the result without a null check.
     */
    public static App requireInstance() {
        if (instance == null) {
            // 如果application已经被回收了，那么直接退出
            System.exit(0);
        }
        return instance;
    }

    /**
     * Initialises Fresco once per process. A repeat call returns early, and if initialisation
     * throws the flag stays false, so a later call tries again.
     */
    public void initFresco() {
        if (frescoInitialized) {
            return;
        }
        TimeManager.getInstance().startTimingIfEnabled("fresco_init", false);

        PoolConfig.Builder configBuilder = PoolConfig.newBuilder();
        PoolParams defaultParams = DefaultFlexByteArrayPoolParams.get();
        // Uses the same limits and bucket sizes as Fresco's default flexible byte-array pool; only
        // the final thread-count argument is replaced with the worker pool's maximum.
        PoolParams supplier = new PoolParams(defaultParams.maxSizeSoftCap, defaultParams.maxSizeHardCap, defaultParams.bucketSizes, defaultParams.minBucketSize, defaultParams.maxBucketSize, WorkerThreadPool.maxThreads);
        configBuilder.setFlexByteArrayPoolParams(supplier);

        // Image requests go through an OkHttp client built from the shared HTTP client plus a
        // statistics interceptor, with downsampling enabled and the custom pool factory installed.
        Fresco.initialize(this, OkHttpImagePipelineConfigFactory.newBuilder(this, HttpClientFactory.createClientWithInterceptors(this, null, getHttpClient(), new StatisticInterceptor(this)))
                .setDownsampleEnabled(true)
                .setPoolFactory(new PoolFactory(configBuilder.build()))
                .build());
        TimeManager.getInstance().finishTimingIfEnabled("fresco_init", false);
        frescoInitialized = true;
    }

    /**
     * Builds the statistics configuration from the user id, production, channel and fixed version
     * and package values, with uploads run on the shared worker pool. In the code shown it is
     * called from the push process on a background thread.
     */
    public void initStatistics() {
        StatisticConfig.Builder configBuilder = new StatisticConfig.Builder();
        configBuilder.setUuid(UserPreference.getOrCreateUserId(this))
                .setProduction(getProduction())
                .setChannel(getChannel())
                .setVersion("2.5.6")
                .setPacket("com.facemoji.lite.indian")
                .setExecutor(WorkerThreadPool.getInstance())
                .setDebugMode(false)
                .setAppKey(ApiUrls.APP_KEY)
                .setUploadUrl(ApiUrls.UPLOAD_URL);
        StatisticManager.setCallback(configBuilder.build());
    }

    /**
     * @return true：已经初始化Fresco; false：未初始化Fresco
     */
    public boolean isFrescoInitialized() {
        return frescoInitialized;
    }

    /**
     * Computed on the first call and cached in mainProcess.
     */
    public boolean isMainProcess() {
        if (mainProcess == null) {
            mainProcess = ProcessUtils.isCurrentProcess(this, null);
        }
        return mainProcess;
    }

    /**
     * Cached in the same way as isMainProcess, using the "skin" name passed to ProcessUtils.
     */
    public boolean isSkinProcess() {
        if (skinProcess == null) {
            skinProcess = ProcessUtils.isCurrentProcess(this, "skin");
        }
        return skinProcess;
    }

    private boolean isPushProcess() {
        if (pushProcess == null) {
            pushProcess = ProcessUtils.isCurrentProcess(this, "push");
        }
        return pushProcess;
    }

    /**
     * Target of the method reference in migrateDictionary. It returns null because
     * Task.callInBackground takes a Callable.
     */
    private static Object rebuildDictionary() {
        DictionaryUtils.migrateAndroid15Dicts();
        return null;
    }

    /**
     * 升级用户：把旧的外置目录（Android/data/facemoji.keyboard）中的文件复制到应用自己的外置目录
     */
    private void moveCacheBack(int prevVersionCode) {
        // Decides whether external files must be copied from the old directory. New installs and
        // users already marked as migrated return at once. Only upgraded users whose new-cache-dir
        // flag is set get a copy, which runs as a high-priority task.
        Logger.debugTag("AppDataMoveUtils", "moveCacheBack begin");
        /**
         * 1. 新用户
         */
        if (prevVersionCode == 0) {
            // New installs are marked as migrated right away, so later starts skip this check.
            UserPreference.putBoolean(this, "key_use_own_cache_dir", true);
            Logger.debugTag("AppDataMoveUtils", "新用户 moveCacheBack return");
            return;
        }
        /**
         * 2. 已迁移
         */
        // 已经迁移完成，就不需要重复迁移
        if (UserPreference.getBoolean(this, "key_use_own_cache_dir", false)) {
            if (Logger.enabled) {
                Logger.debugTag("AppDataMoveUtils", "已经迁移完成 moveCacheBack return");
            }
            return;
        }

        if (Logger.enabled) Logger.debugTag("AppDataMoveUtils", "moveCacheBack callInHigh begin");
        /**
         * 3. 迁移方法
         */
        Task.callInHigh(new Callable<Object>() {
            @Override
            public Object call() {
                // Users who never used the old external directory have nothing to copy and are
                // marked as migrated.
                if (!UserPreference.getBoolean(App.this, CacheKeys.USE_NEW_CACHE_DIR_KEY, false)) {
                    UserPreference.putBoolean(App.this, "key_use_own_cache_dir", true);
                    if (Logger.enabled){
                        Logger.debugTag("AppDataMoveUtils", "用户升级前未使用 外置'facemoji.keyboard'目录, moveCacheBack done");
                    }
                    return null;
                }
                // When storage is not mounted nothing is marked, so the migration runs again on
                // the next start.
                if (ExternalStrageUtil.isStorageMounted()) {
                    try {
                        // 新的外置缓存目录
                        File newAppDir = null;
                        // Looks up the app's external files directory but uses its parent. If the
                        // lookup throws or yields null, the path is built by hand from the
                        // external storage root and the package name.
                        try {
                            newAppDir = ExternalStrageUtil.getExternalFilesDirectory(App.requireInstance());
                        } catch (Exception e) {
                            Logger.logStackTrace(e);
                        }
                        File newCacheDir = newAppDir == null ? null : newAppDir.getParentFile();
                        newCacheDir = newCacheDir == null ? new File(ExternalStrageUtil.getExternalStorageDirectory() + "/Android/data/" + App.this.getPackageName()) : newCacheDir;
                        // 旧的外置缓存目录
                        File oldCacheDir = new File(ExternalStrageUtil.getExternalStorageDirectory() + "/Android/data/facemoji.keyboard");
                        // The copy runs only if the old directory exists and is writable.
                        // Otherwise the flag stays false and the check repeats on the next start.
                        if (oldCacheDir.exists() && oldCacheDir.canWrite()) {
                            FileUtils.ensureDir(newCacheDir + "/files/");
                            boolean success = FileUtils.copyDir(oldCacheDir + "/files/", newCacheDir + "/files/");
                            // The flag is set only when the copy succeeds, so a failed copy is
                            // attempted again on a later start.
                            if (success) {
                                UserPreference.putBoolean(App.this, "key_use_own_cache_dir", true);
                            }
                            if (Logger.enabled){
                                Logger.debugTag("AppDataMoveUtils", "FileUtils.copyDir success = " + success);
                            }
                            // Caches are cleared after every copy attempt, whether it succeeded or
                            // not.
                            ExternalStrageUtil.clearCaches(App.this);
                        }
                    } catch (Exception e){
                        Logger.logStackTrace(e);
                    }
                } else {
                    if (Logger.enabled) Logger.debugTag("AppDataMoveUtils", "外置权限未开, moveCacheBack failed");
                }
                if (Logger.enabled) Logger.debugTag("AppDataMoveUtils", "moveCacheBack callInHigh done");
                return null;
            }
        });
    }

    /**
     * Moves a cached string from preferences into PrefStringUtils with its remaining lifetime,
     * then blanks the preference. With ttl 86400000 (one day) and a value saved 6 hours ago, pass
     * is 21600000, so it is rescheduled with 64800000 ms left. A missing time reads as 0, which
     * makes pass the whole epoch time, so the value is simply dropped. An empty cache does
     * nothing.
     */
    private void rescheduleCachedRequest(final String key, final String timeKey, final long ttl) {
        String cache = UserPreference.getString(instance, key, "");
        if (!TextUtils.isEmpty(cache)) {
            long time = UserPreference.getLong(instance, timeKey, 0L);
            long now = System.currentTimeMillis();
            long pass = now - time;
            if (pass < ttl) {
                PrefStringUtils.scheduleSave(key, cache, ttl - pass);
            }
            // Blanked whether or not it was rescheduled, so an expired value is discarded here.
            UserPreference.putString(instance, key, "");
        }
    }

    /**
     * Removes a fixed list of stale cached entries through PrefStringUtils on a high-priority
     * worker. Some keys are removed outright, some only if expired, and one index entry through
     * removeIndex.
     */
    private void clearStaleCaches() {
        WorkerThreadPool.getInstance().executeInHigh(new Runnable() {
            @Override
            public void run() {
                PrefStringUtils.remove(App.getAppInstance(), "key_log_config");
                PrefStringUtils.remove(App.getAppInstance(), "key_statistic_log");
                PrefStringUtils.removeExpired(App.getAppInstance(), "key_log_config");

                PrefStringUtils.remove(App.getAppInstance(), "key_sticker_keyboard_list");

                PrefStringUtils.removeExpired(App.getAppInstance(), "key_prediction_config_jsonen_US");

                PrefStringUtils.remove(App.getAppInstance(), "key_ranking_tag");
                PrefStringUtils.removeExpired(App.getAppInstance(), "key_cache_emoji_ranking_data");

                PrefStringUtils.remove(App.getAppInstance(), "key_gallery_banner_list");

                PrefStringUtils.removeIndex(App.getAppInstance(), "key_index_cache");
                PrefStringUtils.remove(App.getAppInstance(), "key_sticker_apk_click_list");
                PrefStringUtils.remove(App.getAppInstance(), "key_custom_skin_button_net_info");
                PrefStringUtils.remove(App.getAppInstance(), "key_custom_skin_effect_net_info");
                PrefStringUtils.remove(App.getAppInstance(), "key_custom_skin_font_net_info");
                PrefStringUtils.remove(App.getAppInstance(), "key_custom_skin_music_net_info");
                PrefStringUtils.remove(App.getAppInstance(), "key_custom_skin_skin_effect_net_info");
                PrefStringUtils.remove(App.getAppInstance(), "key_custom_skin_sticker_net_info");
            }
        }, 10);
    }

    /**
     * Resolved once and cached in the field. It is read first from the stored preference; if that
     * is empty, it comes from the Channel meta-data of the fixed package name and is then stored.
     * The package info is queried even when the preference already holds a value. A
     * NameNotFoundException is logged, and whatever value was read so far is returned.
     */
    public String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            try {
                channel = UserPreference.getString(this, "key_channel", "");
                ApplicationInfo appInfo = getPackageManager()
                        .getApplicationInfo("com.facemoji.lite.indian", PackageManager.GET_META_DATA);
                if (TextUtils.isEmpty(channel)) {
                    channel = appInfo.metaData.getString("Channel");
                    UserPreference.putString(this, "key_channel", channel);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logStackTrace(e);
            }
        }
        return this.channel;
    }

    /**
     * Resolved and cached the same way as getChannel, using the key_product preference and the
     * Production meta-data.
     */
    public String getProduction() {
        if (TextUtils.isEmpty(production)) {
            try {
                production = UserPreference.getString(this, "key_product", "");
                ApplicationInfo appInfo = getPackageManager()
                        .getApplicationInfo("com.facemoji.lite.indian", PackageManager.GET_META_DATA);
                if (TextUtils.isEmpty(production)) {
                    production = appInfo.metaData.getString("Production");
                    UserPreference.putString(this, "key_product", production);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logStackTrace(e);
            }
        }
        return this.production;
    }

    /**
     * Copies the first clipboard item's text into the clip database on a background thread. A
     * missing clipboard service, an empty clip or empty text is skipped.
     */
    private void checkClipboard() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clipData = clipboard.getPrimaryClip();
                    if (clipData != null && clipData.getItemCount() > 0) {
                        ClipData.Item item = clipData.getItemAt(0);
                        CharSequence text = item.getText();
                        if (!TextUtils.isEmpty(text)) {
                            ClipDatabaseHelper.getInstance(App.getAppInstance()).insertClip(text.toString());
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * A missing install code reads as 487, the same as a stored 487, so a fresh install means
     * first installed at this version or no record yet. A stored 300 gives false, and VersionInfo
     * then reports 300 and the stored name. The three hooks below run on every call, even when
     * versionInfo already existed.
     */
    private void initVersionInfo() {
        if (null == this.versionInfo) {
            this.versionInfo = new VersionInfo(UserPreference.getInt(this, "key_install_version_code", 487) == 487);
        }

        CommonApplication.setNewUser(versionInfo.freshInstall);
        AppComponent.getInstance().setFreshInstall(versionInfo.freshInstall);
        InputViewManager.getInstance().applyLayout(versionInfo.freshInstall, versionInfo.store);
    }

    /**
     * Builds the version info on demand for processes that did not call initVersionInfo in
     * onCreate.
     */
    public VersionInfo getVersionInfo() {
        if (versionInfo == null) {
            initVersionInfo();
        }
        return versionInfo;
    }

    /**
     * Always returns null, so it can serve as a Callable body, and any Throwable thrown during
     * setup is swallowed. Nothing is initialised unless the key_admaster_sdk_enable preference is
     * true.
     */
    private Object initAdMaster(Context context) {
        try {
            boolean enabled = UserPreference.getBoolean(context, "key_admaster_sdk_enable", false);
            if (!enabled) {
                if (Logger.enabled) {
                    Logger.debugTag("App", "initAdMasterSDK, enable:" + enabled);
                }
                return null;
            }

            AdMasterConfig config = new AdMasterConfig.Builder()
                    .setAdMasterInitListener(new AdMasterInitListener(this))
                    .build(context, "YOUR_ADMASTER_APP_ID");
            config.init();
        } catch (Throwable ignored) {}

        return null;
    }

    /**
     * Below API 21 the SDK is never initialised.
     */
    private void initAdMasterAsync(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Task.callInBackground(() -> initAdMaster(context));
    }
    /**
     * Runs before onCreate in every process. The static instance is assigned before the shared
     * preferences request and CommonApplication.init, so anything they reach through
     * getAppInstance or requireInstance sees this object rather than null.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Mode and package name are set before anything else here reads application state.
        AppStateUtils.setMode(AppStateUtils.AppMode.LITE);
        AppStateUtils.setPackageName(base.getPackageName());
        instance = this;
        // 提前创建多进程共享的 SharedPreferences 实例
        getSharedPreferences("simeji_multi_preference", Context.MODE_PRIVATE);
        // All debug and monitoring switches are forced off right after CommonApplication.init.
        CommonApplication.init(this);
        CommonApplication.enabled = false;
        Logger.setEnabled(false);
        ImeLifecycleTracker.debug = false;
        DebugFlags.enabled = false;
        SmoothnessMonitor.enabled = false;
        TimeTracker.enabled = false;

        // The cache manager and cold-start timing start only in the main process; onCreate stops
        // the matching event_app_create timer.
        if (isMainProcess()) {
            CacheManager.init(this);
            TimeTracker.start("event_app_create", null);
            TimeManager.getInstance().startColdStart();
        }

    }

    /**
     * In non-main processes, the default package preferences file is served by the
     * CachedSharedPreferences instance. Any other name, a null name, and every request in the main
     * process go to the platform.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        if (!isMainProcess()) {
            if (name != null && name.equals(getPackageName() +
                    "_preferences")) {
                return getPackagePreferences();
            }
        }
        return super.getSharedPreferences(name, mode);
    }

    //Changing the Font Size in Android
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The font scale is reset after each configuration change, and the change is forwarded to
        // the action dispatcher in every process.
        super.onConfigurationChanged(newConfig);
        resetFontScale();

        ActionDispatcher.getInstance().onConfigurationChanged(newConfig);

        // Main process only. On Android 13 and later it refreshes the external display state,
        // then, unless the layout is locked, recomputes the keyboard width and refreshes the theme
        // and the layout.
        if (isMainProcess()) {
            if (ExternalDisplayDetector.isAndroid13OrLater()) {
                ExternalDisplayDetector.updateDisplayState();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !InputSettings.isLayoutLocked()) {
                Resources resources = getResources();
                if (resources != null) {
                    try {
                        KeyboardSizeManager.invalidateMetrics();
                        int width = resources.getDisplayMetrics().widthPixels;
                        // On Android 15 and later, in landscape, a non-zero custom keyboard height
                        // replaces the display width as the override. For example, width 2400 with
                        // custom height 1080 gives 1080.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && KeyboardSizeManager.getCustomKeyboardHeight() != 0) {
                            width = KeyboardSizeManager.getCustomKeyboardHeight();
                        }
                        KeyboardSizeManager.setWidthOverride(App.this, width);

                        ThemeManager.getInstance().onThemeChanged();
                        // The layout is refreshed only while the IME has an editor attached. When
                        // an external display is present, the whole input view is recreated.
                        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
                        if (ime != null && ime.getCurrentInputEditorInfo() != null) {
                            InputViewManager.getInstance().getListener().updateLayout();
                            if (ExternalDisplayDetector.isAndroid13OrLater() && ExternalDisplayDetector.hasExternalDisplay()) {
                                 ime.recreateInputView();
                            }
                        }
                    } catch (Exception e) {
                        // When logging is enabled the exception is rethrown; otherwise it is
                        // recorded with Crashlytics and startup continues.
                        if (Logger.enabled) {
                            throw e;
                        } else {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters: shared managers and subscriber bindings first, then version info for the main
     * and skin processes, then SDKs, then process-specific work, and finally the message-service
     * start.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // skip init
        String processName = ProcessUtils.getCurrentProcessName(this);
        // A process whose name contains :preloaddex skips all setup after the framework's
        // onCreate.
        if (!TextUtils.isEmpty(processName) && processName.contains(":preloaddex")) {
            return;
        }

        // These bindings run in every other process, before any process-specific branch.
        AppComponent.getInstance().init(this, new ImeStateProvider());
        SubRegistry.getInstance().setKeyboardSwitcherSub(InputViewSwitcher.getInstance());
        SubRegistry.getInstance().setThemeManagerSub(ThemeManager.getInstance());
        SubRegistry.getInstance().setConditionUtilsSub(InputContextChecker.getInstance());
        SubRegistry.getInstance().setEmojiTranslateSub(TranslateManager.getInstance());
        InputViewManager.getInstance().init(this, AppActionBridge.create());

        if (isMainProcess()) {
            TimeManager.getInstance().startTimingIfEnabled("app_oncreate", false);
            LifecycleDispatcher.getInstance().register();

            // The cache is warmed on a high-priority background task instead of on the main
            // thread.
            Task.callInHigh(new Callable<Object>() {
                @Override
                public Object call() {
                    CacheManager.getCache();
                    return null;
                }
            });
        }
        ServerEnvironment.load(this);
        ForegroundTracker.register(this);

        if (isMainProcess()) {
            initVersionInfo();
        }

        // The skin process also builds version info. On API 28 and later it gives its WebView data
        // directory a "skin" suffix, because the platform does not let two processes share one
        // WebView data directory.
        if (isSkinProcess()) {
            initVersionInfo();

            // 设置WebView目录后缀（API 28+）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix("skin");
            }
        }

        // In the main and skin processes version info already exists at this point, so
        // reportTraffic reuses it.
        initSdks();

        // 主进程或皮肤进程才需要
        if (isMainProcess() || isSkinProcess()) {
            KeyPreviewController.initialize();
            SubtypeManager.loadSubtypes();

            // At the first idle moment, the Facebook SDK is given the shared worker pool and
            // initialised, and the package-change listeners are registered while initialized is
            // false.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    com.facebook.FacebookSdk.setExecutor(WorkerThreadPool.getInstance());
                    com.facebook.FacebookSdk.sdkInitialize(App.this);
                    if (!initialized) {
                        preloadSkinData();
                    }
                    return false;
                }
            });

            LifecycleDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    EmojiResourceLoader.getInstance().preloadEmojiResources(App.getAppInstance());
                }
            });

            // Only the main process runs the version-dependent startup and registers the
            // connectivity receiver.
            if (isMainProcess()) {
                initAppOnStart();
                WakeupBroadcastReceiver.registerConnectivityReceiver(this);
            }

            if (isSkinProcess()) {
                initSkinProcess();
            }

            resetFontScale();
        }

        // Every process other than push starts the message service at the first idle moment. The
        // push process instead registers a screen-state receiver when the input method is not
        // ready. It also sets up statistics, the activation notifier and the referral values in
        // the background, then starts the service on the UI thread.
        if (!isPushProcess()) {
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    startMessageService();
                    return false;
                }
            });
        } else {
            //在push进程中启动自己的活跃统计方式
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    if (!InputMethodUtils.isInputMethodReady()) {
                        ScreenStateReceiver.register(App.requireInstance());
                    }
                    return false;
                }
            });
            Task.callInBackground(new Callable<Object>() {
                @Override
                public Object call() {
                    initStatistics();

                    ActivationNotifier.getInstance();

                    initAppsFlyerReferrer();
                    return null;
                }
            }).continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> task) {
                    startMessageService();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

        ServiceLocator.setService(new DefaultActionService());

        // Ends the timers started in attachBaseContext and at the top of onCreate.
        if (isMainProcess()) {
            TimeTracker.stop("event_app_create", null);
            TimeManager.getInstance().onAppCreate();
            TimeManager.getInstance().finishTimingIfEnabled("app_oncreate", false);
        }

        isMainProcess();
    }

    /**
     * Network setup runs only if NetworkUtils has not been initialised yet, crash reporting is set
     * up in every process, and Fresco is set up only in the main and skin processes.
     */
    private void initSdks() {
        if (!NetworkUtils.isInitialized()) {
            initNetworkSdk();
        }

        CrashReporter.init(this);

        // 初始化Fresco
        if (isMainProcess() || isSkinProcess()) {
            initFresco();
        }
    }

    /**
     * Only logs the result of SDK initialisation, and only when logging is enabled.
     */
    static class AdMasterInitListener implements AdMasterConfig.InitListener {
        final App app;

        AdMasterInitListener(App app) {
            this.app = app;
        }

        @Override
        public void success() {
            if (Logger.enabled) {
                Logger.debugTag("App", "initAdMasterSDK, success");
            }
        }

        @Override
        public void fail(int i, String s) {
            if (Logger.enabled) {
                Logger.debugTag("App", "initAdMasterSDK, fail");
            }
        }
    }

}
