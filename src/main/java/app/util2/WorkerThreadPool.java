/*
 * Wraps Runnables in PriorityCallable and submits them through the bolts Task API, as a singleton
 * Executor. Each method picks a different Task entry point or executor: background, high, single,
 * or one chosen by a flag. A null Runnable is skipped without error. The caller's stack is
 * captured only when tracing is requested and logging is on.
 */
package app.util2;

import com.gclub.global.lib.task.PriorityCallable;
import com.gclub.global.lib.task.bolts.Task;

import util.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

@Deprecated
public class WorkerThreadPool implements Executor {

    /**
     * One more than the core count, capped at 16: 8 cores give 9, and 20 cores give 16.
     */
    public static final int maxThreads = Math.min(Runtime.getRuntime().availableProcessors() + 1, 16);
    private static final String TAG = "WorkerThreadPool";
    private static final WorkerThreadPool INSTANCE = new WorkerThreadPool();

    private WorkerThreadPool() {
    }

    public static WorkerThreadPool getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        // Plain Executor use goes to the background executor.
        executeHighOrBackground(task, false);
    }

    public void executeWithPriority(final Runnable task, int priority) {
        Task.callInBackground(new PriorityCallable<String>(new Callable<String>() {
            @Override
            public String call() {
                if (task != null) {
                    task.run();
                }
                return null;
            }
        }, priority));
    }

    /**
     * The flag chooses Task.HIGH_EXECUTOR or Task.BACKGROUND_EXECUTOR. This callable is built
     * without a priority argument.
     */
    public void executeHighOrBackground(final Runnable task, boolean high) {
        Task.call(new PriorityCallable<String>(new Callable<String>() {
            @Override
            public String call() {
                if (task != null) {
                    task.run();
                }
                return null;
            }
        }), high ? Task.HIGH_EXECUTOR : Task.BACKGROUND_EXECUTOR);
    }

    public void executeInHighWithTrace(final Runnable task) {
        StackTraceElement[] stackTrace;
        if (Logger.enabled) {
            // The stack is captured on the submitting thread, so a later failure log shows who
            // queued the task, not the worker's stack.
            stackTrace = Thread.currentThread().getStackTrace();
        } else {
            stackTrace = null;
        }

        Task.callInHigh(new PriorityCallable<String>(new Callable<String>() {
            @Override
            public String call() {
                try {
                    if (task != null) {
                        task.run();
                    }
                } catch (Exception e) {
                    if (Logger.enabled && stackTrace != null) {
                        StringBuilder sb = new StringBuilder();
                        for (StackTraceElement element : stackTrace) {
                            sb.append(element.toString());
                            sb.append("\n");
                        }
                        Logger.errorTag(TAG, " Exception = " + e);
                        Logger.errorTag(TAG, " Trace = " + sb);
                    }
                }
                return null;
            }
        }));
    }

    public void executeInHigh(final Runnable task, int priority) {
        Task.callInHigh(new PriorityCallable<String>(new Callable<String>() {
            @Override
            public String call() {
                if (task != null) {
                    task.run();
                }
                return null;
            }
        }, priority));
    }

    /**
     * The priority is passed through to the callable handed to callInSingle.
     */
    public void executeSingle(final Runnable task, int priority) {
        Task.callInSingle(new PriorityCallable(new Callable() {
            @Override
            public Object call() {
                if (task != null) {
                    task.run();
                }
                return null;
            }
        }, priority));
    }
}
