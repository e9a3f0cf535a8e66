package task;

import com.gclub.global.lib.task.bolts.Task;

import java.util.concurrent.Callable;

/**
 * Runs a job on the background pool and gives back its task.
 */
public class TaskRunner {

    public static <T> Task<T> execute(Callable<T> job) {
        return Task.callInBackground(job);
    }
}
