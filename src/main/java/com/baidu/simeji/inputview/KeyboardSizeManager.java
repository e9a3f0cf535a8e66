/*
 * Computes and caches the keyboard's height bounds, current heights, bottom padding and width in
 * static fields, from the display size, AB-test ratios and stored user preferences. Two volatile
 * flags drive a lazy pipeline: needsMetricsUpdate makes computeScreenMetrics rebuild the default,
 * max and min heights and restore the user's heights. needsRefresh makes updateLayoutMetrics
 * derive the padding, the main and total height, and the width. Height and width getters such as
 * getBottomPadding go through ensureMetricsLoaded, so values change only after invalidateMetrics,
 * markNeedsRefresh or an adjustment. With the number row or dynamic keyboard on, getters multiply
 * the main height by dynamicWidthScale, and adjustInputHeight divides it back out before storing.
 */
package com.baidu.simeji.inputview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import util.ExternalDisplayDetector;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.theme.ThemeManager;

import app.util2.PhoneBrandUtils;
import app.util2.WorkerThreadPool;

import abtest.AbTestManager;
import app.ime.AppState;
import prefs.UserPreference;
import util2.SystemUtils;
import settings.InputSettings;
import app.util2.DisplayUtils;

/**
 * Keyboard-size dynamic manager.
 */
public class KeyboardSizeManager {
    /**
     * Multiplier applied to the main keyboard height when the number row or dynamic keyboard is
     * on: 1.18 when the new-keyboard switch reports enabled at class load, otherwise 1.1.
     */
    private static final float  dynamicWidthScale;

    /**
     * Returns the value last given to setCustomKeyboardHeight, 0 until then.
     */
    public static int getCustomKeyboardHeight() {
        return customKeyboardHeight;
    }

    // Screen-width breakpoints & ratio tables
    private static final int[]   screenWidthBreakpoints = {480, 540, 720, 1080};
    /**
     * Entry 0 gives the default, 1 the max and 2 the min landscape height as fractions of the
     * screen's short side; entry 3 gives the landscape bottom padding.
     */
    private static final float[] landscapeHeightRatios  = {0.5444f, 0.5989f, 0.4628f, 0.1111f};
    private static final float[] portraitHeightRatios   = {0.3896f, 0.4427f, 0.315798f, 0.059375f};
    /**
     * Entry 3 sets the portrait bottom padding as a fraction of the screen's real long side.
     */
    private static final float[] portraitSpacingRatios  = {0.3896f, 0.4427f, 0.315798f, 0.055375f};
    /**
     * Portrait default, max and min ratios from the AB test, used unless the dynamic-height test
     * applies to a listed resolution.
     */
    private static final float[] defaultHeightRatios;

    static {
        // Both values are read once in the static initializer, so later changes to the AB test or
        // the switch are not picked up by this class.
        defaultHeightRatios = AbTestManager.getInstance().getPortKeyboardHeightRatios();
        dynamicWidthScale = PhoneBrandUtils.isNewKeyboardSwitchEnabled(AppState.getContext()) ? 1.18f : 1.1f;
    }

    /**
     * Each bound getter loads metrics first, so it returns the bounds of the current screen after
     * any pending invalidation.
     */
    public static int getPortraitMaxHeight(Context context) {
        ensureMetricsLoaded(context);
        return portraitMaxHeight;
    }
    public static int getLandscapeMaxHeight(Context context) {
        ensureMetricsLoaded(context);
        return landscapeMaxHeight;
    }
    public static int getPortraitMinHeight(Context context) {
        ensureMetricsLoaded(context);
        return portraitMinHeight;
    }
    public static int getLandscapeMinHeight(Context context) {
        ensureMetricsLoaded(context);
        return landscapeMinHeight;
    }


