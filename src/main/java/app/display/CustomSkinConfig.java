/*
 * Holds the finished state of a custom skin as plain values: callers fill it once through
 * Builder's chained setters, then read it through getters, several of which are named differently
 * from the setter that fills them. Besides the null-to-empty handling of two paths, only a few
 * getters compute their answer: getKeyPreview from the trail mode, a constant brightness, and null
 * divider and icon colours. Unset ints read as 0 and unset booleans as false. Unset string paths
 * read as null, except the button and GL effect paths, which read as an empty string.
 */
package app.display;

import android.graphics.Bitmap;

/**
 * What the custom-skin editor hands CustomSkinBuilder when a skin is saved: the captured images,
 * the chosen resources (buttons, tap effect, trail, background effect, sound, font) and the
 * colours and key styles set on the preview keyboard. Made only through Builder.
 */
public class CustomSkinConfig {

    /**
     * Stored as passed, not copied, so the caller and the config share the same Bitmap object.
     */
    private Bitmap previewBitmap;
    private Bitmap backgroundBitmap;
    /**
     * Starts empty, and Builder.setButtonPath turns null into an empty string, so getButtonPath
     * never returns null.
     */
    private String buttonPath = "";
    /** The tap-effect theme applied with setThemeResources. */
    private String themeResourceDir;
    /** The key-sound skin chosen on the sound tab. */
    private String skinName;
    /**
     * Unlike currentSkinPath, this path has no empty default and stays null until setBgEffectPath
     * gives it a value.
     */
    private String bgEffectPath;
    /** The GL background-effect theme applied with the custom skin. */
    private String currentSkinPath = "";
    /** The gesture-trail theme applied with setBackgroundResources. */
    private String themeResPath;
    private String fontPath;
    private String fontName;
    private int keyColor;
    private int hintKeyColor;
    private int shadowColor;
    private int shadowRadius;
    private int gestureTrailColor;
    private int gestureTrailRadius;
    private int gestureTrailEffect;
    /**
     * Boxed so it can be null: it is null until setLastLineBackgroundColor is called, and stays
     * null if that call passes null.
     */
    private Integer lastLineBackgroundColor;
    private String iconUrl;
    private String thumbUrl;
    private boolean bgEffectFlag;
    private int dividerColor;
    private boolean applyNow;
    private int keyBackgroundOpacity;
    private int pressAlpha;
    private boolean basicButton;
    private boolean effectEnabled;
    private int functionKeyColor;
    private boolean defaultButton;
    private int priority;
    private int functionKeyStrokeRadius;
    private int primaryColor;
    private int keyFillColor;
    private int keyStrokeColor;
    private int normalKeyStrokeColor;
    private int normalKeyStrokeFillColor;

