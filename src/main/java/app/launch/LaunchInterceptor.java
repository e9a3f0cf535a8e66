/*
 * Plugs into StartHelper to turn activity starts into reported failures when
 * MonkeyBarrier.isContainer() and ProcessUtils.isCurrentProcess(context, null) are both true.
 */
package app.launch;

import android.content.Context;
import android.content.Intent;

import app.debug.MonkeyBarrier;
import app.util2.ProcessUtils;

public class LaunchInterceptor implements StartHelper.Interceptor {
    @Override
    public boolean intercept(Context context, Intent intent, StartHelper.InterceptResult result) {
        boolean isContainer = MonkeyBarrier.isContainer();
        // Block the start and report it as failed
        if (isContainer && ProcessUtils.isCurrentProcess(context, null)) {
            result.success = false;
            return true;
        }
        // Returning false lets StartHelper launch normally and ignore result.
        return false;
    }
}
