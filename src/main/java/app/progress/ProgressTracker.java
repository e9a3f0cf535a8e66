/*
 * Records the state, result code, message, counters and error of a running task, and turns byte
 * counts into a percentage. start and fail both clear the counters through reset before setting
 * STATE_STARTED or STATE_FAILED. addProgress adds to done against the total given by setTotal, and
 * blocks the calling thread while paused is true.
 */
package app.progress;

/**
 * 进度跟踪器
 */
public class ProgressTracker {
    private int state;
    private int code;
    private String message;
    private int count;
    private long total;
    private long done;

    private int percent;
    private boolean paused;

    public ProgressTracker() {
        this.reset();
        this.percent = 0;
    }

    // 处于完成状态
    private boolean finished;
    public boolean isFinished() {
        return finished;
    }

    /**
     * reset leaves state, error and paused as they were, so calling start after fail keeps the
     * earlier error object.
     */
    public void reset() {
        code = -1;
        count = 0;
        message = null;
        done = 0;
        total = 0;
        percent = 0;
    }

    public void start() {
        this.reset();
        this.state = STATE_STARTED;
    }

    /**
     * 开始
     */
    public static final int STATE_STARTED = 0;
    /**
     * 失败
     */
    public static final int STATE_FAILED = 2;

    public void fail(Throwable t) {
        this.reset();
        this.state = STATE_FAILED;
        this.error = t;
    }

    /**
     * 数据
     */
    private Throwable error;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public void addProgress(long len) {
        done += len;
        // A zero or unset total leaves percent unchanged and avoids dividing by zero.
        if (total > 0) {
            // Multiplying before dividing keeps integer precision. For example, done 500 of total
            // 2000 gives 50000 / 2000 = 25. The math is done in long, and the clamp covers done
            // running past total.
            percent = (int)(done * 100 / total);
            if (percent > 100) {
                percent = 100;
            }
        }
        // Polls every 150 ms on the caller's thread until paused becomes false; interruptions are
        // swallowed and the wait goes on.
        while (paused) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException ignore) {

            }
        }
    }
}
