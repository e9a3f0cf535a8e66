/*
 * Relays screen on, screen off and user-present broadcasts to the listeners of one process-wide
 * receiver. register must run first: addListener and removeListener do nothing while no instance
 * exists, so listeners added earlier are dropped. unregister empties the listener set, unregisters
 * from the application context and clears the instance, after which register builds a new receiver
 * and listeners must be added again.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import util.Logger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ScreenStateReceiver extends BroadcastReceiver {
    public static String TAG = "ScreenOnReceiver";

    /**
     * volatile so the unlocked null checks in register, addListener and removeListener see a fully
     * built receiver.
     */
    private static volatile ScreenStateReceiver instance;

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private Set<ScreenStateListener> listeners = new CopyOnWriteArraySet<>();

    private ScreenStateReceiver() {
    }

    public static void addListener(ScreenStateListener listener) {
        // Reads the field once into a local so a concurrent unregister setting it to null cannot
        // slip in between the check and the use.
        ScreenStateReceiver receiver = instance;
        if (receiver != null) {
            receiver.listeners.add(listener);
        }
    }

    public static void register(Context context) {
        if (context == null) {
            return;
        }
        if (instance == null) {
            synchronized (ScreenStateReceiver.class) {
                if (instance == null) {
                    instance = new ScreenStateReceiver();

                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_SCREEN_ON);
                    filter.addAction(Intent.ACTION_SCREEN_OFF);
                    filter.addAction(Intent.ACTION_USER_PRESENT);

                    // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED; older
                    // releases use the two-argument call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.getApplicationContext().registerReceiver(instance, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        context.getApplicationContext().registerReceiver(instance, filter);
                    }
                    Logger.debugTag(TAG, "RegisterScreenReceiver");
                }
            }
        }
    }

    public static void removeListener(ScreenStateListener listener) {
        ScreenStateReceiver receiver = instance;
        if (receiver != null) {
            receiver.listeners.remove(listener);
        }
    }

    public static void unregister(Context context) {
        if (context == null) {
            return;
        }
        Logger.debugTag(TAG, "UnregisterPackageReceiver");
        if (instance != null) {
            // Removing inside the loop is allowed because a CopyOnWriteArraySet iterator walks a
            // snapshot taken when the loop starts.
            Set<ScreenStateListener> listenerTemps = instance.listeners;
            for (ScreenStateListener listener : listenerTemps) {
                removeListener(listener);
            }
            context.getApplicationContext().unregisterReceiver(instance);
            instance = null;
        }

    }

    /**
     * Each action is dispatched to every listener currently in the set; unknown actions are
     * ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            for (ScreenStateListener listener : listeners) {
                listener.onScreenOn();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            for (ScreenStateListener listener : listeners) {
                listener.onScreenOff();
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            for (ScreenStateListener listener : listeners) {
                listener.onUserPresent();
            }
        }
    }
}
