/*
 * Keeps the active eggs indexed by lower-case trigger word and decides whether typed text should
 * show one. updateFromServer reads the stored JSON on a background task. There, parseEggsData
 * downloads each egg's resources and swaps in a new word index, and the data is written back when
 * complete. While typing, shouldShowEgg and createEggView call findEgg, which matches the end of
 * the text and checks the time window and language. They then call isLimited, which enforces daily
 * counts and intervals from used data cached in memory and in preferences. The shown flag is set
 * when a view is displayed and changed otherwise only through setShown.
 */
package com.baidu.simeji.egg;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import util.InputContextChecker;
import util.Logger;

import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.annotations.NoProguard;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.gclub.global.lib.task.bolts.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import app.util2.DateUtils;
import app.util2.DisplayUtils;

import app.cache.PrefStringUtils;

import app.locale.SubtypeManager;

import app.egg.EggPopupView;

import app.input2.InputController;

import prefs.AppVersionPreference;

import com.android.inputmethod.latin.utils.ListUtils;

public class EggsDataManager {

    /**
     * Guards parseEggsData against a second run; a call made while one is in progress returns null
     * at once.
     */
    private volatile boolean initializing;
    // key为小写的触发词
    private Map<String, EggServerData> eggsByWord = new ConcurrentHashMap<>();
    private ConcurrentMap<String, EggUsedData> usedData = new ConcurrentHashMap<>();
    private Gson gson = new Gson();
    /**
     * Counts from the last parse. Unequal values mean some egg was skipped (no words or resources
     * not ready), which makes refreshIfNeeded parse again.
     */
    private volatile int totalCount = 0, validCount = 0;
    private volatile boolean shown;//彩蛋是否在展示中

    private static EggsDataManager instance;

    private EggsDataManager() {
    }

    /**
     * Created lazily on the first call.
     */
    public static EggsDataManager getInstance() {
        if (instance == null) {
            instance = new EggsDataManager();
        }
        return instance;
    }

