/*
 * Runs its PendingTasks in list order, then calls the overridable onRunFinished hook; the list is
 * left intact after a run.
 */
package app.gl2;

import java.util.ArrayList;

public class TaskQueue {

    private ArrayList<PendingTask> runnables = new ArrayList<>();

    public void runAll() {
        for(int i = 0; i < runnables.size(); i++) {
            PendingTask runnable = runnables.get(i);
            runnable.run();
        }
        onRunFinished();
    }

    public void onRunFinished() {

    }
}
