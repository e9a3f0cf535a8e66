/*
 * Enforces per-day send limits for statistic logs. getUrlType maps a request URL to a log type,
 * and isOverLimit checks that type's counters against a limit config stored as JSON in
 * PrefStringUtils. recordSent adds a send to the counters and saves them, while ensureLogItem
 * loads the counters lazily and resets them on a new day. Every public method is static
 * synchronized, so the static fields change only under the class lock.
 */
package com.baidu.simeji.common.statistic;

import android.text.format.DateUtils;

import util.Logger;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.Gson;

import app.cache.PrefStringUtils;

import app.util2.ErrorReporter;

import app3.CommonApplication;

import org.json.JSONObject;

public class StatisticLog {
    private static LogConfig logConfig;
    /**
     * Stamped before parsing, so a failed parse is not retried for four hours while an older
     * config is still loaded.
     */
    private static long lastConfigLoadTime;
    private static LogItem logItem;

    /**
     * Returns the first configured prefix that the URL starts with, in config order, or null when
     * there is no config or no match.
     */
    public static synchronized String findMatchingUrl(String url) {
        if (logConfig == null || logConfig.urls == null) {
            return null;
        }
        for (String u : logConfig.urls) {
            if (url.startsWith(u)) {
                return u;
            }
        }
        return null;
    }

    public static synchronized String buildLogJson(String url, int errorCode, long size, String wantType, long costMs) {
        try {
            JSONObject object = new JSONObject();
            object.put("url", url);
            // Uses short keys when CommonApplication.enabled is true and full names otherwise; a
            // JSON error is logged and gives null.
            object.put(!CommonApplication.enabled ? "errorCode" : "eC", errorCode);
            object.put(!CommonApplication.enabled ? "size" : "sZ", size);
            object.put(!CommonApplication.enabled ? "wanType" : "wT", wantType);
            object.put(!CommonApplication.enabled ? "cost" : "cT", costMs);
            return object.toString();
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return null;
    }

    public static synchronized boolean isOverLimit(int type) {
        // Reloads when no config is loaded, on every call while CommonApplication.enabled is
        // false, or after 4 × 60 × 60 × 1000 = 14,400,000 ms. With no stored string, logConfig
        // stays null and the answer is false.
        if (logConfig == null || !CommonApplication.enabled || System.currentTimeMillis() - lastConfigLoadTime > 4 * 60 * 60 * 1000) {
            //every 4 hours
            lastConfigLoadTime = System.currentTimeMillis();
            Gson gson = new Gson();
            try {
                String config_str = PrefStringUtils.getString("key_log_config", null);
                if (config_str != null) {
                    logConfig = gson.fromJson(config_str, LogConfig.class);
                }
            } catch (Exception e) {
                Logger.error(e.toString());
                ErrorReporter.report(e);
            }
        }
        ensureLogItem();
        if (logConfig == null) {
            return false;
        }

        // Type 0 returns allSwitch. Types 1 to 4 are over only when their switch is on and a
        // counter strictly exceeds its limit: 11 sends against a limit of 10 is over, but 10 is
        // not. Any other type gives false.
        switch (type) {
            case 0:
                return logConfig.allSwitch;
            case 1:
                if (logConfig.uuSwitch) {
                    return logItem.uuTimes > logConfig.uuTimes || logItem.uuSize > logConfig.uuSize;
                }
                return false;
            case 2:
                if (logConfig.actSwitch) {
                    return logItem.actTimes > logConfig.actTimes || logItem.actSize > logConfig.actSize;
                }
                return false;
            case 3:
                if (logConfig.realSwitch) {
                    return logItem.realTimes > logConfig.realTimes || logItem.realSize > logConfig.realSize;
                }
                return false;
            case 4:
                if (logConfig.otherSwitch) {
                    return logItem.otherTimes > logConfig.otherTimes || logItem.otherSize > logConfig.otherSize;
                }
                return false;
            default:
                break;
        }
        return false;
    }

    public static synchronized int getUrlType(String url) {
        if (url != null) {
            // Checked by substring in this order; anything else, including null, gives -1.
            if (url.contains("dukeyboard_new.cgi?ty=uu&enc=4&bt=1&ver=")) {
                return 1;
            } else if (url.contains("dukeyboard_new.cgi?ty=act&enc=4&bt=1&ver=")) {
                return 2;
            } else if (url.contains("/report/c/")) {
                return 3;
            }
        }
        return -1;
    }

    public static synchronized void recordSent(int type, long size) {
        // Non-positive types such as -1 are not counted. Types above 4 change no counter but still
        // rewrite the stored JSON.
        if (type <= 0) {
            return;
        }
        Logger.debugTag("loglimit", "type=" + type + " size=" + size);
        ensureLogItem();
        switch (type) {
            case 1:
                logItem.uuTimes++;
                logItem.uuSize += size;
                break;
            case 2:
                logItem.actTimes++;
                logItem.actSize += size;
                break;
            case 3:
                logItem.realTimes++;
                logItem.realSize += size;
                break;
            case 4:
                logItem.otherTimes++;
                logItem.otherSize += size;
                break;
            default:
                break;
        }
        Gson gson = new Gson();
        // Saved after every send so the counts outlive a process restart on the same day.
        PrefStringUtils.putString("key_statistic_log", gson.toJson(logItem));
        Logger.debugTag("loglimit", gson.toJson(logItem));
    }

    private static void ensureLogItem() {
        if (logItem == null) {
            Gson gson = new Gson();
            logItem = new LogItem();
            // This reset item stays as the fallback when nothing is stored or parsing throws.
            logItem.reset(System.currentTimeMillis());
            try {
                String log_str = PrefStringUtils.getString("key_statistic_log", null);
                if (log_str != null) {
                    logItem = gson.fromJson(log_str, LogItem.class);
                }
            } catch (Exception e) {
                Logger.error(e.toString());
            }
        }

        long now = System.currentTimeMillis();
        // Days are whole DAY_IN_MILLIS spans since the epoch, so counters reset at UTC midnight.
        // For example, a logTime at 23:00 UTC and a now of 01:00 UTC the next day fall in
        // different spans, so the counters reset.
        if ((now / DateUtils.DAY_IN_MILLIS) != (logItem.logTime / DateUtils.DAY_IN_MILLIS)) {
            logItem.reset(now);
        }
    }

    @NoProguard
    static class LogConfig {
        public String[] urls;
        public boolean allSwitch;

        public boolean uuSwitch;
        public int uuTimes;
        public long uuSize;

        public boolean actSwitch;
        public int actTimes;
        public long actSize;

        public boolean realSwitch;
        public int realTimes;
        public long realSize;

        public boolean otherSwitch;
        public int otherTimes;
        public long otherSize;
    }

    @NoProguard
    static class LogItem {
        public long uuTimes;
        public long actTimes;
        public long realTimes;
        public long otherTimes;

        public long uuSize;
        public long actSize;
        public long realSize;
        public long otherSize;

        public long logTime;

        public void reset(long now) {
            logTime = now;
            uuTimes = 0;
            actTimes = 0;
            realTimes = 0;
            otherTimes = 0;

            uuSize = 0;
            actSize = 0;
            realSize = 0;
            otherSize = 0;
        }
    }
}
