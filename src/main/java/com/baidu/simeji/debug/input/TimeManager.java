/*
 * Measures startup and typing stages by storing a start timestamp per key. When the matching end
 * call arrives, it reports the elapsed milliseconds as a bucketed statistic and, for some keys, to
 * the cold-start and subdivide monitors. Starts and ends are paired only through the string key in
 * a concurrent map, so an end without a start, or a second end, reports nothing. Most typing and
 * dictionary timings run only while PerformanceStatistic reports performance enabled, whereas cold
 * start, app and IME creation and input-view creation are always timed. A cold start runs
 * startColdStart, onAppCreate, startImeCreate, onImeCreate, startInputViewColdCreate and then
 * endColdStart, and long gaps between these steps drop the pending cold-start totals.
 */
package com.baidu.simeji.debug.input;

import util.Logger;

import com.baidu.simeji.common.statistic.PerformanceStatistic;
import com.baidu.simeji.common.statistic.StatisticManager2;

import app.monitor.ColdStartMonitor;
import app.monitor.SubdivideMonitor;

import java.util.concurrent.ConcurrentHashMap;

public class TimeManager {
    /**
     * Set in onAppCreate and read by startImeCreate to measure the gap to IME creation; it stays 0
     * if onAppCreate never ran.
     */
    private static long appCreateTime;
    /**
     * Set in onImeCreate and read by startInputViewColdCreate in the same way.
     */
    private static long imeCreateTime;
    /**
     * Start times keyed by TimeKey. The concurrent map lets start and end calls come from
     * different threads, and a repeated start overwrites the earlier time.
     */
    private ConcurrentHashMap<String, Long> pendingTimes = new ConcurrentHashMap<>();

    /**
     * The holder class defers building the singleton until getInstance first touches it, and JVM
     * class initialization prevents a second build.
     */
    private static class TimeManagerHolder {
        private static final TimeManager instance = new TimeManager();

        static TimeManager getInstance() {
            return instance;
        }
    }

    public static TimeManager getInstance() {
        return TimeManagerHolder.getInstance();
    }

    private TimeManager() {
    }

    /**
     * No enabled check happens here; the public callers decide whether to gate.
     */
    private void startTiming(@TimeKey String key) {
        pendingTimes.put(key, System.currentTimeMillis());
    }

    public void startSuggestionsPrepare() {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        startTiming(TimeKey.GET_SUGGESTIONS_PREPARE);
    }

    public void startVoiceTotal() {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        startTiming(TimeKey.VOICE_TOTAL);
    }

    /**
     * Ends the APP_CREATE timing begun in startColdStart and records when app creation finished,
     * for startImeCreate to compare against.
     */
    public void onAppCreate() {
        appCreateTime = System.currentTimeMillis();
        finishTiming(TimeKey.APP_CREATE);
    }

    public void endCodeInput() {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        finishTiming(TimeKey.CODE_INPUT);
    }

    /**
     * Each of the three finishes reports only if its start is still pending, so totals dropped in
     * startImeCreate or startInputViewColdCreate are skipped here without notice.
     */
    public void endColdStart() {
        finishTiming(TimeKey.INPUT_VIEW_CREATE_COLD);
        finishTiming(TimeKey.START_COLD);
        finishTiming(TimeKey.NEW_START_COLD);
    }

    public void endDictionaryInit() {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        finishTiming(TimeKey.DICTIONARY_INIT);
    }

    public void endDictionarySuggest() {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        finishTiming(TimeKey.DICTIONARY_SUGGEST);
    }

    public void endInputViewHotCreate() {
        finishTiming(TimeKey.INPUT_VIEW_CREATE_HOT);
    }

    public void onImeCreate() {
        imeCreateTime = System.currentTimeMillis();
        finishTiming(TimeKey.IME_CREATE);
    }

    public void endSuggestTotal() {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        finishTiming(TimeKey.SUGGEST_TOTAL);
    }

