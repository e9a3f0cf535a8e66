/*
 * Runs each statistic intent on the IntentService worker, one at a time, after
 * StatisticManager.waitForInit. The command is the statistic_action extra when present, and the
 * intent action otherwise. Each recognized command records or uploads action statistics through
 * ActionStatistic, sends UU reports through UuReporter, or stores referrer, keyboard or charging
 * state in StatisticManager and CommonApplication. Unrecognized commands do nothing.
 */
package com.baidu.simeji.common.statistic;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import app3.CommonApplication;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class StatisticService extends IntentService {
    public static final String serviceName = "StatisticService";

    public StatisticService() {
        super(serviceName);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Waits for initialization before any command touches StatisticManager or ActionStatistic.
        StatisticManager.waitForInit();
        String action = intent.getStringExtra("statistic_action");
        // Intents from sendToService carry the extra, while broadcasts passed straight through by
        // StatisticReceiver only have their own action. An intent with neither is dropped.
        if (action == null) {
            action = intent.getAction();
            if (action == null) {
                return;
            }
        }

        switch (action) {
            case "com.baidu.simeji.common.push.CONNECTIVITY_CHANGE":
                ActionStatistic.sendActions(this, false);
                UuReporter.uploadUuAsync(this);
                break;
            case "com.baidu.simeji.common.push.SEND_UU_STATISTIC":
                String extra = intent.getStringExtra("statistic_extra");
                StatisticManager.setUuExtra(this, extra);
                UuReporter.uploadUu(this, extra);
                break;
            case "com.baidu.simeji.common.push.KEYBOARD_SHOW":
                CommonApplication.keyboardShow = intent.getBooleanExtra("extra_keyboard_show", false);
                // The flag is stored either way, but pending actions are tried again only when the
                // keyboard is hidden.
                if (!CommonApplication.keyboardShow) {
                    ActionStatistic.trySendActions(this, false, false);
                }
                break;
            case "com.baidu.simeji.common.push.ACTION.WRITE_STATISTIC":
                int statisticId = intent.getIntExtra("statistic_id", -1);
                String statisticInfo = intent.getStringExtra("statistic_extra");
                boolean ignoreTime = intent.getBooleanExtra("ignore_time", false);
                // statistic_id defaults to -1, so an intent without an id records nothing. Count
                // actions also trigger a UU upload.
                if (statisticId > 0) {
                    ActionStatistic.recordAction(this, statisticId, statisticInfo, ignoreTime);
                    ActionStatistic.sendActions(this, false);
                    if (ActionStatistic.isCountAction(statisticId)) {
                        UuReporter.uploadUuAsync(this);
                    }
                }
                break;
            case "com.baidu.simeji.common.push.BATTERY_CHARGING":
                CommonApplication.charging = intent.getBooleanExtra("extra_battery_charging", false);
                // As with keyboard state, the flag is always stored, and sending is attempted only
                // while charging.
                if (CommonApplication.charging) {
                    ActionStatistic.trySendActions(this, false, false);
                }
                break;
            case "com.baidu.simeji.common.push.INSTALL_REFERRER": {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                String referrer = intent.getStringExtra("referrer");
                // An empty or missing referrer is stored as "unknown".
                StatisticManager.setReferrer(this, TextUtils.isEmpty(referrer) ? "unknown" : referrer);
                UuReporter.uploadUuAsync(this);
                break;
            }
            case "com.baidu.simeji.common.push.SEND_ACTION_STATISTIC":
                // Only this command passes true to sendActions; every other caller here passes
                // false.
                ActionStatistic.sendActions(this, true);
                break;
            case "com.baidu.simeji.common.push.ACTION.WRITE_BATCH_STATISTIC":
                String content = intent.getStringExtra("statistic_extra");
                ActionStatistic.appendBatchData(this, content);
                ActionStatistic.sendActions(this, false);
                UuReporter.uploadUuAsync(this);
                break;
            case "com.baidu.simeji.common.push.APP_UPDATE":
                ActionStatistic.backupOtherFiles(this);
                break;
            case "com.baidu.simeji.common.push.SAVE_APPSFLYER_REFERRER":
                String referrer = intent.getStringExtra("extra_referrer");
                String campaign = intent.getStringExtra("extra_campaign");
                // Nothing is stored when both values are empty; otherwise each non-empty value is
                // saved on its own.
                if (TextUtils.isEmpty(referrer) && TextUtils.isEmpty(campaign)) {
                    return;
                }
                if (!TextUtils.isEmpty(referrer)) {
                    StatisticManager.setAppsflyerReferrer(this, referrer);
                }
                if (!TextUtils.isEmpty(campaign)) {
                    StatisticManager.setAppsflyerCampaign(this, campaign);
                }
                break;
        }
    }
}
