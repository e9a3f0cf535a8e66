package com.android.inputmethod.latin.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so pending messages do not keep an activity, view or
 * service alive. getOwner returns null once the owner is gone.
 */
public class WeakReferenceHandler<T> extends Handler {
    private final WeakReference<T> ownerRef;

    public WeakReferenceHandler(T owner) {
        this(owner, Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public WeakReferenceHandler(T owner, Looper looper) {
        super(looper);
        if (owner == null) {
            throw new NullPointerException("owner is null");
        }
        ownerRef = new WeakReference<>(owner);
    }

    public T getOwner() {
        return ownerRef.get();
    }
}
