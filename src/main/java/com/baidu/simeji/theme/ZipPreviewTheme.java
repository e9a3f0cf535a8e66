/*
 * Builds a preview theme from a zip-theme folder plus two caller-supplied bitmaps for the keyboard
 * and candidate backgrounds. Settings pushed in through ThemeAttributeSetter are stored in fields,
 * and findColor, findColorStateList, findDrawable, getConfigInt and getString answer from them
 * before deferring to the superclass. load wraps the bitmaps before running the superclass load.
 * loadDrawable darkens or brightens backgrounds with a colour matrix and applies key-background
 * opacity, and loadJsonArray merges a second skin's raw JSON into the theme's own.
 */
package com.baidu.simeji.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;

import util.JsonLoader;

import util.ColorStateUtils;

import util.Logger;

import app.ui.color.BitmapBackgroundDrawable;

import app.util2.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ZipPreviewTheme extends AbstractZipTheme implements ThemeAttributeSetter {
    private final Bitmap keyboardBackgroundBitmap;
    private final Bitmap candidateBackgroundBitmap;
    private Drawable keyboardBackground;
    private Drawable candidateBackground;

    /**
     * Opaque white until setKeyColor replaces it.
     */
    private int keyColor = 0xFFFFFFFF;
    private int keyShadowColor;
    /**
     * Stays -1 until setShadow; getConfigInt reports it as key_shadow_radius.
     */
    private int keyShadowRadius = -1;
    /**
     * White at alpha 0xB3 (179 of 255, about 70 %).
     */
    private int hintKeyColor = 0xB3FFFFFF;

    /**
     * Nullable colours and drawables: null means the matching lookup falls through to the
     * superclass.
     */
    private Integer previewKeyColor;
    private Integer gestureTrailColor;
    private Integer lastLineBackgroundColor;
    private Drawable dividerVerticalDrawable;
    private Drawable dividerHorizontalDrawable;
    private int dividerColor;
    private int gestureTrailEffect;
    private int gestureTrailRadius;
    private boolean enableBgEffect;
    private String bgEffectPath;
    private int candidateBarColor;
    /**
     * 0xff is fully opaque; getConfigInt reports this as key_background_opacity.
     */
    protected int keyBackgroundOpacity = 0xff;
    /**
     * 128 is neutral: loadDrawable divides by 128, so 128 gives a scale of 1.0.
     */
    protected int keyBackgroundBrightness = 128;
    private String skinPath;
    private boolean dimmed;
    private int shadowAlpha;
    /**
     * When true, key colours ignore the theme's own values and always use keyColor;
     * useHintKeyOverride does the same for hintKeyColor.
     */
    private boolean useKeyColorOverride;
    private boolean useHintKeyOverride;

    public ZipPreviewTheme(Context context, String themeFolder, Bitmap keyboardBackgroundBitmap, Bitmap candidateBackgroundBitmap) {
        super(context, themeFolder);
        themeDir = themeRoot + "/res/raw";
        assetDir = themeRoot + "/res/xml";
        colorSourceDir = themeRoot + "/res/color";
        colorsDir = themeRoot + "/res/values";
        String fontPath = themeDir + "/font.ttf";
        if (!FileUtils.isFileExists(fontPath)) {
            fontPath = themeDir + "/font.otf";
        }
        try {
            typeface = Typeface.createFromFile(fontPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.keyboardBackgroundBitmap = keyboardBackgroundBitmap;
        this.candidateBackgroundBitmap = candidateBackgroundBitmap;
    }

    @Override
    public void setTextSizeRatio(float scale) {
        this.scale = scale;
    }

    public int getCandidateBarColor() {
        // Zero counts as unset: a debug line is logged and 0x33000000 is returned, black at alpha
        // 0x33 (51 of 255, about 20 %).
        if (candidateBarColor == 0) {
            Logger.debugTag("ZipPreviewTheme", "当前候选栏颜色为0");
        }
        return (candidateBarColor == 0) ? 0x33000000 : candidateBarColor;
    }

    public String getSkinPath() {
        return skinPath;
    }

    @Override
    public void load() {
        Resources resources = context.getResources();
        // The bitmaps are wrapped before the superclass loads, so findDrawable can return them for
        // keyboard and candidate backgrounds; each load call makes new wrappers.
        candidateBackground = new BitmapBackgroundDrawable(resources, candidateBackgroundBitmap);
        keyboardBackground = new BitmapBackgroundDrawable(resources, keyboardBackgroundBitmap);
        super.load();
    }

    @Override
    public void setPreviewKeyColor(Integer previewKeyColor) {
        this.previewKeyColor = previewKeyColor;
    }

    @Override
    public void setKeyHeightScale(int heightScaleSize) {

    }

    @Override
    public JSONArray loadJsonArray(String name) {
        // jsonArray is the theme's own array; skinPath, set by setThemePath, names a second source
        // whose same-named file is merged in.
        JSONArray jsonArray = super.loadJsonArray(name);
        JSONArray result = new JSONArray();
        JSONArray skinJsonArray = null;
        try {
            if (!TextUtils.isEmpty(skinPath)) {
                // A path starting with "assets" is read from the app's assets with the "assets/"
                // prefix removed; any other path is read from the file system.
                if (skinPath.startsWith("assets")) {
                    String p = skinPath.replaceFirst("assets/", "") + "/res/raw/" + name + ".json";
                    skinJsonArray = JsonLoader.readJsonFromAssets(context, p);
                } else {
                    skinJsonArray = JsonLoader.readJsonFromFile(skinPath + "/res/raw/" + name + ".json");
                }
                // Merging needs both arrays non-empty; each merged entry passes skin entry a and
                // theme entry b to JsonLoader.copyJsonField for the "sound" field.
                if (skinJsonArray != null && jsonArray != null && skinJsonArray.length() > 0 && jsonArray.length() > 0) {
                    // The loop follows the theme array's length. If the skin array has fewer
                    // entries, the theme's remaining entries are kept unmerged.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray b = jsonArray.getJSONArray(i);
                        if (i >= skinJsonArray.length()) {
                            result.put(b);
                            continue;
                        }
                        JSONArray a = skinJsonArray.getJSONArray(i);
                        result.put(JsonLoader.copyJsonField(a, b, "sound"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With nothing merged, the skin array is returned whenever it was loaded, even if empty;
        // otherwise the theme's array, which may be null.
        if (result.length() == 0) {
            if (skinJsonArray != null) {
                return skinJsonArray;
            } else {
                return jsonArray;
            }
        }
        return result;
    }

    @Override
    public String getString(String category, String name) {
        // Matched on name alone, whatever the category; name must be non-null.
        if (name.equals("bg_effect_path")) {
            return bgEffectPath;
        }
        return super.getString(category, name);
    }

    @Override
    protected BaseTheme.ResourceHolder<Integer> findColor(String category, String name) {
        if ("keyboard".equals(category)) {
            switch (name) {
                // The gesture trail and preview colours answer only once set; while null, the
                // switch breaks to the superclass lookup.
                case "gesture_trail_color":
                    if (gestureTrailColor != null) {
                        return new BaseTheme.ResourceHolder<>(gestureTrailColor);
                    }
                    break;
                case "preview_key_color":
                    if (previewKeyColor != null) {
                        return new BaseTheme.ResourceHolder<>(previewKeyColor);
                    }
                    break;
                case "key_color":
                case "function_key_color":
                case "pressed_key_color":
                case "pressed_functional_key_color":
                case "pressed_delete_key_color":
                case "pressed_emoji_key_color":
                case "pressed_shift_key_color":
                case "pressed_enter_key_color":
                case "delete_key_color":
                case "enter_key_color":
                case "shift_key_color":
                case "emoji_key_color":
                case "symbol_key_color":
                case "space_key_color":
                    // Without the override, a colour the theme defines for this name wins and
                    // keyColor is only the fallback; with it, keyColor is always returned.
                    if (!useKeyColorOverride) {
                        BaseTheme.ResourceHolder<Integer> resourceHolder = resolveColor(category, name);
                        if (resourceHolder != null) {
                            return resourceHolder;
                        }
                    }
                    return new BaseTheme.ResourceHolder<>(keyColor);
                case "key_shadow_color":
                    // Always answered here, so key_shadow_color is 0 (transparent) until
                    // setShadow.
                    return new BaseTheme.ResourceHolder<>(keyShadowColor);
                case "hint_key_color":
                    if (!useHintKeyOverride) {
                        BaseTheme.ResourceHolder<Integer> resourceHolder = resolveColor(category, name);
                        if (resourceHolder != null) {
                            return resourceHolder;
                        }
                    }
                    return new BaseTheme.ResourceHolder<>(hintKeyColor);
            }
        } else if ("candidate".equals(category)) {
            switch (name) {
                case "divider_color":
                    // Always answered here, 0 until setDividerColor is called.
                    return new BaseTheme.ResourceHolder<>(dividerColor);
            }
        }
        return super.findColor(category, name);
    }

    @Override
    protected BaseTheme.ResourceHolder<ColorStateList> findColorStateList(String category, String name) {
        if ("keyboard".equals(category)) {
            switch (name) {
                case "function_key_color":
                case "space_key_color":
                    if (!useKeyColorOverride) {
                        BaseTheme.ResourceHolder<ColorStateList> resourceHolder = resolveColorStateList(category, name);
                        if (resourceHolder != null) {
                            return resourceHolder;
                        }
                    }
                    // A single wildcard state maps every state to keyColor, so pressed and normal
                    // keys share one colour.
                    int[][] states = new int[1][];
                    states[0] = StateSet.WILD_CARD;
                    int[] colors = new int[1];
                    colors[0] = keyColor;
                    ColorStateList colorStateList = new ColorStateList(states, colors);
                    return new BaseTheme.ResourceHolder<>(colorStateList);
            }
        }
        return super.findColorStateList(category, name);
    }

    @Override
    protected BaseTheme.ResourceHolder<Drawable> findDrawable(String category, String name) {
        // Switching on a null category throws, so category must be non-null.
        switch (category) {
            case "keyboard":
                switch (name) {
                    case "background":
                        if (keyboardBackground != null) {
                            return new BaseTheme.ResourceHolder<>(keyboardBackground);
                        }
                        break;
                    case "divider_vertical":
                        if (dividerVerticalDrawable != null) {
                            return new BaseTheme.ResourceHolder<>(dividerVerticalDrawable);
                        }
                        break;
                    case "divider_horizontal_1":
                    case "divider_horizontal_2":
                        if (dividerHorizontalDrawable != null) {
                            return new BaseTheme.ResourceHolder<>(dividerHorizontalDrawable);
                        }
                        break;
                    case "last_line_background":
                        if (lastLineBackgroundColor != null) {
                            // A new ColorDrawable is made on every lookup.
                            return new BaseTheme.ResourceHolder<Drawable>(
                                    new ColorDrawable(lastLineBackgroundColor));
                        }
                        break;
                }
                break;
            case "candidate":
                switch (name) {
                    case "background":
                        if (candidateBackground != null) {
                            return new BaseTheme.ResourceHolder<>(candidateBackground);
                        }
                        break;
                }
        }
        return super.findDrawable(category, name);
    }

    @Override
    public Drawable loadDrawable(String category, String name) {
        Drawable drawable = super.loadDrawable(category, name);
        if (drawable != null) {
            if ("background".equals(name)) {
                // The level comes from keyBackgroundBrightness through getConfigInt, 128 by
                // default.
                int brightness = getConfigInt("keyboard", "key_background_brightness");
                if ("candidate".equals(category)) {
                    // Only a tenth of any boost above the neutral 128 applies to the candidate bar
                    if (brightness > 128) {
                        brightness -= 128;
                        // Example: 228 gives 228 − 128 = 100, then 128 + 100 / 10 = 138, a scale
                        // of 138 / 128 ≈ 1.08; on the keyboard the same 228 gives 228 / 128 ≈
                        // 1.78. Levels at or below 128 pass unchanged.
                        brightness = 128 + brightness / 10;
                    }
                    this.brightness = brightness / 128f;
                } else if ("keyboard".equals(category)) {
                    this.brightness = brightness / 128f;
                }
                // colorMatrix is shared state, reset before each use; for a "background" in
                // another category the filter uses whatever brightness was last stored.
                colorMatrix.reset();
                // Red, green and blue are scaled alike; alpha keeps a factor of 1.
                colorMatrix.setScale(this.brightness, this.brightness, this.brightness, 1);
                drawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            } else if (name != null && name.contains("key_background")) {
                // Reads the field back through getConfigInt, so the alpha applied equals the last
                // setKeyBackgroundOpacity value, 255 by default.
                keyBackgroundOpacity = getConfigInt("keyboard", "key_background_opacity");
                if (drawable instanceof StateListDrawable) {
                    ColorStateUtils.setDrawableAlpha((StateListDrawable) drawable, keyBackgroundOpacity);
                } else {
                    drawable.setAlpha(keyBackgroundOpacity);
                }
            }
        }
        return drawable;
    }

    @Override
    public Drawable loadDrawable(String name) {
        Drawable drawable = super.loadDrawable(name);
        if (drawable != null) {
            // An opacity of 0 leaves the drawable's alpha untouched rather than hiding it.
            if (keyBackgroundOpacity > 0) {
                if (drawable instanceof StateListDrawable) {
                    // For a state list only the drawable of the current state gets the alpha; the
                    // list itself is set only when there is no current drawable.
                    if (drawable.getCurrent() != null) {
                        drawable.getCurrent().setAlpha(keyBackgroundOpacity);
                    } else {
                        drawable.setAlpha(keyBackgroundOpacity);
                    }
                } else {
                    drawable.setAlpha(keyBackgroundOpacity);
                }
            }
        }
        return drawable;
    }

    @Override
    protected void loadLayout() {
        // The layout comes from a fixed res/xml/config.xml; without that file nothing is parsed.
        File cfgFile = new File(assetDir, "/config.xml");
        if (!cfgFile.exists() || !cfgFile.isFile()) {
            return;
        }
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(cfgFile));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            parseConfig(parser);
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

    @Override
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void setLastLineBackgroundColor(Integer lastLineBackgroundColor) {
        this.lastLineBackgroundColor = lastLineBackgroundColor;
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public void setGestureTrailEffect(int effect) {
        gestureTrailEffect = effect;
    }

    @Override
    public void setGestureTrailColor(Integer gestureTrailColor) {
        this.gestureTrailColor = gestureTrailColor;
    }

    @Override
    public void setTextAlpha(int letterAlpha) {

    }

    @Override
    public void setHintAlpha(int hintAlpha) {

    }

    @Override
    public void setDividerVerticalDrawable(Drawable drawable) {
        this.dividerVerticalDrawable = drawable;
    }

    @Override
    public void setDividerHorizontalDrawable(Drawable drawable) {
        this.dividerHorizontalDrawable = drawable;
    }

    @Override
    public void setDividerColor(int color) {
        this.dividerColor = color;
    }

    @Override
    public void setDividerHorizontalAlpha(int alpha) {

    }

    @Override
    public void setDividerVerticalAlpha(int alpha) {

    }

    @Override
    public void setPressAlpha(int alpha) {

    }

    @Override
    public void setKeyColor(int keyColorInt, boolean override) {
        this.keyColor = keyColorInt;
        this.useKeyColorOverride = override;
    }

    @Override
    public void setHintKeyColor(int hintColorInt, boolean override) {
        this.hintKeyColor = hintColorInt;
        this.useHintKeyOverride = override;
    }

    @Override
    public int getConfigInt(String category, String name) {
        // Matched on name alone; background_type is always 1, and unlisted names fall back to the
        // superclass.
        switch (name) {
            case "gesture_trail_effect":
                return gestureTrailEffect;
            case "gesture_trail_radius":
                return gestureTrailRadius;
            case "enable_bg_effect":
                return enableBgEffect ? 1 : 0;
            case "key_shadow_radius":
                return keyShadowRadius;
            case "key_background_opacity":
                return keyBackgroundOpacity;
            case "key_background_brightness":
                return keyBackgroundBrightness;
            case "background_type":
                return 1;
        }
        return super.getConfigInt(category, name);
    }

    @Override
    public void setBgEffectPath(String bgEffectPath) {
        this.bgEffectPath = bgEffectPath;
    }

    @Override
    public void setShadow(int keyShadowColorInt, int keyShadowRadius) {
        this.keyShadowColor = keyShadowColorInt;
        this.keyShadowRadius = keyShadowRadius;
    }

    @Override
    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    @Override
    public void setCandidateBarColor(int color) {
        candidateBarColor = color;
    }

    @Override
    public void setGestureTrailRadius(int hintAlpha) {
        gestureTrailRadius = hintAlpha;
    }

    @Override
    public void setKeyBackgroundBrightness(int brightness) {
        // Stores both the raw level and its scale, e.g. 192 gives 192 / 128 = 1.5.
        this.brightness = brightness / 128f;
        keyBackgroundBrightness = brightness;
    }

    @Override
    public void setShadowAlpha(int alpha) {
        shadowAlpha = alpha;
    }

    @Override
    public void setThemePath(String path) {
        this.skinPath = path;
    }

    @Override
    public void setKeyBackgroundOpacity(int opacity) {
        keyBackgroundOpacity = opacity;
    }
}
