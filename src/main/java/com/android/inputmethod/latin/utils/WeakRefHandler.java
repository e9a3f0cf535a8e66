package com.android.inputmethod.latin.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A handler (on the main thread unless given a looper) that holds its owner weakly, so queued messages don't keep a finished
 * service alive; {@link #get()} is null once the owner is gone.
 */
public class WeakRefHandler<T> extends Handler {
    private final WeakReference<T> ownerRef;

    public WeakRefHandler(T owner) {
        this(owner, Looper.getMainLooper());
    }

    public WeakRefHandler(T owner, Looper looper) {
        super(looper);
        ownerRef = new WeakReference<>(owner);
    }

    public T get() {
        return ownerRef.get();
    }
}
