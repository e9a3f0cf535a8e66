/*
 * Collects statistic events from any thread and funnels them through one background HandlerThread,
 * whose handler dispatches on message codes: 1 records an event, 2 flushes stored events, 3
 * reports recent ids, 4 requests a report, 5 hands an event to ActLogUploader. A recorded event
 * either goes out at once as its own intent, or, in batch mode or for count actions, is stored in
 * a per-key count map or a pending JSON array that flushCounts merges and sends as one batch
 * intent. Within this class the count map and pending array are changed only on paths started by
 * handler messages, which run one at a time on that thread, so no locks guard them. Batch mode is
 * a nesting counter: each enableBatchMode needs a matching disableBatchMode, and the call that
 * reaches zero schedules a flush.
 */
package com.baidu.simeji.common.statistic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.log.ActLogUploader;
import app.util2.ErrorReporter;
import app.util2.FeatureFlags;
import common.RecentIdCache;
import app3.CommonApplication;
import prefs.UserPreference;
import util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticManager2 {

    /**
     * Totals for count-only events, keyed as "id=extra"; flushCounts splits each key at the first
     * '=' to recover the id, so an extra may itself contain '='.
     */
    private static HashMap<String, Long> eventCounts = new HashMap<>(128);
    /**
     * Stored events that are not counted, as JSON objects; null until the first one arrives and
     * set back to null by every flush, so the array handed to sendBatch gets no later writes.
     */
    private static JSONArray pendingBatch;
    /**
     * Ids recorded by markEventId; reportCacheAsync sends its string form as the extra of event
     * 200533.
     */
    private static RecentIdCache<Integer> recentEventIds = new RecentIdCache<>(256);
    /**
     * Read from preferences once at class load; after that only setLogEnabled changes it.
     */
    private static boolean logEnabled = UserPreference.getBoolean(CommonApplication.requireApplication(), "key_log_switch", true);
    /**
     * Re-read in refreshLogSettings, but only when CommonApplication.supported is true.
     */
    private static boolean realLogEnabled = UserPreference.getBoolean(CommonApplication.requireApplication(), "key_real_log_switch", false);
    private static final Handler handler;
    /**
     * Atomic because enable and disable calls may come from any thread while isBatchMode reads it
     * on the handler thread.
     */
    private static final AtomicInteger batchModeCount = new AtomicInteger();

    static {
        ActLogUploader.getInstance().register();
        HandlerThread thread = new HandlerThread(StatisticManager2.class.getSimpleName());
        thread.start();
        // The callback returns true for every code, so a message with an unknown what is consumed
        // with no effect.
        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // A null obj becomes an empty extra, so extra is never null past this
                        // point.
                        handleEvent(msg.arg1, msg.obj == null ? "" : String.valueOf(msg.obj));
                        break;
                    case 2:
                        // Stored counts and batch are sent before ActLogUploader flushes its own
                        // events.
                        flushBatch();
                        ActLogUploader.getInstance().flush();
                        break;
                    case 3:
                        reportCache();
                        break;
                    case 4:
                        reportStatistic();
                        break;
                    case 5:
                        ActLogUploader.getInstance().addEvent(msg.arg1, String.valueOf(msg.obj));
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Runs on the handler thread. With logging off nothing is recorded, not even the recent id.
     * Otherwise the id is marked, then stored when batch mode is on or ActionStatistic treats it
     * as a count action, and broadcast at once in every other case.
     */
    private static void recordEvent(int statisticId, String extra) {
        if (!logEnabled) {
            Logger.debugTag("Statistic", "logSwitch off");
            return;
        }
        markEventId(statisticId);
        if (isBatchMode() || ActionStatistic.isCountAction(statisticId)) {
            storeEvent(statisticId, extra);
        } else {
            broadcastEvent(statisticId, extra);
        }
    }

    /**
     * The intent is built and sent off the handler thread via FeatureFlags.runAsync; an empty
     * extra is left out, and ids up to 300000 carry ignore_time=true.
     */
    private static void broadcastEvent(final int statisticId, final String extra) {
        if (Logger.enabled) {
            Logger.debugTag("Statistic", "event:" + statisticId + ",desc:" + extra);
        }
        FeatureFlags.runAsync(new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent();
                intent.putExtra("statistic_id", statisticId);

                if (!TextUtils.isEmpty(extra)) {
                    intent.putExtra("statistic_extra", extra);
                }
                if (isIgnoreTime(statisticId)) {
                    intent.putExtra("ignore_time", true);
                }
                StatisticReceiver.sendToService(CommonApplication.requireApplication(), "com.baidu.simeji.common.push.ACTION.WRITE_STATISTIC", intent);
            }
        });
    }

    private static void reportStatisticAsync() {
        FeatureFlags.runAsync(new Runnable() {
            @Override
            public void run() {
                reportStatisticNow(CommonApplication.requireApplication());
            }
        });
    }

    /**
     * Always schedules a flush; a report is queued only when requested and real logging is on.
     * Removing any pending message 4 first means several calls within 100 ms produce a single
     * report.
     */
    public static void refreshLogSettings(boolean reportImmediately) {
        scheduleFlush();
        if (CommonApplication.supported) {
            realLogEnabled = UserPreference.getBoolean(CommonApplication.requireApplication(), "key_real_log_switch", false);
        }
        if (reportImmediately && realLogEnabled) {
            handler.removeMessages(4);
            handler.sendMessageDelayed(handler.obtainMessage(4), 100);
        }
    }

    /**
     * Sends the recent ids as event 200533 through the normal queue, then requests a report 100 ms
     * later on a separate runner.
     */
    private static void reportCacheAsync() {
        sendEvent(200533, recentEventIds.toString());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                reportStatisticNow(CommonApplication.requireApplication());
            }
        };
        FeatureFlags.runDelayed(runnable, 100);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Count-only ids (up to 300000) just bump a counter per id and extra: two calls for 200260
     * with "1" leave key "200260=1" at 2. Other ids become JSON objects in pendingBatch. Either
     * store triggers a flush of both once it holds 100 entries.
     */
    private static void storeEvent(int statisticId, String extra) {
        if (Logger.enabled) {
            Logger.debugTag("Statistic", "event:" + statisticId + ",desc:" + extra);
        }
        if (isCountOnly(statisticId)) {
            String key = statisticId + "=" + extra;
            if (eventCounts.containsKey(key)) {
                eventCounts.put(key, eventCounts.get(key) + 1);
            } else {
                eventCounts.put(key, 1L);
            }
            if (eventCounts.size() >= 100) {
                flushCounts();
            }
        } else {
            JSONObject json = ActionStatistic.createActionJsonWithIgnoreTime(statisticId, extra, isCountOnly(statisticId));
            // A null object drops the event without creating the array.
            if (json == null) return;
            // Checked before adding, so the array holds up to 100 objects; the 101st triggers a
            // flush and then starts a fresh array.
            if (pendingBatch != null && pendingBatch.length() >= 100) {
                flushCounts();
            }
            if (pendingBatch == null) {
                pendingBatch = new JSONArray();
            }
            pendingBatch.put(json);
        }

    }

    // Remembers recently seen event ids, except a few frequent ones and ids from 400000 up
    private static void markEventId(int eventId) {
        if (eventId != 200450
                && eventId != 200452
                && eventId != 200518
                && eventId != 210009
                && eventId != 210035
                && eventId != 100629
                && eventId != 100630
                && eventId != 100631
                && eventId != 200444
                && eventId != 200465
                && eventId != 200442
                && eventId != 200466
                && eventId != 200443
                && eventId != 200451
                && eventId < 400000
                ) {
            recentEventIds.add(eventId);
        }
    }

    /**
     * Uses the same cutoff as count-only events, so ids up to 300000 are broadcast with
     * ignore_time set.
     */
    static boolean isIgnoreTime(int event) {
        return isCountOnly((event));
    }

    static void flushBatch() {
        flushCounts();
    }

    static void handleEvent(int event, String desc) {
        recordEvent(event, desc);
    }

    static void reportStatistic() {
        reportStatisticAsync();
    }

    static void reportCache() {
        reportCacheAsync();
    }

    /**
     * Only the call that brings the count to exactly zero schedules a flush, so nested enable
     * calls need matching disable calls before stored events go out.
     */
    public static void disableBatchMode() {
        int count = batchModeCount.decrementAndGet();
        if (Logger.enabled) {
            Logger.debugTag("Statistic", "disable batch mode:" + count);
        }
        if (count == 0) {
            scheduleFlush();
        }
    }

    public static void enableBatchMode() {
        int count = batchModeCount.incrementAndGet();
        if (Logger.enabled) {
            Logger.debugTag("Statistic", "enable batch mode:" + count);
        }
    }

    private static boolean isBatchMode() {
        return batchModeCount.get() > 0;
    }

    public static void onEvent(int statisticId) {
        sendEvent(statisticId, null);
    }

    public static void onEventValue(int statisticId, int value) {
        sendEvent(statisticId, String.valueOf(value));
    }

    /**
     * Ids below 100000 never reach the handler; the extra travels in msg.obj and the handler turns
     * null into "".
     */
    public static void sendEvent(int statisticId, String extra) {
        if (Logger.enabled) {
            Logger.debugTag("onEvent", "event:" + statisticId + "    desc:" + extra);
        }
        // Ids below 100000 are ignored
        if (statisticId < 100000) {
            return;
        }
        Message msg = handler.obtainMessage(1);
        msg.arg1 = statisticId;
        msg.obj = extra;
        handler.sendMessage(msg);
    }

    public static void sampleEvent(int statisticId) {
        sampleEventWithDesc(statisticId, null);
    }

    public static void sampleEventWithDesc(int feature, String desc) {
        int rate = CommonApplication.getAppConfig().getLogRate();
        sampleEventWithRate(feature, desc, rate);
    }

    /**
     * Uses the current millisecond value mod 100 as a 0–99 draw: with rate 30 the event passes
     * when it lands on 0–29, about 30% of calls. Rate 0 drops every event and 100 or more keeps
     * every one. Unlike sendEvent, ids below 100000 are not filtered here.
     */
    public static void sampleEventWithRate(int feature, String desc, int rate) {
        if ((System.currentTimeMillis() % 100) < rate) {
            Message msg = handler.obtainMessage(1);
            msg.arg1 = feature;
            msg.obj = desc;
            handler.sendMessage(msg);
        }
    }

    // Events up to 300000 are aggregated by count
    private static boolean isCountOnly(int statisticId) {
        return statisticId <= 300000;
    }

    /**
     * Takes and clears pendingBatch first, then appends one count object per key into that same
     * array, so one batch intent carries both kinds. Nothing is sent when both stores are empty; a
     * key whose id part is not a number is skipped and its stack trace printed.
     */
    private static void flushCounts() {
        JSONArray allJson = pendingBatch;
        pendingBatch = null;
        if (eventCounts.size() > 0) {
            if (allJson == null) {
                allJson = new JSONArray();
            }
            for (Map.Entry<String, Long> entry : eventCounts.entrySet()) {
                int splitIndex = entry.getKey().indexOf("=");
                if (splitIndex >= 0) {
                    try {
                        int key = Integer.valueOf(entry.getKey().substring(0, splitIndex));
                        JSONObject json = ActionStatistic.createActionJsonWithCount(key, entry.getKey().substring(splitIndex + 1), true, entry.getValue());
                        if (json != null) {
                            allJson.put(json);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Cleared after the loop, so the count map starts empty after every flush.
            eventCounts.clear();
        }
        if (allJson != null) {
            sendBatch(allJson);
        }
    }

    /**
     * Drops any pending flush before queuing a new one, so calls within 50 ms of each other lead
     * to one flush.
     */
    private static void scheduleFlush() {
        handler.removeMessages(2);
        handler.sendMessageDelayed(handler.obtainMessage(2), 50L);
    }

    public static void reportEmojiTone(Context context) {
        // The flag key includes the SDK level and defaults to true, so nothing is reported while
        // it is still unset or true for the current level.
        boolean firstCheck = UserPreference.getBoolean(context, "key_first_check_emoji_tone" + Build.VERSION.SDK_INT, true);
        if (firstCheck) {
            return;
        }
        boolean hasEmojiTone = UserPreference.getBoolean(context, "key_has_emoji_tone", false);
        if (hasEmojiTone) {
            StatisticManager2.onEvent(100784);
        }
    }

    public static void reportNumberRow() {
        boolean on = UserPreference.getBoolean(CommonApplication.requireApplication(), "key_number_row_enabled", false);
        onEventValue(200260, on ? 1 : 0);
    }

    public static void reportEmojiTranslate() {
        boolean openTranslate = UserPreference.getBoolean(CommonApplication.requireApplication(), "key_use_emoji_cloud_translate", false);
        boolean userOpenTranslate = UserPreference.getBoolean(CommonApplication.requireApplication(), "key_emoji_translate_user_enable", false);
        if (openTranslate && userOpenTranslate) {
            onEvent(100915);
        }
    }

    public static void reportShareStatus() {
        boolean share = UserPreference.getBoolean(CommonApplication.requireApplication().getApplicationContext(), "key_share_status_enabled", true);
        if (share) {
            onEvent(100841);
        } else {
            onEvent(100842);
        }
    }

    /**
     * Sends the report intent directly from the calling thread, bypassing the handler.
     */
    public static void reportStatisticNow(Context context) {
        if (Logger.enabled) {
            Logger.debugTag("Statistic", "force reportStatistic");
        }
        StatisticReceiver.sendToService(context, "com.baidu.simeji.common.push.SEND_ACTION_STATISTIC", new Intent());
    }

    public static void reportAppUpdate(Context context) {
        StatisticReceiver.sendToService(context, "com.baidu.simeji.common.push.APP_UPDATE", new Intent());
    }

    public static void reportSymbolEnabled() {
        boolean share = UserPreference.getBoolean(CommonApplication.requireApplication().getApplicationContext(), "key_symbol_enabled", false);
        onEventValue(200289, share ? 1 : 0);
    }

    /**
     * Handled on the handler thread by reportCache, which sends the recent ids and then requests a
     * report.
     */
    public static void scheduleReportCache() {
        handler.sendMessage(handler.obtainMessage(3));
    }

    private static void sendBatch(@NonNull JSONArray batches) {
        if (Logger.enabled) {
            Logger.debugTag("Statistic", "send batches");
        }
        // The array is converted to a string before the async hop, so the worker sends that string
        // rather than the array itself; any exception while sending goes to ErrorReporter instead
        // of being thrown.
        final String batchJson = batches.toString();
        FeatureFlags.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("statistic_extra", batchJson);
                    StatisticReceiver.sendToService(CommonApplication.requireApplication(), "com.baidu.simeji.common.push.ACTION.WRITE_BATCH_STATISTIC", intent);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }
        });
    }
}
