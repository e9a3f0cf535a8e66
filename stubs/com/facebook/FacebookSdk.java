package com.facebook;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Stand-in for the social network's SDK (outside service): it keeps the executor and the
 * application context it is given; there is no server to report to here.
 */
public final class FacebookSdk {
    private static volatile Executor executor;
    private static volatile Context applicationContext;

    public static void setExecutor(Executor value) {
        if (value == null) {
            throw new NullPointerException("executor");
        }
        executor = value;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

}
