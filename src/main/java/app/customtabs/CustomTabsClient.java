/*
 * Wraps a bound custom tabs service binder to open sessions, warm the service and check whether a
 * package offers the service. bindService binds with the custom tabs action. Once bound,
 * CustomTabsServiceConnection builds a CustomTabsClient from the binder, and newSession on that
 * client registers a callback and returns a CustomTabsSession that shares the same service and
 * component. isServiceAvailable only reports whether the bind request was accepted; its connection
 * warms the service once and then unbinds itself.
 */
package app.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.annotation.RestrictTo;

public class CustomTabsClient {
    private final ICustomTabsService service;
    private final ComponentName componentName;

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    CustomTabsClient(ICustomTabsService service, ComponentName componentName) {
        super();
        this.service = service;
        this.componentName = componentName;
    }

    public CustomTabsSession newSession(CustomTabsCallback callback) {
        // Every event the service sends to this stub is accepted and dropped, so sessions created
        // here see no navigation or message events.
        ICustomTabsCallback.Stub callbackStub = new ICustomTabsCallback.Stub() {
            private Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void extraCallback(String message, Bundle extras) {

            }

            @Override
            public void onNavigationEvent(int navigationEvent, Bundle extras) {
            }

            @Override
            public void onPostMessage(String message, Bundle extras) {
            }

            @Override
            public void onMessageChannelReady(Bundle extras) {
            }

            @Override
            public void onRelationshipValidationResult(int relation, Uri origin, boolean result, @Nullable Bundle extras) {

            }
        };
        try {
            // A session the service refuses and a dead binder (RemoteException) both return null,
            // so callers must check for null before using the session.
            if (!this.service.newSession(callbackStub)) {
                return null;
            }
        } catch (RemoteException e) {
            return null;
        }

        return new CustomTabsSession(this.service, callbackStub, this.componentName);
    }

    public boolean keepAlive(long flags) {
        boolean status = false;
        try {
            // Forwards to the service's warmup; a RemoteException leaves the result false.
            status = this.service.warmup(flags);
        } catch (RemoteException ignore) {
        }
        return status;
    }

    public static boolean bindService(Context context, String packageName, CustomTabsServiceConnection serviceConnection) {
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        // A null or empty package name leaves the intent without a target package.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        // BIND_AUTO_CREATE starts the service if it is not running; BIND_WAIVE_PRIORITY stops the
        // binding from raising the service process's priority.
        return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE | Context
                .BIND_WAIVE_PRIORITY);
    }

    public static boolean isServiceAvailable(Context context, String packageName) {
        // Only null is rejected here; an empty string passes and reaches bindService with no
        // package set.
        if (packageName == null) {
            return false;
        }
        // The application context is used both to bind and, in the callback, to unbind, so the
        // pair is made on the same context and does not hold the caller's context.
        final Context appContext = context.getApplicationContext();
        CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public final void onCustomTabsServiceConnected
                    (ComponentName name, CustomTabsClient client) {
                // Warms the service with flags 0 and then unbinds at once, so the check does not
                // leave a binding open.
                client.keepAlive(0L);
                appContext.unbindService(this);
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            // True means the system accepted the bind request, not that the service has connected.
            // A SecurityException, thrown when binding to that service is not allowed, yields
            // false.
            return bindService(appContext, packageName, connection);
        } catch (SecurityException e) {
            return false;
        }
    }
}
