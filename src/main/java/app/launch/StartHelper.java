/*
 * Routes every activity start through one static entry point. The intent gets a new-task flag when
 * needed, then goes to an optional global interceptor, then to the caller's callback, then to the
 * launch. Any exception is reported, and each outcome is logged when logging is on.
 */
package app.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.util2.ErrorReporter;
import util.Logger;

public class StartHelper {
    /**
     * A single interceptor is shared by all callers; setting a new one replaces the old.
     */
    private static Interceptor interceptor;

    public interface Interceptor {
        boolean intercept(Context context, Intent intent, InterceptResult result);
    }

    /**
     * success starts false, so an interceptor that claims a start without setting it reports
     * failure.
     */
    public static class InterceptResult{
        boolean success;
    }

    public static void setInterceptor(Interceptor interceptor) {
        StartHelper.interceptor = interceptor;
    }

    public static boolean startActivity(Context context, Intent intent) {
        return startActivityWithCallback(context, intent, null);
    }

    public static boolean startActivityWithCallback(Context context, Intent intent, Runnable callback) {
        boolean success = false;
        try {
            // Starting an activity from a non-Activity context, such as a service, needs a new
            // task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (interceptor != null) {
                InterceptResult result = new InterceptResult();
                boolean intercept = interceptor.intercept(context, intent, result);
                // An intercepted start returns the interceptor's result without launching
                if (intercept) {
                    success = result.success;
                    return success;
                }
            }
            // The callback runs before the launch and only when not intercepted; if it throws, the
            // launch is skipped and false is returned.
            if (callback != null) {
                callback.run();
            }
            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        } finally {
            // This runs on the early intercepted return too, so intercepted starts are logged with
            // the interceptor's result.
            if (util.Logger.enabled) {
                if (success) {
                    Logger.debugTag("StartHelper", context.getClass().getName() + " start activity:" + intent.getComponent() + " success");
                } else {
                    Logger.debugTag("StartHelper", context.getClass().getName() + " start activity:" + intent.getComponent() + " failed!");
                }
            }
        }
        return success;
    }
}
