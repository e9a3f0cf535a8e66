package com.gclub.global.lib.task.bolts;

import com.gclub.global.lib.task.PriorityCallable;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import bolts.CancellationToken;

/**
 * Stand-in for the maker's task library. It hands the work on to bolts-tasks (bolts.Task) and
 * adds the library's own executors: HIGH_EXECUTOR (a separate pool, so urgent work does not wait
 * behind background work) and a single-thread executor for callInSingle. On the pools the library
 * owns, a PriorityCallable with a higher priority runs first when work queues up.
 */
public class Task<TResult> {
    public static final Executor BACKGROUND_EXECUTOR = bolts.Task.BACKGROUND_EXECUTOR;
    public static final Executor UI_THREAD_EXECUTOR = bolts.Task.UI_THREAD_EXECUTOR;
    public static final Executor HIGH_EXECUTOR = priorityPool("task-high",
            Math.max(2, Runtime.getRuntime().availableProcessors()));
    public static final Executor SINGLE_EXECUTOR = priorityPool("task-single", 1);

    private final bolts.Task<TResult> task;

    private Task(bolts.Task<TResult> task) {
        this.task = task;
    }

    public static <TResult> Task<TResult> call(Callable<TResult> callable, Executor executor) {
        return call(callable, executor, null);
    }

    public static <TResult> Task<TResult> call(Callable<TResult> callable, Executor executor,
                                               CancellationToken token) {
        return new Task<>(bolts.Task.call(callable, withPriority(executor, callable), token));
    }

    public static <TResult> Task<TResult> callInBackground(Callable<TResult> callable) {
        return call(callable, BACKGROUND_EXECUTOR, null);
    }

    public static <TResult> Task<TResult> callInHigh(Callable<TResult> callable) {
        return call(callable, HIGH_EXECUTOR, null);
    }

    public static <TResult> Task<TResult> callInHigh(Callable<TResult> callable, CancellationToken token) {
        return call(callable, HIGH_EXECUTOR, token);
    }

    public static <TResult> Task<TResult> callInSingle(Callable<TResult> callable) {
        return call(callable, SINGLE_EXECUTOR, null);
    }

    public static Task<Void> delay(long delay) {
        return new Task<>(bolts.Task.delay(delay));
    }

    public boolean isFaulted() {
        return task.isFaulted();
    }

    public TResult getResult() {
        return task.getResult();
    }

    public <TContinuationResult> Task<TContinuationResult> continueWith(
            Continuation<TResult, TContinuationResult> continuation) {
        return new Task<>(task.continueWith(wrap(continuation)));
    }

    public <TContinuationResult> Task<TContinuationResult> continueWith(
            Continuation<TResult, TContinuationResult> continuation, Executor executor) {
        return continueWith(continuation, executor, null);
    }

    public <TContinuationResult> Task<TContinuationResult> continueWith(
            final Continuation<TResult, TContinuationResult> continuation, Executor executor,
            CancellationToken token) {
        return new Task<>(task.continueWith(wrap(continuation), executor, token));
    }

    public <TContinuationResult> Task<TContinuationResult> onSuccess(
            Continuation<TResult, TContinuationResult> continuation, Executor executor) {
        return new Task<>(task.onSuccess(wrap(continuation), executor));
    }

    private static <A, B> bolts.Continuation<A, B> wrap(final Continuation<A, B> continuation) {
        return new bolts.Continuation<A, B>() {
            @Override
            public B then(bolts.Task<A> t) throws Exception {
                return continuation.then(new Task<>(t));
            }
        };
    }

    /** Carries a PriorityCallable's priority to the library's own pools. */
    private static Executor withPriority(final Executor executor, Callable<?> callable) {
        if (!(callable instanceof PriorityCallable) || !(executor instanceof ThreadPoolExecutor)) {
            return executor;
        }
        final int priority = ((PriorityCallable<?>) callable).getPriority();
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                executor.execute(new PriorityRunnable(command, priority));
            }
        };
    }

    private static ThreadPoolExecutor priorityPool(final String name, int threads) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        }) {
            @Override
            public void execute(Runnable command) {
                super.execute(command instanceof PriorityRunnable ? command
                        : new PriorityRunnable(command, PriorityCallable.DEFAULT_PRIORITY));
            }
        };
    }

    private static final AtomicLong SEQUENCE = new AtomicLong();

    /** Higher priority first; equal priorities in the order they came. */
    private static final class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {
        final Runnable runnable;
        final int priority;
        final long seq = SEQUENCE.getAndIncrement();

        PriorityRunnable(Runnable runnable, int priority) {
            this.runnable = runnable;
            this.priority = priority;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(PriorityRunnable o) {
            if (priority != o.priority) {
                return priority > o.priority ? -1 : 1;
            }
            return Long.compare(seq, o.seq);
        }
    }
}
