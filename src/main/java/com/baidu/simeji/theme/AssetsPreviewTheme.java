/*
 * Serves an asset-directory theme whose colors, sizes, drawables and effects can be replaced at
 * runtime through ThemeAttributeSetter calls. The constructor derives the drawable, raw, xml,
 * color and values subdirectories from the directory name and tries to load a font. load() wraps
 * the two supplied bitmaps into background drawables before the base load runs. findColor,
 * findColorStateList, findDrawable, getConfigInt and getString check the setter-held fields first
 * and fall back to the superclass lookups. loadDrawable post-processes backgrounds with brightness
 * and opacity, and loadJsonArray merges sound settings read from themePath into the base arrays.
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

import androidx.annotation.ColorInt;

import util.ColorStateUtils;
import util.JsonLoader;
import util.Logger;

import app.ui.color.BitmapBackgroundDrawable;
import app.ui.color.CompatColorFilterCache;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AssetsPreviewTheme extends AbstractAssetsTheme implements ThemeAttributeSetter {

    private String logTag = "AssetsPreviewTheme";

    /**
     * 128 is the neutral value: divided by 128 it gives a colour scale of 1.0 in loadDrawable and
     * setKeyBackgroundBrightness.
     */
    private int keyBackgroundBrightness = 128;
    /**
     * Used as the drawable alpha for key backgrounds, where 255 is fully opaque; getConfigInt
     * returns this field for "key_background_opacity".
     */
    private int keyBackgroundOpacity = 255;

    @ColorInt
    private int keyColor = 0xffffffff;

    @ColorInt
    private int hintKeyColor = 0xb3ffffff;

    /**
     * Null means "preview_key_color" is not answered here and falls through to super.findColor.
     */
    private Integer previewKeyColor;

    private String bgEffectPath;

    private String themePath;

    private Drawable dividerVerticalDrawable;
    private Drawable dividerHorizontalDrawable;

    @ColorInt
    private int dividerColor;

    /**
     * Null lets "gesture_trail_color" fall through to the superclass lookup.
     */
    @ColorInt
    private Integer gestureTrailColor;

    private int gestureTrailEffect;

    private int keyShadowColor;

    private int keyShadowRadius;

    /**
     * When an override flag is true, findColor returns the stored colour without consulting
     * resolveColor; when false, a colour resolved from the theme resources wins and the field is
     * only a fallback.
     */
    private boolean keyColorOverridden;
    private boolean hintKeyColorOverridden;
    private boolean bgEffectFlag;

    private int candidateBarColor;
    private int gestureTrailRadius;

    /**
     * Null lets "last_line_background" fall through to super.findDrawable; otherwise a new
     * ColorDrawable of this colour is returned on each lookup.
     */
    private Integer lastLineBackgroundColor;
    private Integer keyButtonType = 0;

    private Drawable candidateBackgroundDrawable;
    private Drawable keyboardBackgroundDrawable;

    /**
     * Supplied once in the constructor and wrapped into the background drawables only in load(),
     * so those drawables stay null until load runs.
     */
    private final Bitmap candidateBackgroundBitmap;
    private final Bitmap keyboardBackgroundBitmap;

    /**
     * True only when the directory is exactly "button/0_borderless"; the space bar background is
     * then tinted with keyColor instead of being replaced by keyBackground.
     */
    private boolean borderlessSpaceBar;
    private boolean bgEffectEnabled;

    /**
     * When non-null, replaces the loaded drawable for "key_background", and for the space bar when
     * no special background is set and the bar is not borderless.
     */
    private Drawable keyBackground;

    /**
     * Radius 10 and colour 0 are the defaults that getConfigInt and findColor report until the
     * setters change them.
     */
    private Integer normalKeyStrokeRadius = 10;
    private Integer normalKeyStrokeColor = 0;
    private Integer normalKeyStrokeFillColor = 0;
    private Integer functionKeyStrokeRadius = 10;
    private Integer functionKeyStrokeColor = 0;
    private Integer functionKeyStrokeFillColor = 0;
    /**
     * Takes precedence over every other name containing "key_background" except exactly
     * "key_background".
     */
    private Drawable keyBackgroundSpecial;

    public AssetsPreviewTheme(Context context, String directory, Bitmap keyboardBackgroundBitmap, Bitmap candidateBackgroundBitmap) {
        super(context);

        // Example: directory "t1" gives "t1/res/drawable", "t1/res/drawable-land", "t1/res/raw",
        // "t1/res/xml", "t1/res/color" and "t1/res/values".
        themeName = directory;
        baseDir = themeName + "/res/drawable";
        landDir = themeName + "/res/drawable-land";
        themeDir = themeName + "/res/raw";
        assetsRoot = themeName + "/res/xml";
        resourceDir = directory + "/res/color";
        configDir = directory + "/res/values";

        borderlessSpaceBar = TextUtils.equals("button/0_borderless", directory);

        // A missing or unreadable font.otf is only printed; typeface keeps whatever value it
        // already held.
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), themeDir + "/font.otf");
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

    @Override
    public void setPreviewKeyColor(Integer color) {
        this.previewKeyColor = color;
    }

    @Override
    public void setNormalKeyStrokeColor(int color) {
        normalKeyStrokeColor = color;
    }

    @Override
    public JSONArray loadJsonArray(String name) {
        // Returns the base array unchanged when themePath is empty, since ret stays empty and
        // customSound stays null.
        JSONArray original = super.loadJsonArray(name);
        JSONArray ret = new JSONArray();
        JSONArray customSound = null;
        try {
            if (!TextUtils.isEmpty(themePath)) {
            	// For an asset path the first "assets/" is removed; e.g. themePath "assets/t1" and
            	// name "sound" read "t1/res/raw/sound.json" from the APK assets, while any other
            	// path is read as a plain file.
            	if (themePath.startsWith("assets")) {
                    String assetsPath = themePath.replaceFirst("assets/", "") + "/res/raw/" + name + ".json";
                    customSound = JsonLoader.readJsonFromAssets(context, assetsPath);
                }
            	else {
            		customSound = JsonLoader.readJsonFromFile(themePath + "/res/raw/" + name + ".json");
            	}
                // Elements are paired by index over original's length, and each element of both
                // arrays must itself be a JSONArray. Where customSound is shorter, original's
                // remaining elements are kept unmerged. A JSONException stops the merge and keeps
                // only what was merged up to then.
                if (customSound != null && original != null && customSound.length() > 0 && original.length() > 0) {
                    for (int i = 0; i < original.length(); ++i) {
                        if (i >= customSound.length()) {
                            ret.put(original.getJSONArray(i));
                            continue;
                        }
                        // Each pair is combined through JsonLoader.copyJsonField on the "sound"
                        // field, and the result is what gets stored.
                        ret.put(JsonLoader.copyJsonField(customSound.getJSONArray(i), original.getJSONArray(i), "sound"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the merged array when anything was merged; otherwise the custom array if one was
        // read, else the original. E.g. an empty original with a three-element custom array yields
        // the custom array as is.
        return ret.length() == 0 ? customSound != null ? customSound : original : ret;
    }

    @Override
    public void setGestureTrailEffect(int effect) {
        gestureTrailEffect = effect;
    }

    @Override
    public void setKeyFillColor(int color) {
        functionKeyStrokeFillColor = color;
    }

    @Override
    public void setNormalKeyStrokeRadius(int radius) {
        normalKeyStrokeRadius = radius;
    }

    @Override
    public void setGestureTrailColor(Integer color) {
        gestureTrailColor = color;
    }

    @Override
    public Drawable loadDrawable(String type, String name) {
        // A null from the base loader is passed straight back, so the filters below always work on
        // a real drawable.
        Drawable ret = super.loadDrawable(type, name);

        if (ret == null) {
            return null;
        }

        if ("background".equals(name)) {
            // For the candidate bar only a tenth of the value above 128 counts: 228 gives
            // 228-128=100, 100/10=10, 138, so brightness is about 1.078; the keyboard background
            // uses 228/128, about 1.78.
            int v = getConfigInt("keyboard", "key_background_brightness");
            if ("candidate".equals(type)) {
                if (v > 128) {
                    v = v - 128;
                    v = v / 10 + 128;
                }
                brightness = v / 128F;
            }
            else if ("keyboard".equals(type)) {
                brightness = v / 128F;
            }
            // brightness is a shared field that each call overwrites. Other types reuse
            // whatever value it last held.
            colorMatrix.reset();
            // Scales only red, green and blue by brightness and leaves alpha at 1.0.
            colorMatrix.setScale(brightness, brightness, brightness, 1.0F);
            ret.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        } else if(name != null && name.contains("key_background")) {
            if ("key_background".equals(name)) {
                if (keyBackground != null) {
                    ret = keyBackground;
                }
            } else {
                if (keyBackgroundSpecial != null) {
                    ret = keyBackgroundSpecial;
                } else if ("space_bar_key_background".equals(name)) {
                    if (borderlessSpaceBar) {
                        ret.setColorFilter(CompatColorFilterCache.getColorFilter(keyColor));
                    } else if (keyBackground != null) {
                        ret = keyBackground;
                    }
                }
            }
            // This class's getConfigInt returns the opacity field itself for this name, so the
            // value set through setKeyBackgroundOpacity is what gets applied.
            keyBackgroundOpacity = getConfigInt("keyboard", "key_background_opacity");

            // A StateListDrawable receives the alpha through ColorStateUtils; any other drawable
            // gets it through setAlpha.
            if (ret instanceof StateListDrawable) {
                ColorStateUtils.setDrawableAlpha((StateListDrawable) ret, keyBackgroundOpacity);
            } else {
                ret.setAlpha(keyBackgroundOpacity);
            }
        }
        return ret;
    }

    @Override
    public void setDividerVerticalDrawable(Drawable drawable) {
        dividerVerticalDrawable = drawable;
    }

    @Override
    public void setPrimaryColor(int color) {
        functionKeyStrokeColor = color;
    }

    @Override
    public void setDividerColor(@ColorInt int color) {
        dividerColor = color;
    }

    @Override
    public void setKeyBackgroundBrightness(int brightness) {
        this.keyBackgroundBrightness = brightness;
        // Also updates brightness right away, using the same rule that 128 maps to 1.0.
        this.brightness = this.keyBackgroundBrightness / 128F;
    }

    @Override
    public void setShadow(@ColorInt int color, int radius) {
        keyShadowColor = color;
        keyShadowRadius = radius;
    }

    @Override
    public void setKeyColor(@ColorInt int color, boolean override) {
        keyColorOverridden = override;
        keyColor = color;
    }

    @Override
    public void setHintKeyColor(@ColorInt int color, boolean override) {
        hintKeyColorOverridden = override;
        hintKeyColor = color;
    }

    @Override
    public void setBgEffectEnabled(boolean flag) {
        bgEffectEnabled = flag;
    }

    @Override
    public void setCandidateBarColor(int color) {
        candidateBarColor = color;
    }

    @Override
    public void setGestureTrailRadius(int radius) {
        gestureTrailRadius = radius;
    }

    @Override
    public void setKeyButtonType(int type) {
        keyButtonType = type;
    }

    @Override
    protected BaseTheme.ResourceHolder<Integer> findColor(String type, String name) {
        if ("keyboard".equals(type)) {
            switch (name) {
                case "hint_key_color":
                    // Without an override, a theme-resource hint colour wins; hintKeyColor is used
                    // only when resolution returns null or the override flag is set.
                    if (!hintKeyColorOverridden) {
                        BaseTheme.ResourceHolder<Integer> holder = resolveColor(type, name);
                        if (holder != null) {
                            return holder;
                        }
                    }
                    return new BaseTheme.ResourceHolder<>(hintKeyColor);
                case "key_color":
                case "enter_key_color":
                case "shift_key_color":
                case "delete_key_color":
                case "space_key_color":
                case "symbol_key_color":
                case "function_key_color":
                case "emoji_key_color":
                case "pressed_key_color":
                case "pressed_enter_key_color":
                case "pressed_shift_key_color":
                case "pressed_delete_key_color":
                case "pressed_functional_key_color":
                case "pressed_emoji_key_color":
                    // All of these key colour names, normal and pressed alike, share the single
                    // keyColor value.
                    if (!keyColorOverridden) {
                        BaseTheme.ResourceHolder<Integer> holder = resolveColor(type, name);
                        if (holder != null) {
                            return holder;
                        }
                    }
                    return new BaseTheme.ResourceHolder<>(keyColor);
                case "preview_key_color":
                    // A null previewKeyColor breaks out of the switch so the superclass answers.
                    if (previewKeyColor != null) {
                        return new BaseTheme.ResourceHolder<>(previewKeyColor);
                    }
                    break;
                case "key_shadow_color":
                    return new BaseTheme.ResourceHolder<>(keyShadowColor);
                case "normal_key_stroke_color":
                    if (normalKeyStrokeColor != null) {
                        return new BaseTheme.ResourceHolder<>(normalKeyStrokeColor);
                    }
                    break;
                case "normal_key_stroke_fill_color":
                    if (normalKeyStrokeFillColor != null) {
                        return new BaseTheme.ResourceHolder<>(normalKeyStrokeFillColor);
                    }
                    break;
                case "function_key_stroke_color":
                    if (functionKeyStrokeColor != null) {
                        return new BaseTheme.ResourceHolder<>(functionKeyStrokeColor);
                    }
                    break;
                case "function_key_stroke_fill_color":
                    if (functionKeyStrokeFillColor != null) {
                        return new BaseTheme.ResourceHolder<>(functionKeyStrokeFillColor);
                    }
                    break;
                case "gesture_trail_color":
                    if (gestureTrailColor != null) {
                        return new BaseTheme.ResourceHolder<>(gestureTrailColor);
                    }
                    break;
                default:
                    break;
            }
        } else if ("candidate".equals(type)) {
            switch (name) {
                case "divider_color":
                    // The divider colour is always answered from the field, including its default
                    // of 0 when setDividerColor was never called.
                    return new BaseTheme.ResourceHolder<>(dividerColor);
                default:
                    break;
            }
        }
        return super.findColor(type, name);
    }

    @Override
    public void setKeyBackgroundOpacity(int opacity) {
        this.keyBackgroundOpacity = opacity;
    }

    @Override
    public void setBgEffectPath(String path) {
        this.bgEffectPath = path;
    }

    @Override
    public void setDividerHorizontalDrawable(Drawable drawable) {
        dividerHorizontalDrawable = drawable;
    }

    @Override
    protected BaseTheme.ResourceHolder<ColorStateList> findColorStateList(String type, String name) {
        if ("keyboard".equals(type)) {
            switch (name) {
                case "space_key_color":
                case "function_key_color":
                    if (!keyColorOverridden) {
                        // Same override rule as findColor: resolved resources win unless
                        // keyColorOverridden is true.
                        BaseTheme.ResourceHolder<ColorStateList> holder = resolveColorStateList(type, name);
                        if (holder != null) {
                            return holder;
                        }
                    }
                    // A single empty state set matches every state, so keyColor applies to pressed
                    // and normal states alike.
                    int[][] states = new int[][]{new int[0]};
                    int[] colors = new int[]{keyColor};
                    ColorStateList stateList = new ColorStateList(states, colors);
                    return new BaseTheme.ResourceHolder<>(stateList);
                default:
                    break;
            }
        }
        return super.findColorStateList(type, name);
    }

    @Override
    protected BaseTheme.ResourceHolder<Drawable> findDrawable(String type, String name) {
        // Drawables held in fields take precedence; each null field breaks out of the switch to
        // super.findDrawable.
        switch (type) {
            case "keyboard":
                switch (name) {
                    case "background": //键盘背景
                        if (keyboardBackgroundDrawable != null) {
                            return new BaseTheme.ResourceHolder<>(keyboardBackgroundDrawable);
                        }
                        break;
                    case "last_line_background":
                        if (lastLineBackgroundColor != null) {
                            return new BaseTheme.ResourceHolder<>(new ColorDrawable(lastLineBackgroundColor));
                        }
                        break;
                    case "divider_horizontal_1":
                    case "divider_horizontal_2":
                        if (dividerHorizontalDrawable != null) {
                            return new BaseTheme.ResourceHolder<>(dividerHorizontalDrawable);
                        }
                        break;
                    case "divider_vertical":
                        if (dividerVerticalDrawable != null) {
                            return new BaseTheme.ResourceHolder<>(dividerVerticalDrawable);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case "candidate": //候选栏
                switch (name) {
                    case "background":
                        if (candidateBackgroundDrawable != null) {
                            return new BaseTheme.ResourceHolder<>(candidateBackgroundDrawable);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return super.findDrawable(type, name);
    }

    @Override
    public void setNormalKeyStrokeFillColor(int value) {
        normalKeyStrokeFillColor = value;
    }

    @Override
    public void load() {
        Resources resources = context.getResources();
        // Both background drawables are built from the constructor bitmaps before the base load;
        // before load runs, findDrawable answers the backgrounds from the superclass.
        candidateBackgroundDrawable = new BitmapBackgroundDrawable(resources, candidateBackgroundBitmap);
        keyboardBackgroundDrawable = new BitmapBackgroundDrawable(resources, keyboardBackgroundBitmap);
        super.load();
    }

    public void reset() {
        // 有意留空
    }

    @Override
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void setLastLineBackgroundColor(Integer color) {
        lastLineBackgroundColor = color;
    }

    @Override
    public void setFunctionKeyStrokeRadius(int radius) {
        functionKeyStrokeRadius = radius;
    }

    @Override
    public String getString(String type, String name) {

        // Matches on name alone, so "bg_effect_path" returns bgEffectPath whatever type is asked
        // for.
        switch (name) {
            case "bg_effect_path":
                return bgEffectPath;
            default:
                break;
        }
        return super.getString(type, name);
    }

    @Override
    protected void initResources() {
        BufferedInputStream stream = null;
        try {
            // Reads config.xml from the xml asset directory and hands the parser to parseConfig.
            stream = new BufferedInputStream(context.getAssets().open(assetsRoot + "/config.xml"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(stream, "UTF-8");
            parseConfig(parser);
        } catch (XmlPullParserException e) {
            // Parse and I/O failures are only printed, leaving whatever parseConfig had applied
            // before the error; the finally block always closes the stream if it was opened.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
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
    public int getConfigInt(String type, String name) {
        // Matches on name alone; every listed name is answered from this object's fields and any
        // other name goes to the superclass.
        switch (name) {
            case "key_background_brightness":
                return keyBackgroundBrightness;
            case "key_background_opacity":
                return keyBackgroundOpacity;
            case "background_type":
                // Background type is always reported as 1 for this theme.
                return 1;
            case "enable_bg_effect":
                // The boolean is reported as 1 for enabled and 0 for disabled.
                return bgEffectEnabled ? 1 : 0;
            case "gesture_trail_radius":
                return gestureTrailRadius;
            case "key_shadow_radius":
                return keyShadowRadius;
            case "gesture_trail_effect":
                return gestureTrailEffect;
            case "key_button_type":
                return keyButtonType;
            case "normal_key_stroke_radius":
                return normalKeyStrokeRadius;
            case "normal_key_stroke_color":
                return normalKeyStrokeColor;
            case "normal_key_stroke_fill_color":
                return normalKeyStrokeFillColor;
            case "function_key_stroke_radius":
                return functionKeyStrokeRadius;
            case "function_key_stroke_color":
                return functionKeyStrokeColor;
            case "function_key_stroke_fill_color":
                return functionKeyStrokeFillColor;
            default:
                return super.getConfigInt(type, name);
        }
    }


    public int getCandidateBarColor() {
        if (candidateBarColor == 0) {
            Logger.debugTag(logTag, "当前候选栏颜色为0");
        }

        // 0 is treated as unset and replaced by the fixed fallback 0x33000000; any non-zero colour
        // is returned unchanged.
        return candidateBarColor == 0 ? 0x33000000 : candidateBarColor;
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    public String getThemePath() {
        return themePath;
    }

    @Override
    public void setThemePath(String themePath) {
        // Root used by loadJsonArray to find the custom sound JSON; a path starting with "assets"
        // is read from the APK assets, anything else from the file system.
        this.themePath = themePath;
    }


}