    //
    // === Internal state ===
    //
    private static int               portraitDefaultInputHeight;
    private static int               portraitMaxHeight;
    private static int               portraitMinHeight;
    private static int               landscapeDefaultInputHeight;
    private static int               landscapeMaxHeight;
    private static int               landscapeMinHeight;
    private static int               portraitInputHeight;
    private static int               landscapeInputHeight;
    /**
     * Set when padding, main and total height and width must be rebuilt on the next load; cleared
     * inside updateLayoutMetrics.
     */
    private static volatile boolean  needsRefresh    = true;
    /**
     * True after setWidthOverride; while it is set and the device is in landscape,
     * updateLayoutMetrics keeps widthOverride instead of replacing it with the measured width.
     */
    private static volatile boolean  widthOverridden = false;
    /**
     * Holds either the explicit override or the last measured width; updateLayoutMetrics compares
     * it with the current screen width to detect a display change.
     */
    private static int               widthOverride   = 0;
    /**
     * Main keyboard height plus bottom padding, which works out to the stored input height of the
     * current orientation.
     */
    private static int               totalHeight     = 0;
    private static int               mainKeyboardHeight = 0;
    private static int               bottomPadding   = 0;
    private static float             heightRatio     = 0f;
    private static float             screenScale;
    /**
     * Filled only while InputSettings is active, from its config.
     */
    private static int               keyboardTopMargin = 0;
    private static int               keyboardSpan     = 0;
    private static int               keyboardGap      = 0;
    private static int               keyboardBottomMargin = 0;
    private static float             keyboardSpanRatio   = 0f;

    /**
     * Within this class it is added only by getTotalKeyboardHeight.
     */
    private static int extraHeight;

    private static int customKeyboardHeight;


    /**
     * 0.87 in portrait, 1.0 otherwise; isPortrait is a plain orientation check because
     * isLayoutAdaptive returns true.
     */
    public static float getPortraitWidthScale(@NonNull Context context) {
        return isPortrait(context) ? 0.87f : 1.0f;
    }

    public static int getNumberRowAwareHeight(Context context) {
        // Reads the number-row preference directly, unlike the other height getters, which go
        // through SystemUtils.
        boolean numberRowEnabled = UserPreference.getBoolean(AppState.getContext(), "key_number_row_enabled", false);
        boolean isDynamicEnabled = UserPreference.getBoolean(AppState.getContext(), "key_keyboard_dynamic",false);

        // While the app state is not enabled, both flags are forced on, so this call recomputes
        // screen metrics and layout instead of using cached values.
        if(!AppState.isEnabled()) {
            needsMetricsUpdate = true;
            needsRefresh       = true;
        }


        // Passing true when either option is on makes getMainKeyboardHeight scale the main height
        // by dynamicWidthScale.
        return getHeightWithPadding(context,numberRowEnabled||isDynamicEnabled);
    }

