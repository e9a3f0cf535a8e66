/*
 * Forwards two system broadcasts, network connectivity changes and install referrer, to
 * StatisticService. It rewrites each as an internal statistic action and sends it through
 * StatisticReceiver.sendToService. The forwarding is deferred through Task.callInSingle instead of
 * running inside onReceive, and other actions fall through the switch untouched.
 */
package com.baidu.simeji.common.statistic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.gclub.global.lib.task.bolts.Task;

import java.util.concurrent.Callable;

public class GlobalMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                Task.callInSingle(new Callable<Object>() {
                    @Override
                    public Object call() {
                        // sendToService retargets the intent it is given, so a copy is made to
                        // leave the received broadcast intent unchanged; the copy carries its
                        // extras along.
                        Intent copyIntent = new Intent(intent);
                        copyIntent.setComponent(null);
                        StatisticReceiver.sendToService(context, "com.baidu.simeji.common.push.CONNECTIVITY_CHANGE", copyIntent);
                        return null;
                    }
                });
                break;
            case "com.android.vending.INSTALL_REFERRER":
                Task.callInSingle(new Callable<Object>() {
                    @Override
                    public Object call() {
                        Intent copyIntent = new Intent(intent);
                        copyIntent.setComponent(null);
                        StatisticReceiver.sendToService(context, "com.baidu.simeji.common.push.INSTALL_REFERRER", copyIntent);
                        return null;
                    }
                });
                break;
        }
    }
}
