package com.gclub.global.lib.task.bolts;

/**
 * Stand-in for the maker's task library: the work run after a Task completes (as in bolts).
 */
public interface Continuation<TTaskResult, TContinuationResult> {
    TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
