/*
 * Fetches the egg list from a server, downloads each egg's icon, gif and popup zip into a file
 * cache, and stores the list together with per-egg daily usage counts. requestEggsData is the
 * entry point: it checks the network, takes a non-blocking lock, applies an error back-off kept in
 * static fields, and sends the local md5 so that an unchanged list skips all download work. Only
 * when the md5 differs does it walk the list, calling downloadEggResources and
 * fetchVerifiedPopupData (fetchPopupData, then unzipPopupPackage), clamping fields, and saving the
 * list, usage map and dialog flag. Download counts and timing go to EggsStatisticTracker.
 */
package com.baidu.simeji.egg;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import util.Logger;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.gclub.global.lib.task.bolts.Task;
import com.google.gson.Gson;

import app3.ApiUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import app.network.NetworkUtils;
import app.util2.ErrorReporter;
import app.util2.FeatureFlags;
import app.util2.FileUtils;

import prefs.AppVersionPreference;
import prefs.UserPreference;

import data.loader.DataStringParser;
import data.loader.StringSource;

public class EggsRequestManager {
    /**
     * The lock is taken with tryLock, so a request that arrives while another is running returns
     * at once instead of queuing behind it.
     */
    private static ReentrantLock refreshLock = new ReentrantLock();
    public static volatile boolean sResponseValid = true;
    /**
     * Error budget: each empty server response uses one retry, and once the budget reaches 0
     * further requests are refused until 30 minutes have passed since the last error; both error
     * times are epoch milliseconds.
     */
    public static volatile int sRetryCount = 10;
    public static volatile long sFirstErrorTime = 0;
    public static volatile long sLastErrorTime = 0;
    public static volatile boolean sFullRefresh = false;

