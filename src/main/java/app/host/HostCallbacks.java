package app.host;

import android.os.SystemClock;

import k2.TimeSource;

/**
 * The effect clock of a layer group. start and stop run and halt it, telling the host to resume
 * or pause its layers; update reads the time once per frame, so every layer of a frame sees the
 * same now(). The time counts only while running and carries on where it stopped.
 */
public abstract class HostCallbacks implements TimeSource {
    /** Runs from the start, as its group's layers start resumed (shown). */
    private boolean running = true;
    private long startedAt = SystemClock.uptimeMillis();
    private float elapsed;

    public abstract void pause();

    public abstract void resume();

    public void start() {
        if (!running) {
            running = true;
            startedAt = SystemClock.uptimeMillis() - (long) (elapsed * 1000f);
            resume();
        }
    }

    public void stop() {
        if (running) {
            running = false;
            pause();
        }
    }

    public void update() {
        if (running) {
            elapsed = (SystemClock.uptimeMillis() - startedAt) / 1000f;
        }
    }

    @Override
    public float now() {
        return elapsed;
    }

    /** Stops the clock and sets it back to zero. */
    public void release() {
        stop();
        elapsed = 0f;
    }
}
