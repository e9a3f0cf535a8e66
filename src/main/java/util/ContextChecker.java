/*
 * Reports whether a Context can no longer be used for UI work: it is null, finishing, destroyed as
 * the platform reports it, or destroyed by the base activity classes' own flag. A non-null context
 * that is not an Activity always counts as valid.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.baidu.simeji.components.BaseActivity;
import com.baidu.simeji.components.BaseAppCompatActivity;

public class ContextChecker {

    public static boolean isContextInvalid(Context context) {
        if (context == null) {
            return true;
        }
        boolean invalid = context instanceof Activity && ((Activity) context).isFinishing();
        if (invalid) {
            return true;
        }
        // Activity.isDestroyed exists only from API 17, so older devices rely on the finishing
        // check and the base classes' flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof Activity) {
                invalid = ((Activity) context).isDestroyed();
            }
        }
        if (invalid) {
            return true;
        }
        if (context instanceof BaseActivity) {
            invalid = ((BaseActivity) context).isActivityDestroyed();
        }
        if (invalid) {
            return true;
        }
        if (context instanceof BaseAppCompatActivity) {
            invalid = ((BaseAppCompatActivity) context).isActivityDestroyed();
        }

        return invalid;

    }
}
