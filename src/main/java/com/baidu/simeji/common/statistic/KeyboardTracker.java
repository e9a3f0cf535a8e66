/*
 * Measures keyboard operation latencies and buffers key-event codes in preferences. startTiming
 * and endTiming bracket a named operation, keeping start times in a concurrent map keyed by event
 * name. endTiming turns the elapsed milliseconds into a bucket and reports it under a fixed code.
 * saveKeyEvent builds a comma-separated preference string that reportSavedKeyEvents sends and then
 * clears.
 */
package com.baidu.simeji.common.statistic;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util2.ProcessUtils;
import app3.CommonApplication;
import prefs.UserPreference;
import app.monitor.SubdivideMonitor;
import util.Logger;

/**
 * 键盘输入相关的性能统计
 */
public class KeyboardTracker {
    /**
     * Holds one pending start per name: a second startTiming before endTiming overwrites the
     * first, and endTiming removes the entry, so each start is reported at most once.
     */
    private static final Map<String, Long> pendingKeyTimes = new ConcurrentHashMap<>();

    public static void endTiming(String event) {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }
        if (CommonApplication.supported) {
            Long startTime = pendingKeyTimes.remove(event);
            if (startTime != null) {
                reportTiming(event, System.currentTimeMillis() - startTime);
            } else if (Logger.enabled) {
                Logger.errorTag("KeyboardTracker", "Unable to find the key:" + event);
            }
        }
    }

    /**
     * Runs when supported is set or in the skin process. The string grows with every call until
     * reportSavedKeyEvents clears it; for example, codes 100 then 200 are stored as "100,200".
     */
    public static void saveKeyEvent(int keyEvent) {
        if (CommonApplication.supported || ProcessUtils.isCurrentProcess(CommonApplication.requireApplication(), "skin")) {
            String keyEventsInfo = UserPreference.getString(CommonApplication.requireApplication(), "key_event_save", null);
            if (TextUtils.isEmpty(keyEventsInfo)) {
                keyEventsInfo = String.valueOf(keyEvent);
            } else {
                keyEventsInfo += "," + keyEvent;
            }
            UserPreference.putString(CommonApplication.requireApplication(), "key_event_save", keyEventsInfo);
        }
    }

    /**
     * Each piece is parsed with Integer.valueOf and sent through onEvent; the preference is set to
     * null only after the loop finishes.
     */
    public static void reportSavedKeyEvents() {
        if (CommonApplication.supported || ProcessUtils.isCurrentProcess(CommonApplication.requireApplication(), "skin")) {
            String keyEventsInfo = UserPreference.getString(CommonApplication.requireApplication(), "key_event_save", null);
            if (TextUtils.isEmpty(keyEventsInfo)) {
                return;
            }
            String[] keyEvents = keyEventsInfo.split(",");
            for (String keyEvent : keyEvents) {
                StatisticManager2.onEvent(Integer.valueOf(keyEvent));
            }
            UserPreference.putString(CommonApplication.requireApplication(), "key_event_save", null);
        }
    }

    public static void startTiming(String event) {
        if (!PerformanceStatistic.isPerformanceEnabled()) {
            return;
        }
        if (CommonApplication.supported) {
            pendingKeyTimes.put(event, System.currentTimeMillis());
        }
    }

    /**
     * Divides the elapsed ms by a per-event step and truncates; event_show_popup at 95 ms gives 95
     * / 20 = 4. Unknown names keep code -1 and send nothing to StatisticManager2. event_show_popup
     * also passes its bucket to SubdivideMonitor.
     */
    private static void reportTiming(String event, long time) {
        int value = 0;
        int code = -1;
        switch (event) {
            case "event_parse_support_language":
                value = (int) (time / 30);
                code = 200445;
                break;
            case "event_parse_language_cache":
                value = (int) (time / 20);
                code = 200446;
                break;
            case "event_main_thread_wait":
                value = (int) (time / 5);
                code = 200447;
                break;
            case "event_parse_keyboard":
                value = (int) (time / 30);
                code = 200448;
                break;
            case "event_draw_total_keyboard":
                value = (int) (time / 20);
                code = 200449;
                break;
            case "event_draw_single_key":
                value = (int) (time / 5);
                code = 200450;
                break;
            case "event_show_suggestions":
                value = (int) (time / 5);
                code = 200451;
                break;
            case "event_show_popup":
                value = (int) (time / 20);
                code = 200452;
                break;
            case "event_switch_language":
                value = (int) (time / 5);
                code = 200454;
                break;
            case "event_show_more_keyboard":
                value = (int) (time / 5);
                code = 200453;
                break;
            case "event_opengl_show_popup":
                value = (int) (time / 20);
                code = 200514;
                break;
            case "event_reload_dictionary":
                value = (int) (time / 20);
                code = 200785;
                break;
            default:
                break;
        }
        if (code != -1) {
            StatisticManager2.onEventValue(code, value);
        }
        if (TextUtils.equals(event, "event_show_popup")) {
            SubdivideMonitor.reportSkinCount(value);
        }
    }
}
