/*
 * Base class for themes that answers lookups of colors, color state lists, drawables, strings and
 * ints by module and key. Each public getter first tries an overridable find hook, which returns
 * null here, and then the abstract resolve method a subclass supplies. An exception from a lookup
 * marks the theme failed; from then on every getter returns its empty value. It also posts
 * onFailure and an error report, which switches to the built-in default theme. release() empties
 * the drawable, color-state-list and bitmap caches, and after release any bitmap that arrives is
 * recycled at once.
 */
package com.baidu.simeji.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.inputmethod.latin.ListenerRegistry;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.CustomSkinEffectHelper;
import app.util2.ColorUtils;
import util2.SystemUtils;
import resources.OnBitmapListener;
import skin.DefaultSkin;
import skin.Skin;
import input.InputManager;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * [[颜色 渐变色 其它资源]]加载 释放,还有共性的功能
 */
public abstract class BaseTheme implements ThemeConfig, OnBitmapListener {
    /**
     * Failure callbacks are posted here so onFailure and reportError run on the main thread,
     * whichever thread the failing lookup ran on.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Set by parseConfig. While it is null, findEntry returns null and the name getters return
     * null.
     */
    protected ThemeXmlConfig config;
    protected Context context;
    /**
     * Plain HashMaps, unlike the bitmap collections below, so these two caches have no
     * synchronization of their own.
     */
    protected final Map<String, ResourceHolder<Drawable>> drawableCache;
    protected final Map<String, ResourceHolder<ColorStateList>> colorStateListCache;
    /**
     * Every bitmap handed to onBitmap before release. release recycles all of them.
     */
    protected Collection<Bitmap> bitmaps;
    protected final Map<String, Bitmap> bitmapCache;
    protected ColorMatrix colorMatrix = new ColorMatrix();
    protected float brightness = 1;
    /**
     * Set by release and never cleared here.
     */
    private boolean recycled;
    private String label = "";
    private boolean failed; //该主题是否出现过错误，如果有，则该主题下后续对于资源获取都返回空

    public BaseTheme(Context context) {
        this.context = context;
        drawableCache = new HashMap<>();
        colorStateListCache = new HashMap<>();
        bitmaps = new CopyOnWriteArrayList<>();
        bitmapCache = new ConcurrentHashMap<>();
        recycled = false;
    }

    @Override
    public String getThemeName() {
        return config != null ? config.getTheme() : null;
    }

    @Override
    public float getScale() {
        // AbstractAssetsTheme overrides this to return its scale field.
        return 0;
    }

