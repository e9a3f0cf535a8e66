/*
 * Queues Runnables until ImeLifecycleManager dispatches ON_COOL_START_FINISHED, then runs them in
 * posting order on the dispatching thread. register must be called first, or queued tasks never
 * run. unregister stops listening and drops every task still waiting.
 */
package event.dispatch;

import java.util.LinkedList;

public class LifecycleDispatcher implements LifecycleListener {

    private static volatile LifecycleDispatcher instance;
    /**
     * FIFO queue: add appends at the tail and pop takes from the head.
     */
    private LinkedList<Runnable> pendingTasks = new LinkedList<>();

    private LifecycleDispatcher() {
    }

    private void runPendingTasks() {
        if (pendingTasks != null) {
            // The loop checks isEmpty again after each task, so tasks posted by a running task are
            // run in the same pass.
            while (!pendingTasks.isEmpty()) {
                Runnable runnable = pendingTasks.pop();
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }

    public static LifecycleDispatcher getInstance() {
        if (instance == null) {
            synchronized (LifecycleDispatcher.class) {
                if (instance == null) {
                    instance = new LifecycleDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Null is ignored. A task posted after the event has been handled waits for the next
     * ON_COOL_START_FINISHED.
     */
    public void post(Runnable runnable) {
        if (pendingTasks != null && runnable != null) {
            pendingTasks.add(runnable);
        }
    }

    public void register() {
        ImeLifecycleManager.getInstance().register(this, ImeLifecycleManager.LifecycleEvent.ON_COOL_START_FINISHED);
    }

    public void unregister() {
        ImeLifecycleManager.getInstance().unregister(this, ImeLifecycleManager.LifecycleEvent.ON_COOL_START_FINISHED);
        if (pendingTasks != null) {
            pendingTasks.clear();
        }
    }

    @Override
    public void onLifecycleEvent(ImeLifecycleManager.LifecycleEvent event) {
        switch (event) {
            case ON_COOL_START_FINISHED: {
                runPendingTasks();
                break;
            }
            default:
                break;
        }
    }

}
