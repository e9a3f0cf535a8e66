/*
 * Broadcast hook that, only while DebugFlags.enabled is set, sets the monkey barrier from an
 * intent extra by name. The name is matched case-insensitively against MonkeyBarrier.NAMES, and
 * the first matching index is stored. An empty or unknown name changes nothing.
 */
package com.baidu.simeji.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.debug.DebugFlags;
import app.debug.MonkeyBarrier;

public class DebugReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DebugFlags.enabled) {
            return;
        }
        String action = intent.getAction();
        switch (action){
            case "com.baidu.simeji.debug.action.SET_MONKEY_BARRIER": {
                String barrierName = intent.getStringExtra("extra_barrier");
                if (!TextUtils.isEmpty(barrierName)) {
                    for (int i = 0; i < MonkeyBarrier.NAMES.length; i++) {
                        if (barrierName.equalsIgnoreCase(MonkeyBarrier.NAMES[i])) {
                            Log.d("DebugReceiver", "SET_MONKEY_BARRIER: " + barrierName);
                            MonkeyBarrier.setBarrier(i);
                            break;
                        }
                    }
                }
            }
        }
    }
}
