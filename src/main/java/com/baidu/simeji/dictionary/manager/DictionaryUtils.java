/*
 * Keeps the keyboard's per-locale dictionary files up to date. A dictionary list is cached as a
 * JSON file seeded from an asset and refreshed from a server at most once per check interval. For
 * a locale, the code picks the list entries for the full, mini, emoji and special packs. Each file
 * is queued only when the MD5 saved in preferences differs from the list's MD5 or the file is
 * absent, with a DownloadInfo attached as the task tag. The shared listener reports progress for
 * the current locale, records statistics, broadcasts an install intent and saves the new MD5. List
 * checks and download planning share one single-thread executor, and the static fields
 * cachedDictionary, dictsUpdated and lastCheckTime tie the request, the throttle and the downloads
 * together.
 */
package com.baidu.simeji.dictionary.manager;

import app.network.NetworkUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.simeji.inputview.KeyboardSizeManager;
import util.Logger;
import util.TrafficRestriction;

import com.baidu.facemoji.input.R;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.dictionary.bean.DictionaryBean;
import com.gclub.global.lib.task.bolts.Continuation;
import com.gclub.global.lib.task.bolts.Task;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util2.ErrorReporter;
import app.util2.FeatureFlags;
import app.util2.FileUtils;
import app.util2.WorkerThreadPool;
import app.util2.FileMd5;

import app.debug.ServerEnvironment;

import prefs.UserPreference;
import prefs.TempFilePreference;

import appcontext.AppContextHolder;

import app.dictionary2.TmpFileRenamer;
import app.dictionary2.ListenerRegistry;
import app.dictionary2.LanguageIdMap;


import app.locale.Subtype;
import app.locale.SubtypeManager;

import app3.CommonApplication;
import app3.ApiUrls;

import app.monitor.SubdivideMonitor;

import dictionary.DictionaryConstants;

import broadcast.LocalBroadcaster;

import net.rentarex.Request;
import net.rentarex.ResponseCallback;
import net.rentarex.JsonUtils;
import net.rentarex.Response;

public class DictionaryUtils {
    /**
     * Minimum gap, in elapsedRealtime milliseconds, between dictionary-list checks: 300000 (5
     * minutes) against the test server, 43200000 (12 hours) otherwise. Both scheduleUpdate and
     * checkUpdate compare against it.
     */
    private static final long checkInterval;
    /**
     * Parsed dictionary list used by findListEntity. It is loaded lazily from the dictsDataNew
     * file on first lookup and replaced whenever a server response carries a non-empty list.
     */
    private static DictionaryBean cachedDictionary = null;
    /**
     * One worker thread for list checks and download planning, so the tasks queued by
     * downloadLanguage, scheduleUpdateTask and scheduleAppCreateTask run one at a time in
     * submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static int retryCount = 6;
    /**
     * Divisor in onDownloadSuccess that turns the elapsed milliseconds of an IN mini-pack download
     * into whole seconds for its statistic.
     */
    private static long retryDelayMillis = 1000L;
    /**
     * elapsedRealtime of the last successful list response or tracked successful download. It
     * starts at 0, so until it is set the throttle compares against time since boot.
     */
    public static long lastCheckTime = 0;
    /**
     * Wall-clock start times of the latest superminiIN and miniIN downloads, stamped by the shared
     * listener's onStart and read by onDownloadSuccess to time them.
     */
    public static long lastSuperMiniInTime = 0;
    public static long lastMiniInTime = 0;
    /**
     * Set once a list request returns errno 0, and cleared when the list cannot be loaded or a
     * download ends with status 1. While it is false, downloadDictionary queues a list check
     * before planning, and checkUpdate ignores the interval.
     */
    public static boolean dictsUpdated = false;
    /**
     * Shared listener for every download queued without a caller listener. Its single instance
     * serves all tasks, so lastPercent is shared across them too.
     */
    public static NetworkUtils.EmptyDownloadListener downloadListener;

