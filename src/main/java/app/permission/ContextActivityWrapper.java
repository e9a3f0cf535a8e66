/*
 * Lets a plain Context stand in where an Activity is expected by forwarding getPackageManager to
 * the wrapped context; no other call is forwarded.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class ContextActivityWrapper extends Activity {

    private Context context;

    public ContextActivityWrapper(Context context) {
        this.context = context;
    }

    @Override
    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }
}
