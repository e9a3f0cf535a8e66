/*
 * Loads a keyboard theme from the app's assets. load() has a subclass set up the directories in
 * initResources, reads the color map from configDir/theme_colors.xml and the tap preview animators
 * from themeDir/tap_preview.json, and then runs BaseTheme.load. Each resolve method looks up a
 * config entry by module and key and follows a "module@key" ref when one is set. Otherwise it
 * turns the entry's value into a color, color state list, drawable, int or string. Named colors
 * written as "color/name" are looked up in the map that loadColors fills, so load must run before
 * colors resolve. Drawables and color state lists go into BaseTheme's caches, and the cache keys
 * of the three backgrounds include the orientation.
 */
package com.baidu.simeji.theme;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.theme.ThemeXmlConfig.ThemeConfigItem;

import app.keyboard.spacebar.AnimatorLoader;
import app.util2.FileUtils;
import app.util2.ResourceUtils;
import skin.Skin;
import ninepatch.ColorMapParser;
import themejson.JsonThemeLoader;
import resources.ColorStateListLoader;
import resources.DrawableLoader;
import util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class AbstractAssetsTheme extends BaseTheme implements ThemeResourceLoader {
    /**
     * Maps color names to strings for Color.parseColor. It starts empty and loadColors replaces
     * it, so if theme_colors.xml is missing or cannot be parsed, every "color/" lookup misses.
     */
    private Map<String, String> colorMap = new HashMap<>();

    protected String assetsRoot;

    //主题名目录
    protected String themeDir;

    /**
     * Asset directory that loadColors reads theme_colors.xml from.
     */
    protected String configDir;

    //自定义资源目录
    protected String resourceDir;

    /**
     * base目录，水平状态和竖直状态下对应不同的目录
     */
    protected String baseDir;

    /**
     * 水平状态下base目录
     */
    protected String landDir;

    /**
     * 主题名称
     */
    protected String themeName;

    /**
     * Returned by getScale in place of BaseTheme's constant 0.
     */
    protected float scale;

    /**
     * 主题字体
     */
    protected Typeface typeface;

    /**
     * tap行为的预览动画
     */
    protected List<Animator> tapPreviewAnimators;

    public AbstractAssetsTheme(Context context) {
        super(context);
    }

    /**
     * 对主题所在目录进行初始化
     */
    protected abstract void initResources();

    /**
     * 加载预览动画
     */
    private void loadTapPreview() {
        // getAnimators returns whatever this stores, which is null until load has run.
        String previewPath = themeDir + "/tap_preview.json";
        tapPreviewAnimators = AnimatorLoader.loadAnimatorsFromAssets(context, previewPath);
    }

    /**
     * Parses configDir/theme_colors.xml as UTF-8 through ColorMapParser. On a parse or IO failure
     * the earlier map is kept, and the stream is closed in every case.
     */
    private void loadColors() {
        InputStream stream = null;
        try {
            stream = context.getAssets().open(configDir + "/theme_colors.xml");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(stream, "UTF-8");
            colorMap = ColorMapParser.parse(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    @Nullable
    public JSONArray loadJsonArrayFrom(String rootPath, boolean input, String name) {
        return JsonThemeLoader.load(this, rootPath, input, name);
    }

    @Override
    public boolean supportsAnimation() {
        return true;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public List<Animator> getAnimators() {
        return tapPreviewAnimators;
    }

    @Override
    public JSONArray loadJsonArray(String key) {
        // For example, key "effects" reads themeDir/effects.json. An empty file gives null, and so
        // do a missing asset and invalid JSON, because those exceptions are caught here; the
        // stream is closed either way.
        String fileName = themeDir + "/" + key + ".json";
        InputStream stream = null;
        JSONArray json = null;
        try {
            stream = context.getAssets().open(fileName);
            String jsonStr = FileUtils.readReader(new InputStreamReader(stream));
            if (!TextUtils.isEmpty(jsonStr)) {
                json = new JSONArray(jsonStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    @Override
    public Skin getStyle() {
        // Assets themes provide no skin object; callers must handle null.
        return null;
    }

    /**
     * A ref must look like "module@key", e.g. "keyboard@key_color" resolves the color of that entry.
     * Any other split count, such as "a@b@c", yields null. Only type "color" produces a value.
     */
    @Override
    protected ResourceHolder<Integer> resolveColor(String module, String key) {
        ThemeConfigItem entry = findEntry(module, key);
        if (entry == null) {
            return null;
        }
        // A ref replaces the entry completely: its own type and value are ignored and resolution
        // recurses on the target, so a chain of refs ends at the last entry.
        if (!TextUtils.isEmpty(entry.ref)) {
            String[] ref = entry.ref.split("@");
            if (ref.length == 2) {
                return resolveColor(ref[0], ref[1]);
            } else {
                return null;
            }
        }
        String type = entry.type;
        String value = entry.value;
        if ("color".equals(type)) {
            // A literal such as "#FF0000" is parsed directly, and Color.parseColor throws on a
            // malformed one. The getters catch that and mark the theme failed.
            if (value.startsWith("#")) {
                return new ResourceHolder<Integer>(Color.parseColor(value));
            } else if (value.startsWith("color/")) {
                // "color/accent" becomes key "accent" in colorMap. A name missing from the map is
                // logged and falls through to null.
                String colorKey = value.replace("color/", "");
                if (colorMap.containsKey(colorKey)) {
                    return new ResourceHolder<Integer>(Color.parseColor(colorMap.get(colorKey)));
                } else {
                    Logger.errorTagThrowable("AbstractAssetsTheme", "colormap中不存在:" + value, null);
                }
            } else if (entry.isParent) {
                // isParent values name a field of the app's R.color class, looked up reflectively.
                // Only a positive resource id is used.
                Resources resources = context.getResources();
                int color = ResourceUtils.getStaticFieldValue(R.color.class, value);
                if (color > 0) {
                    return new ResourceHolder<Integer>(resources.getColor(color));
                }
            } else {
                // Any other value is loaded as a color state list, and its color for the empty
                // state set is taken, with black as the fallback.
                ColorStateList colorStateList = getColorStateList(module, key);
                if (colorStateList != null) {
                    return new ResourceHolder<Integer>(colorStateList.getColorForState(new int[0], Color.BLACK));
                }
            }
        }
        return null;
    }

    @Override
    public Drawable loadDrawable(String fileName) {
        // When a resolved asset name is found, it replaces fileName, so the cache key is the
        // resolved name plus the orientation suffix.
        String fixName = FileUtils.findResourceName(context, baseDir + File.separator + fileName);
        if (fixName != null) {
            fileName = fixName;
        }
        //先尝试从cache中寻找drawable
        ResourceHolder<Drawable> target = drawableCache.get(fileName + KeyboardSizeManager.getOrientationSuffix(context));
        if (target != null) {
            return target.value;
        }
        // In landscape, landDir is used only when the file exists there. For example, "key.png"
        // with a copy in landDir loads from landDir; otherwise baseDir is used.
        String targetDir = baseDir;
        // 判定是否是横屏状态
        String orientationSuffix = KeyboardSizeManager.getOrientationSuffix(context);
        if (orientationSuffix.contains("land")) {
            if (FileUtils.isAssetExists(context, landDir + File.separator + fileName)) {
                targetDir = landDir;
            }
        }

        Drawable drawable = DrawableLoader.loadDrawable(context.getAssets(), targetDir, fileName, this);
        // Only non-null drawables are cached, so a failed load is tried again on the next call.
        if (drawable != null) {
            drawableCache.put(fileName + KeyboardSizeManager.getOrientationSuffix(context), new ResourceHolder<Drawable>(drawable));
        }

        return drawable;
    }

    @Override
    protected ResourceHolder<ColorStateList> resolveColorStateList(String module, String key) {
        ThemeConfigItem entry = findEntry(module, key);
        if (entry == null) {
            return null;
        }
        // The module and key are concatenated, e.g. "keyboard" + "key_color" gives
        // "keyboardkey_color". The entry must still exist for the cache to be consulted.
        ResourceHolder<ColorStateList> holder = colorStateListCache.get(module + key);
        if (holder != null) {
            return holder;
        }
        // A ref that splits into exactly two parts recurses, and the result is not cached under
        // this key. Any other split count falls through to the exception at the end.
        if (!TextUtils.isEmpty(entry.ref)) {
            String[] ref = entry.ref.split("@");
            if (ref.length == 2) {
                return resolveColorStateList(ref[0], ref[1]);
            }
        } else {
            String value = entry.value;
            // "@null" gives a holder with a null list, which getColorStateList turns into an empty
            // list.
            if ("@null".equals(value)) {
                holder = new ResourceHolder<ColorStateList>(null);
            } else {
                if (value.startsWith("#")) {
                    // A hex literal becomes a one-entry list whose empty state set matches every
                    // state.
                    holder = new ResourceHolder<ColorStateList>(new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(value)}));
                } else if (entry.isParent) {
                    Resources resources = context.getResources();
                    // If the id is not positive, holder stays null and the method throws below.
                    int color = ResourceUtils.getStaticFieldValue(R.color.class, value);
                    if (color > 0) {
                        holder = new ResourceHolder<ColorStateList>(resources.getColorStateList(color));
                    }
                } else {
                    // This uses contains, not startsWith, so any value with "color/" in it is
                    // stripped. A name missing from colorMap falls back to loading a color state
                    // list file from resourceDir.
                    if (value.contains("color/")) {
                        String colorKey = value.replace("color/", "");
                        if (colorMap.containsKey(colorKey)) {
                            ColorStateList colorList = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(colorMap.get(colorKey))});
                            holder = new ResourceHolder<ColorStateList>(colorList);
                        }
                    }
                    if (holder == null) {
                        // The result is wrapped even when null, so this path always yields a
                        // holder.
                        ColorStateList csl = ColorStateListLoader.loadFromAssets(context, resourceDir, value, colorMap);
                        holder = new ResourceHolder<>(csl);
                    }
                }
            }
            if (holder != null) {
                // Entries marked noCache are resolved again on every call.
                if (!entry.noCache) {
                    //缓存起来
                    colorStateListCache.put(module + key, holder);
                }
                return holder;
            }
        }
        // Reached only when a ref does not split into two parts, or when an isParent value gives
        // no positive id. getColorStateList catches this and marks the theme failed.
        throw new UnsupportedOperationException("无法从该配置文件中读取对应ColorStateList属性." + module + ":" + key);
    }

    @Override
    protected ResourceHolder<Drawable> resolveDrawable(String module, String key, boolean findDrawableCache) {
        ThemeConfigItem entry = findEntry(module, key);
        if (entry == null) {
            return null;
        }
        // Only the candidate, keyboard and convenient backgrounds get the orientation suffix in the
        // cache key, so each orientation caches them separately.
        String cacheKey = module + key;
        //横屏和竖屏下背景不同
        if (("candidate".equals(module) && "background".equals(key)) ||
                ("keyboard".equals(module) && "background".equals(key)) ||
                ("convenient".equals(module) && "background".equals(key))) {
            cacheKey += KeyboardSizeManager.getOrientationKeySuffix(context);
        }
        ResourceHolder<Drawable> holder = null;
        if (findDrawableCache) {
            holder = drawableCache.get(cacheKey);
            if (holder != null) {
                // A cached StateListDrawable is mutated and returned in a new holder, so the
                // cached holder itself is not handed out.
                if (holder.value instanceof StateListDrawable) {
                    return new ResourceHolder<Drawable>(holder.value.mutate());
                }
                return holder;
            }
        }
        if (!TextUtils.isEmpty(entry.ref)) {
            String[] ref = entry.ref.split("@");
            if (ref.length == 2) {
                // The target is resolved with the cache disabled, so it is neither read nor stored
                // under its own key. The result is cached below under this entry's key.
                holder = resolveDrawable(ref[0], ref[1], false);
            }
        } else {
            String type = entry.type;
            String value = entry.value;
            if ("drawable".equals(type)) {
                if ("@null".equals(value)) {
                    // The null drawable is cached like any other result.
                    holder = new ResourceHolder<Drawable>(null);
                } else if (entry.isParent) {
                    Resources resources = context.getResources();
                    int drawable = ResourceUtils.getStaticFieldValue(R.drawable.class, value);
                    if (drawable > 0) {
                        holder = new ResourceHolder<Drawable>(resources.getDrawable(drawable));
                    }
                } else {
                    // An empty value returns null before any asset lookup.
                    if (TextUtils.isEmpty(value)) {
                        return null;
                    }
                    boolean isFoundActualResource = false;
                    String targetDir = baseDir;
                    //横屏和竖屏下背景不同
                    if (("candidate".equals(module) && "background".equals(key)) ||
                            ("keyboard".equals(module) && "background".equals(key)) ||
                            ("convenient".equals(module) && "background".equals(key))) {
                        // Backgrounds add the orientation key suffix to the file name and skip the
                        // name lookup, so each orientation has its own background file in baseDir.
                        value = value + KeyboardSizeManager.getOrientationKeySuffix(context);
                        isFoundActualResource = true;
                    } else {
                        // 判定是否是横屏状态
                        String orientationSuffix = KeyboardSizeManager.getOrientationSuffix(context);
                        if (orientationSuffix.contains("land")) {
                            // In landscape, other drawables switch to landDir only when
                            // findResourceName finds the name there, and then use the resolved
                            // name.
                            String fileName = FileUtils.findResourceName(context, landDir + File.separator + value);
                            if (fileName != null) {
                                targetDir = landDir;
                                value = fileName;
                                isFoundActualResource = true;
                            }
                        }
                    }
                    //如果在land或者根目录没有找到名字，则从baseDir目录下查找
                    if (!isFoundActualResource) {
                        // In portrait, or in landscape with no land copy, the name is resolved in
                        // baseDir. If nothing is found, the raw value goes to the loader.
                        String fileName = FileUtils.findResourceName(context, targetDir + File.separator + value);
                        if (fileName != null) {
                            value = fileName;
                        }
                    }
                    Drawable drawable = DrawableLoader.loadDrawable(context.getAssets(), targetDir, value, this);
                    // The drawable is wrapped even when null, so a missing file is cached as a
                    // null drawable.
                    holder = new ResourceHolder<>(drawable);
                }
            } else if ("color".equals(type)) {
                // Goes through resolveColor for the same module and key, so refs and "color/" names
                // behave as for colors. Types other than "drawable" and "color" give null.
                ResourceHolder<Integer> colorHolder = resolveColor(module, key);
                if (colorHolder == null) {
                    return null;
                }
                holder = new ResourceHolder<>(new ColorDrawable(colorHolder.value));
            }
        }
        // Only lookups that began with findDrawableCache true write to the cache, and noCache
        // entries are never stored.
        if (holder != null) {
            if (findDrawableCache) {
                //缓存起来
                if (!entry.noCache) {
                    drawableCache.put(cacheKey, holder);
                }
            }
            return holder;
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Themes are equal when their names match. Two null names also count as equal, because
        // TextUtils.equals treats two nulls as equal; hashCode gives 0 for them to match.
        if (!(obj instanceof AbstractAssetsTheme)) {
            return false;
        }
        AbstractAssetsTheme b = (AbstractAssetsTheme) obj;
        String name = b.getThemeId();
        return TextUtils.equals(themeName, name);
    }

    @Override
    public int hashCode() {
        return themeName == null ? 0 : themeName.hashCode();
    }

    @Override
    protected ResourceHolder<Integer> resolveInt(String module, String key) {
        ThemeConfigItem entry = findEntry(module, key);
        if (entry == null) {
            return null;
        }
        // As with colors, a ref must split into exactly two parts, otherwise the result is null.
        if (!TextUtils.isEmpty(entry.ref)) {
            String[] ref = entry.ref.split("@");
            if (ref.length == 2) {
                return resolveInt(ref[0], ref[1]);
            } else {
                return null;
            }
        } else {
            String type = entry.type;
            String value = entry.value;
            if ("int".equals(type)) {
                // Integer.valueOf throws NumberFormatException on a non-numeric value. That
                // exception, and the one for a non-int type, are caught by getConfigInt, which
                // marks the theme failed.
                return new ResourceHolder<>(Integer.valueOf(value));
            } else {
                throw new UnsupportedOperationException("无法从该配置文件中读取对应Int属性.");
            }
        }
    }

    @Override
    protected ResourceHolder<String> resolveString(String module, String key) {
        ThemeConfigItem item = findEntry(module, key);
        if (item == null) {
            return null;
        }
        if (!TextUtils.isEmpty(item.ref)) {
            String[] ref = item.ref.split("@");
            if (ref.length == 2) {
                return resolveString(ref[0], ref[1]);
            } else {
                return null;
            }
        }
        String type = item.type;
        String value = item.value;
        // Any type other than "string" throws, and getString turns that into a failed theme and a
        // null result.
        if ("string".equals(type)) {
            return new ResourceHolder<>(value);
        } else {
            throw new UnsupportedOperationException("无法从该配置文件中读取对应String属性.");
        }
    }

    @Override
    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    protected void onFailure() {

    }

    @Override
    public void load() {
        // loadColors and loadTapPreview build their asset paths from configDir and themeDir, so
        // initResources runs first.
        initResources();
        loadColors();
        loadTapPreview();
        super.load();
    }

    public String getThemeId() {
        // The same name that equals and hashCode compare.
        return themeName;
    }

    @Override
    public String toString() {
        return "AssetsTheme:" + themeName;
    }

}