    static {
        checkInterval = ServerEnvironment.isTest() ? 300000L : 43200000L;

        downloadListener = new NetworkUtils.EmptyDownloadListener() {
            // Last percentage reported for the current locale's system dictionary. It is re-sent
            // unchanged on start, failure and cancel.
            int lastPercent = 0;

            @Override
            public void onStart(NetworkUtils.DownloadTask downloadTask) {
                if (downloadTask == null || downloadTask.tag == null || !(downloadTask.tag instanceof DownloadInfo)) {
                    return;
                }
                DownloadInfo downloadInfo = (DownloadInfo) downloadTask.tag;
                // Progress is forwarded only for the current locale's system dictionary: the
                // task's preference key must equal the system MD5 key of the current locale tag,
                // ignoring case. Emoji downloads and other locales' downloads send no progress.
                if (DictionaryUtils.getSystemMd5Key(DictionaryUtils.getCurrentLocaleTag()).equalsIgnoreCase(downloadInfo.prefKey)) {
                    ListenerRegistry.getInstance().notifyProgress(downloadTask.locale, lastPercent, false);
                }
                // Stamp the start of the IN mini packs so onDownloadSuccess can measure how long
                // they took.
                if (downloadTask.locale != null && TextUtils.equals("superminiIN", downloadTask.locale)) {
                    DictionaryUtils.lastSuperMiniInTime = System.currentTimeMillis();
                }
                if (downloadTask.locale != null && TextUtils.equals("miniIN", downloadTask.locale)) {
                    DictionaryUtils.lastMiniInTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onProgress(NetworkUtils.DownloadTask downloadTask, double v) {
                if (downloadTask == null || downloadTask.tag == null || !(downloadTask.tag instanceof DownloadInfo)) {
                    return;
                }
                DownloadInfo downloadInfo = (DownloadInfo) downloadTask.tag;
                if (DictionaryUtils.getSystemMd5Key(DictionaryUtils.getCurrentLocaleTag()).equalsIgnoreCase(downloadInfo.prefKey)) {
                    // The cast truncates, so a progress of 42.9 is reported as 42.
                    lastPercent = (int) v;
                    ListenerRegistry.getInstance().notifyProgress(downloadTask.locale, lastPercent, false);
                }
            }

            @Override
            public void onFailure(NetworkUtils.DownloadTask downloadTask) {
                if (downloadTask == null || downloadTask.tag == null || !(downloadTask.tag instanceof DownloadInfo)) {
                    return;
                }
                // Clearing the saved list MD5 makes the next list request send an empty md5
                // parameter.
                DictionaryUtils.saveDictPref("dicts_data_new", "");
                // Duration since the task's start time, sent as "locale|millis", for example
                // "fr_FR|5300".
                long time = System.currentTimeMillis() - downloadTask.startTime;
                String typeContent = downloadTask.locale + "|" + time;
                StatisticManager2.sendEvent(210038, typeContent);
                SubdivideMonitor.reportInfoA(210078, typeContent);
                DictionaryUtils.onDownloadFinished(downloadTask);
                DictionaryUtils.reportDownloadError(downloadTask);
                ListenerRegistry.getInstance().notifyProgress(downloadTask.locale, lastPercent, false);
            }

            @Override
            public void onCanceled(NetworkUtils.DownloadTask downloadTask) {
                if (downloadTask == null) {
                    return;
                }
                if (downloadTask.tag != null && downloadTask.tag instanceof DownloadInfo) {
                    DownloadInfo downloadInfo = (DownloadInfo) downloadTask.tag;
                    if (DictionaryUtils.getSystemMd5Key(DictionaryUtils.getCurrentLocaleTag()).equalsIgnoreCase(downloadInfo.prefKey)) {
                        ListenerRegistry.getInstance().notifyProgress(downloadTask.locale, lastPercent, false);
                    }
                }
                long time = System.currentTimeMillis() - downloadTask.startTime;
                StatisticManager2.sendEvent(210037, downloadTask.locale + "|" + time);
                DictionaryUtils.reportDownloadError(downloadTask);
            }

            @Override
            public void onSuccess(NetworkUtils.DownloadTask downloadTask) {
                if (downloadTask == null) {
                    return;
                }
                if (Logger.enabled) {
                    Logger.debugTag("DictionaryUtils", "DictionaryUtils onSuccess info " + downloadTask.md5 + ";info.local " + downloadTask.locale);
                }
                // The previous MD5 must be read before onDownloadSuccess overwrites that
                // preference with the new one, because it decides which statistic is sent below.
                String oldMd5 = getSystemMd5(downloadTask.locale);
                if (Logger.enabled) {
                    Logger.debugTag("DictionaryUtils", "DictionaryUtils onSuccess oldMd5 " + oldMd5);
                }

                // Broadcasts the install intent and stores the new MD5 under the task's preference
                // key; this runs for every successful task, emoji included.
                DictionaryUtils.onDownloadSuccess(downloadTask);
                // Chinese dictionaries also need py.dic, which is copied from the bundled assets
                // into the same locale directory, for example files/dict/zh_cn/py.dic.
                if (downloadTask.locale.equalsIgnoreCase("zh_CN") || downloadTask.locale.equalsIgnoreCase("zh_TW")) {
                    String py = AppContextHolder.getContext().getApplicationContext().getFilesDir().getAbsolutePath() + "/dict/" + downloadTask.locale.toLowerCase() + File.separator + "py.dic";
                    FileUtils.copyAsset(AppContextHolder.getContext(), "dict/" + downloadTask.locale.toLowerCase() + "/py.dic", py);
                }

                long time = System.currentTimeMillis() - downloadTask.startTime;
                // Last path segment of the destination. For emoji.dic the method stops here, so
                // emoji downloads send no progress or timing statistics and leave lastCheckTime
                // unchanged.
                String fileName = TextUtils.isEmpty(downloadTask.path) ? null : downloadTask.path.substring(downloadTask.path.lastIndexOf("/") + 1);
                if (TextUtils.equals(fileName, "emoji.dic")) {
                    return;
                }

                if (downloadTask.tag != null && downloadTask.tag instanceof DownloadInfo) {
                    DownloadInfo downloadInfo = (DownloadInfo) downloadTask.tag;
                    if (DictionaryUtils.getSystemMd5Key(DictionaryUtils.getCurrentLocaleTag()).equalsIgnoreCase(downloadInfo.prefKey)) {
                        ListenerRegistry.getInstance().notifyProgress(downloadTask.locale, 100, true);
                    }
                }

                int eventId;
                // 210030 is chosen when no MD5 was saved before or the saved one equals the
                // downloaded one; 210032 when a different MD5 was stored.
                if (TextUtils.isEmpty(oldMd5) || oldMd5.equalsIgnoreCase(downloadTask.md5)) {
                    eventId = 210030;
                } else {
                    eventId = 210032;
                }
                if (downloadTask.locale.equals("EMOJIT")) {
                    StatisticManager2.onEvent(100782);
                }
                StatisticManager2.sendEvent(eventId, downloadTask.locale);
                // The third field is the downloaded file's length in bytes, or the text "null"
                // when the task has no path.
                String subfix = downloadTask.locale + "|" + time + "|" + (TextUtils.isEmpty(downloadTask.path) ? null : new File(downloadTask.path).length()) + "";
                StatisticManager2.sendEvent(210036, subfix);
                SubdivideMonitor.reportInfoB(210077, subfix);
                // A completed download also counts as a recent check for scheduleUpdate's
                // throttle.
                lastCheckTime = SystemClock.elapsedRealtime();
                DictionaryUtils.onDownloadFinished(downloadTask);
            }
        };
    }

    /**
     * Public entry point: plans the downloads for a locale, and first queues a list check if the
     * list has not been refreshed yet.
     */
    public static void downloadDictionary(String locale, String lang, NetworkUtils.EmptyDownloadListener listener, boolean forceUpdate) {
        downloadLanguage(locale, lang, listener, forceUpdate, true);
    }

    /**
     * Asks the server for the dictionary list, sending the app and OS versions, channel, country,
     * package, new-user flag and the MD5 of the list held now. The response callback updates the
     * shared state; nothing is returned to the caller.
     */
    private static void requestDictionaryList() {
        StatisticManager2.sendEvent(200472, "request");
        // In test builds the t parameter carries the current time and is_debug is "1"; otherwise
        // both are "0".
        Request.builder()
                .setBaseUrl(ApiUrls.BASE_URL)
                .setPath("smallapp/dictDispatch/androidI18n/ownDictV4")
                .addParam("app_version", com.android.inputmethod.latin.utils.ImeVersionUtils.getVersionCode(CommonApplication.requireApplication()))
                .addParam("system_version", Build.VERSION.SDK_INT)
                .addParam("t", ServerEnvironment.isTest() ? Long.valueOf(System.currentTimeMillis()) : "0")
                .addParam("is_debug", ServerEnvironment.isTest() ? "1" : "0")
                .addParam("device", "android")
                .addParam("md5", getDictsDataMd5())
                .addParam("a_channel", AppContextHolder.getAppInfo().getChannel())
                .addParam("a_country", Locale.getDefault().getCountry())
                .addParam("a_pkg", AppContextHolder.getContext().getPackageName())
                .addParam("a_newuser", AppContextHolder.getAppInfo().isNewUser() ? 1 : 0)
                .setResponse(DictionaryBean.class, new ResponseCallback<DictionaryBean>() {
                    @Override
                    public void onResult(Response<DictionaryBean> response) {
                        if (response == null) {
                            return;
                        }
                        if (!response.isSuccess()) {
                            Logger.errorTag("DictionaryUtils", response.getMessage());
                            return;
                        }
                        DictionaryBean data = response.getData();
                        if (data == null) {
                            return;
                        }
                        if (Logger.enabled) {
                            Logger.debugTag("DictionaryUtils", new Gson().toJson(data));
                        }
                        // errno 0 alone marks the list as fresh and restarts the interval, even
                        // when the list it carries is empty.
                        if (data.getErrno() == 0) {
                            dictsUpdated = true;
                            lastCheckTime = SystemClock.elapsedRealtime();
                        }
                        // Only a non-empty list replaces the stored MD5, the dictsDataNew file and
                        // the in-memory copy; an empty one leaves the previous list in use.
                        if (data.getErrno() == 0 && data.getData().getList() != null && data.getData().getList().size() != 0) {
                            DictionaryUtils.saveDictPref("dicts_data_new", data.getData().getMd5());
                            DictionaryUtils.writeDictsData(DictionaryUtils.getDictsDataPath(), JsonUtils.toJson2(data));
                            cachedDictionary = data;
                        }
                    }
                }).toCall().enqueue();
    }

    /**
     * Plans the downloads for one locale on the executor. isTestDownload only decides whether a
     * list check is queued first. forceUpdate lets downloads go ahead off Wi-Fi and sets the
     * task's resumable flag. Both runnables go to the same single-thread executor, so the check
     * runs before the planning step.
     */
    private static void downloadLanguage(final String locale, final String lang, final NetworkUtils.EmptyDownloadListener listener, final boolean forceUpdate, boolean isTestDownload) {
        if (!dictsUpdated && isTestDownload) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    StatisticManager2.sendEvent(200472, "check_update");
                    DictionaryUtils.checkUpdate();
                }
            });
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null locale still lets a check queued above run, but plans nothing.
                if (locale == null) {
                    return;
                }
                // English tags (en_US, en_GB, en_IN) share the en directory and have their own
                // branch, which always returns before the generic path below.
                if (DictionaryUtils.isEnglishLocale(locale)) {
                    // findListEntity never returns null and falls back to a default entity, so
                    // each part (sys, emoji) is fetched only if the chosen entity has it.
                    DictionaryBean.DataEntity.ListEntity listEntity = findListEntity(locale, lang);
                    if (listEntity.getSys() != null) {
                        downloadSysDic(locale, listEntity.getLanguage(), listEntity.getSys().getUrl(), getSystemMd5Key(locale), "sys.dic", listEntity.getSys().getMd5(), listener, forceUpdate);
                    }
                    // The English emoji dictionary is fetched only once the
                    // key_has_download_emoji_one_zip preference is true.
                    boolean isShowAllTabs = UserPreference.getBoolean(AppContextHolder.getContext(), "key_has_download_emoji_one_zip", false);
                    if (Logger.enabled) {
                        Logger.errorTag("DictionaryUtils", "isShowAllTabs:" + isShowAllTabs);
                    }
                    if (listEntity.getEmoji() != null && isShowAllTabs) {
                        downloadEmojiOwn(locale, listEntity.getLanguage(), listEntity.getEmoji().getUrl(), getEmojiMd5Key(locale), "emoji.dic", listEntity.getEmoji().getMd5(), null, forceUpdate);
                    }

                    String curCID = UserPreference.getString(AppContextHolder.getContext(), "key_current_area", "");
                    // The EMOJIT pack is considered on every English planning pass, before the
                    // area test.
                    DictionaryBean.DataEntity.ListEntity listEntityT = findListEntity("EMOJIT", "EMOJIT");
                    if (listEntityT.getSys() != null) {
                        downloadMiniSys("EMOJIT", "EMOJIT", listEntityT.getSys().getUrl(), getSystemMd5Key("EMOJIT"), "sys.dic", listEntityT.getSys().getMd5(), listener, forceUpdate);
                    }
                    // The IN mini packs are planned only against the test server or when the
                    // stored area is "IN".
                    if (ServerEnvironment.isTest() || TextUtils.equals(curCID, "IN")) {
                        // For an English tag hasSysDic is always true, because hasDictFile returns
                        // early for English. Without forceUpdate and off Wi-Fi, this therefore
                        // returns before the mini packs.
                        if (!forceUpdate && !NetworkUtils.isWifiConnected(AppContextHolder.getContext().getApplicationContext()) && DictionaryUtils.hasSysDic(locale.toLowerCase())) {
                            return;
                        }
                        // Records the total keyboard height each time the IN packs are considered.
                        StatisticManager2.sendEvent(200671, "" + KeyboardSizeManager.getTotalKeyboardHeight(AppContextHolder.getContext()));
                        DictionaryBean.DataEntity.ListEntity superEntity = findListEntity("superminiIN", "superminiIN");
                        if (superEntity != null && superEntity.getSys() != null) {
                            downloadMiniSys("superminiIN", "superminiIN", superEntity.getSys().getUrl(), getSystemMd5Key("superminiIN"), "sys.dic", superEntity.getSys().getMd5(), listener, forceUpdate);
                        }
                        DictionaryBean.DataEntity.ListEntity miniEntity = findListEntity("miniIN", "miniIN");
                        if (miniEntity != null && miniEntity.getSys() != null) {
                            downloadMiniSys("miniIN", "miniIN", miniEntity.getSys().getUrl(), getSystemMd5Key("miniIN"), "sys.dic", miniEntity.getSys().getMd5(), listener, forceUpdate);
                        }
                    }
                    return;
                }
                DictionaryBean.DataEntity.ListEntity listEntity = findListEntity(locale, lang);

