/*
 * Caches one tab pager adapter behind a weak reference and builds a new one through the subclass's
 * createAdapter only when needed. getAdapter reuses the cached adapter unless markDirty has been
 * called, the default locale's tag differs from the one recorded at the last build, or the
 * reference has been cleared by the garbage collector. Each rebuild clears the dirty flag and
 * records the current locale tag.
 */
package com.baidu.simeji.inputview.convenient;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

import locale.LocaleUtils;

import app.keyboard.action.CandidateActionListener;

import app.category.TabPagerAdapter;

public abstract class CachedAdapterProvider implements ConvenientDataSource {
    private WeakReference<TabPagerAdapter> adapterRef;
    private boolean dirty = true;
    private String localeTag = LocaleUtils.toLocaleTag(Locale.getDefault());

    private boolean isLocaleChanged() {
        return !TextUtils.equals(localeTag, LocaleUtils.toLocaleTag(Locale.getDefault()));
    }

    @Override
    public TabPagerAdapter getAdapter(Context context, CandidateActionListener listener) {
        TabPagerAdapter adapter = dirty || adapterRef == null || isLocaleChanged() ? null : adapterRef.get();
        if (adapter == null) {
            adapter = createAdapter(context, listener);
            dirty = false;
            localeTag = LocaleUtils.toLocaleTag(Locale.getDefault());
            adapterRef = new WeakReference<>(adapter);
        }
        return adapter;
    }

    protected abstract TabPagerAdapter createAdapter(Context context, CandidateActionListener listener);

    public final void markDirty() {
        dirty = true;
    }

    /**
     * Drops the cached reference so the next getAdapter builds a new adapter; the dirty flag and
     * the recorded locale tag are left as they are.
     */
    public void clearCache(boolean release) {
        if (adapterRef != null) {
            adapterRef.clear();
            adapterRef = null;
        }
    }
}
