/*
 * Reacts to three broadcast actions. A daily alarm action starts a batch of reporting, dictionary,
 * skin, voice and upload jobs. One action triggers an immediate dictionary download for the
 * current locale, and another refreshes external storage state. The alarm path is throttled by a
 * timestamp in MainProcessPrefs, so repeated alarms within minExecuteInterval do nothing. A batch
 * that passes the check runs as one task on WorkerThreadPool, in a fixed order.
 */
package com.baidu.simeji.common.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.PowerSaveViews;
import util.SchedulerTasks;
import util.UserAccountSync;

import com.baidu.simeji.common.statistic.StatisticHelper;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.egg.EggsRequestManager;
import com.baidu.simeji.skins.data.ApkSkinProvider;
import com.baidu.simeji.skins.data.SkinManager;
import com.baidu.simeji.voice.VoiceConfigFetcher;

import emoji.EmojiSkinUpdater;

import app.util2.WorkerThreadPool;

import prefs.MainProcessPrefs;

import app.debug.DebugFlags;

public class SchedulerBroadcastReceiver extends BroadcastReceiver {
    /** The period of the daily alarm that sends "NetworkUtils.AlarmReceiver". */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    /**
     * Minimum gap between batch runs: 5 × 60 × 1000 = 300,000 ms with debug flags on, and 6 × 60 ×
     * 60 × 1000 = 21,600,000 ms otherwise.
     */
    public static final long minExecuteInterval = DebugFlags.enabled ? 5 * 60 * 1000L : 6 * 60 * 60 * 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The application context is passed on because the queued job keeps using it after
        // onReceive has returned. Actions that match none of the branches are ignored.
        if ("NetworkUtils.AlarmReceiver".equals(action)) {
            //local scheduler task
            runScheduledJobs(context.getApplicationContext());
        } else if ("download.dict.immediately.action".equals(action)) {
            DictionaryUtils.downloadAllLanguages(DictionaryUtils.getCurrentLocaleTag(), DictionaryUtils.getCurrentLanguageBase());
        } else if ("sdcard.available.action".equals(action)) {
            ExternalStrageUtil.scheduleMediaStateUpdate();
        }
    }

    private void runScheduledJobs(final Context context) {
        long lastExecuteTime = MainProcessPrefs.getLong(context, "scheduler_job_execute_time", 0L);
        // Math.abs also counts a clock set backwards as elapsed distance. For example, a last run
        // stamped one hour in the future still gives 3,600,000 ms, which is below the six-hour
        // gap, so the batch is skipped.
        if (Math.abs(System.currentTimeMillis() - lastExecuteTime) < minExecuteInterval) {
            return;
        }
        // The stamp is written before the jobs are queued, so a batch that fails part-way is not
        // retried until the interval has passed again.
        MainProcessPrefs.putLong(context, "scheduler_job_execute_time", System.currentTimeMillis());
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StatisticHelper.reportDaily(context);
                StatisticHelper.reportImeInfo(context);
                DictionaryUtils.scheduleUpdate();
                DictionaryUtils.downloadAllLanguages(DictionaryUtils.getCurrentLocaleTag(), DictionaryUtils.getCurrentLanguageBase());
                StatisticManager2.refreshLogSettings(false);
                ApkSkinProvider.getInstance().updateSupportVersions();
                SkinManager.getInstance().refreshSkins();
                SkinManager.getInstance().syncSkins();
                VoiceConfigFetcher.fetchEngineConfigList();
                SchedulerTasks.retryFailedUploads();

                // This event is reported only when the app is exempt from battery optimizations.
                if (PowerSaveViews.isIgnoringBatteryOptimizations(context)) {
                    StatisticManager2.onEvent(100327);
                }
                StatisticManager2.reportNumberRow();
                StatisticManager2.reportSymbolEnabled();
                StatisticManager2.reportShareStatus();
                StatisticManager2.reportEmojiTone(context);
                StatisticManager2.reportEmojiTranslate();
                EmojiSkinUpdater.checkSkinUpdate();
                UserAccountSync.uploadLastUser();
                EggsRequestManager.requestEggsOnce(context);
            }
        });
    }
}