    private CustomSkinConfig() {
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public String getButtonPath() {
        return buttonPath;
    }

    public String getTapEffectPath() {
        // Filled by Builder.setThemeResourceDir; null if that was never called.
        return themeResourceDir;
    }

    public String getSlidingPath() {
        // Filled by Builder.setThemeResPath.
        return themeResPath;
    }

    public String getGlBgEffectPath() {
        // Filled by Builder.setCurrentSkinPath and never null, since both the field default and
        // the setter use an empty string for no path.
        return currentSkinPath;
    }

    public String getBgEffectPath() {
        return bgEffectPath;
    }

    public String getMusicPath() {
        // Filled by Builder.setSkinName.
        return skinName;
    }

    public String getFontPath() {
        return fontPath;
    }

    /** The system font picked on the font tab, by name. */
    public String getSystemFontType() {
        // Filled by Builder.setFontName, independently of getFontPath, which has its own setter.
        return fontName;
    }

    public int getKeyColor() {
        return keyColor;
    }

    public int getHintKeyColor() {
        return hintKeyColor;
    }

    public int getFunctionKeyColor() {
        return functionKeyColor;
    }

    /**
     * Filled by Builder.setShadowColor; the radius below comes from setShadowRadius.
     */
    public int getKeyShadowColor() {
        return shadowColor;
    }

    public int getKeyShadowRadius() {
        return shadowRadius;
    }

    public int getGestureTrailColor() {
        return gestureTrailColor;
    }

    public int getGestureTrailRadius() {
        return gestureTrailRadius;
    }

    /** 0 for the coloured trail, 1 for a trail theme. */
    public int getGestureTrailEffect() {
        return gestureTrailEffect;
    }

    /** Key previews are off while a trail theme is used. */
    public boolean getKeyPreview() {
        // Computed on each call rather than stored: the default mode 0 gives true, 1 gives false,
        // and any other number, say 2, gives true again.
        return gestureTrailEffect != 1;
    }

    public Integer getLastLineBackground() {
        // Null when the builder never set it, so callers must check before unboxing to int.
        return lastLineBackgroundColor;
    }

    public boolean isBgEffectEnabled() {
        // Filled by Builder.setBgEffectFlag, separately from getBgEffectPath, so a path can be set
        // while this stays false.
        return bgEffectFlag;
    }

    public int getCandidateDividerColor() {
        // Filled by Builder.setDividerColor.
        return dividerColor;
    }

    /** A divider colour resource by name; the editor offers none. */
    public String getDividerHorizontalColor() {
        return null;
    }

    public String getDividerVerticalColor() {
        // Always null, like the horizontal divider colour.
        return null;
    }

    /** A candidate icon colour resource by name; the editor offers none. */
    public String getCandidateIconColor() {
        return null;
    }

    public int getKeyBackgroundOpacity() {
        // Passed through from Builder.setKeyBackgroundOpacity with no range check.
        return keyBackgroundOpacity;
    }

    /** The editor has no brightness control: 128 leaves the key backgrounds as they are. */
    public int getKeyBackgroundBrightness() {
        return 128;
    }

    public boolean isCandidateBackgroundEnabled() {
        // Filled by Builder.setEffectEnabled.
        return effectEnabled;
    }

    /** The basic button styles (the first four) come with a more-keys background. */
    public boolean isMoreKeyBackgroundEnabled() {
        // Filled by Builder.setBasicButton.
        return basicButton;
    }

    /** The borderless default button paints the space bar in the key colour. */
    public boolean isSpaceBarUseKeyColor() {
        // Filled by Builder.setDefaultButton.
        return defaultButton;
    }

    /** 1 once a key style was set on the button tab, 0 for the button picture's own style. */
    public int getKeyButtonType() {
        // Filled by Builder.setPriority; any int passes through unchecked.
        return priority;
    }

    public int getNormalKeyStrokeRadius() {
        return keyStrokeColor;
    }

    public int getNormalKeyStrokeColor() {
        return normalKeyStrokeColor;
    }

    public int getNormalKeyStrokeFillColor() {
        return normalKeyStrokeFillColor;
    }

    public int getFunctionKeyStrokeRadius() {
        // Filled by Builder.setFunctionKeyStrokeRadius.
        return functionKeyStrokeRadius;
    }

    public int getFunctionKeyStrokeColor() {
        // Filled by Builder.setPrimaryColor.
        return primaryColor;
    }

    public int getFunctionKeyStrokeFillColor() {
        // Filled by Builder.setKeyFillColor.
        return keyFillColor;
    }

    public static class Builder {
        /**
         * One config per builder, created up front; each setter writes straight into it, and a
         * later call for the same field overwrites the earlier value.
         */
        private final CustomSkinConfig config = new CustomSkinConfig();

        public Builder setPreviewBitmap(Bitmap bitmap) {
            config.previewBitmap = bitmap;
            return this;
        }

        public Builder setBackgroundBitmap(Bitmap bitmap) {
            config.backgroundBitmap = bitmap;
            return this;
        }

        public Builder setButtonPath(String path) {
            // Null becomes an empty string so getButtonPath never returns null.
            config.buttonPath = path == null ? "" : path;
            return this;
        }

        public Builder setThemeResourceDir(String dir) {
            config.themeResourceDir = dir;
            return this;
        }

        public Builder setSkinName(String name) {
            config.skinName = name;
            return this;
        }

        public Builder setBgEffectPath(String path) {
            config.bgEffectPath = path;
            return this;
        }

        public Builder setCurrentSkinPath(String path) {
            // Same null-to-empty rule as setButtonPath.
            config.currentSkinPath = path == null ? "" : path;
            return this;
        }

        public Builder setThemeResPath(String path) {
            config.themeResPath = path;
            return this;
        }

        public Builder setFontPath(String path) {
            config.fontPath = path;
            return this;
        }

        public Builder setFontName(String name) {
            config.fontName = name;
            return this;
        }

        public Builder setKeyColor(int color) {
            config.keyColor = color;
            return this;
        }

        public Builder setHintKeyColor(int color) {
            config.hintKeyColor = color;
            return this;
        }

        public Builder setShadowColor(int color) {
            config.shadowColor = color;
            return this;
        }

        public Builder setShadowRadius(int radius) {
            config.shadowRadius = radius;
            return this;
        }

        public Builder setGestureTrailColor(int color) {
            config.gestureTrailColor = color;
            return this;
        }

        public Builder setGestureTrailRadius(int radius) {
            config.gestureTrailRadius = radius;
            return this;
        }

        public Builder setGestureTrailEffect(int mode) {
            // Mode 1 also switches off key previews, because getKeyPreview reads this value.
            config.gestureTrailEffect = mode;
            return this;
        }

        public Builder setLastLineBackgroundColor(Integer color) {
            config.lastLineBackgroundColor = color;
            return this;
        }

        public Builder setIconUrl(String url) {
            config.iconUrl = url;
            return this;
        }

        public Builder setThumbUrl(String url) {
            config.thumbUrl = url;
            return this;
        }

        public Builder setBgEffectFlag(boolean flag) {
            config.bgEffectFlag = flag;
            return this;
        }

        public Builder setDividerColor(int color) {
            config.dividerColor = color;
            return this;
        }

        public Builder setApplyNow(boolean applyNow) {
            config.applyNow = applyNow;
            return this;
        }

        public Builder setKeyBackgroundOpacity(int opacity) {
            config.keyBackgroundOpacity = opacity;
            return this;
        }

        public Builder setPressAlpha(int alpha) {
            config.pressAlpha = alpha;
            return this;
        }

        public Builder setBasicButton(boolean basic) {
            config.basicButton = basic;
            return this;
        }

        public Builder setEffectEnabled(boolean enabled) {
            config.effectEnabled = enabled;
            return this;
        }

        public Builder setFunctionKeyColor(int color) {
            config.functionKeyColor = color;
            return this;
        }

        public Builder setDefaultButton(boolean defaultButton) {
            config.defaultButton = defaultButton;
            return this;
        }

        public Builder setPriority(int priority) {
            config.priority = priority;
            return this;
        }

        public Builder setFunctionKeyStrokeRadius(int value) {
            config.functionKeyStrokeRadius = value;
            return this;
        }

        public Builder setPrimaryColor(int color) {
            config.primaryColor = color;
            return this;
        }

        public Builder setKeyFillColor(int color) {
            config.keyFillColor = color;
            return this;
        }

        public Builder setKeyStrokeColor(int color) {
            config.keyStrokeColor = color;
            return this;
        }

        public Builder setNormalKeyStrokeColor(int color) {
            config.normalKeyStrokeColor = color;
            return this;
        }

        public Builder setNormalKeyStrokeFillColor(int color) {
            config.normalKeyStrokeFillColor = color;
            return this;
        }

        public CustomSkinConfig build() {
            // Returns the builder's own instance rather than a copy: calling build twice gives the
            // same object, and setters called after build still change it.
            return config;
        }
    }
}
