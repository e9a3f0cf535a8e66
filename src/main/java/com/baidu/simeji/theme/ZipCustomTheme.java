/*
 * Loads a user-made keyboard theme from a directory resolved from the skin name, derives its
 * resource subfolders from that root, and reads layout, font, text-size ratio and effects from
 * them. When the layout config or drawable folder is missing, loadLayout restores the skin files
 * synchronously through ThemeCheck and re-derives the paths. recoverSkin does the same on a new
 * thread through ThemeRecoverTask, which shares the recovering flag with this class and reports
 * back on the main thread. The keyboard background is resolved through a cache keyed by
 * orientation, and loaded drawables get brightness, key-color and opacity filters from config
 * values.
 */
package com.baidu.simeji.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.theme.BaseTheme.ResourceHolder;

import app.ui.color.CompatColorFilterCache;
import app3.InputViewManager;
import app.theme.ThemeFileResolver;
import recovery.ThemeCheck;
import resources.DrawableLoader;
import skin.CustomSkin;
import skin.Skin;
import app.util2.FileUtils;
import app.util2.ResourceUtils;
import util.ColorStateUtils;
import util.Logger;
import util2.SystemUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ZipCustomTheme extends AbstractZipTheme {

    /**
     * Set by ThemeRecoverTask when it starts and cleared only when recovery fails. After a
     * successful recovery it stays true, so later recoverSkin calls start no thread.
     */
    protected volatile boolean recovering = false;

    /**
     * Guards only the check in recoverSkin. The task itself locks on the theme instance, so this
     * lock and the task's lock never exclude each other.
     */
    private Object recoverLock = new Object();

    public ZipCustomTheme(Context context, String skinName) {
        super(context, ThemeFileResolver.resolvePath(skinName));
        initPaths(skinName);
    }

    static void reinitFromSkin(ZipCustomTheme zipCustomTheme, String skinName) {
        zipCustomTheme.initPaths(skinName);
    }

    /**
     * Every path is rebuilt from the resolved root, so calling this again after files are restored
     * points all lookups, including both ThemeFileFinder indexes, at the fresh copy.
     */
    private void initPaths(String skinName) {
        themeRoot = ThemeFileResolver.resolvePath(skinName);
        themeDir = themeRoot + "/res/raw";
        assetDir = themeRoot + "/res/xml";
        colorSourceDir = themeRoot + "/res/color";
        colorsDir = themeRoot + "/res/values";
        drawableDir = themeRoot + "/res/drawable";
        drawableIndex = new ThemeFileFinder(drawableDir);
        landDrawableDir = themeRoot + "/res/drawable-land";
        landDrawableIndex = new ThemeFileFinder(landDrawableDir);
        this.skinName = skinName;

        if (Logger.enabled) Logger.debugTag("ThemeRecoverCallbackManager", "ZipCustomTheme init mPath = " + themeRoot);
    }

    public interface ThemeRecoverCallback {
        void onRecoverStart(ThemeConfig theme);
        void onRecoverEnd(ThemeConfig theme);
    }

    private void startRecoverThread(ThemeRecoverCallback callback) {
        new Thread(new ThemeRecoverTask(this, callback)).start();
    }

    public String getSkinId() {
        return skinName;
    }

    /**
     * 主动触发theme恢复
     * @param callback 恢复过程中状态回调
     */
    public void recoverSkin(ThemeRecoverCallback callback) {
        // The flag is set inside the new thread, not here. Two calls made before it is set can
        // each start a thread, and the synchronized check in ThemeRecoverTask lets only the first
        // do the work.
        synchronized (recoverLock) {
            if (!recovering) {
                startRecoverThread(callback);
            }
        }
    }

    @Override
    public Drawable loadDrawable(String model, String name) {
        Drawable drawable = super.loadDrawable(model, name);
        if (drawable != null) {
            // Only the keyboard background gets the brightness filter. A config value of 128 means
            // unchanged, and other values scale RGB by value/128 with alpha left at 1. For
            // example, 192 gives a factor of 1.5, and 64 gives 0.5.
            if ("keyboard".equals(model) && "background".equals(name)) {
                int backgroundBrightness = getConfigInt("keyboard", "key_background_brightness");
                if (backgroundBrightness != 128) {
                    if("candidate".equals(model)) {
                        if (backgroundBrightness > 128) {
                            backgroundBrightness = backgroundBrightness - 128;
                            backgroundBrightness = 128 + backgroundBrightness / 10;
                        }
                        brightness = backgroundBrightness / 128F;
                    } else if ("keyboard".equals(model)) {
                        brightness = backgroundBrightness / 128F;
                    }
                    // A brightness of 0 would turn the background black, so the event is reported
                    // and the drawable is returned without a filter.
                    if (brightness == 0) {
                        StatisticManager2.sendEvent(202001, "mLightnessValue 值异常 为0");
                        return drawable;
                    }
                    colorMatrix.reset();
                    colorMatrix.setScale(brightness, brightness, brightness, 1F);
                    drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                }
            } else if (name != null && "keyboard".equals(model) && name.contains("key_background")) {
                if ("space_bar_key_background".equals(name)) {
                    if (getConfigInt("keyboard", "space_bar_use_key_color") != 0) {
                        int keycolor = getColor("keyboard", "key_color");
                        ColorFilter color = CompatColorFilterCache.getColorFilter(keycolor);
                        drawable.setColorFilter(color);
                    }
                }
                int keyOpacity = getConfigInt("keyboard", "key_background_opacity");
                // The opacity is remembered in the field as well as applied here.
                this.keyOpacity = keyOpacity;
                // A StateListDrawable is handed to ColorStateUtils so the opacity is applied by
                // that helper rather than by a single setAlpha call on the container.
                if (drawable instanceof StateListDrawable) {
                    ColorStateUtils.setDrawableAlpha(((StateListDrawable) drawable), keyOpacity);
                } else {
                    drawable.setAlpha(keyOpacity);
                }
            }
        } else if ("keyboard".equals(model) && "background".equals(name)) {
            StatisticManager2.sendEvent(202001, "super.getModelDrawable(model, name) 为null");
        }
        return drawable;
    }

    @Override
    public Skin getStyle() {
        return new CustomSkin(skinName);
    }

    @Override
    protected ResourceHolder<Drawable> resolveDrawable(String model, String name, boolean useCache) {
        if (TextUtils.isEmpty(model) || TextUtils.isEmpty(name)) {
            return null;
        }
        Drawable drawable = null;
        // Only the keyboard background is resolved here. Every other model and name pair goes to
        // the superclass.
        if ("keyboard".equals(model) && "background".equals(name)) {
            ThemeXmlConfig.ThemeConfigItem item = findEntry(model, name);
            if (item == null) {
                StatisticManager2.sendEvent(202001, "ItemConfiguration == null");
                return null;
            }
            // The orientation suffix in the key keeps portrait and landscape backgrounds in
            // separate cache entries.
            String cacheKey = model + name + KeyboardSizeManager.getOrientationKeySuffix(context);
            ResourceHolder<Drawable> cacheResult = null;
            if (useCache) {
                cacheResult = drawableCache.get(cacheKey);
                if (cacheResult != null) {
                    // mutate() is called on a cached StateListDrawable so it stops sharing
                    // constant state with other drawables from the same source. The result is
                    // wrapped in a fresh holder.
                    if (cacheResult.value instanceof StateListDrawable) {
                        return new ResourceHolder<>(cacheResult.value.mutate());
                    }
                    return cacheResult;
                }
            }
            String jsonRef = item.ref;
            if (!TextUtils.isEmpty(jsonRef)) {
                // A ref must look like "model@name". For example, "keyboard@key_background"
                // resolves that entry without the cache. Any other number of parts leaves the
                // result null, which is reported below.
                String[] refItems = jsonRef.split("@");
                if (refItems.length == 2) {
                    ResourceHolder<Drawable> holder = resolveDrawable(refItems[0], refItems[1], false);
                    cacheResult = holder;
                }
            } else {
                String type = item.type;
                String value = item.value;
                if ("drawable".equals(type)) {
                    // "@null" yields a holder whose value is null. It is cached like any result,
                    // so an intentionally empty background is not looked up again.
                    if ("@null".equals(value)) {
                        cacheResult = new ResourceHolder<Drawable>(null);
                    } else {
                        // Parent items name a drawable in the app's own R.drawable, found by field
                        // name. A non-positive id leaves the result null.
                        if (item.isParent) {
                            Resources res = context.getResources();
                            int resId = ResourceUtils.getStaticFieldValue(R.drawable.class, value);
                            if (resId > 0) {
                                cacheResult = new ResourceHolder<>(res.getDrawable(resId));
                            }
                        } else {
                            if (TextUtils.isEmpty(value)) {
                                StatisticManager2.sendEvent(202001, "AbstractZipTheme getDrawable item.value isEmpty");
                                return null;
                            }
                            String dir = drawableDir;
                            // The orientation-specific file is tried first, and the plain value is
                            // the fallback when no suffixed file exists.
                            String path = value + KeyboardSizeManager.getOrientationKeySuffix(context);;
                            String file = drawableIndex.findFile(path);
                            if (file == null) {
                                file = drawableIndex.findFile(value);
                            }
                            // Inflation failures are caught and reported. The method then falls
                            // through to return null after the "cacheResult == null" event.
                            try {
                                drawable = DrawableLoader.inflate(dir, file, this);
                            } catch (Exception e) {
                                if (Logger.enabled) Logger.debugTag("ZipCustomTheme", e.getMessage());
                                StatisticManager2.sendEvent(202001, "gFileDrawableInflater.inflate Exception" + e.getMessage());
                            }
                            if (drawable != null) {
                                cacheResult = new ResourceHolder<>(drawable);
                            }

                            if (drawable == null) {
                                StatisticManager2.sendEvent(202001, "getDrawable() FileDrawableInflater.inflate getNULL" + "////" + dir + "////" + file);
                            }
                        }
                    }
                } else if ("color".equals(type)) {
                    ResourceHolder<Integer> colorRes = resolveColor(model, name);
                    if (colorRes == null) {
                        return null;
                    }
                    cacheResult = new ResourceHolder<Drawable>(new ColorDrawable(colorRes.value));
                }
            }
            if (cacheResult != null) {
                // Results are stored only when the caller asked for the cache and the item is not
                // marked noCache. A ref target is fetched uncached, but its result is still stored
                // under this key.
                if (useCache && !item.noCache) {
                    drawableCache.put(cacheKey, cacheResult);
                }
                return cacheResult;
            }
            StatisticManager2.sendEvent(202001, "cacheResult == null");
            return null;
        }
        return super.resolveDrawable(model, name, useCache);
    }

    @Override
    public Typeface getTypeface() {
        // fall back to the system font named in the theme config
        if (typeface == null) {
            // The system font lookup runs only when loadLayout produced no typeface. A result
            // found here is kept in the field, so later calls return it directly.
            String fontType = getString("keyboard", "system_font_type");
            if (!TextUtils.isEmpty(fontType)) {
                Map<String, Typeface> fontMap = SystemUtils.getFontMap();
                if (fontMap != null) {
                    typeface = fontMap.get(fontType);
                }
            }
        }
        return typeface;
    }

    @Override
    public void load() {
        super.load();
    }

    @Override
    public String toString() {
        return "ZipCustomTheme:" + themeRoot;
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    protected void loadLayout() {
        // The layout config is first looked for without an extension, then with ".xml".
        String path = assetDir + "/skin_" + skinName + "_config";
        File file = new File(path);
        if (!FileUtils.isFileExists(path)) {
            file = new File(path + ".xml");
        }
        // If the config file is missing, the skin is restored synchronously. Paths are re-derived
        // only when the restore produced an existing file, and that file becomes the one parsed.
        if (!FileUtils.isExistingFile(file)) {
            if (Logger.enabled) Logger.debugTag("ThemeRecoverCallbackManager", "CustomSkinRecoverHelper recoverSkin initConfigurationFromFile");
            file = ThemeCheck.recoverSkinFile(skinName);
            if (FileUtils.isExistingFile(file)) {
                initPaths(skinName);
            }
        }
        // A missing drawable folder triggers a restore even when the config file was found. A
        // successful restore replaces the file to parse.
        if (!FileUtils.isDirExists(drawableDir)) {
            if (Logger.enabled) Logger.debugTag("ThemeRecoverCallbackManager", "CustomSkinRecoverHelper recoverSkin initConfigurationFromFile");
            StatisticManager2.onEvent(100976);
            StatisticManager2.onEvent(100977);
            File recovered = ThemeCheck.recoverSkinFile(skinName);
            if (FileUtils.isExistingFile(recovered)) {
                file = recovered;
                initPaths(skinName);
                StatisticManager2.onEvent(100978);
            }
        }

        // Without a config file, loading stops here, so the font, text-size ratio and effect theme
        // are not applied.
        if (!FileUtils.isExistingFile(file)) {
            reportEvent("initConfigurationFromFile fail:" + path, "initConfigurationFromContext file not exist : ");
            return;
        }
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xml = factory.newPullParser();
            // The stream is read as UTF-8 and closed in the finally block, whether parsing
            // succeeds or throws.
            xml.setInput(inputStream, "UTF-8");
            parseConfig(xml);
        } catch (Exception e) {
            reportError("parse xml fail:" + path, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // font.ttf is preferred, and font.otf is tried when it is absent. A failure from
        // createFromFile is caught and leaves typeface as it was, so getTypeface may fall back to
        // a system font.
        String fontPath = themeDir + "/font.ttf";
        if (!FileUtils.isFileExists(fontPath)) {
            fontPath = themeDir + "/font.otf";
        }
        try {
            typeface = Typeface.createFromFile(fontPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String configPath =  themeDir + "/config";
        if (FileUtils.isFileExists(configPath)) {
            try {
                String configString = FileUtils.readFile(configPath);
                if (!TextUtils.isEmpty(configString)) {
                    JSONObject jsonObject = new JSONObject(configString);
                    // A missing textSizeRatio key yields "0", so scale becomes 0. A value such as
                    // "1.2" sets scale to 1.2, and malformed JSON or a non-numeric value leaves
                    // scale unchanged.
                    String ratio = jsonObject.optString("textSizeRatio", "0");
                    scale = Float.valueOf(ratio);
                }
            } catch (JSONException | NumberFormatException e) {
                // malformed config: keep the default text size ratio
            }
        }

        // This runs only after a config file was found, and it passes the theme's root, raw and
        // drawable folders to the input view listener.
        InputViewManager.getInstance().getListener().installEffectTheme(themeRoot, themeDir, drawableDir);
    }
}
