/*
 * Base for one unit of work; TaskQueue.runAll calls run on each queued instance.
 */
package app.gl2;

public abstract class PendingTask {

    public abstract void run();
}
