/*
 * Holds one session's callback, service and component name, as created by
 * CustomTabsClient.newSession. The package-private accessors expose the callback's binder and the
 * component. sendPrefetchHints asks the service to prepare URLs the user is likely to open under
 * this session.
 */
package app.customtabs;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

import java.util.List;

public final class CustomTabsSession {
    private final ICustomTabsCallback callback;
    private final ComponentName componentName;
    private final Object lock;
    private final ICustomTabsService service;

    CustomTabsSession(ICustomTabsService service, ICustomTabsCallback callback, ComponentName
            componentName) {
        super();
        this.lock = new Object();
        this.service = service;
        this.callback = callback;
        this.componentName = componentName;
    }

    IBinder getBinder() {
        return this.callback.asBinder();
    }

    ComponentName getComponentName() {
        return this.componentName;
    }

    public boolean sendPrefetchHints(Uri uri, Bundle extras, List<Bundle> urls) {
        try {
            // The callback identifies this session to the service. A RemoteException returns
            // false, the same result as the service declining the hint.
            return this.service.mayLaunchUrl(this.callback, uri, extras, urls);
        } catch (RemoteException remoteException) {
            return false;
        }
    }
}
