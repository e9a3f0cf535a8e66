package app.listeners;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Collects holders of GL resources that were dropped (from their finalizers, on any thread) and
 * releases them on the main thread, where the renderer's GL calls run.
 */
public final class ListenerRegistry {

    private static final ArrayList<Lifecycle> pending = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static boolean scheduled;

    private ListenerRegistry() {
    }

    public static void addListener(Lifecycle lifecycle) {
        synchronized (pending) {
            pending.add(lifecycle);
            if (scheduled) {
                return;
            }
            scheduled = true;
        }
        mainHandler.post(ListenerRegistry::releasePending);
    }

    /** Releases everything collected so far. */
    public static void releasePending() {
        ArrayList<Lifecycle> batch;
        synchronized (pending) {
            batch = new ArrayList<>(pending);
            pending.clear();
            scheduled = false;
        }
        for (Lifecycle l : batch) {
            l.release();
        }
    }
}
