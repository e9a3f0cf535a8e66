package com.gclub.global.lib.task.bolts;

/**
 * Stand-in for the maker's task library: hands on to the bolts-tasks cancellation source, whose
 * token the Task calls take.
 */
public class CancellationTokenSource extends bolts.CancellationTokenSource {
}