    public static String getOrientationKeySuffix(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return getSizeSuffix(context, config.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Picks the first breakpoint above the screen's short side; e.g. a 600 px short side in
     * portrait gives "_port_720", and anything at or above 1080 gives "_port_1080".
     */
    public static String getSizeSuffix(Context context, boolean isLandscape) {
        int screenSizeIndex = getScreenSizeIndex(context);
        return (isLandscape ? "_land_" : "_port_") + screenWidthBreakpoints[screenSizeIndex];
    }

    public static String getOrientationSuffix(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return (config.orientation == Configuration.ORIENTATION_LANDSCAPE ? "_land" : "_port");
    }

    private static Float       fontSize;
    private static Boolean     dynamicKeyboardEnabled;
    private static Boolean     newKeyboardSwitchEnabled;

    /** -1f if not set */
    public static float getFontSize() {
        // The value is cached only while the app state is enabled; reloadFontSize refreshes the
        // cache after the preference changes.
        if (AppState.isEnabled()) {
            if (fontSize == null) {
                fontSize = UserPreference.getFloat(AppState.getContext(), "key_keyboard_font_size", -1.0f);
            }
            return fontSize;
        }
        return -1.0f;
    }

    //
    // === Metrics caching & invalidation ===
    //
    private static volatile boolean  needsMetricsUpdate = true;

    /** Forces the screen metrics to be recomputed on the next access. */
    public static void invalidateMetrics() {
        needsMetricsUpdate = true;
        // also mark the layout for refresh
        markNeedsRefresh();
    }

    /**
     * Recomputes the default, max and min input heights and restores the stored input heights.
     */
    private static void computeScreenMetrics(Context context) {
        // -- Real-screen metrics --
        int realWidth  = DisplayUtils.getRealWidth();
        int realHeight = DisplayUtils.getRealHeight();

        // The short side comes from the real display size, but the long side below uses the usable
        // screen size, so the known-resolution check matches sizes such as 720 x 1184.
        int shortSideRaw = Math.min(realWidth, realHeight);
        int longSideRaw  = Math.max(realWidth, realHeight);

        int shortSide  = shortSideRaw;
        int longSide   = Math.max(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());

        boolean isDynamicHeight = AbTestManager.getInstance().isDynamicHeight();

        // -- Ratios for default / max / min portrait heights --
        if (isDynamicHeight && isKnownResolution(shortSide, longSide)) {
            // With the dynamic-height test on and a listed resolution, ratios come from the
            // per-resolution table; e.g. for 720 x 1184 the default is (int)(720 * 0.6222) = 447
            // and the max is (int)(720 * 0.7708) = 554.
            float[] ratios = getHeightRatiosForScreen(shortSide, longSide);
            portraitDefaultInputHeight = (int) (shortSide * ratios[0]);
            portraitMaxHeight          = (int) (shortSide * ratios[1]);
            // On displays whose real long side is under 961 px, the min equals the default;
            // otherwise it uses ratio entry 2, e.g. (int)(720 * 0.5498) = 395.
            portraitMinHeight          = (int) (longSideRaw < 961
                    ? shortSide * ratios[0]
                    : shortSide * ratios[2]);
        } else {
            portraitDefaultInputHeight = (int) (shortSide * defaultHeightRatios[0]);
            portraitMaxHeight          = (int) (shortSide * defaultHeightRatios[1]);
            portraitMinHeight          = (int) (longSideRaw < 961
                    ? shortSide * defaultHeightRatios[0]
                    : shortSide * defaultHeightRatios[2]);
        }

        // Landscape bounds are also scaled from the short side: 720 gives a default of 391, a max
        // of 431 and a min of 333, or 391 on a short display.
        landscapeDefaultInputHeight = (int) (shortSide * landscapeHeightRatios[0]);
        landscapeMaxHeight          = (int) (shortSide * landscapeHeightRatios[1]);
        landscapeMinHeight          = (int) (longSideRaw < 961
                ? shortSide * landscapeHeightRatios[0]
                : shortSide * landscapeHeightRatios[2]);

        // Stored absolute heights fall back to the new defaults when absent.
        portraitInputHeight = UserPreference.getInt(
                context, "key_keyboard_input_height_portrait", portraitDefaultInputHeight);
        landscapeInputHeight = UserPreference.getInt(
                context, "key_keyboard_input_height_landscape", landscapeDefaultInputHeight);

        // restore ratio if user had adjusted
        float portRatio = UserPreference.getFloat(
                context, "key_keyboard_input_height_ratio_portrait", -1f);
        float landRatio = UserPreference.getFloat(
                context, "key_keyboard_input_height_ratio_landscape", -1f);
        // A stored positive ratio wins over the absolute height, so the user's chosen size follows
        // the new default after a screen change; e.g. ratio 1.1 with default 447 yields 491.
        if (landRatio > 0f) landscapeInputHeight = (int) (landscapeDefaultInputHeight * landRatio);
        if (portRatio > 0f) portraitInputHeight  = (int) (portraitDefaultInputHeight * portRatio);
    }

    private static boolean isKnownResolution(int w, int h) {
        // Arguments are the short side, then the long side.
        return (w == 720 && h == 1184)
                || (w == 480 && h == 800)
                || (w == 1080 && h == 1920);
    }

    /** Get user-toggled dynamic keyboard flag with lazy caching. */
    public static boolean isDynamicKeyboardEnabled() {
        // Cached while the app state is enabled; otherwise the preference is read on every call.
        // reloadDynamicKeyboard refreshes the cache.
        if (AppState.isEnabled()) {
            if (dynamicKeyboardEnabled == null) {
                dynamicKeyboardEnabled = UserPreference.getBoolean(AppState.getContext(), "key_keyboard_dynamic", false);
            }
            return dynamicKeyboardEnabled;
        }
        return UserPreference.getBoolean(AppState.getContext(), "key_keyboard_dynamic", false);
    }

    /** Whether orientation-dependent layout applies; always true. */
    public static boolean isLayoutAdaptive() {
        return true;
    }

    /** Check portrait orientation. */
    public static boolean isPortrait(@NonNull Context context) {
        return isLayoutAdaptive() &&
                context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Clear dynamic keyboard cache & reload. */
    public static void reloadDynamicKeyboard() {
        dynamicKeyboardEnabled = UserPreference.getBoolean(AppState.getContext(), "key_keyboard_dynamic", false);
    }

    /** Reload the new keyboard switch flag. */
    public static void reloadNewKeyboardSwitch() {
        newKeyboardSwitchEnabled = UserPreference.getBoolean(AppState.getContext(), "key_new_keyboard_switch", true);
    }

    /** Mark that layout metrics need re-computation. */
    public static void markNeedsRefresh() {
        needsRefresh = true;
    }

    /** Reload the cached font size. */
    public static void reloadFontSize() {
        fontSize = UserPreference.getFloat(AppState.getContext(), "key_keyboard_font_size", -1.0f);
    }

    /** Persist current input-height ratios. */
    private static void saveInputHeightRatios() {
        // These ratios against the defaults are what computeScreenMetrics uses to restore heights,
        // so they are stored alongside the absolute values.
        float portRatio = (float) portraitInputHeight  / portraitDefaultInputHeight;
        float landRatio = (float) landscapeInputHeight / landscapeDefaultInputHeight;
        UserPreference.putFloat(AppState.getContext(), "key_keyboard_input_height_ratio_portrait", portRatio);
        UserPreference.putFloat(AppState.getContext(), "key_keyboard_input_height_ratio_landscape", landRatio);
    }

    //
    // === Public adjusters ===
    //
    /** Set the input height of the current orientation and scale the other orientation along. */
    public static synchronized void adjustInputHeight(Context context, int newValue) {
        boolean isDynamicKeyboard = isDynamicKeyboardEnabled();
        // With the number row or dynamic keyboard on, callers pass a scaled total height. The part
        // above the bottom padding is divided back by dynamicWidthScale, the padding is added
        // back, then 1 is added; e.g. 650 with padding 100 and scale 1.1 becomes 500 + 100 + 1 =
        // 601.
        if(SystemUtils.isNumberRowEnabled(AppState.getContext())||isDynamicKeyboard) {
            newValue = (int)((newValue - getBottomPadding(context)) / dynamicWidthScale) + getBottomPadding(context) + 1;
        }
        // The clamps use the cached min and max, which hold real bounds only once metrics have
        // been loaded; getBottomPadding above loads them only on the scaled path.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // clamp & store
            newValue = (newValue > portraitMaxHeight) ? portraitMaxHeight :
                    (newValue < portraitMinHeight ? portraitMinHeight : newValue);
            // The change ratio of the current orientation is applied to the other one, then
            // clamped to that orientation's own range; e.g. portrait 500 to 550 is 1.1, so
            // landscape 400 becomes 440 and is clamped to a max of 431.
            float ratio = (float) newValue / portraitInputHeight;
            portraitInputHeight = newValue;
            int convertedLand = (int) (landscapeInputHeight * ratio);
            convertedLand = (convertedLand > landscapeMaxHeight) ? landscapeMaxHeight :
                    (convertedLand < landscapeMinHeight ? landscapeMinHeight : convertedLand);
            landscapeInputHeight = convertedLand;
        } else {
            newValue = (newValue > landscapeMaxHeight) ? landscapeMaxHeight :
                    (newValue < landscapeMinHeight ? landscapeMinHeight : newValue);
            float ratio = (float) newValue / landscapeInputHeight;
            landscapeInputHeight = newValue;
            int convertedPort = (int) (portraitInputHeight * ratio);
            convertedPort = (convertedPort > portraitMaxHeight) ? portraitMaxHeight :
                    (convertedPort < portraitMinHeight ? portraitMinHeight : convertedPort);
            portraitInputHeight = convertedPort;
        }
        // Both ratios and absolute heights are persisted; computeScreenMetrics prefers the ratio
        // when it is positive.
        saveInputHeightRatios();
        UserPreference.putInt(context, "key_keyboard_input_height_portrait",  portraitInputHeight);
        UserPreference.putInt(context, "key_keyboard_input_height_landscape", landscapeInputHeight);
        // Marks a refresh so the next getter rebuilds padding and main height from the new input
        // heights.
        markNeedsRefresh();
    }

    /** Reset both portrait & landscape to defaults. */
    public static synchronized void resetInputHeights() {
        // Screen metrics are recomputed first so the reset uses the defaults for the current
        // display; the ratios saved afterwards are then 1.
        computeScreenMetrics(AppState.getContext());
        portraitInputHeight  = portraitDefaultInputHeight;
        landscapeInputHeight = landscapeDefaultInputHeight;
        saveInputHeightRatios();
        UserPreference.putInt(AppState.getContext(), "key_keyboard_input_height_portrait",  portraitInputHeight);
        UserPreference.putInt(AppState.getContext(), "key_keyboard_input_height_landscape", landscapeInputHeight);
        markNeedsRefresh();
    }

    public static void setWidthOverride(Context context, int width) {
        // Ignored while InputSettings is active; setCustomKeyboardHeight follows the same rule.
        if (InputSettings.isActive()) {
            return;
        }
        widthOverride = width;
        widthOverridden = true;
    }

    public static void setExtraHeight(int height) {
        extraHeight = height;
    }

    static void refreshMetrics(Context context) {
        ensureMetricsLoaded(context);
    }

    public static void setCustomKeyboardHeight(int height) {
        if (InputSettings.isActive()) {
            return;
        }
        customKeyboardHeight = height;
    }

    public static void refreshInBackground(final Context context) {
        // Runs on a worker thread; updateLayoutMetrics, adjustInputHeight and resetInputHeights
        // all synchronize on the class, so they do not interleave.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
            markNeedsRefresh();
            // The reload is skipped on Android 13 or later when an external display is detected;
            // the refresh flag stays set, so the next getter rebuilds the layout.
            if (!ExternalDisplayDetector.isAndroid13OrLater() || !ExternalDisplayDetector.checkExternalDisplay()) {
                refreshMetrics(context);
            }
            }
        });
    }

    public static void clearWidthOverride() {
        // Lets the next landscape update replace widthOverride with the measured width again.
        widthOverridden = false;
    }

    //
    // === Core metrics loader ===
    //
    private static void ensureMetricsLoaded(Context context) {
        // Applies any pending invalidation before a getter returns a cached field.
        boolean landscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        updateLayoutMetrics(context, landscape);
    }

    /**
     * Works in two stages: screen metrics are rebuilt only when needsMetricsUpdate is set, and
     * layout values only when needsRefresh is set; otherwise the cached fields stay as they are.
     */
    private static synchronized void updateLayoutMetrics(Context context, boolean isLandscape) {
        boolean display_changed = false;
        if (needsMetricsUpdate) {
            needsMetricsUpdate = false;
            computeScreenMetrics(context);
            display_changed = true;
            // Density is recorded with each full recompute, so a later width change can tell
            // whether the density changed too.
            screenScale = DisplayUtils.getDensity(context);
        }

        // A screen recompute without needsRefresh does not rebuild padding or heights;
        // invalidateMetrics sets both flags.
        if (!needsRefresh) {
            return;
        }
        needsRefresh = false;

        Resources res = context.getResources();

        // sizes come from the active input settings
        if (InputSettings.isActive()) {
            keyboardTopMargin = InputSettings.getConfig().getTopMargin();
            int mainHeight = InputSettings.getConfig().getKeyboardHeight();
            // With InputSettings active, the gap is its keyboard height minus a tenth of it
            // (integer division) minus 1, e.g. 500 gives 449, and the span adds the bottom margin;
            // the early return leaves the other layout fields as they were.
            keyboardGap = mainHeight - mainHeight / 10 - 1;
            keyboardBottomMargin = InputSettings.getConfig().getBottomMargin();
            keyboardSpan = keyboardGap + keyboardBottomMargin;
            keyboardSpanRatio = keyboardSpan * 1.0f / InputSettings.getDefaultHeight();
            return;
        }

        int screenWidth = res.getDisplayMetrics().widthPixels;
        int override     = widthOverride;

        // A stored width that differs from the current screen width means the display changed. If
        // metrics were not already rebuilt in this call, they are rebuilt here and the theme
        // manager is notified.
        if (override != 0 && override != screenWidth) {
            if(!display_changed) {
                computeScreenMetrics(context);
                ThemeManager.getInstance().onThemeChanged();
                // The statistic event is sent only when the density also differs from the one last
                // recorded.
                if (screenScale != DisplayUtils.getDensity(context)) {
                    StatisticManager2.onEvent(102004);
                    screenScale = DisplayUtils.getDensity(context);
                }
            }
        }
        // The measured width replaces the stored one, except in landscape after an explicit
        // override.
        if (!(widthOverridden && res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            widthOverride = res.getDisplayMetrics().widthPixels;
        }

        if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait padding is a fraction of the real long side, e.g. (int)(1920 * 0.055375) =
            // 106, and the main keyboard is the input height minus that padding.
            bottomPadding = (int) (Math.max(DisplayUtils.getRealHeight(), DisplayUtils.getRealWidth())
                    * portraitSpacingRatios[3]);
            mainKeyboardHeight = portraitInputHeight - bottomPadding;
        } else {
            // landscape: without a width override, leave out the navigation bar
            bottomPadding = (int) (Math.min(DisplayUtils.getRealHeight(), DisplayUtils.getRealWidth())
                    * landscapeHeightRatios[3]);
            // Landscape padding uses the real short side instead, e.g. (int)(1080 * 0.1111) = 119.
            mainKeyboardHeight = landscapeInputHeight - bottomPadding;
            if (DisplayUtils.hasVisibleNavigationBar(AppState.getContext()) && !widthOverridden) {
                widthOverride = DisplayUtils.getDisplayWidth(AppState.getContext()) - DisplayUtils.getNavigationBarHeight(AppState.getContext());
            }
        }

        // Since the main height was the input height minus the padding, the total equals the
        // orientation's input height, e.g. 491 in portrait.
        totalHeight = mainKeyboardHeight + bottomPadding;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Ratio of the current height to the orientation's default, e.g. 491 / 447 ≈ 1.098.
            heightRatio = totalHeight * 1.0f / portraitDefaultInputHeight;
        } else {
            heightRatio = totalHeight * 1.0f / landscapeDefaultInputHeight;
        }
    }

    public static int getBottomPadding(Context context) {
        ensureMetricsLoaded(context);
        return bottomPadding;
    }

    public static int getScaledBottomPadding(Context context,float widthScale) {
        // Truncates after scaling; e.g. padding 106 at scale 0.87 gives 92.
        return (int) (getBottomPadding(context)*widthScale);
    }

    public static int getForcedBottomPadding(Context context) {
        updateLayoutMetrics(context, true);
        return bottomPadding;
    }

    public static int getPortraitDefaultInputHeight(Context context) {
        ensureMetricsLoaded(context);
        return portraitDefaultInputHeight;
    }

    public static int getScaledPortraitSpace(Context context) {
        ensureMetricsLoaded(context);
        boolean numberRowEnabled = SystemUtils.isNumberRowEnabled(AppState.getContext());
        boolean isDynamicKeyboard = isDynamicKeyboardEnabled();
        // Only the default height minus the padding is scaled, not the padding itself.
        int space =portraitDefaultInputHeight - getBottomPadding(context);
        return numberRowEnabled||isDynamicKeyboard?(int)(space * dynamicWidthScale):space;
    }

    public static int getLandscapeDefaultInputHeight(Context context) {
        ensureMetricsLoaded(context);
        return landscapeDefaultInputHeight;
    }

    //
    // === Ratio tables helpers ===
    //
    private static float[] getHeightRatiosForScreen(int shortSide, int longSide) {
        if (shortSide == 720 && longSide == 1184) {
            return new float[]{0.6222f, 0.7708f, 0.5498f, 0.1225f};
        } else if (shortSide == 480 && longSide == 800) {
            return new float[]{0.6888f, 0.7833f, 0.5587f, 0.1225f};
        } else if (shortSide == 1080 && longSide == 1920) {
            return new float[]{0.7f, 0.7954f, 0.5674f, 0.1225f};
        }
        return new float[]{0.7333f, 0.8333f, 0.5944f, 0.1225f};
    }

    public static int getScreenSizeIndex(Context context) {
        Resources res = context.getResources();
        int smallWidth = Math.min(
                res.getDisplayMetrics().widthPixels,
                res.getDisplayMetrics().heightPixels
        );
        // Starts at the last index, so a short side at or above 1080 maps to it. Otherwise the
        // first breakpoint strictly greater than the short side wins, e.g. 720 maps to index 3 and
        // 719 to index 2.
        int index = screenWidthBreakpoints.length - 1;
        for (int i = 0; i < screenWidthBreakpoints.length; i++) {
            if (smallWidth < screenWidthBreakpoints[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    //
    // === Main getters ===
    //
    public static int getTotalKeyboardHeight(Context context) {
        ensureMetricsLoaded(context);
        boolean isDynamicKeyboard = isDynamicKeyboardEnabled();
        // On the scaled path only the main part is scaled and the padding is added unscaled; e.g.
        // main 385, padding 106 and scale 1.1 give 106 + 423 = 529. extraHeight is then added in
        // both cases.
        int adjusted = SystemUtils.isNumberRowEnabled(AppState.getContext()) || isDynamicKeyboard
                ? getBottomPadding(context) + getSizedInputHeight(context)
                : totalHeight;
        return adjusted  + getExtraHeight();
    }

    public static int getHeightWithPadding(Context context, boolean isNumberRowEnabled) {
        ensureMetricsLoaded(context);
        // The flag passed in is ORed with the dynamic-keyboard setting inside
        // getMainKeyboardHeight.
        return getMainKeyboardHeight(context,isNumberRowEnabled) + getBottomPadding(context);
    }

    public static float getHeightRatio(Context context) {
        ensureMetricsLoaded(context);
        return heightRatio;
    }

    public static int getCachedKeyboardHeight(Context context) {
        ensureMetricsLoaded(context);
        return totalHeight;
    }

    public static int getDisplayKeyboardHeight(Context context) {
        updateLayoutMetrics(context, true);
        boolean isDynamicKeyboard = isDynamicKeyboardEnabled();
        // Same result as getTotalKeyboardHeight, without extraHeight.
        return SystemUtils.isNumberRowEnabled(AppState.getContext()) || isDynamicKeyboard
                ? getBottomPadding(context) + getSizedInputHeight(context)
                : totalHeight;
    }

    public static int getWidthOverride(Context context) {
        updateLayoutMetrics(context, true);
        return widthOverride;
    }

    public static int getScaledMaxInputHeight(Context context) {
        int base = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                ? getPortraitMaxHeight(context)
                : getLandscapeMaxHeight(context);
        boolean isDynamicKeyboard = isDynamicKeyboardEnabled();
        // Unlike getTotalKeyboardHeight, the whole bound is scaled here, padding included.
        return SystemUtils.isNumberRowEnabled(AppState.getContext()) || isDynamicKeyboard
                ? (int) (base * dynamicWidthScale)
                : base;
    }

    public static int getScaledMinInputHeight(Context context) {
        int min = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                ? getPortraitMinHeight(context)
                : getLandscapeMinHeight(context);
        boolean isDynamicKeyboard = isDynamicKeyboardEnabled();
        return SystemUtils.isNumberRowEnabled(AppState.getContext()) || isDynamicKeyboard
                ? (int) (min * dynamicWidthScale)
                : min;
    }

    public static int getLastKeyboardWidth(Context context) {
        ensureMetricsLoaded(context);
        // Returns the measured width or the explicit override kept by updateLayoutMetrics.
        return widthOverride;
    }

    public static int getExtraHeight() {
        return extraHeight;
    }

    public static int getSizedInputHeight(Context context){
        // Passes only the number-row setting as the flag; the dynamic-keyboard setting is added
        // inside getMainKeyboardHeight.
        return getMainKeyboardHeight(context,SystemUtils.isNumberRowEnabled(AppState.getContext()));
    }
    public static int getMainKeyboardHeight(Context context,boolean isNumberRowEnabled){
        ensureMetricsLoaded(context);
        boolean isDynamicKeyboard = isDynamicKeyboardEnabled();
        int h = mainKeyboardHeight;
        return isNumberRowEnabled||isDynamicKeyboard ? (int) (h * dynamicWidthScale) : h;
    }

    public static int getScaledMainKeyboardHeight(Context context) {
        updateLayoutMetrics(context, true);
        boolean isDynamicKeyboard = isDynamicKeyboardEnabled();
        int h = mainKeyboardHeight;
        return SystemUtils.isNumberRowEnabled(AppState.getContext()) || isDynamicKeyboard ? (int) (h * dynamicWidthScale) : h;
    }

    public static float getLandscapeScale(Context context) {
        // Below 1 only in landscape when the displayed height is smaller than the landscape
        // default, e.g. 360 / 391 ≈ 0.92; otherwise 1.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && getLandscapeDefaultInputHeight(context) > getDisplayKeyboardHeight(context)
                ? 1.0f * getDisplayKeyboardHeight(context) / getLandscapeDefaultInputHeight(context)
                : 1.0f;
    }
}