    public static void scheduleDelayedRefresh() {
        // Waits 60000 ms, then runs a forced refresh as a background task, so the request goes out
        // even when the device is not on WiFi.
        FeatureFlags.postDelayed(new Runnable() {
            @Override
            public void run() {
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        EggsRequestManager.requestEggsData(App.requireInstance(), true);
                        return null;
                    }
                });
            }
        }, 60000);
    }


    /**
     * 从服务器请求彩蛋弹窗数据并下载解压
     * 该方法会执行多个耗时操作 => 调用方保证在子线程中调用
     */
    @Nullable
    @WorkerThread
    public static EggPopupData fetchVerifiedPopupData(@NonNull String popupName) {
        EggPopupData popupData = fetchPopupData(popupName);
        // A popup counts only if its metadata parsed and its zip both downloaded and extracted; a
        // failure at either step returns null.
        return popupData != null && unzipPopupPackage(popupData.zip, popupName) ? popupData : null;
    }

    /**
     * 下载彩蛋相关 icon 和 gif 资源, 必须全部更新成功才返回 true
     */
    @WorkerThread
    public static boolean downloadEggResources(@NonNull EggServerData data) {
        // Download counts are keyed by this hash, and the tracker ignores an id of 0, so such an
        // egg is never counted.
        final int id = data.hashCode();
        List<String> iconUrls = data.icon;
        boolean isAllSuccess = true;
        boolean newResourceDownloaded = false;
        if (iconUrls != null) {
            for (String url : iconUrls) {
                if (!EggFileCache.isCached(url)) {
                    newResourceDownloaded = true;
                    boolean iconDownloadSuccess = downloadResource(url);
                    if (!iconDownloadSuccess) {
                        isAllSuccess = false;
                    }
                }
            }
        }
        List<String> messageUrls = data.gif;
        if (messageUrls != null) {
            for (String url : messageUrls) {
                if (!EggFileCache.isCached(url)) {
                    newResourceDownloaded = true;
                    boolean gifDownloadSuccess = downloadResource(url);
                    if (!gifDownloadSuccess) {
                        isAllSuccess = false;
                    }
                }
            }
        }
        // The count goes up once for each call that had at least one uncached URL, not once per
        // URL, and it is reported only on a call where every download succeeded; for example, one
        // failed call followed by one successful call reports 2.
        if (newResourceDownloaded) {
            EggsStatisticTracker.getInstance().incrementDownloadCount(id);
            if (isAllSuccess) {
                EggsStatisticTracker.getInstance().endEggsDownload(id);
            }
        }
        return isAllSuccess;
    }

    public static boolean downloadResource(String url) {
        if (NetworkUtils.isNetworkAvailable()) {
            NetworkUtils.DownloadTask t = new NetworkUtils.DownloadTask();
            t.url = url;
            // The cache file name is the URL's hashCode, so the same URL always maps to the same
            // file, which lets EggFileCache.isCached find it.
            t.path = EggFileCache.cacheDir + String.valueOf(url.hashCode());
            StatisticManager2.onEvent(100574);
            if (NetworkUtils.downloadSync(t)) {
                return true;
            } else {
                StatisticManager2.onEvent(100575);
            }
        }
        return false;
    }

    /**
     * 下载并解压彩蛋的动图
     */
    public static boolean unzipPopupPackage(@NonNull String url, @NonNull String popupName) {
        // popupName is used as a path segment for the zip and the extract folder, so a name that
        // could leave the cache directory is refused before any network access.
        if (!isSingleFileName(popupName)) {
            return false;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            // Popup counts are keyed by the URL hash, unlike egg resources, which are keyed by the
            // data hash.
            final int id = url.hashCode();
            EggsStatisticTracker.getInstance().incrementPopupDownloadCount(id);
            StatisticManager2.onEvent(100602);
            NetworkUtils.DownloadTask t = new NetworkUtils.DownloadTask();
            t.url = url;
            t.path = EggFileCache.getZipPath(popupName);
            if (NetworkUtils.downloadSync(t)) {
                try {
                    // Extraction runs only after a successful download; any exception it throws is
                    // reported and turns the result into false.
                    FileUtils.extractZip(EggFileCache.getZipPath(popupName), EggFileCache.getFilePath(popupName));
                    EggsStatisticTracker.getInstance().endPopupDownload(id);
                    return true;
                } catch (Exception e) {
                    StatisticManager2.onEvent(100607);
                    ErrorReporter.report("不影响用户bug: " + e.toString());
                    return false;
                }
            } else {
                StatisticManager2.onEvent(100603);
            }
        }
        return false;
    }

    private static boolean isSingleFileName(String name) {
        // Rejects empty names, "." and "..", and any name that contains '/' or the platform file
        // separator.
        return !TextUtils.isEmpty(name)
                && !".".equals(name)
                && !"..".equals(name)
                && name.indexOf('/') < 0
                && name.indexOf(File.separatorChar) < 0;
    }

    public static boolean isFullRefreshNeeded() {
        return sFullRefresh;
    }

    public static void requestEggsOnce(Context context) {
        requestEggsData(context, false);
    }

    public static void requestEggsData(Context context, boolean isForceRefresh) {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        // On any network other than WiFi, only a forced refresh goes ahead.
        if (NetworkUtils.getNetworkType(context) != ConnectivityManager.TYPE_WIFI && !isForceRefresh) {
            return;
        }
        Logger.debugTag("EggsRequestManager", "requestEggsData isForceRefresh:" + isForceRefresh);
        // The checks above return before the lock is taken; every return after this point runs the
        // finally block, which releases the lock.
        if (!refreshLock.tryLock()) {
            return;
        }
        try {
            // After more than 24 hours since the first error of the current budget, the retry
            // count goes back to 10, so a device that gave up earlier can try again.
            if (sFirstErrorTime > 0 && System.currentTimeMillis() - sFirstErrorTime > 24L * 60 * 60 * 1000) {
                sRetryCount = 10;
                if (Logger.enabled) {
                    Logger.debugTag("EggsRequestManager", "超过一天，则重置异常尝试次数");
                }
            }
            // Once the retry budget is used up, this skips every request made within 30 min of
            // the last error. With sLastErrorTime at 0, the check passes.
            if (System.currentTimeMillis() - sLastErrorTime < 30 * 60 * 1000 && sRetryCount <= 0) {
                if (Logger.enabled) {
                    Logger.debugTag("EggsRequestManager", "网络时长小于30分钟，直接返回");
                }
                return;
            }
            sResponseValid = true;
            String localMd5 = "";
            EggsDataManager.RawDataBean localEggsData = EggsDataManager.getInstance().readLocalData();
            // instanceof is also false for null, so when there is no local data or a full refresh
            // is pending, the md5 stays empty and the server sees nothing to match.
            if (localEggsData instanceof EggsDataManager.RawDataBean && !isFullRefreshNeeded()) {
                localMd5 = localEggsData.md5;
            }
            StatisticManager2.onEvent(100572);
            String country = Locale.getDefault().getCountry();
            int androidVersion = Build.VERSION.SDK_INT;
            // The query tells the server the device's SDK level, country and current md5, which
            // the response's md5 is later compared against.
            String params = "?app_version=487&system_version=" + androidVersion + "&country=" + country + "&md5=" + localMd5;
            String url = ApiUrls.EGGS_DATA_URL + params;
            Logger.debugTag("EggsRequestManager", "url:" + url);
            DataStringParser dataStringParser = new DataStringParser(new StringSource(url));
            String result = dataStringParser.get();
            Logger.debugTag("EggsRequestManager", result);
            sResponseValid = !TextUtils.isEmpty(result);
            if (TextUtils.isEmpty(result)) {
                Logger.errorTag("EggsRequestManager", "服务异常，返回彩蛋数据为空");
                sLastErrorTime = System.currentTimeMillis();
                // sFirstErrorTime is set only while the budget is still full (10), so it marks the
                // first failure of a run; ten failures in a row bring the count from 10 to 0.
                if (sRetryCount == 10) {
                    sFirstErrorTime = sLastErrorTime;
                    if (Logger.enabled) {
                        Logger.debugTag("EggsRequestManager", "sFirstRequestErrorTime:" + sFirstErrorTime);
                    }
                }
                if (Logger.enabled) {
                    Logger.debugTag("EggsRequestManager", "sLastRequestErrorTime:" + sLastErrorTime);
                    Logger.debugTag("EggsRequestManager", "sCurrentRetryCount:" + sRetryCount);
                }
                if (sRetryCount > 0) {
                    sRetryCount--;
                }
            } else {
                // A non-empty response clears the last-error time, so the 30-minute check passes
                // again; in this class sRetryCount is restored only by the 24-hour reset.
                sLastErrorTime = 0;
                if (Logger.enabled) {
                    Logger.debugTag("EggsRequestManager", "彩蛋数据请求成功");
                }
                if (!sResponseValid) {
                    StatisticManager2.onEvent(100573);
                    return;
                }
                Gson gson = new Gson();
                List<EggServerData> list = new ArrayList<>();
                ConcurrentHashMap<String, EggUsedData> usedDataMap = new ConcurrentHashMap<>();
                EggsDataManager.RawDataBean serverEggsData = gson.fromJson(result, EggsDataManager.RawDataBean.class);
                // If the md5 matches, the else branch only refreshes the manager and reloads usage
                // data, and nothing is downloaded.
                boolean isMd5Change = !TextUtils.equals(localMd5, serverEggsData.md5);
                if (isMd5Change) {
                    EggsStatisticTracker.getInstance().startDownloadTimer();
                    // A pending full refresh is cleared here, because this run rebuilds the whole
                    // list.
                    setFullRefreshNeeded(false);
                    boolean eggDirectDialog = false;
                    List<EggServerData> data = serverEggsData.list;
                    if (data != null && data.size() > 0) {
                        for (EggServerData d : data) {
                            // Entries with no words are skipped entirely: nothing is downloaded
                            // for them and they are left out of the saved list.
                            if (d.word != null && d.word.size() > 0) {
                                EggsRequestManager.downloadEggResources(d);
                                if (!TextUtils.isEmpty(d.popName) && d.popupData == null) {
                                    d.popupData = EggsRequestManager.fetchVerifiedPopupData(d.popName);
                                }
                                // A negative interval becomes 0 and one above 24 becomes 2; for
                                // example, 30 is stored as 2.
                                if (d.timeInterval < 0) {
                                    d.timeInterval = 0;
                                } else if (d.timeInterval > 24) {
                                    d.timeInterval = 2;
                                }
                                // The daily frequency is held within 1 to 100; for example, 0
                                // becomes 1 and 250 becomes 100.
                                if (d.dailyFrequency > 100) {
                                    d.dailyFrequency = 100;
                                } else if (d.dailyFrequency < 1) {
                                    d.dailyFrequency = 1;
                                }

                                // checkCode is taken after the popup and clamped fields are set,
                                // and it becomes the key linking this egg to its usage entry
                                // below.
                                d.checkCode = String.valueOf(d.toString().hashCode());
                                list.add(d);
                                EggUsedData usedData = new EggUsedData();
                                // Each kept egg starts with its full daily frequency as its
                                // remaining count, stamped with the current time.
                                usedData.remainCount = d.dailyFrequency;
                                usedData.lastUpdate = System.currentTimeMillis();
                                if (Logger.enabled) {
                                    Logger.debugTag("EggsRequestManager", "保存数据 remainCount:" + usedData.remainCount + ", lastUpdate:" + usedData.lastUpdate);
                                }
                                usedDataMap.put(d.checkCode, usedData);
                                // The dialog flag becomes true once any kept egg has a popup of
                                // type 1, and later eggs do not reset it.
                                if (!eggDirectDialog && d.popupData != null) {
                                    eggDirectDialog = d.popupData.type == 1;
                                }
                            }
                        }
                    }
                    // The saved list holds only the kept entries; saveEggsData then records
                    // whether that list is empty.
                    serverEggsData.list = list;
                    saveEggsData(serverEggsData);
                    EggsDataManager.getInstance().saveUsedData(usedDataMap, false);
                    saveSpecialDialogFlag(eggDirectDialog);
                    EggsDataManager.getInstance().updateFromServer();
                    // The cleaner is run directly on this thread with the kept list, after the new
                    // data has been saved.
                    new EggsFileCleaner(list).run();
                } else {
                    EggsDataManager.getInstance().updateFromServer();
                    EggsDataManager.getInstance().getUsedData(isForceRefresh);
                    return;
                }
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        } catch (IncompatibleClassChangeError e) {
            Logger.logStackTrace(e);
        } finally {
            refreshLock.unlock();
        }
    }

    /**
     * 向服务器发送请求, 获取扩展彩蛋信息
     */
    @Nullable
    @WorkerThread
    public static EggPopupData fetchPopupData(@NonNull String popupName) {
        StatisticManager2.onEvent(100604);
        DataStringParser dataStringParser = new DataStringParser(new StringSource(ApiUrls.EGGS_POPUP_URL + "name=" + popupName));
        // A null or empty result counts as a failure and returns null before any parsing.
        String result = dataStringParser.get();
        EggPopupData popupData;
        if (TextUtils.isEmpty(result)) {
            StatisticManager2.onEvent(100605);
            return null;
        }
        try {
            // A JSON parse failure is reported and yields null, so the caller treats it the same
            // as an empty response.
            popupData = new Gson().fromJson(result, EggPopupData.class);
        } catch (Exception e) {
            popupData = null;
            ErrorReporter.report("不影响用户bug：" + e.toString());
            StatisticManager2.onEvent(100606);
        }
        return popupData;
    }

    private static void saveEggsData(EggsDataManager.RawDataBean bean) {
        EggsDataManager.getInstance().saveLocalData(bean);
        // The flag is true only when the kept list is empty, and it is written after the local
        // data is saved.
        boolean serviceDataEmpty = bean.list.size() > 0 ? false : true;
        AppVersionPreference.putBoolean(App.requireInstance(), "key_egg_server_data_empty", serviceDataEmpty);
    }

    public static void setFullRefreshNeeded(boolean full) {
        sFullRefresh = full;
    }

    private static void saveSpecialDialogFlag(boolean flag) {
        UserPreference.putBoolean(App.requireInstance(), "key_eggs_special_dialog_refresh_times", flag);
    }
}
