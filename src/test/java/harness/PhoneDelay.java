package harness;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import bolts.CancellationToken;
import bolts.TaskCompletionSource;

/**
 * The start only (StartRunner): the task library's delays (bolts' Task.delay, which the app's task
 * stand-in hands on to: the MessageService start, the GIF pages, the egg's GIF) count on the
 * phone's clock, as its handlers and alarms do, not on this machine's own timer; when one is up
 * its task completes on a worker, as bolts' timer thread completes it.
 */
public class PhoneDelay extends Interceptor {
    public PhoneDelay() {
        super(new MethodRef("bolts.Task", "delay"));
    }

    @Override
    public Function<Object, Object> handle(MethodSignature signature) {
        return (theClass, value, params) -> delay((Long) params[0], params.length > 1 ? (CancellationToken) params[1] : null);
    }

    @Override
    public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        return MethodHandles.lookup().findStatic(PhoneDelay.class, methodName, type);
    }

    public static bolts.Task<Void> delay(long millis) {
        return delay(millis, null);
    }

    public static bolts.Task<Void> delay(long millis, CancellationToken token) {
        if (token != null && token.isCancellationRequested()) return bolts.Task.cancelled();
        if (millis <= 0) return bolts.Task.forResult(null);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        Handler main = new Handler(Looper.getMainLooper());
        Runnable done = () -> bolts.Task.BACKGROUND_EXECUTOR.execute(() -> source.trySetResult(null));
        main.postDelayed(done, millis);
        if (token != null) {
            token.register(() -> {
                main.removeCallbacks(done);
                source.trySetCancelled();
            });
        }
        return source.getTask();
    }
}
