/*
 * Keeps the statistics callback and the daily logging counters, storing values under the
 * "DasPreferences" keys. Threads calling waitForInit block until setCallback publishes the
 * callback; only the first setCallback call counts. resetLogLimitIfNewDay clears the size and time
 * counters together whenever the stored day number changes. Referrer and campaign values are
 * written to two stores, and the getters pick one depending on whether the current process is
 * "push".
 */
package com.baidu.simeji.common.statistic;

import android.content.Context;

import androidx.annotation.NonNull;

import util.Logger;

import java.util.concurrent.CountDownLatch;

import app.util2.ProcessUtils;
import prefs.MultiPreferenceCache;
import prefs.UserPreference;

public class StatisticManager {

    /**
     * Starts at count 1, so one countDown in setCallback releases every current and future waiter.
     */
    private static CountDownLatch initLatch = new CountDownLatch(1);
    public static StatisticConfig statisticCallback;
    /**
     * Checked outside and again inside the class lock, so only one callback is ever stored.
     */
    private static boolean initialized = false;


    /**
     * Blocks until setCallback runs; if interrupted it stops waiting and still throws when the
     * callback is null, which also happens if setCallback was given null.
     */
    public static void waitForInit() {
        try {
            initLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (statisticCallback == null) {
            throw new RuntimeException();
        }
    }

    public static void resetLogLimitIfNewDay(@NonNull Context context) {
        // Whole days since the epoch in UTC; for example 3 * 86,400,000 + 5,000 ms gives day 3.
        long dayActDate = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        // The stored date defaults to 0, so the first call on fresh preferences also resets the
        // counters.
        if (dayActDate != getActDate(context)) {
            Logger.debugTag("StatisticManager", "reset log limit");
            // Date, size and time are written together so the size and time limits count from zero
            // for the new day.
            setActDate(context, dayActDate);
            setActSize(context, 0);
            setActTime(context, 0);
        }
    }

    public static long getActDate(@NonNull Context context) {
        return MultiPreferenceCache.getLong2(context, "DasPreferences", "act_date", 0);
    }

    public static long getActSize(@NonNull Context context) {
        return MultiPreferenceCache.getLong2(context, "DasPreferences", "act_size", 0);
    }

    public static long getActTime(@NonNull Context context) {
        return MultiPreferenceCache.getLong2(context, "DasPreferences", "act_time", 0);
    }

    public static String getAppsflyerCampaign(@NonNull Context context) {
        // In the "push" process the value comes from the multi-process cache; elsewhere it comes
        // from user preferences, and the setter writes both.
        if (ProcessUtils.isCurrentProcess(context, "push")) {
            return MultiPreferenceCache.getString2(context, "DasPreferences", "Appsflyer_Campaign", "");
        } else {
            return UserPreference.getString(context, "Appsflyer_Campaign", "");
        }
    }

    /**
     * Falls back to "unknown" rather than an empty string, unlike the campaign getter.
     */
    public static String getAppsflyerReferrer(@NonNull Context context) {
        if (ProcessUtils.isCurrentProcess(context, "push")) {
            return MultiPreferenceCache.getString2(context, "DasPreferences", "Appsflyer_Referrer", "unknown");
        } else {
            return UserPreference.getString(context, "Appsflyer_Referrer", "unknown");
        }
    }

    public static long getLastUploadTime(@NonNull Context context) {
        return MultiPreferenceCache.getLong2(context, "DasPreferences", "last_upload_time", 0);
    }

    public static String getUuExtra(@NonNull Context context) {
        return MultiPreferenceCache.getString2(context, "DasPreferences", "uu_extra", "");
    }

    public static String getReferrer(@NonNull Context context) {
        if (ProcessUtils.isCurrentProcess(context, "push")) {
            return MultiPreferenceCache.getString2(context, "DasPreferences", "Referrer", "unknown");
        } else {
            return UserPreference.getString(context, "Referrer", "unknown");
        }
    }

    /**
     * Later calls are ignored even if they pass a different callback; the field is set before
     * countDown so released waiters see it.
     */
    public static void setCallback(StatisticConfig callback) {
        if (!initialized) {
            synchronized (StatisticManager.class) {
                if (!initialized) {
                    initialized = true;
                    statisticCallback = callback;
                    initLatch.countDown();
                }
            }
        }
    }

    public static void setActDate(@NonNull Context context, long actDate) {
        MultiPreferenceCache.setLong(context, "DasPreferences", "act_date", actDate);
    }

    public static void setActSize(@NonNull Context context, long actSize) {
        MultiPreferenceCache.setLong(context, "DasPreferences", "act_size", actSize);
    }

    public static void setActTime(@NonNull Context context, long actTime) {
        MultiPreferenceCache.setLong(context, "DasPreferences", "act_time", actTime);
    }

    /**
     * Writes both stores so the process-dependent getter finds the value in either process.
     */
    public static void setAppsflyerCampaign(@NonNull Context context, String campaign) {
        MultiPreferenceCache.setString(context, "DasPreferences", "Appsflyer_Campaign", campaign);
        UserPreference.putString(context, "Appsflyer_Campaign", campaign);
    }

    public static void setAppsflyerReferrer(@NonNull Context context, String referrer) {
        MultiPreferenceCache.setString(context, "DasPreferences", "Appsflyer_Referrer", referrer);
        UserPreference.putString(context, "Appsflyer_Referrer", referrer);
    }

    public static void setLastUploadTime(@NonNull Context context, long time) {
        MultiPreferenceCache.setLong(context, "DasPreferences", "last_upload_time", time);
    }

    /**
     * Unlike the referrer setters, this writes only the multi-process cache, which is also where
     * getUuExtra reads.
     */
    public static void setUuExtra(@NonNull Context context, String extra) {
        MultiPreferenceCache.setString(context, "DasPreferences", "uu_extra", extra);
    }

    public static void setReferrer(@NonNull Context context, String referrer) {
        MultiPreferenceCache.setString(context, "DasPreferences", "Referrer", referrer);
        UserPreference.putString(context, "Referrer", referrer);
    }
}
