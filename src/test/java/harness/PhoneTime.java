package harness;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import bolts.CancellationToken;
import bolts.TaskCompletionSource;

/**
 * The start only (StartRunner): where the app's code reads the time other than by
 * System.currentTimeMillis, it reads the phone's clock too. Calendar.getInstance is the phone's
 * now (the day checks: TimeUtils.isToday), and the task library's delays (bolts' Task.delay, which
 * the app's task stand-in hands on to: the MessageService start, the GIF pages, the egg's GIF)
 * count on the phone's clock, as its handlers and alarms do, not on this machine's own timer; when
 * one is up its task completes on a worker, as bolts' timer thread completes it.
 */
public class PhoneTime extends Interceptor {
    public PhoneTime() {
        super(new MethodRef("bolts.Task", "delay"), new MethodRef("java.util.Calendar", "getInstance"));
    }

    @Override
    public Function<Object, Object> handle(MethodSignature signature) {
        if (signature.methodName.equals("getInstance")) {
            return (theClass, value, params) -> now(params.length == 0 ? Calendar.getInstance()
                    : params.length == 2 ? Calendar.getInstance((TimeZone) params[0], (Locale) params[1])
                    : params[0] instanceof TimeZone ? Calendar.getInstance((TimeZone) params[0]) : Calendar.getInstance((Locale) params[0]));
        }
        return (theClass, value, params) -> delay((Long) params[0], params.length > 1 ? (CancellationToken) params[1] : null);
    }

    @Override
    public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        return MethodHandles.lookup().findStatic(PhoneTime.class, methodName, type);
    }

    public static Calendar getInstance() {
        return now(Calendar.getInstance());
    }

    public static Calendar getInstance(TimeZone zone) {
        return now(Calendar.getInstance(zone));
    }

    public static Calendar getInstance(Locale locale) {
        return now(Calendar.getInstance(locale));
    }

    public static Calendar getInstance(TimeZone zone, Locale locale) {
        return now(Calendar.getInstance(zone, locale));
    }

    private static Calendar now(Calendar c) {
        c.setTimeInMillis(ShadowSystem.currentTimeMillis());
        return c;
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