    /**
     * 在worker线程调用
     */
    @WorkerThread
    private RawDataBean parseEggsData(RawDataBean localData, boolean downloadIfNeeded) {
        // Returns the given data only when every egg is ready, or when downloadIfNeeded is true.
        // Null input, a parse already in progress, or the empty-data flag give null. Example: with
        // 5 eggs of which 4 have resources, the index holds those 4 and a call with false returns
        // null.
        if (null == localData) {
            return null;
        }
        if (initializing) {
            return null;
        }

        // The flag defaults to true, so nothing is indexed until false is stored under this key.
        boolean noEgg = AppVersionPreference.getBoolean(App.requireInstance(), "key_egg_server_data_empty", true);
        if (noEgg) {
            //clear to free memory
            eggsByWord.clear();
            return null;
        }

        initializing = true;
        if (Logger.enabled) {
            Logger.debugTag("EggsDataManager", "start init");
        }
        validCount = 0;
        totalCount = 0;
        // Built aside and swapped in after the loop, so the live index changes only once every egg
        // has been processed; a caught exception leaves the previous index in place.
        Map<String, EggServerData> tempEggsMap = new HashMap<>();
        try {
            List<EggServerData> list = localData.list;
            totalCount = list.size();
            for (EggServerData e : list) {
                if (ListUtils.isEmpty(e.word)) {
                    continue;
                }
                // A skipped egg still counts in totalCount, which leaves validCount lower.
                boolean resourceReady = EggsRequestManager.downloadEggResources(e);
                if (!resourceReady) {
                    continue;
                }
                validCount++;
                //刷新GIF PopMoji
                if (!TextUtils.isEmpty(e.popName)) {
                    if (e.popupData == null) {
                        e.popupData = EggsRequestManager.fetchVerifiedPopupData(e.popName);
                    }
                }
                for (String word : e.word) {
                    // Keys are lower-cased, so a later egg replaces an earlier one that shares a
                    // word in any letter case.
                    tempEggsMap.put(word.toLowerCase(), e);//放入key为单词的map中
                }
            }
            eggsByWord.clear();
            eggsByWord.putAll(tempEggsMap);
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        // Also reached after a caught exception, so the guard is released.
        initializing = false;
        // 未全部就绪的数据只在downloadIfNeeded时返回
        if (!downloadIfNeeded && totalCount != validCount) {
            return null;
        }
        return localData;
    }

    /**
     * Returns null when no egg matches, the egg is limited or the factory makes no view. The hit
     * is recorded (isLimited with true) before the view is created, so a null view still uses up
     * one count. Height is the full screen when screenType is 1 and the keyboard height otherwise.
     */
    public EggPopupView createEggView(@NonNull Context context, @NonNull String typingWord, @NonNull String realTypedText) {
        EggServerData data = findEgg(typingWord, realTypedText);
        if (data == null) {
            return null;
        }
        if (isLimited(data, true)) {
            return null;
        }

        EggPopupView view = new EggEffectFactory().createEffect(context, data);

        if (view == null) {
            return null;
        }
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h;
        if (data.screenType == 1) {
            h = DisplayUtils.getScreenHeight();
        } else {
            h = KeyboardSizeManager.getTotalKeyboardHeight(context);
        }
        view.setTag("key_eggs_view_tag");
        view.show(w, h);
        shown = true;
        return view;
    }

    /**
     * Starts a background reparse when the index is empty, the last parse skipped eggs, or any
     * indexed egg with a popName still lacks popupData.
     */
    @WorkerThread
    public void refreshIfNeeded() {
        boolean needUpdateFromServer = eggsByWord.size() == 0;
        boolean notReady = totalCount != validCount;
        boolean popupsNotReady = false;
        for (EggServerData e : eggsByWord.values()) {
            boolean hasPop = !TextUtils.isEmpty(e.popName);
            if (hasPop && e.popupData == null) {
                popupsNotReady = true;
                break;
            }
        }
        if (needUpdateFromServer || notReady || popupsNotReady) {
            updateFromServer();
        }
    }

    /**
     * Returns true when the egg has no usable record (null map or egg, empty checkCode, or no
     * entry). It also returns true when the daily count is spent within the same day, or when
     * fewer than timeInterval hours have passed since the last hit. Otherwise, with recordHit, it
     * decrements remainCount, stamps lastBuild and saves the whole map.
     */
    public boolean isLimited(EggServerData egg, boolean recordHit) {
        ConcurrentMap<String, EggUsedData> map = getUsedData(false);
        if (null != map && null != egg && !TextUtils.isEmpty(egg.checkCode) && map.containsKey(egg.checkCode)) {
            EggUsedData e = map.get(egg.checkCode);
            if (Logger.enabled) {
                Logger.debugTag("EggsDataManager",
                        "上次点击时间为" + DateUtils.formatMonthDayTime(e.lastBuild)
                                + ",上次更新时间为:" + DateUtils.formatMonthDayTime(e.lastUpdate)
                                + ",剩余点击次数为:" + e.remainCount);
            }
            // Once a day has passed since lastUpdate, a spent count is refilled to dailyFrequency.
            // A ParseException skips the refill, and both paths fall through to the interval
            // check.
            if (e.remainCount <= 0) {
                //一天以内不能再刷新
                try {
                    if (DateUtils.daysBetween(new Date(e.lastUpdate), new Date()) < 1) {
                        return true;
                        //超过一天
                    } else {
                        e.lastUpdate = System.currentTimeMillis();
                        e.remainCount = egg.dailyFrequency;
                    }
                } catch (ParseException ignore) {
                    Logger.logStackTrace(ignore);
                }
            }
            //点击间隔时间不够
            //egg.timeInterval 单位是小时
            if (e.lastBuild != 0 && System.currentTimeMillis() - e.lastBuild < egg.timeInterval * (60 * 60 * 1000)) {
                // A lastBuild of 0 means no earlier hit. Example: timeInterval 0.5 gives 1,800,000
                // ms, so a hit 20 minutes after the last one is limited.
                return true;
            }
            if (recordHit) {
                e.remainCount--;
                e.lastBuild = System.currentTimeMillis();
                // Writes the entire map, including any refill made above, since the entry was
                // changed in place in the cached map.
                PrefStringUtils.putString("key_egg_server_used_data", gson.toJson(map));
            }
        } else {
            //没有使用记录或数据异常时视为受限
            return true;
        }
        return false;
    }

    /**
     * Lower-cases both inputs and trims the text before matching, so case and surrounding spaces
     * do not matter.
     */
    public EggServerData findEgg(@Nullable String word, String realTypedText) {
        if (TextUtils.isEmpty(word) || TextUtils.isEmpty(realTypedText)) {
            return null;
        }
        word = word.toLowerCase();
        realTypedText = realTypedText.toLowerCase().trim();

        EggServerData matchedEgg = findMatchingEgg(word, realTypedText);
        if (null == matchedEgg) {
            return null;
        }
        // Compared in seconds; both bounds are exclusive.
        long currentTime = System.currentTimeMillis() / 1000;
        if (matchedEgg.begintime < currentTime && matchedEgg.endtime > currentTime) {
            //当前时间在开始和结束之间
        } else {
            return null;
        }
        //判断语言是否匹配
        List<String> eggLangList = matchedEgg.lang;
        // An egg with no languages matches any locale. Otherwise the subtype locale is cut at its
        // first '_' and compared ignoring case, with "all" matching any locale. Example: en_US
        // becomes en and matches a list containing EN.
        if (eggLangList != null && eggLangList.size() != 0) {
            boolean match = false;
            String locale = SubtypeManager.getCurrentSubtype().getLocaleTag();
            int splitChar = locale.indexOf('_');
            if (splitChar > 0) {
                locale = locale.substring(0, splitChar);
            }
            for (String l : matchedEgg.lang) {
                if (locale.equalsIgnoreCase(l) || l.equalsIgnoreCase("all")) {
                    match = true;
                    break;
                }
            }
            //语言不满足
            if (!match) {
                return null;
            }
        }
        return matchedEgg;
    }

    /**
     * 按输入文本的末尾匹配彩蛋关键词
     */
    @Nullable
    private EggServerData findMatchingEgg(@NonNull String query, @NonNull String realTypedText) {
        // Returns the first key whose space-prefixed form ends the space-prefixed text, so only
        // whole trailing words match. Example: with text " happy new year", key "new year" matches
        // as " new year", but "ear" does not, since " ear" is not a suffix. ConcurrentHashMap
        // iteration order is unspecified, so when two keys both match, which one wins is not
        // defined.
        Iterator<String> keyIter = eggsByWord.keySet().iterator();

        // 补白以兼容只输入一个单词
        realTypedText = " " + realTypedText;

        // 这里采用简单的遍历查找算法
        String key;
        while (keyIter.hasNext()) {
            key = keyIter.next();
            // Keeps substring in range: the key plus its leading space must fit within the padded
            // text.
            if (!TextUtils.isEmpty(key) && key.length() <= realTypedText.length() - 1) {
                // 先补白再比较以避免误匹配
                String paddedKey = " " + key;
                if (TextUtils.equals(paddedKey,
                        realTypedText.substring(realTypedText.length() - paddedKey.length()))) {
                    return eggsByWord.get(key);
                }
            }
        }

        return null;
    }

    /**
     * StackOverflowError is caught on its own because it is an Error, not an Exception. Both
     * failures report their type, then null is returned. An empty stored string also yields null
     * from Gson.
     */
    @Nullable
    public RawDataBean readLocalData() {
        try {
            return gson.fromJson(PrefStringUtils.getString("key_egg_server_data_new", ""), RawDataBean.class);
        } catch (StackOverflowError e) {
            StatisticManager2.sendEvent(200432, "StackOverflowError");
            Logger.errorThrowable("getLocalEggsData", e);
        } catch (Exception e) {
            StatisticManager2.sendEvent(200432, e.getClass().getName());
            Logger.errorThrowable("getLocalEggsData", e);
        }
        return null;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Uses the same matching as createEggView but checks the limit without recording a hit. It
     * requires an IME with keyboard state, a messaging app, a non-emoji-search editor and a
     * non-landscape orientation, and matches against the text from getTextAt(100).
     */
    public boolean shouldShowEgg(@Nullable String word) {
        long startInitTime = System.currentTimeMillis();
        InputViewSwitcher switcher = InputViewSwitcher.getInstance();
        SimejiIME ime = switcher.getIme();
        if (null == ime) {
            return false;
        }
        InputController state = ime.getKeyboardState();
        if (null == state) {
            return false;
        }
        //只在输入环境满足且非横屏时判断光标前的文本
        if (TextUtils.isEmpty(word) ||
                !InputContextChecker.isMessagingApp() ||
                switcher.isEmojiSearchEditor() ||
                ime.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }

        EggServerData data = findEgg(word, state.getTextAt(100));
        if (data == null) {
            return false;
        }
        return !isLimited(data, false);
    }

    /**
     * Reloads from preferences when the cache is null or empty or fromDisk is true, and replaces
     * the cache with the parsed map. If parsing throws, the previous cache is returned unchanged.
     */
    public ConcurrentMap<String, EggUsedData> getUsedData(boolean fromDisk) {
        try {
            if (usedData == null || usedData.size() == 0 || fromDisk) {
                String data = PrefStringUtils.getString("key_egg_server_used_data", "");
                usedData = gson.fromJson(data, new TypeToken<ConcurrentHashMap<String, EggUsedData>>() {
                }.getType());
                return usedData;
            }
            return usedData;
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        return usedData;
    }

    public void updateFromServer() {
        // Parses with downloadIfNeeded false, so the stored data is rewritten and the download
        // duration reported only when every egg was ready.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                RawDataBean bean = parseEggsData(readLocalData(), false);
                if (null != bean) {
                    saveLocalData(bean);
                    EggsStatisticTracker.getInstance().reportDownloadDuration();
                }
                return null;
            }
        });
    }

