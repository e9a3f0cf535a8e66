/*
 * Relays package added, fully removed and replaced broadcasts to registered listeners, passing
 * each the bare package name. register lazily creates one process-wide receiver under
 * double-checked locking, registers it with the application context, and then adds the caller's
 * listener. Listeners live in a CopyOnWriteArraySet, so registering the same listener twice keeps
 * one entry and onReceive can iterate while other threads add.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;

public class PackageChangeReceiver extends BroadcastReceiver {

    /**
     * Eight characters; onReceive cuts this prefix off the intent's data string, so "package:a.b"
     * becomes "a.b".
     */
    private static final int PACKAGE_SCHEME_LENGTH = "package:".length();

    /**
     * volatile so the unlocked first null check in register sees a fully constructed receiver
     * published by another thread.
     */
    private static volatile PackageChangeReceiver instance;

    private Set<PackageListener> listeners = new CopyOnWriteArraySet<PackageListener>();

    public interface PackageListener {
        void onPackageAdded(String packageName);
        void onPackageFullyRemoved(String packageName);
        void onPackageReplaced(String packageName);
    }

    private PackageChangeReceiver() {
    }

    private void addListener(PackageListener listener) {
        listeners.add(listener);
    }

    public static void register(Context context, PackageListener listener) {
        // A null argument returns before any receiver is created or registered.
        if (listener == null || context == null) {
            return;
        }
        if (instance == null) {
            synchronized (PackageChangeReceiver.class) {
                if (instance == null) {
                    instance = new PackageChangeReceiver();

                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
                    filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                    // Package broadcasts carry a package: data URI, and a filter without this
                    // scheme would not match them.
                    filter.addDataScheme("package");

                    // Registered on the application context so the registration is not bound to
                    // the caller's lifetime.
                    context.getApplicationContext().registerReceiver(instance, filter);
                }
            }
        }
        // Runs on every call, outside the lock, so later callers only add their listener to the
        // existing receiver.
        instance.addListener(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            String packageName = intent.getDataString().substring(PACKAGE_SCHEME_LENGTH);
            for (PackageListener listener : listeners) {
                listener.onPackageAdded(packageName);
            }
        } else if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
            String packageName = intent.getDataString().substring(PACKAGE_SCHEME_LENGTH);
            for (PackageListener listener : listeners) {
                listener.onPackageFullyRemoved(packageName);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            String packageName = intent.getDataString().substring(PACKAGE_SCHEME_LENGTH);
            for (PackageListener listener : listeners) {
                listener.onPackageReplaced(packageName);
            }
        }
    }
}
