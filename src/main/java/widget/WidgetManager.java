/*
 * Runs widget work on three paths: a locked queue drained by flushQueued on the calling thread, a
 * dedicated HandlerThread for database work, and a Handler on the constructing thread. postDelayed
 * waits on the app's handler and then enqueues through post, which also calls app.onUpdate.
 * removeCallbacks cancels a task at either stage. flushQueued also counts down each registered
 * RenderJob and dispatches it by slot once its count runs out. Removals go through the static
 * pendingTasks list and are applied after enumeration, so the Vector is not changed mid-loop.
 */
package widget;

import android.os.Handler;
import android.os.HandlerThread;

import app.gl.GlUtil;
import easing.TaskQueue;
import render5.RenderJob;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class WidgetManager {
    private Handler databaseHandler;

    private HandlerThread databaseThread;

    /**
     * Filled by post and drained by flushQueued, both under lock.
     */
    private ArrayList<Runnable> queuedRunnables;

    private ArrayList<Runnable> deferredRunnables;

    private Object lock;

    private boolean running = false;

    private Vector<RenderJob> widgetViews = new Vector<RenderJob>();

    private WidgetApp app;

    /**
     * Maps a caller's task to the wrapper posted on the app handler, so removeCallbacks can find
     * and cancel it.
     */
    private HashMap<Runnable, Runnable> taskMap = new HashMap<Runnable, Runnable>();

    /**
     * Static, so it is shared by every manager. It collects job changes during flushQueued and is
     * cleared at the end.
     */
    private static ArrayList<PendingTask> pendingTasks = new ArrayList<PendingTask>();

    private final Handler mainHandler;

    class PendingTask {
        public RenderJob view;

        public boolean addition;

        public PendingTask(RenderJob contentView, boolean addition) {
            view = contentView;
            this.addition = addition;
        }
    }

    public WidgetManager(WidgetApp app) {
        this.app = app;
        queuedRunnables = new ArrayList<Runnable>();
        deferredRunnables = new ArrayList<Runnable>();
        lock = new Object();
        databaseThread = new HandlerThread("WidgetManager Database Operating");
        databaseThread.start();
        databaseHandler = new Handler(databaseThread.getLooper());
        mainHandler = new Handler();
    }

    public void flushDeferred() {
        running = true;

        while (true) {
            // Each task runs while holding the lock, so post from another thread waits. A task
            // that posts on this same thread re-enters the monitor, and its task is drained in
            // this loop.
            synchronized (lock) {
                if (deferredRunnables.isEmpty()) {
                    break;
                } else {
                    deferredRunnables.remove(0).run();
                }
            }
        }

        running = false;
    }

    public void postToMain(Runnable task) {
        mainHandler.post(task);
    }

    public void flushQueued() {
        running = true;

        while (true) {
            synchronized (lock) {
                if (queuedRunnables.isEmpty()) {
                    break;
                } else {
                    queuedRunnables.remove(0).run();
                }
            }
        }

        GlUtil.assertNoGlError("");

        if (widgetViews.size() > 0) {
            Enumeration<RenderJob> wvl = widgetViews.elements();
            while (wvl.hasMoreElements()) {
                RenderJob w = wvl.nextElement();
                // The count drops once per flush. For example, a count of 3 dispatches on the
                // third flush, when it reaches 0. Jobs still counting call onUpdate when enabled.
                if (--w.count < 1) {
                    pendingTasks.add(new PendingTask(w, false));
                    // Slot 0 goes to the main handler, slot 1 runs inline, slot 2 goes to the
                    // database thread, and other values do nothing.
                    switch (w.slot) {
                        case 0:
                            postToMain(w);
                            break;
                        case 1:
                            w.run();
                            break;
                        case 2:
                            postToDatabase(w);
                        default:
                            break;
                    }
                } else {
                    if (w.enabled) {
                        app.onUpdate();
                    }
                }
            }
        }

        running = false;
        // Additions and removals are applied only after enumeration has finished.
        for (int i = 0; i < pendingTasks.size(); i++) {
            PendingTask task = pendingTasks.get(i);
            if (task != null) {
                if (task.addition) {
                    widgetViews.addElement(task.view);
                } else {
                    widgetViews.removeElement(task.view);
                }
            }
        }
        pendingTasks.clear();
        GlUtil.assertNoGlError("");
        TaskQueue.runAll();
    }

    public void postDelayed(final Runnable task, long delay) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The mapping is dropped before queueing, so a later removeCallbacks removes the
                // task from queuedRunnables instead.
                taskMap.remove(task);
                post(task);
            }
        };

        // Posting the same task again replaces its entry, so removeCallbacks then cancels only the
        // latest wrapper.
        taskMap.put(task, r);
        app.getHandler().postDelayed(r, delay);
    }

    public void post(final Runnable task) {
        if (task != null) {
            synchronized (lock) {
                queuedRunnables.add(task);
                app.onUpdate();
            }
        }
    }

    public void postToDatabase(Runnable task) {
        databaseHandler.post(task);
    }

    public void removeCallbacks(Runnable task) {
        if (task != null) {
            // A delayed task is cancelled on the handler. Otherwise the first queued occurrence is
            // removed.
            Runnable r = taskMap.get(task);
            if (r != null) {
                taskMap.remove(task);
                app.getHandler().removeCallbacks(r);
            } else {
                synchronized (lock) {
                    queuedRunnables.remove(task);
                }
            }
        }
    }
}