    public void saveLocalData(RawDataBean list) {
        // Null input, or an empty JSON string, leaves the stored data unchanged.
        if (list == null) {
            return;
        }
        try {
            String data = gson.toJson(list);
            if (!TextUtils.isEmpty(data)) {
                PrefStringUtils.putString("key_egg_server_data_new", data);
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    public void saveUsedData(ConcurrentMap<String, EggUsedData> newData, boolean overwrite) {
        if (newData == null) {
            return;
        }
        // Also refreshes the usedData cache with the saved map. When overwrite is false, stored entries
        // replace incoming ones with the same key, keeping their counters. Keys that exist only on
        // disk are not written back.
        Map<String, EggUsedData> oldMap = getUsedData(true);
        // getUsedData(true) has already replaced the cache with the disk copy at this point.
        if (!overwrite && oldMap != null) {
            for (String k : oldMap.keySet()) {
                if (newData.containsKey(k)) {
                    newData.put(k, oldMap.get(k));//override
                }
            }
        }
        try {
            String data = gson.toJson(newData);
            if (!TextUtils.isEmpty(data)) {
                PrefStringUtils.putString("key_egg_server_used_data", data);
                // The cache is swapped only after the write succeeds.
                usedData = newData;
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * Shape of the stored egg JSON, read and written whole by readLocalData and saveLocalData.
     */
    @NoProguard
    public static class RawDataBean implements Serializable {
        private static final long serialVersionUID = 8110157585424743476L;
        String md5;
        List<EggServerData> list;
    }
}
