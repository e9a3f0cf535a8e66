/*
 * Loads a keyboard theme from an unpacked directory tree under themeRoot and answers color,
 * color-state-list, drawable, int and string lookups from its config entries. load() runs a fixed
 * order: the subclass's loadLayout, then the color map from theme_colors.xml, the tap-preview
 * animators, the default images, the preview label, and finally the base class load. Each resolve
 * method fetches a config entry and follows a ref of the form category@name recursively. It then
 * chooses by value between a literal hex color, a colorMap key, a bundled app resource when
 * isParent is set, or a file in the theme's drawable or color directories. Drawables and color
 * state lists are cached by category plus name, and the three background drawables are also cached
 * per orientation.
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

import util.ColorStateUtils;
import util.ExternalDisplayDetector;
import util.JsonLoader;
import util.Logger;

import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.theme.ThemeXmlConfig.ThemeConfigItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skin.Skin;
import app.util2.FeatureFlags;
import app.util2.FileUtils;
import app.util2.ResourceUtils;
import ninepatch.ColorMapParser;
import app.keyboard.spacebar.AnimatorLoader;
import themejson.JsonThemeLoader;
import resources.ColorStateListLoader;
import resources.DrawableLoader;
import recovery.ThemeCheck;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The constructor sets only themeRoot and the two drawable directories; themeDir, colorsDir,
 * colorSourceDir, scale and typeface are read in this class but not assigned here.
 */
public abstract class AbstractZipTheme extends BaseTheme implements ThemeResourceLoader {

    /**
     * Directory that tap_preview.json and the named JSON arrays of loadJsonArray are read from.
     */
    protected String themeDir;
    /**
     * Must hold theme_colors.xml for loadThemeColors to fill colorMap; when the file is missing
     * the map keeps its previous contents.
     */
    protected String colorsDir;
    protected String assetDir;
    protected String skinName;
    protected String drawableDir;
    protected String landDrawableDir;
    /**
     * Directory handed to ColorStateListLoader when a color entry is neither a hex literal, an
     * isParent resource nor a known colorMap key.
     */
    protected String colorSourceDir;
    protected float scale;
    protected int flags;
    protected List<Animator> animators;
    protected Typeface typeface;
    /**
     * Root of the unpacked theme; equality, hashCode, validity and both drawable paths derive from
     * it.
     */
    protected String themeRoot;
    //json中透明度将根据key_background_opacity统一处理
    protected int keyOpacity = 0xff;
    protected int defaultOpacity = 0x80;
    /**
     * Maps keys written as color/<key> in config values to strings that Color.parseColor must
     * accept; loadThemeColors replaces the whole map on a successful parse.
     */
    private Map<String, String> colorMap = new HashMap<>();
    /**
     * findFile maps a requested name to a file name in drawableDir; a null result is treated as no
     * match and the caller keeps its own name.
     */
    protected ThemeFileFinder drawableIndex;
    protected ThemeFileFinder landDrawableIndex;

    /**
     * Builds both drawable directories from root, e.g. root /a/t gives /a/t/res/drawable and
     * /a/t/res/drawable-land. A null root turns into the text null at the start of each path.
     */
    public AbstractZipTheme(Context context, String root) {
        super(context);
        this.themeRoot = root;
        drawableDir = themeRoot + "/res/drawable";
        drawableIndex = new ThemeFileFinder(drawableDir);
        landDrawableDir = themeRoot + "/res/drawable-land";
        landDrawableIndex = new ThemeFileFinder(landDrawableDir);
    }

    /**
     * Requests the backgrounds of the keyboard, candidate and convenient areas through the
     * two-argument loadDrawable. The six candidate toolbar icons are skipped on Android 13 or
     * later when an external display is detected.
     */
    private void loadDefaultImages() {
        loadDrawable("keyboard", "background");
        if (!(ExternalDisplayDetector.isAndroid13OrLater() && ExternalDisplayDetector.checkExternalDisplay())) {
            loadDrawable("candidate", "candidate_icon_setting");
            loadDrawable("candidate", "candidate_icon_skin");
            loadDrawable("candidate", "candidate_icon_voice");
            loadDrawable("candidate", "candidate_icon_sticker");
            loadDrawable("candidate", "candidate_icon_move");
            loadDrawable("candidate", "candidate_icon_down");
        }
        loadDrawable("candidate", "background");
        loadDrawable("convenient", "background");
    }

