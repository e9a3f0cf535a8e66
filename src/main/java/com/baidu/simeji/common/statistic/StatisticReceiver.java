/*
 * Routes intents to StatisticService. sendToService tags an intent with a statistic_action extra,
 * which the service reads before the intent's own action. onReceive forwards any received
 * broadcast as is, so the service falls back to that broadcast's action.
 */
package com.baidu.simeji.common.statistic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.Logger;

import com.gclub.global.lib.task.bolts.Task;

import java.util.concurrent.Callable;

public class StatisticReceiver extends BroadcastReceiver {
    public static void sendToService(Context context, String action, Intent intent) {
        if (context == null || action == null || intent == null) {
            return;
        }

        // startService failures are logged rather than thrown; null arguments make the method
        // return silently.
        try {
            intent.setClass(context, StatisticService.class);
            intent.putExtra("statistic_action", action);
            context.startService(intent);
        } catch (Exception e) {
            Logger.error(e.toString());
        }

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Task.callInSingle(new Callable<Object>() {
            @Override
            public Object call() {
                if (context == null || intent == null) {
                    return null;
                }
                intent.setClass(context, StatisticService.class);
                context.startService(intent);
                return null;
            }
        });
    }
}
