package com.gclub.global.lib.task;

import java.util.concurrent.Callable;

/**
 * Stand-in for the maker's task library: a Callable with a priority. Task hands it to its
 * executors, which run higher priorities first when work queues up.
 */
public class PriorityCallable<V> implements Callable<V> {
    public static final int DEFAULT_PRIORITY = 0;

    private final Callable<V> callable;
    private final int priority;

    public PriorityCallable(Callable<V> callable) {
        this(callable, DEFAULT_PRIORITY);
    }

    public PriorityCallable(Callable<V> callable, int priority) {
        this.callable = callable;
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public V call() throws Exception {
        return callable.call();
    }
}