    private void loadTapPreview() {
        animators = AnimatorLoader.loadAnimatorsFromFile(getThemeDir() + "/tap_preview.json");
    }

    /**
     * Parse and I/O failures are only printed, so colorMap keeps its old contents and later color/
     * lookups miss rather than throw.
     */
    private void loadThemeColors() {
        File colorFile = new File(colorsDir, "/theme_colors.xml");
        if (!colorFile.exists() || !colorFile.isFile()) {
            return;
        }
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(colorFile));
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, "UTF-8");
            colorMap = ColorMapParser.parse(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The label becomes the GL resource directory path when that directory exists, or an empty
     * string when themeRoot is empty. If the directory is absent, the label is left as it was.
     */
    private void loadPreviewImage() {
        if (TextUtils.isEmpty(themeRoot)) {
            setLabel("");
            return;
        }
        String resPath = themeRoot + File.separator + GLThemeManager.GL_RES_DIR;
        if (FileUtils.isDirExists(resPath)) {
            setLabel(resPath);
        }
    }

    @Override
    @Nullable
    public JSONArray loadJsonArrayFrom(String themePath, boolean cacheIt, String fallbackAsset) {
        return JsonThemeLoader.load(this, themePath, cacheIt, fallbackAsset);
    }

    protected abstract void loadLayout();

    /**
     * A theme whose root directory is gone can still count as valid when ThemeCheck accepts the id
     * that ThemeManager reports. That id comes from the manager, not from this object.
     */
    @Override
    public boolean isValid() {
        boolean isValid = FileUtils.isDirExists(themeRoot);
        if (!isValid) {
            isValid = ThemeCheck.check(ThemeManager.getInstance().getThemeId2());
        }
        return isValid;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public List<Animator> getAnimators() {
        return animators;
    }

    @Override
    @Nullable
    public JSONArray loadJsonArray(String name) {
        // For example, name keys reads themeDir/keys.json.
        return JsonLoader.readJsonFromFile(themeDir + "/" + name + ".json");
    }

    @Override
    public Skin getStyle() {
        return null;
    }

    @Override
    protected ResourceHolder<Integer> resolveColor(String category, String name) {
        ThemeConfigItem item = findEntry(category, name);
        if (item == null) {
            return null;
        }
        // A ref must split on @ into exactly two parts, e.g. keyboard@key_color recurses with
        // category keyboard and name key_color; any other shape returns null.
        if (!TextUtils.isEmpty(item.ref)) {
            String[] r = item.ref.split("@");
            if (r.length == 2) {
                return resolveColor(r[0], r[1]);
            } else {
                return null;
            }
        }

        String type = item.type;
        String value = item.value;
        ResourceHolder<Integer> holder = null;
        // Types other than color yield null here rather than throwing, unlike resolveInt and
        // resolveString.
        if ("color".equals(type)) {
            // Color.parseColor throws IllegalArgumentException on malformed hex such as #12.
            if (value.startsWith("#")) {
                holder = new ResourceHolder<>(Color.parseColor(value));
            } else if (value.startsWith("color/")) {
                // For example, value color/accent looks up key accent in colorMap; a missing key
                // is logged and the result is null.
                String key = value.replace("color/", "");
                if (colorMap.containsKey(key)) {
                    holder = new ResourceHolder<>(Color.parseColor(colorMap.get(key)));
                } else {
                    Logger.errorTagThrowable("AbstractZipTheme", "colormap中不存在:" + value, null);
                }
            } else if (item.isParent) {
                // isParent values name a field of the app's R.color; a lookup result of zero or
                // less is treated as no such field and yields null.
                Resources res = context.getResources();
                int v = ResourceUtils.getStaticFieldValue(R.color.class, value);
                if (v > 0) {
                    holder = new ResourceHolder<>(res.getColor(v));
                }
            } else {
                // Any other value is resolved as a color state list, and its color for the empty
                // state set is used, with black when no state matches.
                ColorStateList csl = getColorStateList(category, name);
                if (csl != null) {
                    int statelessColor = csl.getColorForState(new int[]{}, Color.BLACK);
                    holder = new ResourceHolder<>(statelessColor);
                }
            }
        }
        return holder;
    }

    @Override
    public android.graphics.drawable.Drawable loadDrawable(String name) {
        // The cache key is the resolved file name plus the orientation suffix, so asking with and
        // without an extension hits the same entry once the index maps both to one file.
        String newName = drawableIndex.findFile(name);
        if (newName != null) {
            name = newName;
        }

        // Opacity is reread on every call and set on cached drawables too, so a drawable shared
        // through the cache carries whatever opacity the latest call applied.
        keyOpacity = getConfigInt("keyboard", "key_background_opacity");
        String cacheKey = name + KeyboardSizeManager.getOrientationKeySuffix(context);
        ResourceHolder<Drawable> holder = drawableCache.get(cacheKey);
        if (holder != null) {
            if (holder.value != null) {
                if (holder.value instanceof StateListDrawable) {
                    ColorStateUtils.setDrawableAlpha((StateListDrawable) holder.value, keyOpacity);
                } else {
                    holder.value.setAlpha(keyOpacity);
                }
            }
            return holder.value;
        }

        String dir = drawableDir;
        // The landscape directory is used only in landscape and only when the resolved file exists
        // there; otherwise the portrait directory is used.
        if (KeyboardSizeManager.getOrientationSuffix(context).contains("land") && FileUtils.isFileExists(landDrawableDir + "/" + name)) {
            dir = landDrawableDir;
        }
        android.graphics.drawable.Drawable d = DrawableLoader.load(dir, name, this);
        // A failed load is not cached, so each later call tries the file again.
        if (d != null) {
            drawableCache.put(cacheKey, new ResourceHolder<>(d));
        }

        if (d != null) {
            if (d instanceof StateListDrawable) {
                ColorStateUtils.setDrawableAlpha((StateListDrawable) d, keyOpacity);
            } else {
                d.setAlpha(keyOpacity);
            }
        }
        return d;
    }

    @Override
    protected ResourceHolder<ColorStateList> resolveColorStateList(String category, String name) {
        ThemeConfigItem item = findEntry(category, name);
        if (item == null) {
            return null;
        }

        // The cache is checked only after the entry is found, keyed by category and name joined
        // without a separator.
        ResourceHolder<ColorStateList> holder = colorStateListCache.get(category + name);
        if (holder != null) {
            return holder;
        }
        if (!TextUtils.isEmpty(item.ref)) {
            String[] r = item.ref.split("@");
            if (r.length == 2) {
                // A malformed ref skips the else branch and falls through to the exception at the
                // end.
                return resolveColorStateList(r[0], r[1]);
            }
        } else {
            String value = item.value;
            // @null caches a holder with a null list, so an explicit absence differs from a
            // missing entry, which returns null.
            if ("@null".equals(value)) {
                holder = new ResourceHolder<>(null);
            } else if (value.startsWith("#")) {
                // A hex value becomes a single-state list; its empty state set matches every
                // state.
                holder = new ResourceHolder<>(new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(value)}));
            } else if (item.isParent) {
                Resources res = context.getResources();
                int v = ResourceUtils.getStaticFieldValue(R.color.class, value);
                if (v > 0) {
                    holder = new ResourceHolder<>(res.getColorStateList(v));
                }
            } else {
                // Here the color/ marker may appear anywhere in the value. When the key is
                // missing, the full value goes on to the file loader.
                if (value.contains("color/")) {
                    String key = value.replace("color/", "");
                    if (colorMap.containsKey(key)) {
                        holder = new ResourceHolder<>(new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(colorMap.get(key))}));
                    }
                }
                if (holder == null) {
                    ColorStateList list = ColorStateListLoader.loadFromFile(colorSourceDir, value, colorMap);
                    // The holder is built even when the loader returns null, so that null list is
                    // cached too unless noCache is set.
                    holder = new ResourceHolder<>(list);
                }
            }
            if (holder != null) {
                if (!item.noCache) {
                    colorStateListCache.put(category + name, holder);
                }
                return holder;
            }
        }
        // Reached by a malformed ref or by an isParent name that R.color lacks.
        throw new UnsupportedOperationException("无法从该配置文件中读取对应ColorStateList属性." + category + ":" + name);
    }

    @Override
    protected ResourceHolder<Drawable> resolveDrawable(String category, String
            name, boolean cacheIt) {
        ThemeConfigItem item = findEntry(category, name);
        if (item == null) {
            return null;
        }

        // Background entries of the three areas get the orientation suffix in their cache key, so
        // portrait and landscape copies are cached separately.
        String keyOpacityKey = category + name;
        if (("candidate".equals(category) && "background".equals(name)) || ("keyboard".equals(category) && "background".equals(name)) || ("convenient".equals(category) && "background".equals(name))) {
            keyOpacityKey = category + name + KeyboardSizeManager.getOrientationKeySuffix(context);
        }

        ResourceHolder<Drawable> holder = null;
        if (cacheIt) {
            holder = drawableCache.get(keyOpacityKey);
            if (holder != null) {
                if (holder.value instanceof StateListDrawable) {
                    // A cached state list is returned in a new holder, mutated when the feature
                    // flag is on or reduced to its current state drawable otherwise. mutate()
                    // stops later state changes on it from spreading to drawables that share its
                    // constant state.
                    return FeatureFlags.isEnabled() ? new ResourceHolder<>(holder.value.mutate()) : new ResourceHolder<>(holder.value.getCurrent());
                }
                return holder;
            }
        }

        if (!TextUtils.isEmpty(item.ref)) {
            String[] r = item.ref.split("@");
            if (r.length == 2) {
                // The ref target is resolved without caching; only the outer entry's result is
                // stored, under its own key.
                holder = resolveDrawable(r[0], r[1], false);
            }
        } else {
            String type = item.type;
            String value = item.value;
            if ("drawable".equals(type)) {
                if ("@null".equals(value)) {
                    holder = new ResourceHolder<>(null);
                } else if (item.isParent) {
                    Resources res = context.getResources();
                    int v = ResourceUtils.getStaticFieldValue(R.drawable.class, value);
                    if (v > 0) {
                        holder = new ResourceHolder<>(res.getDrawable(v));
                    }
                } else {
                    // An empty value returns null at once and leaves the cache untouched.
                    if (TextUtils.isEmpty(value)) {
                        return null;
                    }
                    boolean isLand = false;

                    String dir = drawableDir;
                    if (("candidate".equals(category) && "background".equals(name)) || ("keyboard".equals(category) && "background".equals(name)) || ("convenient".equals(category) && "background".equals(name))) {
                        //优先选横屏target.横屏版找不到再找竖屏。
                        String newName = value + KeyboardSizeManager.getOrientationKeySuffix(context);
                        // For example, value keyboard_bg first tries keyboard_bg plus the
                        // orientation key suffix, and only if the index lacks that file does it
                        // look up the plain name.
                        String indexedName = drawableIndex.findFile(newName);
                        if (indexedName != null) {
                            value = indexedName;
                        } else {
                            value = drawableIndex.findFile(value);
                        }
                    } else {
                        // Other entries prefer the landscape index in landscape and switch to the
                        // landscape directory on a match. Otherwise the portrait index maps the
                        // name, and the original value is kept when it has no match.
                        if (KeyboardSizeManager.getOrientationSuffix(context).contains("land")) {
                            String newName = landDrawableIndex.findFile(value);
                            if (newName != null) {
                                value = newName;
                                isLand = true;
                                dir = landDrawableDir;
                            }
                        }
                        if (!isLand) {
                            String newName = drawableIndex.findFile(value);
                            if (newName != null) {
                                value = newName;
                            }
                        }
                    }

                    Drawable d = DrawableLoader.load(dir, value, this);
                    if (d != null) {
                        holder = new ResourceHolder<>(d);
                    }
                }
            } else if ("color".equals(type)) {
                // Color entries reuse resolveColor for the same category and name and wrap the
                // result in a ColorDrawable; a null color returns null without caching.
                ResourceHolder<Integer> colorHolder = resolveColor(category, name);
                if (colorHolder == null) {
                    return null;
                }
                holder = new ResourceHolder<>(new ColorDrawable(colorHolder.value));
            }
        }

        if (holder != null) {
            // Only cached lookups store their result, and entries flagged noCache are never
            // stored.
            if (cacheIt && !item.noCache) {
                drawableCache.put(keyOpacityKey, holder);
            }
        }

        return holder;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on themeRoot alone, matching hashCode, so two instances for one directory
        // count as the same key in hash-based collections even when their subclasses differ.
        if (! (obj instanceof AbstractZipTheme)) {
            return false;
        }
        AbstractZipTheme outObj = (AbstractZipTheme) obj;
        return TextUtils.equals(themeRoot, outObj.getThemeRoot());
    }

    @Override
    public int hashCode() {
        return themeRoot == null ? 0 : themeRoot.hashCode();
    }

    @Override
    protected ResourceHolder<Integer> resolveInt(String category, String name) {
        ThemeConfigItem item = findEntry(category, name);
        if (item == null) {
            return null;
        }
        if (!TextUtils.isEmpty(item.ref)) {
            String[] r = item.ref.split("@");
            if (r.length == 2) {
                return resolveInt(r[0], r[1]);
            } else {
                return null;
            }
        }
        String type = item.type;
        String value = item.value;
        if ("int".equals(type)) {
            // Integer.valueOf throws NumberFormatException for a non-numeric value such as 12px.
            int intValue = Integer.valueOf(value);
            return new ResourceHolder<>(intValue);
        } else {
            throw new UnsupportedOperationException("无法从该配置文件中读取对应Int属性." + category + "  " + name);
        }
    }

    @Override
    protected ResourceHolder<String> resolveString(String category, String name) {
        ThemeConfigItem item = findEntry(category, name);
        if (item == null) {
            return null;
        }
        if (!TextUtils.isEmpty(item.ref)) {
            String[] r = item.ref.split("@");
            if (r.length == 2) {
                return resolveString(r[0], r[1]);
            } else {
                return null;
            }
        }
        String type = item.type;
        String value = item.value;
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
    public void load() {
        // loadThemeColors runs before loadDefaultImages, so any color/ value resolved while
        // loading those images can find its key in colorMap.
        loadLayout();
        loadThemeColors();
        loadTapPreview();
        loadDefaultImages();
        loadPreviewImage();
        super.load();
    }

    @Override
    protected void onFailure() {
    }

    /**
     * Acts only when the theme root exists but its GL resource subdirectory does not. It then
     * resets the GL theme name and asks GLThemeManager to apply the theme from the root in the
     * background; otherwise it does nothing.
     */
    public void refreshResources() {
        String glPath = getThemeRoot() + File.separator + GLThemeManager.GL_RES_DIR;
        String previewPath = getThemeRoot();
        boolean isPreViewExist = FileUtils.isDirExists(glPath);
        boolean isPreviewBgExist = FileUtils.isDirExists(previewPath);
        if (!isPreViewExist && isPreviewBgExist) {
            GLThemeManager.getInstance().resetThemeName();
            GLThemeManager.getInstance().applyThemeInBackground(context, previewPath, false);
        }
    }

    public String getDrawableDir() {
        return drawableDir;
    }

    @Override
    public String toString() {
        return "ZipTheme:" + themeRoot;
    }

    public String getThemeRoot() {
        return themeRoot;
    }

    public String getThemeDir() {
        return themeDir;
    }
}
