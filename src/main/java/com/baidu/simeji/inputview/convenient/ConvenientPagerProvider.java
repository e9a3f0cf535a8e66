/*
 * Caches a lazily built TabPagerAdapter behind a weak reference and rebuilds it through the
 * subclass's createAdapter when marked dirty, when the default locale key has changed, or when the
 * reference is cleared or collected.
 */
package com.baidu.simeji.inputview.convenient;

import app.category.TabPagerAdapter;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

import locale.LocaleUtils;

import app.keyboard.action.CandidateActionListener;

public abstract class ConvenientPagerProvider implements ConvenientProvider {
    private WeakReference<TabPagerAdapter> adapterRef;
    /**
     * Starts true so the first getAdapter call always builds an adapter.
     */
    private boolean dirty = true;
    private String locale;

    public ConvenientPagerProvider() {
        super();
        locale = LocaleUtils.getKey(Locale.getDefault());
    }

    private boolean isLocaleChanged() {
        return !TextUtils.equals(locale, LocaleUtils.getKey(Locale.getDefault()));
    }

    protected abstract TabPagerAdapter createAdapter(Context context, CandidateActionListener listener);

    @Override
    public TabPagerAdapter getAdapter(Context context, CandidateActionListener listener) {
        // Any failed check yields null, which forces a rebuild.
        TabPagerAdapter adapter = (!dirty && adapterRef != null && !isLocaleChanged()) ? adapterRef.get() : null;
        if (adapter == null) {
            adapter = createAdapter(context, listener);
            dirty = false;
            // Storing the key at build time lets a later locale switch invalidate the cache.
            locale = LocaleUtils.getKey(Locale.getDefault());
            adapterRef = new WeakReference<>(adapter);
        }
        return adapter;
    }

    public final void markDirty() {
        dirty = true;
    }

    /**
     * Dropping the reference makes the next getAdapter build afresh, even if not dirty.
     */
    public void clearCache(boolean release) {
        if (adapterRef != null) {
            adapterRef.clear();
            adapterRef = null;
        }
    }
}