                // Off Wi-Fi, an unforced update stops here once the full system dictionary exists,
                // so only a missing dictionary is fetched on other networks.
                if (!forceUpdate && !NetworkUtils.isWifiConnected(AppContextHolder.getContext().getApplicationContext())) {
                    if (DictionaryUtils.hasSysDic(locale.toLowerCase())) {
                        return;
                    }
                }

                // While there is no full dictionary, the smaller minidic_ pack is queued as well;
                // for fr_FR it looks up minidic_fr_FR, then minidic_fr.
                if (!DictionaryUtils.hasSysDic(locale)) {
                    String miniLocale = "minidic_" + locale;
                    String miniLang = "minidic_" + lang;
                    DictionaryBean.DataEntity.ListEntity listEntityMini = findListEntity(miniLocale, miniLang);
                    if (listEntityMini.getSys() != null) {
                        downloadMiniSys(miniLocale, miniLang, listEntityMini.getSys().getUrl(), getSystemMd5Key(miniLocale), "sys.dic", listEntityMini.getSys().getMd5(), listener, forceUpdate);
                    }
                }

                // The full system dictionary is queued even when the mini one was; each file
                // downloads only if its MD5 changed or it is missing.
                if (listEntity.getSys() != null) {
                    downloadMiniSys(locale, listEntity.getLanguage(), listEntity.getSys().getUrl(), getSystemMd5Key(locale), "sys.dic", listEntity.getSys().getMd5(), listener, forceUpdate);
                    // zh_HK also fetches the zh_HK_quick pack, which is the directory
                    // getDictDirName picks for the Quick_Cangjie layout.
                    if (TextUtils.equals(locale, "zh_HK")) {
                        DictionaryBean.DataEntity.ListEntity listEntityMini = findListEntity("zh_HK_quick", "zh_HK_quick");
                        if (listEntityMini.getSys() != null) {
                            downloadMiniSys("zh_HK_quick", listEntityMini.getLanguage(), listEntityMini.getSys().getUrl(), getSystemMd5Key("zh_HK_quick"), "sys.dic", listEntityMini.getSys().getMd5(), listener, forceUpdate);
                        }
                    }
                }
                // Non-English emoji dictionaries go through downloadEmojiDic, without the
                // preference gate used for English.
                if (listEntity.getEmoji() != null) {
                    downloadEmojiDic(locale, listEntity.getLanguage(), listEntity.getEmoji().getUrl(), getEmojiMd5Key(locale), "emoji.dic", listEntity.getEmoji().getMd5(), null, forceUpdate);
                }
            }
        });
    }

    /**
     * Returns null when the file text is empty, a test that TextUtils.isEmpty also passes for
     * null. Malformed JSON is reported and rethrown as RuntimeException, which loadDictionaryList
     * catches.
     */
    private static DictionaryBean parseDictionaryBean(String dictseDataPath) {
        String jsonStr = readDictsData(dictseDataPath);
        Gson gson = new Gson();
        DictionaryBean dictionaryBean = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                dictionaryBean = gson.fromJson(jsonStr, DictionaryBean.class);
            } catch (Exception e) {
                ErrorReporter.report(e);
                throw new RuntimeException(e);
            }
        }

        return dictionaryBean;
    }

    /**
     * Emoji dictionary through downloadWithLog. It compares against the MD5 saved under the emoji
     * key and treats either emoji.dic or its .tmpfile as present.
     */
    private static boolean downloadEmojiDic(String locale, String lang, String url, String md5Key, String fileName, String md5, NetworkUtils.EmptyDownloadListener listener, boolean forceUpdate) {
        String oldMd5 = getEmojiMd5(locale);
        return downloadWithLog(locale, lang, url, md5Key, fileName, md5, oldMd5, hasEmojiDic(getDictDirName(locale)), "1", listener, forceUpdate);
    }

    private static void loadDictionaryList() {
        // copy the bundled dictionary list from assets if the file does not exist
        try {
            String dictsPath = getDictsDataPath();
            if (!FileUtils.isFileExists(dictsPath)) {
                copyDictsListFromAssets();
            }
            // If parsing throws, cachedDictionary keeps its previous value, which is null here
            // because this runs only on first load; the check below handles that.
            cachedDictionary = parseDictionaryBean(dictsPath);
        } catch (Exception e) {
            Logger.debugTagThrowable("DictionaryUtils", "retrive dict data err", e);
        }
        // With no usable list, the saved list MD5 is cleared and dictsUpdated is reset, so the
        // next downloadDictionary queues a fresh request that sends an empty md5.
        if (cachedDictionary == null || cachedDictionary.getData() == null) {
            Logger.debugTag("DictionaryUtils", "dict list ie empty , reset dicts data md5 and need to pull new data");
            saveDictPref("dicts_data_new", "");
            dictsUpdated = false;
        }
    }

    /**
     * English system dictionary through downloadWithLogEn. Only the finished sys.dic in the en
     * directory counts as present, not its .tmpfile.
     */
    private static boolean downloadSysDic(String locale, String lang, String url, String md5Key, String fileName, String md5, NetworkUtils.EmptyDownloadListener listener, boolean forceUpdate) {
        String oldMd5 = getSystemMd5(locale);
        return downloadWithLogEn(locale, lang, url, md5Key, fileName, md5, oldMd5, hasSysDic(getDictDirName(locale)), "1", listener, forceUpdate);
    }

    /**
     * Writes nothing to disk. For a non-empty partial .temp file it records the expected MD5 under
     * a key derived from the path, so deleteStaleTemp can keep the file for a retry of the same
     * version.
     */
    private static void moveTempFile(DownloadInfo downloadInfo) {
        String tempName = downloadInfo.localPath + ".temp";
        File temp = new File(tempName);
        if (FileUtils.isExistingFile(temp) && temp.length() > 0) {
            TempFilePreference.putString(AppContextHolder.getContext().getApplicationContext(), getTempFileName(tempName), downloadInfo.md5);
        }
    }

    /**
     * English emoji path: the same checks as downloadEmojiDic, but through downloadWithLogEn.
     */
    private static boolean downloadEmojiOwn(String locale, String lang, String url, String md5Key, String fileName, String md5, NetworkUtils.EmptyDownloadListener listener, boolean forceUpdate) {
        String oldMd5 = getEmojiMd5(locale);
        return downloadWithLogEn(locale, lang, url, md5Key, fileName, md5, oldMd5, hasEmojiDic(getDictDirName(locale)), "1", listener, forceUpdate);
    }

    /**
     * Throttled entry: it returns unless checkInterval has passed since lastCheckTime, then queues
     * checkUpdate, which applies its own test.
     */
    public static void scheduleUpdate() {
        if (SystemClock.elapsedRealtime() - lastCheckTime < checkInterval) {
            return;
        }
        StatisticManager2.sendEvent(200472, "schedule");
        scheduleUpdateTask();
    }

    /**
     * Used for the mini, IN, EMOJIT and zh_HK_quick packs and for non-English full dictionaries. A
     * finished sys.dic or a sys.dic.tmpfile in the locale's directory both count as present.
     */
    private static boolean downloadMiniSys(String locale, String lang, String url, String md5Key, String fileName, String md5, NetworkUtils.EmptyDownloadListener listener, boolean forceUpdate) {
        String oldMd5 = getSystemMd5(locale);
        return downloadWithLog(locale, lang, url, md5Key, fileName, md5, oldMd5, hasSysDic(getDictDirName(locale)) || hasSysTmpDic(getDictDirName(locale)), "1", listener, forceUpdate);
    }

    public static void saveDictPref(String key, String value) {
        UserPreference.putString(AppContextHolder.getContext().getApplicationContext(), key, value);
    }

    /**
     * Plans the current subtype's locale without forcing. The argument is passed as
     * isTestDownload, so it only controls whether a list check is queued first.
     */
    private static void downloadCurrentLanguage(boolean forceUpdate) {
        downloadLanguage(getCurrentLocaleTag(), getCurrentLanguageBase(), null, false, forceUpdate);
    }

    /**
     * Returns false when the write throws IOException. requestDictionaryList ignores the result
     * and caches the parsed list either way.
     */
    private static boolean writeDictsData(String filePath, String content) {
        boolean valid = false;
        try {
            valid = FileUtils.writeFile(filePath, content);
        } catch (IOException ignored) {
        }
        return valid;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DICTIONARY_TYPE {
    }

    /**
     * Maps a locale to its directory under files/dict. en_US, en_GB and en_IN become "en". zh_HK
     * becomes "zh_hk_quick" when the current subtype's layout base is Quick_Cangjie, else "zh_hk",
     * whatever subtype the locale came from. Anything else is lowercased, for example
     * "minidic_fr_FR" becomes "minidic_fr_fr".
     */
    public static String getDictDirName(String locale) {
        if (isEnglishLocale(locale)) {
            locale = "en";
        } else if (locale.equals("zh_HK")) {
            Subtype subtype = SubtypeManager.getCurrentSubtype();
            final String MIXED_CHINESE_C_Q = "Quick_Cangjie";
            String layoutBase = SubtypeManager.getLayoutBase(subtype);
            if (MIXED_CHINESE_C_Q.equals(layoutBase)) {
                locale = "zh_HK_quick";
            } else {
                locale = "zh_HK";
            }
        }
        locale = locale.toLowerCase();
        return locale;
    }

    /**
     * Cuts at the first underscore unless it is the first character: "pt_BR" gives "pt" and
     * "minidic_fr" gives "minidic", while "fr" and "_x" come back unchanged.
     */
    public static String getLanguagePrefix(String locale) {
        int pos = locale.indexOf("_");
        if (pos > 0) {
            locale = locale.substring(0, pos);
        }
        return locale;
    }

    /**
     * Seeds dictsDataNew from the bundled dict/dictsDataNew asset and returns copyAsset's result.
     */
    private static boolean copyDictsListFromAssets() {
        return FileUtils.copyAsset(AppContextHolder.getContext().getApplicationContext(), "dict/dictsDataNew", getDictsDataPath());
    }

    /**
     * Copies a dictionary asset out of another installed package. Only if the copy succeeds does
     * it store the copied file's MD5 under the locale's system key, so a later download with that
     * MD5 is skipped while the file exists. Any exception, such as one for a package that is not
     * installed, is reported and swallowed.
     */
    public static void copyDictFromPackage(String packageName, String assetPath, String targetPath, String locale) {
        try {
            Context otherContext = AppContextHolder.getContext()
                    .createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            if (FileUtils.copyAsset(otherContext, assetPath, targetPath)) {
                String md5 = FileMd5.hashFile(new File(targetPath));
                String key = getSystemMd5Key(locale);
                UserPreference.putString(AppContextHolder.getContext().getApplicationContext(), key, md5);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Runs at download start. A non-empty partial .temp file is kept only when the MD5 recorded by
     * moveTempFile equals the one now expected. Otherwise it is deleted, including when nothing
     * was recorded and the saved value is "".
     */
    private static void deleteStaleTemp(DownloadInfo downloadInfo) {
        String tempName = downloadInfo.localPath + ".temp";
        File temp = new File(tempName);
        if (FileUtils.isExistingFile(temp) && temp.length() > 0) {
            String saveMd5 = TempFilePreference.getString(AppContextHolder.getContext().getApplicationContext(), getTempFileName(tempName), "");
            if (!saveMd5.equals(downloadInfo.md5)) {
                FileUtils.deleteFile(temp);
            }
        }
    }

    /**
     * Returns false without queuing anything when there is no network or TrafficRestriction
     * refuses the URL; otherwise it returns enqueueDownload's result.
     */
    private static boolean startDownloadTask(DownloadInfo info) {
        // 判断网络状况
        if (!NetworkUtils.isNetworkConnected(AppContextHolder.getContext())) {
            return false;
        }

        if (!TrafficRestriction.isAllowed(info.url)) {
            return false;
        }

        NetworkUtils.DownloadTask downloadTask;
        // The constructor gets the caller's listener, or the shared downloadListener when none was
        // given.
        if (info.listener != null) {
            downloadTask = new NetworkUtils.DownloadTask(null, info.listener);
        } else {
            downloadTask = new NetworkUtils.DownloadTask(null, downloadListener);
        }
        // The DownloadInfo travels as the tag, and the listeners here cast it only after an
        // instanceof check.
        downloadTask.tag = info;
        downloadTask.url = info.url;
        downloadTask.path = info.localPath;
        downloadTask.priority = true;
        // MD5 checking is on, with the list's MD5 as the expected value; resumable follows
        // forceUpdate.
        downloadTask.checkMd5 = true;
        downloadTask.md5 = info.md5;
        downloadTask.locale = info.locale;
        downloadTask.resumable = info.forceUpdate;
        downloadTask.callback = new TmpFileRenamer();
        // Each task gets its own progress listener, so that listener's timing fields belong to
        // that task alone.
        downloadTask.listener = createProgressListener();
        return NetworkUtils.enqueueDownload(downloadTask);
    }

    /**
     * Queues one file when its saved MD5 differs from the list's, ignoring case, or when the file
     * is absent. An empty list MD5 means there is nothing to fetch and only sends a statistic. The
     * destination is files/dict/<getDictDirName>/<fileName>; for example fr_FR with sys.dic gives
     * files/dict/fr_fr/sys.dic.
     */
    private static boolean downloadWithLog(String local, String lang, String url, String typePrefKey, String fileName, String newMd5, String oldMd5, boolean isDictsExist, String type, NetworkUtils.EmptyDownloadListener listener, boolean forceUpdate) {
        if (local == null) {
            return false;
        }
        if (TextUtils.isEmpty(newMd5)) {
            StatisticManager2.sendEvent(200471, local + "|" + NetworkUtils.getNetworkType(AppContextHolder.getContext()));
            return false;
        }

        // oldMd5 comes from a preference read with the default "", so it is not null on this path.
        if (!(oldMd5.equalsIgnoreCase(newMd5)) || !isDictsExist) {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.locale = local;
            downloadInfo.language = lang;
            downloadInfo.prefKey = typePrefKey;
            downloadInfo.url = url;
            downloadInfo.type = type;
            downloadInfo.localPath = AppContextHolder.getContext().getApplicationContext().getFilesDir().getAbsolutePath() + "/dict/" + getDictDirName(local) + File.separator + fileName;
            downloadInfo.listener = listener;
            downloadInfo.md5 = newMd5;
            downloadInfo.forceUpdate = forceUpdate;
            boolean downloadStarted = startDownloadTask(downloadInfo);
            if (Logger.enabled) {
                Logger.debugTag("DictionaryUtils", "download dictionary, local = [" + local + "], url = [" + url + "], type = [" + type + "], path = [" + downloadInfo.localPath + "], oldMd5 = [" + oldMd5 + "], newMd5 = [" + newMd5 + "]");
            }

            if (local.startsWith("minidic_")) {
                StatisticManager2.sendEvent(210048, local);
            }
            if (TextUtils.equals("miniIN", local)) {
                StatisticManager2.sendEvent(210056, local);
            }
            if (TextUtils.equals("superminiIN", local)) {
                StatisticManager2.sendEvent(210053, local);
            }
            if (TextUtils.equals("EMOJIT", local)) {
                StatisticManager2.onEvent(100783);
            }
            // Start and offline statistics are sent only for tracked downloads: no caller
            // listener, actually queued, and not emoji.dic. isOld is true when no MD5 was saved
            // before.
            if (listener == null && downloadStarted && !TextUtils.equals(fileName, "emoji.dic")) {
                boolean isOld = TextUtils.isEmpty(oldMd5);
                StatisticManager2.sendEvent(isOld ? 210029 : 210031, local);
                if (!NetworkUtils.isNetworkConnected(AppContextHolder.getContext())) {
                    StatisticManager2.sendEvent(isOld ? 210041 : 210042, local);
                }
                return downloadStarted;
            }
            return !downloadStarted;
        }
        return false;
    }

    /**
     * Same decision and destination as downloadWithLog, used by the English paths; it sends no
     * miniIN or superminiIN statistics.
     */
    private static boolean downloadWithLogEn(String local, String lang, String url, String typePreKey, String fileName, String newMd5, String oldMd5, boolean isDictsExist, String type, NetworkUtils.EmptyDownloadListener listener, boolean forceUpdate) {
        if (local == null) {
            return false;
        }
        if (TextUtils.isEmpty(newMd5)) {
            StatisticManager2.sendEvent(200471, local + "|" + NetworkUtils.getNetworkType(AppContextHolder.getContext()));
            return false;
        }

        if (!(oldMd5.equalsIgnoreCase(newMd5)) || !isDictsExist) {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.locale = local;
            downloadInfo.language = lang;
            downloadInfo.prefKey = typePreKey;
            downloadInfo.url = url;
            downloadInfo.type = type;
            downloadInfo.localPath = AppContextHolder.getContext().getApplicationContext().getFilesDir().getAbsolutePath() + "/dict/" + getDictDirName(local) + File.separator + fileName;

            downloadInfo.listener = listener;
            downloadInfo.md5 = newMd5;
            downloadInfo.forceUpdate = forceUpdate;
            boolean downloadStarted = startDownloadTask(downloadInfo);
            if (Logger.enabled) {
                Logger.debugTag("DictionaryUtils", "download dictionary, local = [" + local + "], url = [" + url + "], type = [" + type + "], path = [" + downloadInfo.localPath + "], oldMd5 = [" + oldMd5 + "], newMd5 = [" + newMd5 + "]");
            }

            if (local.startsWith("minidic_")) {
                StatisticManager2.sendEvent(210048, local);
            }
            if (local.equals("EMOJIT")) {
                StatisticManager2.onEvent(100783);
            }
            if (listener == null && downloadStarted && !TextUtils.equals(fileName, "emoji.dic")) {
                boolean isOld = TextUtils.isEmpty(oldMd5);
                StatisticManager2.sendEvent(isOld ? 210029 : 210031, local);
                if (!NetworkUtils.isNetworkConnected(AppContextHolder.getContext())) {
                    StatisticManager2.sendEvent(isOld ? 210041 : 210042, local);
                }
                return downloadStarted;
            }
            return !downloadStarted;
        }
        return false;
    }

    /**
     * Runs only on Wi-Fi. It plans every enabled subtype from last to first, and each pass also
     * replans the current subtype's layouts.
     */
    public static void updateMiniDicts() {
        if (!NetworkUtils.isWifiConnected(AppContextHolder.getContext().getApplicationContext())) {
            return;
        }
        List<Subtype> subtypeList = SubtypeManager.getEnabledSubtypes();
        for (int i = subtypeList.size() - 1; i >= 0; --i) {
            Subtype subtype = subtypeList.get(i);
            String locale = subtype.getLocaleTag();
            String lang = getLanguagePrefix(subtype.getLocaleTag());
            downloadAllLanguages(locale, lang);
        }
    }

    /**
     * Checks the current locale's temporary files on a worker thread, then hands the broadcast to
     * FeatureFlags.post. The intent is sent when a sys.dic.tmpfile exists, or, for English, when
     * the minidic_ tmpfile exists. The locale is captured at call time, but extra_lang is read
     * again when the broadcast is built.
     */
    public static void sendInstallBroadcasts() {
        final String locale = getCurrentLocaleTag();
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final boolean hasLargeDic = hasSysTmpDic(locale);
                final boolean hasMiniDic = hasMiniTmpDic(locale);
                final boolean isEn = isEnglishLocale(locale);
                FeatureFlags.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.baidu.simeji.inputmethod.dictionary.DictionaryInstallReceiver");
                        intent.putExtra("extra_lang", getCurrentLanguageBase());
                        intent.putExtra("extra_type", "1");
                        intent.setPackage(AppContextHolder.getContext().getPackageName());
                        if (hasLargeDic) {
                            AppContextHolder.getContext().sendBroadcast(intent);
                        } else if (isEn && hasMiniDic) {
                            AppContextHolder.getContext().sendBroadcast(intent);
                        }

                    }
                });

            }
        });
    }

    /**
     * Builds a listener that handles partial files and measures speed. onStart records the size of
     * the .temp data already present, the first progress callback starts the clock, and failure or
     * success reports bytes per millisecond with the URL's file name.
     */
    public static NetworkUtils.EmptyDownloadListener createProgressListener() {
        return new NetworkUtils.EmptyDownloadListener() {
            long startTime = 0;
            long oldSize = 0;
            boolean isResume = false;

            @Override
            public void onStart(NetworkUtils.DownloadTask downloadTask) {
                if (null == downloadTask) {
                    return;
                }
                Object object = downloadTask.tag;
                if (null == object || !(object instanceof DownloadInfo)) {
                    return;
                }

                DownloadInfo downloadInfo = (DownloadInfo) object;
                // Starts the traffic record for this URL; failure and cancel add a request to it,
                // and success clears it.
                TrafficRestriction.initRecord(downloadInfo.url);
                // Stale partial data is removed before oldSize is measured, so oldSize only counts
                // bytes that are kept.
                DictionaryUtils.deleteStaleTemp(downloadInfo);
                String tmpStr = downloadInfo.localPath + ".temp";
                File temp = new File(tmpStr);
                oldSize = temp.length();
                isResume = false;
            }

            @Override
            public void onProgress(NetworkUtils.DownloadTask info, double v) {
                super.onProgress(info, v);
                // Only the first progress callback sets startTime, so the measured duration runs
                // from the first progress report.
                if (!isResume) {
                    startTime = System.currentTimeMillis();
                    isResume = true;
                }
            }

            @Override
            public void onFailure(NetworkUtils.DownloadTask downloadTask) {
                if (null == downloadTask) {
                    return;
                }
                Object object = downloadTask.tag;
                if (null == object || !(object instanceof DownloadInfo)) {
                    return;
                }
                DownloadInfo downloadInfo = (DownloadInfo) object;
                TrafficRestriction.recordRequest(downloadInfo.url);
                // Records the expected MD5 for the partial file so the next attempt can keep it.
                DictionaryUtils.moveTempFile(downloadInfo);

                long curTime = System.currentTimeMillis();
                long deltaTime = curTime - startTime;
                String tmpStr = downloadInfo.localPath + ".temp";
                File temp = new File(tmpStr);
                long deltaSize = temp.length() - oldSize;
                // A negative size change or a non-positive duration produces no report.
                if (deltaSize < 0 || deltaTime <= 0) {
                    return;
                }

                double speed = ((double) deltaSize) / (double) deltaTime;
                // Fields are speed in bytes per millisecond, 1 for a failure, whether partial data
                // existed at start (0 or 1), network type and file name. For example, 300000 new
                // bytes in 1500 ms gives 200.0.
                StatisticManager2.sendEvent(210066, speed + "|1|" + (oldSize == 0 ? "0" : "1") + "|" + NetworkUtils.getNetworkType(CommonApplication.requireApplication()) + "|" + getFileName(downloadInfo.url));
            }

            @Override
            public void onCanceled(NetworkUtils.DownloadTask info) {
                if (null == info) {
                    return;
                }
                Object tag = info.tag;
                if (null == tag || !(tag instanceof DownloadInfo)) {
                    return;
                }
                DownloadInfo downloadInfo = (DownloadInfo) tag;
                TrafficRestriction.recordRequest(downloadInfo.url);
                DictionaryUtils.moveTempFile(downloadInfo);
            }


            @Override
            public void onSuccess(NetworkUtils.DownloadTask downloadTask) {
                if (null == downloadTask) {
                    return;
                }
                Object object = downloadTask.tag;
                if (null == object || !(object instanceof DownloadInfo)) {
                    return;
                }

                DownloadInfo info = (DownloadInfo) object;
                TrafficRestriction.clearRecord(info.url);

                long curTime = System.currentTimeMillis();
                long deltaTime = curTime - startTime;
                // A .tmpfile next to the destination is measured first; without it the final file
                // is used, and nothing is sent if neither exists.
                String tmpStr = info.localPath + ".tmpfile";
                File temp = new File(tmpStr);
                if (FileUtils.isExistingFile(temp)) {
                    long deltaSize = temp.length() - oldSize;
                    if (deltaSize < 0 || deltaTime <= 0) {
                        return;
                    }

                    double speed = ((double) deltaSize) / (double) deltaTime;
                    StatisticManager2.sendEvent(210066, speed + "|0|" + (oldSize == 0 ? "0" : "1") + "|" + NetworkUtils.getNetworkType(CommonApplication.requireApplication()) + "|" + getFileName(info.url));
                } else {
                    File file = new File(info.localPath);
                    if (FileUtils.isExistingFile(file)) {
                        long deltaSize = file.length() - oldSize;
                        if (deltaSize < 0 || deltaTime <= 0) {
                            return;
                        }

                        double speed = ((double) deltaSize) / (double) deltaTime;
                        StatisticManager2.sendEvent(210066, speed + "|0|" + (oldSize == 0 ? "0" : "1") + "|" + NetworkUtils.getNetworkType(CommonApplication.requireApplication()) + "|" + getFileName(info.url));
                    }
                }
            }
        };
    }

    /**
     * Returns the text after the last slash, or "null" for an empty URL or one ending in a slash.
     * "a/b/sys.dic" gives "sys.dic", and a URL with no slash is returned whole.
     */
    private static String getFileName(String url) {
        String fileName = "null";
        if (TextUtils.isEmpty(url)) {
            return fileName;
        }
        int pos = url.lastIndexOf("/") + 1;
        if (pos >= 0 && pos < url.length()) {
            fileName = url.substring(pos);
        }
        return fileName;
    }

    /**
     * Preference key for a partial file, built from the path's String.hashCode, so the same path
     * always maps to the same key.
     */
    private static String getTempFileName(String fileName) {
        return "dic_tmp_file_" + fileName.hashCode();
    }

    /**
     * Plans the given locale, then each layout of the current subtype except an exact match of
     * that locale, each with its own language prefix.
     */
    public static void downloadAllLanguages(String locale, String lang) {
        downloadDictionary(locale, lang, null, false);
        String[] langs = SubtypeManager.getCurrentSubtypeLayouts();
        if (langs == null) {
            return;
        }

        for (int i = 0; i < langs.length; i++) {
            if (TextUtils.equals(langs[i], locale)) {
                continue;
            }
            DictionaryUtils.downloadDictionary(langs[i], DictionaryUtils.getLanguagePrefix(langs[i]), null, false);
        }
    }

    /**
     * Requests the list unless it was already refreshed and the interval has not passed; while
     * dictsUpdated is false it always requests.
     */
    public static void checkUpdate() {
        if (dictsUpdated && SystemClock.elapsedRealtime() - lastCheckTime < checkInterval) {
            return;
        }
        requestDictionaryList();
    }

    /**
     * Per-download data carried as the task tag. prefKey is the preference that receives md5 after
     * success, and type is sent as extra_type. localPath is the final file, with partial files at
     * localPath plus .temp or .tmpfile. forceUpdate becomes the task's resumable flag.
     */
    public static class DownloadInfo {
        public String locale;
        public String language;
        public String prefKey;
        public String url;
        public String type;
        public String localPath;
        public NetworkUtils.EmptyDownloadListener listener;
        public String md5;
        public boolean forceUpdate;
    }

    /**
     * Locale tag of the current subtype; the planning entry points and the progress filter key off
     * it.
     */
    public static String getCurrentLocaleTag() {
        Subtype subtype = SubtypeManager.getCurrentSubtype();

        return subtype.getLocaleTag();
    }

    /**
     * Whether a touch in the keyboard's bottom-left corner, outside every key, goes to the bottom
     * row's leftmost key (the user's setting, off by default).
     */
    public static boolean isCornerKeyEnabled() {
        return AppContextHolder.getContext() != null
                && UserPreference.getBoolean(AppContextHolder.getContext(), "key_corner_key_enabled", false);
    }

    /**
     * True when the current subtype's language prefix is "en".
     */
    public static boolean isEnglish() {
        return TextUtils.equals("en", DictionaryUtils.getCurrentLanguageBase());
    }

    /**
     * A language the dictionary engine has an id for.
     */
    public static boolean isSupportedLanguage(String locale) {
        return LanguageIdMap.getLanguageId(locale) != 0;
    }

    /**
     * English ships its dictionary, so its users are never told that one is being fetched.
     */
    public static boolean isSuggestionToastExempt(String locale) {
        return isEnglishLocale(locale);
    }

    /**
     * A locale whose dictionary (full or mini) is already installed needs no toast.
     */
    public static boolean isSuggestionToastHidden(String locale) {
        // For an English locale the directory name is "en", which isEnglishLocale does not match,
        // so the real files/dict/en/sys.dic is checked.
        return hasSysDic(getDictDirName(locale)) || hasMiniSysDic(locale);
    }

    public static String getCurrentLanguageBase() {
        return getLanguagePrefix(getCurrentLocaleTag());
    }

    /**
     * Matches only these three tags, ignoring case. A bare "en" is not matched, which is why
     * getDictDirName's "en" reaches the real file checks.
     */
    public static boolean isEnglishLocale(String tag) {
        return "en_US".equalsIgnoreCase(tag) ||
                "en_GB".equalsIgnoreCase(tag) ||
                "en_IN".equalsIgnoreCase(tag);
    }

    /**
     * Absolute directory for a locale's files; for example en_GB maps to files/dict/en.
     */
    public static String getDictDir(String locale) {
        String dirName = getDictDirName(locale);
        return new StringBuilder(AppContextHolder.getContext().getFilesDir().getAbsolutePath()).append("/dict/").append(dirName).toString();
    }

    /**
     * English tags always report the file as present without looking. Other locales use the
     * lowercased tag itself as the directory, not getDictDirName, so zh_HK checks zh_hk even with
     * the Quick_Cangjie layout.
     */
    private static boolean hasDictFile(String locale, String fileName) {
        boolean isEn = isEnglishLocale(locale);
        if (isEn) {
            return true;
        } else {
            String fakeLocale = locale.toLowerCase();
            String path = AppContextHolder.getContext().getFilesDir().getAbsolutePath() + "/dict/" + fakeLocale + File.separator + fileName;
            File file = new File(path);
            return file.exists();
        }
    }

    /**
     * Empty arguments give false. An English tag always checks sys.dic.tmpfile in the en
     * directory, whatever tempName is; other tags check tempName under the lowercased tag.
     */
    private static boolean hasTmpDictFile(String dirName, String tempName) {
        if (TextUtils.isEmpty(dirName) || TextUtils.isEmpty(tempName)) {
            return false;
        }

        if (isEnglishLocale(dirName)) {
            String path = getSysTmpPath(dirName);
            File file = new File(path);
            return file.exists();
        } else {
            String fakeLocale = dirName.toLowerCase();
            String path = AppContextHolder.getContext().getFilesDir().getAbsolutePath() + "/dict/" + fakeLocale + File.separator + tempName;
            File file = new File(path);
            return file.exists();
        }
    }

    public static boolean hasEmojiRankingFile() {
        String path = AppContextHolder.getContext().getFilesDir().getAbsolutePath() + "/dict/emojiranking" + File.separator + "emoji.dic";
        File file = new File(path);
        return file.exists();
    }

    public static boolean hasEmojiTranslateFile(String locale) {
        return hasDictFile(locale, "emoji_translate.dic");
    }

    /**
     * Either the finished emoji.dic or its .tmpfile counts; for English tags the result is always
     * true through hasDictFile.
     */
    public static boolean hasEmojiDic(String locale) {
        return hasDictFile(locale, "emoji.dic") || hasEmojiTmpFile(locale);
    }

    public static boolean hasEmojiTmpFile(String locale) {
        return hasTmpDictFile(locale, "emoji.dic.tmpfile");
    }

    public static boolean hasSysDic(String locale) {
        return hasDictFile(locale, "sys.dic");
    }

    public static boolean hasSysTmpDic(String locale) {
        return hasTmpDictFile(locale, "sys.dic.tmpfile");
    }

    /**
     * Mini dictionaries live in their own minidic_<locale> directory, for example minidic_fr_fr.
     */
    public static boolean hasMiniTmpDic(String locale) {
        return hasTmpDictFile("minidic_" + locale, "sys.dic.tmpfile");
    }

    public static boolean hasMiniSysDic(String locale) {
        return hasDictFile("minidic_" + locale, "sys.dic");
    }

    public static String getEmojiFile(String locale) {
        return getDictDir(locale) + File.separator + "emoji.dic";
    }

    /**
     * Path of sys.dic inside the minidic_ directory for the locale, not the full dictionary's
     * path.
     */
    public static String getSysDicFile(String locale) {
        return getMiniDictDir(locale) + File.separator + "sys.dic";
    }

    public static String getMiniDictDir(String locale) {
        return getDictDir("minidic_" + locale);
    }

    /**
     * MD5 of the list as last saved. It is sent as the md5 parameter and set to "" when the list
     * cannot be loaded or a shared-listener download fails.
     */
    public static String getDictsDataMd5() {
        return UserPreference.getString(AppContextHolder.getContext().getApplicationContext(), "dicts_data_new", "");
    }

    public static String getEmojiRankingDir() {
        return AppContextHolder.getContext().getFilesDir().getAbsolutePath() + "/dict/emojiranking" + File.separator;
    }

    public static String getEmojiTranslateFile(String locale) {
        return getDictDir(locale) + File.separator + "emoji_translate.dic";
    }

    /**
     * Loads the list lazily, so the first findListEntity call reads and parses the file on the
     * calling thread.
     */
    private static void ensureDictionaryLoaded() {
        if (cachedDictionary == null) {
            loadDictionaryList();
        }
    }

    /**
     * Finds the list entry whose language equals local, ignoring case, else the one equal to lang,
     * else returns a default entity labelled lang. It never returns null. The returned entity's
     * language is set to lower case.
     */
    public static DictionaryBean.DataEntity.ListEntity findListEntity(String local, String lang) {
        ensureDictionaryLoaded();
        DictionaryBean.DataEntity.ListEntity listEntity = DictionaryBean.DataEntity.ListEntity.getDefaultListEntity();
        listEntity.setLanguage(lang);

        // Without a loaded list the default entity is returned with lang exactly as given, not
        // lowercased.
        if (cachedDictionary == null || cachedDictionary.getData() == null) {
            return listEntity;
        }
        List<DictionaryBean.DataEntity.ListEntity> listEntityList = cachedDictionary.getData().getList();
        DictionaryBean.DataEntity.ListEntity entity = null;
        // entity is reset to null after each miss, so after the loop it is non-null only on a
        // match; otherwise the fallback search by lang runs.
        for (int i = 0; i < listEntityList.size(); i++) {
            entity = listEntityList.get(i);
            if (entity.getLanguage().equalsIgnoreCase(local)) {
                listEntity = entity;
                break;
            }
            entity = null;
        }

        if (entity == null) {
            for (int i = 0; i < listEntityList.size(); i++) {
                entity = listEntityList.get(i);
                if (entity.getLanguage().equalsIgnoreCase(lang)) {
                    listEntity = entity;
                    break;
                }
            }
        }

        listEntity.setLanguage(listEntity.getLanguage().toLowerCase());
        return listEntity;
    }

    /**
     * Location of the cached list JSON.
     */
    private static String getDictsDataPath() {
        return AppContextHolder.getContext().getApplicationContext().getFilesDir() + "/dict/dictsDataNew";
    }

    /**
     * Keys use the locale exactly as passed, so "EMOJIT" and "emojit" are different keys.
     */
    public static String getEmojiMd5Key(String locale) {
        return "emoji_dic_md5_" + locale;
    }

    public static String getEmojiMd5(String locale) {
        String prefKey = getEmojiMd5Key(locale);
        return UserPreference.getString(AppContextHolder.getContext().getApplicationContext(), prefKey, "");
    }

    public static String getEmojiTmpFile(String locale) {
        return getDictDir(locale) + File.separator + "emoji.dic.tmpfile";
    }

    /**
     * Copies dict/<dir>/emoji_translate.dic from the assets only when it is missing. For English
     * tags hasEmojiTranslateFile is always true, so nothing is copied.
     */
    public static void copyEmojiTranslate(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return;
        }
        if (!hasEmojiTranslateFile(locale)) {
            String path = getEmojiTranslateFile(locale);
            FileUtils.copyAsset(AppContextHolder.getContext(), "dict/" + getDictDirName(locale) + "/emoji_translate.dic", path);
        }
    }

    /**
     * One-time setup guarded by key_copy_dic_when_init, which is set only at the end of the
     * background step, so a run that stops before then repeats on the next call. The UI-thread
     * step broadcasts ACTION_DICTS_COPIED only if every bundled English dictionary copied. The
     * last step queues planning for the current locale whatever the result.
     */
    public static void copyDictsOnInit(final boolean copyOnInit, final boolean downLoadForUpgrade, final int flag) {
        Context context = AppContextHolder.getContext().getApplicationContext();
        boolean isCopied = UserPreference.getBoolean(context, "key_copy_dic_when_init", false);
        if (isCopied) {
            return;
        }
        Task.callInBackground(new Callable<Boolean>() {
            String[] ownDictionaries;
            HashMap<String, String> dictionaryMd5s = new HashMap<>();

            @Override
            public Boolean call() {
                Resources resources = AppContextHolder.getContext().getResources();
                if (resources != null) {
                    // own_dictionary and dictionary_md5 are parallel arrays: the MD5 at index i
                    // belongs to the file name at index i.
                    ownDictionaries = resources.getStringArray(R.array.own_dictionary);
                    String[] dictionariesMd5s = resources.getStringArray(R.array.dictionary_md5);
                    for (int i = 0; i < ownDictionaries.length; i++) {
                        dictionaryMd5s.put(ownDictionaries[i], dictionariesMd5s[i]);
                    }
                }
                String savePrefPath = AppContextHolder.getContext().getFilesDir().getAbsolutePath() + "/dict/en" + File.separator + "sys.dic";
                File sysDic = new File(savePrefPath);
                // When copyOnInit is set and the English sys.dic is absent, the list asset copy is
                // tried, and tried once more if the first attempt fails.
                if (copyOnInit && !sysDic.exists() && !DictionaryUtils.copyDictsListFromAssets()) {
                    DictionaryUtils.copyDictsListFromAssets();
                }
                // For an upgrade with a nonzero flag below 414, the stored list is deleted and a
                // fresh one is requested.
                if (downLoadForUpgrade && flag < 414 && flag != 0) {
                    FileUtils.deletePath(DictionaryUtils.getDictsDataPath());
                    DictionaryUtils.requestDictionaryList();
                }
                // EMOJIT's sys.dic is seeded from the English emoji_translate asset when absent;
                // both the check and the target resolve to the emojit directory.
                if (!hasSysDic("EMOJIT")) {
                    String path = DictionaryUtils.getSysDicPath("EMOJIT");
                    FileUtils.copyAsset(AppContextHolder.getContext(), "dict/en/emoji_translate.dic", path);
                }
                boolean isSuccess = true;
                for (String name : ownDictionaries) {
                    // Up to two attempts per file. count reaches 0 only when both fail, which
                    // sends a statistic and makes the whole result false.
                    int count = 2;
                    while (count > 0) {
                        if (FileUtils.copyAssetIfChanged(AppContextHolder.getContext(), "dict/en/" + name, dictionaryMd5s.get(name), DictionaryUtils.getDictDir("en") + File.separator + name)) {
                            break;
                        }
                        count--;
                    }
                    if (count == 0) {
                        StatisticManager2.onEvent(210071);
                        isSuccess = false;
                    }
                }
                // The miniin sys.dic is copied with a fixed expected MD5, and its result does not
                // affect isSuccess.
                FileUtils.copyAssetIfChanged(AppContextHolder.getContext(), "dict/miniin/sys.dic", "26e9f55efa5dafb8fb7fae14b7f01dbe", DictionaryUtils.getDictDir("miniin") + File.separator + "sys.dic");
                UserPreference.putBoolean(AppContextHolder.getContext().getApplicationContext(), "key_copy_dic_when_init", true);
                return isSuccess;
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                if (task.getResult()) {
                    Intent intent = new Intent(DictionaryConstants.ACTION_DICTS_COPIED);
                    intent.setPackage(AppContextHolder.getContext().getPackageName());
                    LocalBroadcaster.getInstance(AppContextHolder.getContext()).sendBroadcast(intent);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                DictionaryUtils.scheduleAppCreateTask();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Unthrottled: it queues checkUpdate on the executor, which still applies its own test.
     */
    public static void scheduleUpdateTask() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DictionaryUtils.checkUpdate();
            }
        });
    }

    /**
     * Queues planning for the current locale after init; passing false means no list check is
     * queued ahead of it.
     */
    private static void scheduleAppCreateTask() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StatisticManager2.sendEvent(200472, "app_create");
                DictionaryUtils.downloadCurrentLanguage(false);
            }
        });
    }

    /**
     * Renames only when the old path exists; the result of renameTo is not checked.
     */
    private static void renameFile(String oldFile, String newFile) {
        if (new File(oldFile).exists()) {
            new File(oldFile).renameTo(new File(newFile));
        }
    }

    /**
     * Sets key_android_15_move_dict to false first, then moves dict/in to dict/id and dict/iw to
     * dict/he, each only if the old directory exists.
     */
    public static void migrateAndroid15Dicts() {
        UserPreference.putBoolean(AppContextHolder.getContext().getApplicationContext(), "key_android_15_move_dict", false);
        String dict_path_prefix = AppContextHolder.getContext().getFilesDir().getAbsolutePath() + "/dict/";
        String old_path = dict_path_prefix + "in";
        String new_path = dict_path_prefix + "id";
        renameFile(old_path, new_path);
        String old_path_iw = dict_path_prefix + "iw";
        String new_path_iw = dict_path_prefix + "he";
        renameFile(old_path_iw, new_path_iw);
    }

    /**
     * Saved MD5 of the locale's system dictionary, or "" when none was saved.
     */
    public static String getSystemMd5(String locale) {
        String prefKey = getSystemMd5Key(locale);
        return UserPreference.getString(AppContextHolder.getContext().getApplicationContext(), prefKey, "");
    }

    public static String getSystemMd5Key(String locale) {
        return "system_dic_md5_" + locale;
    }

    /**
     * Full sys.dic path in the locale's own directory; getSysDicFile returns the minidic_ one
     * instead.
     */
    public static String getSysDicPath(String local) {
        String prefix = DictionaryUtils.getDictDir(local);
        return prefix + File.separator + "sys.dic";
    }

    public static String getSysTmpPath(String local) {
        String prefix = DictionaryUtils.getDictDir(local);
        return prefix + File.separator + "sys.dic.tmpfile";
    }

    /**
     * Temporary sys.dic path in the minidic_ directory of the given locale.
     */
    public static String getSysTmpFile(String miniLocale) {
        String prefix = DictionaryUtils.getMiniDictDir(miniLocale);
        return prefix + File.separator + "sys.dic.tmpfile";
    }

    /**
     * Status 0 sends nothing. Statuses 1 to 12 each have their own statistic with the locale, and
     * the ones from 2 on add the network type (and the error message from 4 on). Any nonzero
     * status, listed or not, is then followed by a statistic with the URL's file name.
     */
    public static void reportDownloadError(NetworkUtils.DownloadTask rsp) {
        int status = rsp.status;
        if (status != 0) {
            switch (status) {
                case 1:
                    // When file details are present, status 1 sends the expected and actual MD5,
                    // URL, resumable, HTTP code, offset, content length, file size and network
                    // type, joined by "|". It also clears dictsUpdated, so the next
                    // downloadDictionary queues a list check.
                    StatisticManager2.sendEvent(200483, (rsp.fileInfo == null ? new StringBuilder(rsp.locale) : new StringBuilder().append(rsp.locale).append("|")
                            .append(rsp.fileInfo.expectedMd5).append("|")
                            .append(rsp.fileInfo.actualMd5).append("|")
                            .append(rsp.fileInfo.url).append("|")
                            .append(rsp.resumable).append("|")
                            .append(rsp.fileInfo.httpCode).append("|")
                            .append(rsp.fileInfo.offset).append("|")
                            .append(rsp.fileInfo.contentLength).append("|")
                            .append(rsp.fileInfo.fileSize).append("|")
                            .append(rsp.fileInfo.networkType)).toString());
                    dictsUpdated = false;
                    break;
                case 2:
                    StatisticManager2.sendEvent(200461, rsp.locale + "|" + NetworkUtils.getNetworkType(AppContextHolder.getContext()));
                    break;
                case 3:
                    StatisticManager2.sendEvent(200462, rsp.locale + "|" + NetworkUtils.getNetworkType(AppContextHolder.getContext()));
                    break;
                case 4:
                    StatisticManager2.sendEvent(200459, rsp.locale + "|" + rsp.errorMessage + "|" + NetworkUtils.getNetworkType(AppContextHolder.getContext()));
                    break;
                case 5:
                    StatisticManager2.sendEvent(200605, rsp.locale + "|" + rsp.errorMessage + "|" + NetworkUtils.getNetworkType(AppContextHolder.getContext()));
                    break;
                case 6:
                    StatisticManager2.sendEvent(200606, rsp.locale + "|" + rsp.errorMessage + "|" + NetworkUtils.getNetworkType(AppContextHolder.getContext()));
                    break;
                case 7:
                    StatisticManager2.sendEvent(200607, rsp.locale + "|" + rsp.errorMessage + "|" + NetworkUtils.getNetworkType(AppContextHolder.getContext()));
                    break;
                case 8:
                    StatisticManager2.sendEvent(200608, rsp.locale + "|" + rsp.errorMessage + "|" + NetworkUtils.getNetworkType(AppContextHolder.getContext()));
                    break;
                case 9:
                    StatisticManager2.sendEvent(200609, rsp.locale + "|" + rsp.errorMessage + "|" + NetworkUtils.getNetworkType(AppContextHolder.getContext()));
                    break;
                case 10:
                    StatisticManager2.sendEvent(200610, rsp.locale + "|" + rsp.errorMessage + "|" + NetworkUtils.getNetworkType(AppContextHolder.getContext()));
                    break;
                case 11:
                    StatisticManager2.sendEvent(200611, rsp.locale + "|" + rsp.errorMessage + "|" + NetworkUtils.getNetworkType(AppContextHolder.getContext()));
                    break;
                case 12:
                    StatisticManager2.sendEvent(200612, rsp.locale + "|" + rsp.errorMessage + "|" + NetworkUtils.getNetworkType(AppContextHolder.getContext()));
                    break;
                default:
                    break;
            }
            StatisticManager2.sendEvent(210058, getFileName(rsp.url));
        }
    }

    /**
     * Called by the shared listener on success. It derives the language for the broadcast, sends
     * timing statistics for the IN packs, broadcasts the install intent to this package, and only
     * then saves the new MD5 under the task's preference key.
     */
    public static void onDownloadSuccess(NetworkUtils.DownloadTask rsp) {
        if (rsp == null || rsp.tag == null || !(rsp.tag instanceof DownloadInfo)) {
            return;
        }
        DownloadInfo info = (DownloadInfo) rsp.tag;
        String lang = info.language;
        // A minidic_ language is stripped of its eight-character prefix before the prefix cut, so
        // "minidic_pt_BR" becomes "pt_BR" and then "pt".
        if (lang != null && lang.startsWith("minidic_")) {
            StatisticManager2.sendEvent(210049, info.language);
            lang = lang.substring(8);
        }
        lang = getLanguagePrefix(lang);
        if (lang != null && rsp.locale != null && TextUtils.equals("superminiIN", rsp.locale)) {

            StatisticManager2.sendEvent(210054, info.language);

            long curTime = System.currentTimeMillis();
            long deltaTime = curTime - lastSuperMiniInTime;
            // Whole seconds since the pack's onStart stamp; for example 4500 ms gives 4.
            int retry = (int) (deltaTime / retryDelayMillis);

            if (Logger.enabled) {
                Logger.debugTag("DictionaryUtils", "download superminiIN time :" + deltaTime);
            }

            StatisticManager2.sendEvent(200730, String.valueOf(retry));
        }

        if (lang != null && rsp.locale != null && TextUtils.equals("miniIN", rsp.locale)) {

            StatisticManager2.sendEvent(210055, info.language);

            long curTime = System.currentTimeMillis();
            long deltaTime = curTime - lastMiniInTime;
            int retry = (int) (deltaTime / retryDelayMillis);

            if (Logger.enabled) {
                Logger.debugTag("DictionaryUtils", "download miniIN time :" + deltaTime);
            }
            StatisticManager2.sendEvent(200729, String.valueOf(retry));
        }
        StatisticManager2.sendEvent(210057, getFileName(rsp.url));
        Intent intent = new Intent("com.baidu.simeji.inputmethod.dictionary.DictionaryInstallReceiver");
        intent.putExtra("extra_lang", lang);
        intent.putExtra("extra_type", info.type);
        intent.putExtra("extra_locale", info.locale);
        intent.setPackage(AppContextHolder.getContext().getPackageName());
        AppContextHolder.getContext().sendBroadcast(intent);
        // Saved after the broadcast; this is the value downloadWithLog compares against on the
        // next pass for the same key.
        saveDictPref(info.prefKey, info.md5);
    }

    public static void onDownloadFinished(NetworkUtils.DownloadTask rsp) {
        NetworkUtils.DownloadBatch result = rsp.resultSet;
    }

    /**
     * Reads the list file as text; parseDictionaryBean treats an empty result as no list.
     */
    private static String readDictsData(String dictsDataPath) {
        return FileUtils.readFile(dictsDataPath);
    }
}
