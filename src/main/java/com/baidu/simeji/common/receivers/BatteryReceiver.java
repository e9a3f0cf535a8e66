/*
 * Turns power-connection broadcasts into a charging flag that is pushed to registered listeners. A
 * caller passes a receiver instance to registerChargingReceiver. For each matching broadcast,
 * onReceive reads the sticky battery-changed intent, derives charging from its status, and calls
 * every listener in the static set. The listener set is shared by all receiver instances, and
 * nothing here removes entries from it.
 */
package com.baidu.simeji.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import util.Logger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BatteryReceiver extends BroadcastReceiver {

    /**
     * The copy-on-write set lets onReceive iterate while addListener runs on another thread.
     * Adding the same listener twice keeps one entry.
     */
    private static Set<BatteryListener> listeners = new CopyOnWriteArraySet<>();
    public static void registerChargingReceiver(Context ctx, BroadcastReceiver receiver){
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.BATTERY_OKAY");
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        ctx.registerReceiver(receiver, filter);
    }

    public static void addListener(BatteryListener listener){
        if(listener!=null){
            listeners.add(listener);
        }
    }

    public interface BatteryListener {
        void onChargingChanged(boolean isCharging);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent!=null){
            try{
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver returns the current sticky battery-changed intent
                // without subscribing. If that intent is null, the resulting exception is caught
                // and logged below.
                Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);

                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // Full counts as charging, so a plugged-in device at 100% reports true. A missing
                // status (-1) reports false.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;

                for(BatteryListener listener : listeners){
                    listener.onChargingChanged(isCharging);
                }

                Logger.debugTag("BatteryReceiver", "isCharging:"+isCharging);
            }catch(Throwable throwable){
                Logger.errorTag("BatteryReceiver", throwable.toString());
            }
        }
    }

}