    /**
     * With needCheck false, the enabled check is skipped. The sp init, oncreate, Fresco and engine
     * keys have no dedicated methods in this class, so they are timed only through this method and
     * startTimingIfEnabled.
     */
    public void finishTimingIfEnabled(@TimeKey String key, boolean needCheck) {
        if (needCheck && !PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        finishTiming(key);
    }

    public void endUpHandleEvent() {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        finishTiming(TimeKey.UP_HANDLE_EVENT);
    }

    public void endUpdateSuggestionEngine() {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        finishTiming(TimeKey.UPDATE_SUGGESTION_ENGINE);
    }

    public void endSuggestionsPrepare() {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        finishTiming(TimeKey.GET_SUGGESTIONS_PREPARE);
    }

    /**
     * Starts the two overall cold-start totals and the app creation stage together, all from the
     * current time.
     */
    public void startColdStart() {
        startTiming(TimeKey.START_COLD);
        startTiming(TimeKey.APP_CREATE);
        startTiming(TimeKey.NEW_START_COLD);
    }

    public void startCodeInput() {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        startTiming(TimeKey.CODE_INPUT);
    }

    /**
     * Drops START_COLD if more than 1 s has passed since IME creation and NEW_START_COLD if more
     * than 5 s has. For example, a 3000 ms gap removes only START_COLD, so endColdStart then
     * reports just NEW_START_COLD.
     */
    public void startInputViewColdCreate() {
        if (System.currentTimeMillis() - imeCreateTime > 1000) {
            pendingTimes.remove(TimeKey.START_COLD);
        }
        if (System.currentTimeMillis() - imeCreateTime > 5000) {
            pendingTimes.remove(TimeKey.NEW_START_COLD);
        }
        startTiming(TimeKey.INPUT_VIEW_CREATE_COLD);
    }

    public void startDictionaryInit() {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        startTiming(TimeKey.DICTIONARY_INIT);
    }

    public void startDictionarySuggest() {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        startTiming(TimeKey.DICTIONARY_SUGGEST);
    }

    public void startInputViewHotCreate() {
        startTiming(TimeKey.INPUT_VIEW_CREATE_HOT);
    }

    public void startImeCreate() {
        // Applies the same 1 s and 5 s windows, measured from app creation; if onAppCreate never
        // ran, appCreateTime is 0 and both totals are dropped.
        if (System.currentTimeMillis() - appCreateTime > 1000) {
            pendingTimes.remove(TimeKey.START_COLD);
        }
        if (System.currentTimeMillis() - appCreateTime > 5000) {
            pendingTimes.remove(TimeKey.NEW_START_COLD);
        }
        startTiming(TimeKey.IME_CREATE);
    }

    public void startSuggestTotal() {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        startTiming(TimeKey.SUGGEST_TOTAL);
    }

    public void startTimingIfEnabled(@TimeKey String key, boolean needCheck) {
        if (needCheck && !PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        startTiming(key);
    }

    public void startUpHandleEvent() {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        startTiming(TimeKey.UP_HANDLE_EVENT);
    }

    public void startUpdateSuggestionEngine() {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }

        startTiming(TimeKey.UPDATE_SUGGESTION_ENGINE);
    }

    private void finishTiming(@TimeKey String key) {
        // Removing the entry instead of reading it makes each start report at most once.
        Long startTime = pendingTimes.remove(key);
        if (startTime == null) {
            return;
        }

        // Elapsed wall-clock milliseconds; a clock change between start and end can make this
        // negative.
        long time = System.currentTimeMillis() - startTime;
        if (Logger.enabled) {
            Logger.debugTag("TimeManager", " key : " + key + " time : " + time);
        }

        // Each branch divides by a per-key bucket size before sending. For example, a 350 ms app
        // creation / 100 gives 3, and since the division truncates, anything under 100 ms reports
        // 0. A key matching no branch is only logged.
        if (TimeKey.APP_CREATE.equals(key)) {
            StatisticManager2.onEventValue(200437, (int) (time / 100));
            ColdStartMonitor.getInstance().appCreateTime = time;
        } else if (TimeKey.IME_CREATE.equals(key)) {
            StatisticManager2.onEventValue(200438, (int) (time / 100));
            ColdStartMonitor.getInstance().imeCreateTime = time;
        } else if (TimeKey.INPUT_VIEW_CREATE_COLD.equals(key)) {
            StatisticManager2.onEventValue(200439, (int) (time / 100));
        } else if (TimeKey.INPUT_VIEW_CREATE_HOT.equals(key)) {
            StatisticManager2.onEventValue(200440, (int) (time / 100));
            SubdivideMonitor.reportChangeCount((int) (time / 100));
        } else if (TimeKey.DICTIONARY_INIT.equals(key)) {
            // Dictionary and suggestion stages use 20 ms buckets, so 90 ms reports 4.
            StatisticManager2.onEventValue(200441, (int) (time / 20));
            ColdStartMonitor.getInstance().initDictionaryTime = time;
        } else if (TimeKey.DICTIONARY_SUGGEST.equals(key)) {
            StatisticManager2.onEventValue(200442, (int) (time / 20));
            SubdivideMonitor.reportCloseCount((int) (time / 20));
        } else if (TimeKey.SUGGEST_TOTAL.equals(key)) {
            StatisticManager2.onEventValue(200443, (int) (time / 20));
            SubdivideMonitor.reportInputCount((int) (time / 20));
        } else if (TimeKey.CODE_INPUT.equals(key)) {
            // Code input, suggestion prepare, engine update and key-up handling use finer 10 ms
            // buckets.
            StatisticManager2.onEventValue(200444, (int) (time / 10));
        } else if (TimeKey.GET_SUGGESTIONS_PREPARE.equals(key)) {
            StatisticManager2.onEventValue(200465, (int) (time / 10));
            SubdivideMonitor.reportStateCount((int) (time / 10));
        } else if (TimeKey.UPDATE_SUGGESTION_ENGINE.equals(key)) {
            StatisticManager2.onEventValue(200466, (int) (time / 10));
        } else if (TimeKey.VOICE_TOTAL.equals(key)) {
            // Voice total is counted in whole seconds, so 2500 ms reports 2.
            StatisticManager2.onEventValue(200467, (int) (time / 1000));
        } else if (TimeKey.START_COLD.equals(key)) {
            StatisticManager2.onEventValue(200479, (int) (time / 100));
            SubdivideMonitor.reportOpenCount((int) (time / 100));
            // Only cold starts at or above the monitor's threshold are passed on, in full
            // milliseconds.
            if (time >= ColdStartMonitor.DEFAULT_THRESHOLD) {
                ColdStartMonitor.getInstance().reportColdStart(time);
            }
        } else if (TimeKey.NEW_START_COLD.equals(key)) {
            StatisticManager2.onEventValue(200795, (int) (time / 100));
        } else if (TimeKey.multi_sp_init.equals(key)) {
            // These keys send the raw millisecond count as a string rather than a bucketed value.
            StatisticManager2.sendEvent(200496, String.valueOf(time));
            if (Logger.enabled) {
                Logger.debug("TimeTracker : multi sp init time : " + time);
            }
            // A zero-length sp init is not stored in the monitor.
            if (time > 0) {
                ColdStartMonitor.getInstance().spInitTime = time;
            }
        } else if (TimeKey.default_sp_init.equals(key)) {
            StatisticManager2.sendEvent(200497, String.valueOf(time));
            if (Logger.enabled) {
                Logger.debug("TimeTracker : default sp init time : " + time);
            }
        } else if (TimeKey.app_oncreate.equals(key)) {
            StatisticManager2.sendEvent(200498, String.valueOf(time));
            if (Logger.enabled) {
                Logger.debug("TimeTracker : app oncreate time : " + time);
            }
        } else if (TimeKey.ime_oncreate.equals(key)) {
            StatisticManager2.sendEvent(200500, String.valueOf(time));
            if (Logger.enabled) {
                Logger.debug("TimeTracker : ime oncreate time : " + time);
            }
        } else if (TimeKey.UP_HANDLE_EVENT.equals(key)) {
            StatisticManager2.onEventValue(200518, (int) (time / 10));
            if (Logger.enabled) {
                Logger.debug("TimeTracker : up handle event : " + time);
            }
        } else if (TimeKey.FRESCO_INIT.equals(key)) {
            // The Fresco and engine timings only update the monitor and send no statistic.
            ColdStartMonitor.getInstance().frescoInitTime = time;
        } else if (TimeKey.ENGINE_CREATE.equals(key)) {
            ColdStartMonitor.getInstance().engineCreateTime = time;
        }
    }

    /**
     * Key strings serve both as map keys and as the selector of the reporting branch in
     * finishTiming, so a start and its end must use the same constant.
     */
    public @interface TimeKey {
        String GET_SUGGESTIONS_PREPARE = "get_suggestions_prepare";
        String UPDATE_SUGGESTION_ENGINE = "update_suggestion_engine";
        String VOICE_TOTAL = "voice_total";
        String APP_CREATE = "app_create";
        String CODE_INPUT = "code_input";
        String INPUT_VIEW_CREATE_COLD = "input_view_create_cold";
        String INPUT_VIEW_CREATE_HOT = "input_view_create_hot";
        String DICTIONARY_INIT = "dictionary_init";
        String DICTIONARY_SUGGEST = "dictionary_suggest";
        String IME_CREATE = "ime_create";
        String SUGGEST_TOTAL = "suggest_total";
        String UP_HANDLE_EVENT = "up_handle_event";
        String START_COLD = "start_cold";
        String NEW_START_COLD = "new_start_cold";

        String multi_sp_init = "multi_sp_init";
        String default_sp_init = "default_sp_init";
        String app_oncreate = "app_oncreate";
        String ime_oncreate = "ime_oncreate";

        String FRESCO_INIT = "fresco_init";
        String ENGINE_CREATE = "engine_create";

    }

}
