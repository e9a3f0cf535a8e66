/*
 * Supplies keyboard theme values (colors, color state lists, drawables, ints and strings) from an
 * XML configuration that lives in a separate skin package, read through a package context. The
 * constructor gets that context. load() parses the "skin_<themeName>_config" XML and loads the tap
 * animators, then runs the base load, and prepares the feature controller last. Each resolve
 * method gets a config entry from findEntry, follows "model@name" refs by recursion, and reads a
 * literal "#" color or a named resource from the host context or the skin context. Keyboard
 * backgrounds can be swapped for asset-based dynamic or animated drawables, each built lazily and
 * then reused.
 */
package com.baidu.simeji.theme;

import android.animation.Animator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import app.feature.DynamicFeatureController;
import app.feature.DynamicFeatureHost;
import app.feature.FeatureLifecycle;
import app.keyboard.spacebar.AnimatorLoader;
import app.drawable.dynamic.DynamicDrawable;
import app.util2.AssetFileCache;
import app.util2.ErrorReporter;
import app.util2.FileUtils;
import app.util2.ResourceUtils;
import animation2.AnimationLoader;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import themejson.JsonThemeLoader;
import skin.PackageSkin;
import skin.Skin;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class SkinTheme extends BaseTheme implements ThemeResourceLoader, DynamicFeatureHost {
    /**
     * Resources are read from the skin package through this context. It is the host context itself
     * when the package names match, and null when the package cannot be found; most methods
     * dereference it without a check, so they rely on hasContext() being true.
     */
    private Context skinContext;
    protected List<Animator> animators;
    protected String themeName;
    private String packageName;

    /**
     * These Boolean flags are null until first checked. Once set they are never recomputed, so the
     * portrait test folded into dynaBgEnabled is fixed at the orientation of the first call.
     */
    private Boolean dynaBgEnabled;
    private Drawable dynaBackground;
    private Boolean animationBgEnabled;
    /**
     * Animated backgrounds are kept separately per orientation, so switching back and forth reuses
     * the loaded instance instead of parsing the assets again.
     */
    private Drawable portAnimationBg;
    private Drawable landAnimationBg;

    private FeatureLifecycle observer;
    private Typeface typeface;
    private boolean typefaceLoaded;

    public SkinTheme(Context context, String packageName, String themeName) {
        super(context);
        // When the skin is the host app's own package, its context is used directly instead of
        // creating a package context.
        if (context.getPackageName().equals(packageName)) {
            this.skinContext = context;
        } else {
            try {
                skinContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                // On lookup failure skinContext stays null, so themeName is never set and
                // hasContext() reports false.
                e.printStackTrace();
            }
        }

        // themeName is set only when a context exists. Every unresolved theme therefore has a null
        // name, and equals() treats any two such themes as equal.
        if (skinContext != null) {
            this.themeName = themeName;
        }
        this.packageName = packageName;

        observer = new DynamicFeatureController(this);
    }

    @Override
    public void load() {
        // The configuration and tap animators are loaded before the base load runs. The controller
        // is prepared only after all of these.
        initConfiguration();
        loadTapAnimations();
        super.load();
        observer.prepare();
    }

    public void onUnload() {

    }

    @Override
    protected void onFailure() {
    }

    private void loadTapAnimations() {
        // The animators come from the skin package's raw resource "tap_preview", looked up by name
        // in the skin context.
        animators = AnimatorLoader.loadAnimatorsFromRaw(skinContext, ResourceUtils.getIdentifier(skinContext, "raw", "tap_preview"));
    }

    private void initConfiguration() {
        // For example, themeName "blue" gives the XML resource name "skin_blue_config".
        String configName = "skin_" + themeName + "_config";
        Resources resources = skinContext.getResources();
        int res = ResourceUtils.getIdentifier(skinContext, "xml", configName);
        if (res > 0) {
            XmlResourceParser parser = resources.getXml(res);
            try {
                parseConfig(parser);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The parser is closed on both the success and the parse-error path, because both
            // exceptions are caught above. A missing configuration is reported through reportEvent
            // rather than thrown.
            parser.close();
        } else {
            this.reportEvent("initConfigurationFromContext fail", "initConfigurationFromContext: Didn't find the theme configuration. Please check in :"
                    + skinContext.getPackageName() + "-->" + themeName);
        }
    }

    @Override
    protected ResourceHolder<Integer> resolveColor(String model, String name) {
        // Returns null when no entry exists. A ref such as "keyboard@key_color" splits into model
        // "keyboard" and name "key_color" and is resolved again. A ref that does not split into
        // exactly two parts, or a type other than "color", also yields null. Unlike the sibling
        // methods, colors are not cached here.
        ThemeXmlConfig.ThemeConfigItem item = findEntry(model, name);
        if (item == null) {
            return null;
        }
        ResourceHolder<Integer> target = null;
        if (!TextUtils.isEmpty(item.ref)) {
            String[] refs = item.ref.split("@");
            if (refs.length == 2) {
                return resolveColor(refs[0], refs[1]);
            }
        } else {
            // An isParent entry names a resource in the host app rather than in the skin package.
            Context context = item.isParent ? this.context : skinContext;
            String type = item.type;
            String value = item.value;
            Resources resources = context.getResources();
            if ("color".equals(type)) {
                if (value.startsWith("#")) {
                    target = new ResourceHolder<>(Color.parseColor(value));
                } else {
                    int resourceId = ResourceUtils.getIdentifier(context, "color", value);
                    if (resourceId > 0) {
                        target = new ResourceHolder<>(resources.getColor(resourceId));
                    }
                }
            }
        }
        return target;
    }

    @Override
    protected ResourceHolder<ColorStateList> resolveColorStateList(String model, String name) {
        ThemeXmlConfig.ThemeConfigItem item = findEntry(model, name);
        if (item == null) {
            return null;
        }
        ResourceHolder<ColorStateList> target;
        // The cache key is plain concatenation: "keyboard" + "key_color" gives
        // "keyboardkey_color". The cache is consulted only after an entry has been found.
        String key = model + name;
        target = colorStateListCache.get(key);
        if (target != null) {
            return target;
        }
        if (!TextUtils.isEmpty(item.ref)) {
            String[] refs = item.ref.split("@");
            if (refs.length == 2) {
                // A referenced value is returned without being stored under this entry's key, so
                // each call repeats the recursion.
                return resolveColorStateList(refs[0], refs[1]);
            }
            return null;
        } else {
            Context context = item.isParent ? this.context : skinContext;
            String type = item.type;
            String value = item.value;
            Resources resources = context.getResources();
            if ("color".equals(type)) {
                if (value.startsWith("#")) {
                    // The single empty state set matches every view state, so the literal color
                    // applies whatever the state is.
                    target = new ResourceHolder<>(new ColorStateList(new int[][]{new int[]{}},
                            new int[]{Color.parseColor(value)}));
                } else {
                    int resourceId = ResourceUtils.getIdentifier(context, "color", value);
                    if (resourceId > 0) {
                        target = new ResourceHolder<>(resources.getColorStateList(resourceId));
                    }
                }
            }
        }
        // A malformed ref returns null above, but a found entry that yields no value (wrong type
        // or unknown resource name) throws. Entries marked noCache are rebuilt on every call.
        if (target == null) {
            throw new UnsupportedOperationException("\u65e0\u6cd5\u4ece\u8be5\u914d\u7f6e\u6587\u4ef6\u4e2d\u8bfb\u53d6\u5bf9\u5e94Color\u5c5e\u6027.");
        } else {
            if (!item.noCache) {
                colorStateListCache.put(key, target);
            }
        }
        return target;
    }

    @Override
    protected ResourceHolder<Drawable> resolveDrawable(String model, String name, boolean cacheable) {
        ThemeXmlConfig.ThemeConfigItem item = findEntry(model, name);
        if (item == null) {
            return null;
        }
        ResourceHolder<Drawable> target = null;
        String key = model + name;
        // Candidate and keyboard backgrounds are cached per orientation
        if ("candidate".equals(model) && "background".equals(name)
                || "keyboard".equals(model) && "background".equals(name)) {
            // The suffix makes portrait and landscape backgrounds separate cache entries, so a
            // rotation never returns the other orientation's bitmap.
            key = key + KeyboardSizeManager.getOrientationKeySuffix(this.context);
        }
        if (cacheable) {
            target = drawableCache.get(key);
            if (target != null) {
                return target;
            }
        }
        if (!TextUtils.isEmpty(item.ref)) {
            String[] refs = item.ref.split("@");
            if (refs.length == 2) {
                // The referenced entry is resolved with cacheable false, so it is not stored under
                // its own key. The result can still be cached below under this entry's key.
                target = resolveDrawable(refs[0], refs[1], false);
            }
        } else {
            Context context = item.isParent ? this.context : skinContext;
            String type = item.type;
            String value = item.value;
            Resources resources = context.getResources();
            if ("drawable".equals(type)) {
                if ("@null".equals(value)) {
                    // "@null" produces a holder whose value is null. This counts as a found
                    // result, so it is cached and does not throw.
                    target = new ResourceHolder<>(null);
                } else {
                    int resourceId = -1;
                    if ("candidate".equals(model)
                            && "background".equals(name)) {
                        // An orientation-specific resource is tried first: for value "bg" the name
                        // is "bg" plus the suffix. Plain "bg" is the fallback when that does not
                        // exist.
                        resourceId = ResourceUtils.getIdentifier(context, "drawable", value + KeyboardSizeManager.getOrientationKeySuffix(this.context));
                    } else if ("keyboard".equals(model) && "background".equals(name)) {
                        resourceId = ResourceUtils.getIdentifier(context, "drawable", value + KeyboardSizeManager.getOrientationKeySuffix(this.context));
                    }
                    if (resourceId <= 0) {
                        resourceId = ResourceUtils.getIdentifier(context, "drawable", value);
                    }
                    if (resourceId > 0) {
                        target = new ResourceHolder<>(resources.getDrawable(resourceId));
                    }
                }
            } else if ("color".equals(type)) {
                if (value.startsWith("#")) {
                    target = new ResourceHolder<>(new ColorDrawable(Color.parseColor(value)));
                } else {
                    int resourceId = ResourceUtils.getIdentifier(context, "color", value);
                    if (resourceId > 0) {
                        target = new ResourceHolder<>(resources.getDrawable(resourceId));
                    }
                }
            }
        }
        // Unlike resolveColorStateList, a malformed ref also ends here and throws.
        // StateListDrawables are never cached, so every call loads a new instance.
        if (target == null) {
            throw new UnsupportedOperationException("Unable to find the Drawable." + "Model:" + model + ",Name:" + name + ",Theme:" + themeName);
        } else if (cacheable && !(target.value instanceof StateListDrawable)) {
            if (!item.noCache) {
                drawableCache.put(key, target);
            }
        }
        return target;
    }

    @Override
    protected ResourceHolder<Integer> resolveInt(String model, String name) {
        ThemeXmlConfig.ThemeConfigItem item = findEntry(model, name);
        if (item == null) {
            return null;
        }
        ResourceHolder<Integer> target;
        if (!TextUtils.isEmpty(item.ref)) {
            String[] refs = item.ref.split("@");
            if (refs.length == 2) {
                return resolveInt(refs[0], refs[1]);
            }
            return null;
        }
        String type = item.type;
        String value = item.value;
        if ("int".equals(type)) {
            // Integer.valueOf throws NumberFormatException for a non-numeric value. Ints are not
            // cached.
            int parsed = Integer.valueOf(value);
            target = new ResourceHolder<>(parsed);
        } else {
            throw new UnsupportedOperationException("\u65e0\u6cd5\u4ece\u8be5\u914d\u7f6e\u6587\u4ef6\u4e2d\u8bfb\u53d6\u5bf9\u5e94Int\u5c5e\u6027.");
        }
        return target;
    }

    @Override
    protected ResourceHolder<String> resolveString(String model, String name) {
        ThemeXmlConfig.ThemeConfigItem item = findEntry(model, name);
        if (item == null) {
            return null;
        }
        ResourceHolder<String> target;
        if (!TextUtils.isEmpty(item.ref)) {
            String[] refs = item.ref.split("@");
            if (refs.length == 2) {
                return resolveString(refs[0], refs[1]);
            }
            return null;
        }
        String type = item.type;
        String value = item.value;
        if ("string".equals(type)) {
            // The configured text is returned as-is, with no resource lookup.
            target = new ResourceHolder<>(value);
        } else {
            throw new UnsupportedOperationException("\u65e0\u6cd5\u4ece\u8be5\u914d\u7f6e\u6587\u4ef6\u4e2d\u8bfb\u53d6\u5bf9\u5e94String\u5c5e\u6027.");
        }
        return target;
    }

    public boolean isAnimationBackground() {
        if (animationBgEnabled == null) {
            // Animated backgrounds are enabled when the skin package ships a "kbd_animation_bg"
            // asset entry. The check runs once.
            animationBgEnabled = AssetFileCache.isFile(skinContext, "kbd_animation_bg");
        }
        return animationBgEnabled;
    }

    @Override
    public boolean isActive() {
        if (dynaBgEnabled == null) {
            // A dynamic background needs both portrait orientation at the first call and a
            // "kbd_dyna_bg" asset.
            dynaBgEnabled = isPortrait() && AssetFileCache.isFile(skinContext, "kbd_dyna_bg");
        }
        return dynaBgEnabled;
    }

    @Override
    protected ResourceHolder<Drawable> findDrawable(String model, String name) {
        // Only the keyboard background can be overridden. A dynamic background takes precedence,
        // and the animated one is considered only when the dynamic one is inactive. The base
        // lookup is used when the chosen drawable is null, and for every other entry.
        if ("keyboard".equals(model) && "background".equals(name)) {
            if (isActive()) {
                Drawable active = getDrawable2();
                if (active != null) {
                    return new ResourceHolder<>(active);
                }
            } else if (isAnimationBackground()) {
                Drawable animation = getAnimationBackground();
                if (animation != null) {
                    return new ResourceHolder<>(animation);
                }
            }
        }
        return super.findDrawable(model, name);
    }

    public Drawable getAnimationBackground() {
        if (!isAnimationBackground()) {
            return null;
        }
        // The portrait or landscape subfolder is chosen on each call, while each orientation's
        // drawable is loaded only once.
        if (isPortrait()) {
            if (portAnimationBg == null) {
                portAnimationBg = AnimationLoader.loadAnimation(skinContext, "assets://kbd_animation_bg/port");
            }
            return portAnimationBg;
        } else {
            if (landAnimationBg == null) {
                landAnimationBg = AnimationLoader.loadAnimation(skinContext, "assets://kbd_animation_bg/land");
            }
            return landAnimationBg;
        }
    }

    @Nullable
    @Override
    public JSONArray loadJsonArrayFrom(String filename, boolean update, String key) {
        // Passes this theme as the loader, so the JSON loader can read through the methods below.
        return JsonThemeLoader.load(this, filename, update, key);
    }


    @Nullable
    @Override
    public JSONArray loadJsonArray(String filename) {
        // Returns null when the raw resource is missing, its text is empty, or it is not a valid
        // JSON array. The stream is closed in the finally block on every path once it has been
        // opened.
        int resId = ResourceUtils.getIdentifier(skinContext, "raw", filename);
        if (resId > 0) {
            InputStream inputStream = skinContext.getResources().openRawResource(resId);
            try {
                String json = FileUtils.readReader(new InputStreamReader(inputStream));
                if (!TextUtils.isEmpty(json)) {
                    return new JSONArray(json);
                }
            } catch (JSONException e) {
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
        return null;
    }

    @Override
    public Drawable loadDrawable(String filename) {
        // Exceptions from loading the drawable are passed to ErrorReporter, and null is returned
        // instead of propagating them.
        int resId = ResourceUtils.getIdentifier(skinContext, "drawable", filename);
        if (resId > 0) {
            try {
                return skinContext.getResources().getDrawable(resId);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
        return null;
    }

    @Override
    public Drawable getDrawable2() {
        if (!isActive()) {
            return null;
        }
        // The DynamicDrawable is built once on first use and then shared by all callers.
        if (dynaBackground == null) {
            dynaBackground = new DynamicDrawable(skinContext, "assets://kbd_dyna_bg");
        }
        return dynaBackground;
    }

    @Override
    public List<Animator> getAnimators() {
        return animators;
    }

    @Override
    public Skin getStyle() {
        // A new PackageSkin is built on every call from the stored package and theme names.
        return new PackageSkin(packageName, themeName);
    }

    @Override
    public void release() {
        // The base state is released before the feature controller that load() prepared.
        super.release();
        observer.release();
    }

    @Override
    public FeatureLifecycle getController() {
        return observer;
    }

    public boolean hasContext() {
        return skinContext != null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SkinTheme)) {
            return false;
        }

        SkinTheme sTheme = (SkinTheme) o;
        // Only theme names are compared, so themes with the same name from different packages are
        // equal. hashCode uses the same field, which keeps the two methods consistent.
        return TextUtils.equals(themeName, sTheme.getThemeName2());
    }

    @Override
    public int hashCode() {
        return themeName == null ? 0 : themeName.hashCode();
    }

    @Override
    public Typeface getTypeface() {
        if (!typefaceLoaded) {
            typefaceLoaded = true;
        }
        return typeface;
    }

    public String getPackageName2() {
        return packageName;
    }

    public Context getContext() {
        return skinContext;
    }

    /** The skin package's context, where its raw and drawable resources live. */
    public Context getSkinContext() {
        return skinContext;
    }

    public String getThemeName2() {
        return themeName;
    }
}
