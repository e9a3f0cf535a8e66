package app.drawable.dynamic;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Runs frame loads on an executor, at most one pending load per key: asking again for a frame
 * whose load hasn't started yet does not queue it twice. Clearing pendingTasks drops the loads
 * not yet started.
 */
public class KeyedTaskRunner {

    private final Executor executor;
    public final Set<Integer> pendingTasks = ConcurrentHashMap.newKeySet();

    public KeyedTaskRunner(Executor executor) {
        this.executor = executor;
    }

    public void submit(final int key, final KeyedRunnable task) {
        if (!pendingTasks.add(key)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pendingTasks.remove(key)) {
                    task.run();
                }
            }
        });
    }
}
