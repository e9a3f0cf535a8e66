/*
 * Adapts the platform ServiceConnection to custom tabs. When a binder arrives, it is turned into
 * the service interface, wrapped with the component name in a CustomTabsClient, and passed to
 * onCustomTabsServiceConnected. Disconnects are left to subclasses.
 */
package app.customtabs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.customtabs.ICustomTabsService;

public abstract class CustomTabsServiceConnection implements ServiceConnection {
    public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        CustomTabsClient client = new CustomTabsClient(ICustomTabsService.Stub.asInterface
                (binder), name) {
        };
        this.onCustomTabsServiceConnected(name, client);
    }
}
