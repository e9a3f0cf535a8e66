/*
 * Runnable base with a one-way finished flag that nothing here clears.
 */
package app.ui.color;

public abstract class FinishableRunnable implements Runnable {
    private boolean finished = false;

    public boolean isFinished() {
        return finished;
    }

    public void finish() {
        finished = true;
    }
}
