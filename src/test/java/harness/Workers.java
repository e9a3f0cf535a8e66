package harness;

import android.os.Looper;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's own worker threads in the start (the dictionary engine, executors, tasks, handler
 * threads, requests to the server): between one step and the next the start lets them finish what
 * the last one started, as a user's pause does, so the same commands give the same output.
 */
final class Workers {
    /** On in the start (StartApp); the tests drive their own waits. */
    static boolean on;
    /** The longest the start waits for them, in real time. */
    private static final long LIMIT_MS = 10_000;
    /** Threads seen asleep this step, by thread and the place they sleep at: their count of waits then. */
    private static final Map<String, Long> asleep = new HashMap<>();

    private Workers() {
    }

    /**
     * Runs the main looper until no thread works on: each is parked, waits or polls an empty
     * queue, for a few checks in a row, and the main looper has nothing due. A poller (a thread
     * sleeping in a loop till something changes) polls once, then waits on as a phone lets it.
     */
    static void finish() {
        asleep.clear();
        long end = System.nanoTime() + LIMIT_MS * 1_000_000L;
        for (int calm = 0; calm < 3; ) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            String busy = busy();
            // A skin's sounds asked for load as a phone's pool decodes them (Feedback).
            if (busy == null && Feedback.loadSounds()) busy = "sound pool";
            if (busy == null && Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
                calm++;
            } else {
                calm = 0;
                if (System.nanoTime() > end) {
                    System.err.println("workers still busy after " + LIMIT_MS + " ms: " + busy);
                    return;
                }
            }
            Session.sleep(1);
        }
    }

    /** The name of a thread at work, or null where none is. */
    private static String busy() {
        Thread me = Thread.currentThread();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // A handler thread with a message due.
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive() && !Shadows.shadowOf(looper).isIdle()) {
                return looper.getThread().getName();
            }
        }
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            StackTraceElement[] stack = e.getValue();
            ThreadGroup group = t.getThreadGroup();
            if (t == me || stack.length == 0 || group == null || "system".equals(group.getName())) continue;
            Thread.State state = t.getState();
            boolean working = state == Thread.State.BLOCKED
                    || state == Thread.State.RUNNABLE && (!stack[0].isNativeMethod() || waitsForServer(stack))
                    || state == Thread.State.TIMED_WAITING && stack[0].getClassName().equals("java.lang.Thread") && stack[0].getMethodName().equals("sleep")
                    && !polled(t, stack);
            if (working) return t.getName();
        }
        return null;
    }

    /** The thread sleeps again where it slept when first seen this step, having woken since (its count of waits grew): it polls, and waits. */
    private static boolean polled(Thread t, StackTraceElement[] stack) {
        java.lang.management.ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(t.getId());
        long waits = info == null ? 0 : info.getWaitedCount();
        Long first = asleep.putIfAbsent(t.getId() + Arrays.toString(stack), waits);
        return first != null && first < waits;
    }

    /** A request on its way: connecting, or reading the answer. */
    private static boolean waitsForServer(StackTraceElement[] stack) {
        for (StackTraceElement f : stack) {
            if (f.getClassName().startsWith("sun.nio.ch.NioSocketImpl") || f.getClassName().startsWith("java.net.Socket")) return true;
        }
        return false;
    }
}