    @Override
    public String getThemeKey() {
        return config != null ? config.getAnimator() : null;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        // After release, incoming bitmaps are recycled at once instead of being tracked.
        if (recycled) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        } else {
            bitmaps.add(bitmap);
        }
    }

    @Override
    public void clearDrawableCache() {
        drawableCache.clear();
    }

    @Override
    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public boolean isLoaded() {
        return config != null && config.isAnimatable();
    }

    @Override
    public Drawable loadDrawable(final String module, final String key) {
        if (failed) {
            return null;
        }
        // The find hook is tried first. getCachedDrawable then resolves with the drawable cache
        // enabled.
        try {
            if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
                return null;
            }
            ResourceHolder<Drawable> target = findDrawable(module, key);
            if (target != null) {
                return target.value;
            }
            target = getCachedDrawable(module, key);
            return target == null ? null : target.value;
        } catch (final Exception e) {
            failed = true;
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onFailure();
                    reportError(e.getClass().getName(), e);
                }
            });
            return null;
        }
    }

    protected abstract ResourceHolder<Integer> resolveColor(String module, String key);

    protected abstract ResourceHolder<ColorStateList> resolveColorStateList(String module, String key);

    @Override
    public int getColor(String module, String key) {
        if (failed) {
            return 0;
        }
        try {
            if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
                return 0;
            }
            ResourceHolder<Integer> target = findColor(module, key);
            if (target != null) {
                return target.value;
            }
            target = resolveColor(module, key);
            // Only when a hint_key_color entry resolves to nothing is it derived from
            // keyboard/key_color, passed to ColorUtils.withAlpha with 204, which is 0xCC or 80% of
            // 255.
            if (target == null && key.equals("hint_key_color")) {
                int alpha = 204;
                target = new ResourceHolder<Integer>(ColorUtils.withAlpha(getColor("keyboard", "key_color"), alpha));
            }
            return target == null ? 0 : target.value;
        } catch (final Exception e) {
            failed = true;
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onFailure();
                    reportError(e.getClass().getName(), e);
                }
            });
            return 0;
        }
    }

    @Override
    public void release() {
        // recycled is set first, so bitmaps that arrive during release are recycled by onBitmap
        // rather than added to the list being cleared.
        recycled = true;
        CustomSkinEffectHelper c = InputManager.getInstance().getEffectHelper();
        if (c != null) {
            c.stopEffect();
        }
        drawableCache.clear();
        colorStateListCache.clear();
        ListenerRegistry.getInstance().clearCache();
        // bitmaps is a CopyOnWriteArrayList, so onBitmap may add to it while this loop iterates.
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
        bitmapCache.clear();
        if (config != null) {
            config.clearConfig();
        }
    }

    @Override
    public ColorStateList getColorStateList(final String module, final String key) {
        if (failed) {
            // A failed theme returns an empty list, but an empty module or key returns null. A
            // missing entry also returns an empty list, never null.
            return new ColorStateList(new int[][]{}, new int[]{});
        }
        try {
            if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
                return null;
            }
            ResourceHolder<ColorStateList> holder = findColorStateList(module, key);
            if (holder != null) {
                return holder.value;
            }
            holder = resolveColorStateList(module, key);
            // A null holder, or a holder with a null list such as one from "@null", becomes an
            // empty list.
            ColorStateList csl = holder == null ? null : holder.value;
            if (csl == null) {
                csl = new ColorStateList(new int[][]{}, new int[]{});
            }
            return csl;
        } catch (final Exception e) {
            failed = true;
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onFailure();
                    reportError(e.getClass().getName(), e);
                }
            });
            return new ColorStateList(new int[][]{}, new int[]{});
        }
    }

    /**
     * 获取缓存中的
     */
    protected final ResourceHolder<Drawable> getCachedDrawable(String module, String key) {
        // Passes true, so results are read from and stored in drawableCache.
        return resolveDrawable(module, key, true);
    }

    protected abstract ResourceHolder<Drawable> resolveDrawable(String module, String key, boolean findDrawableCache);

    public String getLabel() {
        return label == null ? "" : label;
    }

    protected ThemeXmlConfig.ThemeConfigItem findEntry(final String key, final String name) {
        // Returns null while config is unset, so every resolve method gives null before
        // parseConfig has run.
        return config != null ? config.getItem(key, name) : null;
    }

    /**
     * 是否是竖屏
     */
    protected boolean isPortrait() {
        // Reads the current configuration on every call, so the result follows rotation.
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Hook checked before resolveColor; a non-null result skips resolution. It returns null here,
     * as the other find hooks below do, so the resolve method is always used.
     */
    protected ResourceHolder<Integer> findColor(String module, String key) {
        return null;
    }

    protected ResourceHolder<ColorStateList> findColorStateList(String module, String key) {
        return null;
    }

    protected ResourceHolder<Drawable> findDrawable(String module, String key) {
        return null;
    }

    /**
     * Called on the main thread right before reportError, after a lookup has thrown.
     */
    protected abstract void onFailure();

    /**
     * 发生未知错误时，将皮肤重置为默认皮肤并上报后台
     *
     * @param errorType 错误类型
     * @param e         出错异常
     */
    protected void reportError(String errorType, Exception e) {
        // Posted again to the main handler, so the theme switch runs after the current callback
        // finishes. The statistic is sent with errorType, which the getters set to the exception's
        // class name.
        SystemUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ThemeManager.getInstance().switchTheme(new BuiltInTheme(context, BuiltInTheme.getDefaultThemeName()));
                StatisticManager2.sendEvent(200397, errorType);
            }
        });
    }

    public void reportEvent(String errorType, String typeLabel) {
        // Unlike reportError, this applies a DefaultSkin for the built-in default theme name
        // instead of switching themes through ThemeManager.
        SystemUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                new DefaultSkin(BuiltInTheme.getDefaultThemeName(), 0, 0, 0, "").applySkin(context, 0);
                StatisticManager2.sendEvent(200397, errorType);
            }
        });
    }

    protected ResourceHolder<Integer> findInt(String module, String key) {
        return null;
    }

    protected abstract ResourceHolder<Integer> resolveInt(String module, String key);

    protected ResourceHolder<String> findString(String module, String key) {
        return null;
    }

    protected abstract ResourceHolder<String> resolveString(String module, String key);

    protected void parseConfig(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Replaces config with the parsed result. Parse exceptions propagate to the caller and
        // leave the old config in place.
        config = ThemeXmlConfig.parse(parser, context);
    }

    @Override
    public void load() {

    }

    protected void setLabel(String label) {
        // Stores "" for null or empty input, so the field stays non-null.
        if (TextUtils.isEmpty(label)) {
            this.label = "";
        } else {
            this.label = label;
        }
    }

    @Override
    public String getString(final String module, final String key) {
        if (failed) {
            return null;
        }
        try {
            if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
                return null;
            }
            // The find hook is tried before resolveString, as in the other getters.
            ResourceHolder<String> holder = findString(module, key);
            if (holder != null) {
                return holder.value;
            }
            holder = resolveString(module, key);
            return holder == null ? null : holder.value;
        } catch (final Exception e) {
            failed = true;
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onFailure();
                    reportError(e.getClass().getName(), e);
                }
            });
            return null;
        }
    }

    @Override
    public int getConfigInt(String module, String key) {
        // Returns 0 for a failed theme, empty names, a missing entry or a null holder, so callers
        // cannot tell these apart from a configured 0.
        if (failed) {
            return 0;
        }
        try {
            if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
                return 0;
            }
            ResourceHolder<Integer> holder = findInt(module, key);
            if (holder != null) {
                return holder.value;
            }
            holder = resolveInt(module, key);
            return holder == null ? 0 : holder.value;
        } catch (final Exception e) {
            failed = true;
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onFailure();
                    reportError(e.getClass().getName(), e);
                }
            });
            return 0;
        }
    }

    public abstract Skin getStyle();

    @Override
    public boolean isCustom() {
        return false;
    }

    public static class ResourceHolder<RESOURCE> {
        public RESOURCE value;

        public ResourceHolder(RESOURCE value) {
            this.value = value;
        }
    }

}
