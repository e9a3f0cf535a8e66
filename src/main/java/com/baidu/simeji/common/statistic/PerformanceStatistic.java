/*
 * Gates performance events behind a preference switch that is re-read at most once per hour.
 * isPerformanceEnabled caches the value in static fields, and recordPerformance forwards an event
 * code to StatisticManager2.sampleEvent only while it is on.
 */
package com.baidu.simeji.common.statistic;

import app3.CommonApplication;
import prefs.UserPreference;
import util.Logger;

public class PerformanceStatistic {
    private static boolean performanceEnabled = false;
    private static long lastCheckTime = 0;

    public static boolean isPerformanceEnabled() {
        // lastCheckTime starts at 0, so the first call always reads the preference, which defaults
        // to Logger.enabled.
        if (System.currentTimeMillis() - lastCheckTime > 60 * 60 * 1000) {
            performanceEnabled = UserPreference.getBoolean(CommonApplication.requireApplication(), "key_performance_switch", Logger.enabled);
            lastCheckTime = System.currentTimeMillis();
        }
        return performanceEnabled;
    }

    /**
     * 仅在性能统计开关打开时记录
     */
    public static void recordPerformance(int eventCode) {
        if (!isPerformanceEnabled()) {
            return;
        }
        StatisticManager2.sampleEvent(eventCode);
    }
}
