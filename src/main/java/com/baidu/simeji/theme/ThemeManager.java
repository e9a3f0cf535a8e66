/*
 * Holds the keyboard's current theme as a process-wide singleton, with the stored theme id, type,
 * previous id and change flag read lazily from UserPreference and cached in fields. resetTheme and
 * loadTheme build a ThemeConfig from the stored type and id. switchTheme queues the apply on a
 * high-priority background task, where the theme is loaded and prepared. The rest of the apply
 * runs on the main thread: the old theme is released, listeners are notified, the input view is
 * refreshed, a zip theme is backed up, and navigation bar colors are derived from the keyboard
 * background.
 */
package com.baidu.simeji.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.inputmethod.latin.ListenerRegistry;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.gclub.global.lib.task.PriorityCallable;
import com.gclub.global.lib.task.bolts.Task;

import app.ime.AppState;
import app.ime.ImeHelper;
import app.subs.ThemeManagerSub;
import app.util2.DisplayUtils;
import app.util2.ErrorReporter;
import app.util2.FileUtils;
import app.util2.BitmapUtils;
import app.util2.ViewUtils;
import app.theme.ThemeFileResolver;
import app.keyboard.action.KeyboardLayoutSet;
import app.monitor.ColdStartMonitor;
import prefs.MultiPreferenceCache;
import prefs.UserPreference;
import skin.Skin;
import util.Logger;
import util.ThreadUtils;
import input.InputManager;
import loader.ThemeLoader;
import recovery.ThemeCheck;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

public class ThemeManager implements ThemeManagerSub {

    private static final String TAG = "ThemeManager";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ThemeManager instance;

    /**
     * Set by computeColors from the theme's keyboard background; tabBackgroundColor falls back to
     * it when the tab color is not fully opaque.
     */
    private int keyboardBackgroundColor = 0;
    private int tabBackgroundColor = 0;
    /**
     * Last color pushed to the navigation bar, or 0 when none has been; updateNavigationBarColor
     * skips work when the new color equals it, and clearTheme resets it.
     */
    private int appliedNavBarColor = 0;

    /**
     * Created lazily on API 35 and later, where it paints the navigation bar area as a child of
     * the input window's decor view.
     */
    private View navBarView = null;

    /**
     * This field and the boxed fields below are null until first read, so the getters can tell
     * "not loaded yet" from a stored value and read UserPreference once.
     */
    private volatile String themeId;

    private volatile Integer themeType;

    private volatile String preThemeId;

    /**
     * Snapshot of getThemeId taken after each apply; getThemeVersion returns it, so it is 0 until
     * the first apply finishes.
     */
    private int keyboardStyle;
    private volatile Boolean needChangeTheme;

    /**
     * Replaced only inside the main-thread part of applyTheme, and released there or by
     * clearTheme.
     */
    private ThemeConfig currentTheme;
    /**
     * Copy-on-write, so notifyThemeListeners can iterate while listeners are added or removed, and
     * a listener added twice is called twice.
     */
    private final CopyOnWriteArrayList<ThemeChangeListener> listeners = new CopyOnWriteArrayList<>();

    private ThemeManager() {
    }

    public interface ThemeChangeListener {

        void onThemeChanged2(ThemeConfig theme);
    }

    /** The listener type the candidate bar and panels implement; same callback. */
    public interface ThemeListener extends ThemeChangeListener {
    }

    /** The listener type the voice popup implements; same callback. */
    public interface ThemeChangeListener2 extends ThemeChangeListener {
    }

    /**
     * Example: "pkg:piano" gives true; null or "" gives false.
     */
    public static boolean isPianoTheme(String preThemeId) {
        return !TextUtils.isEmpty(preThemeId) && preThemeId.endsWith(":piano");
    }

    public static boolean hasEmojiCandidateBackground(ThemeConfig theme) {
        return theme != null && theme.loadDrawable("candidate", "background_on_emoji") != null;
    }

    public static boolean isWhiteTheme(String preThemeId) {
        return android.text.TextUtils.equals("white", preThemeId);
    }

    /**
     * Called from the switchTheme task; load and prepare run on that calling thread, and only the
     * swap and UI work are posted to the main thread.
     */
    private void applyTheme(final ThemeConfig theme) {
        final long prepareStart = System.currentTimeMillis();
        theme.load();
        ThemeLoader.getInstance().prepare(theme);
        final long prepareTotalTs = System.currentTimeMillis() - prepareStart;
        if (Logger.enabled) {
            Logger.debugTag(TAG, "prepareTotalTs = " + prepareTotalTs);
        }
        // The duration is sent in 50 ms buckets: 180 ms sends "3".
        StatisticManager2.sendEvent(200614, String.valueOf(prepareTotalTs / 50));

        // The ids are read now, so callers must store the previous and new ids before switching,
        // or the piano and white checks compare stale values.
        String oldThemeId = getPreThemeId();
        String newThemeId = getInstance().getThemeId2();

        int source = MultiPreferenceCache.getInt2(AppState.getContext(), "simeji_multi_preference", "key_change_theme_source", 0);

        ListenerRegistry.getInstance().notifyThemeChanged(theme);

        // Cached keyboard layouts are dropped whenever the old or new id is a piano or the white
        // theme, so layouts are rebuilt for the new theme.
        if (ThemeManager.isPianoTheme(oldThemeId) || ThemeManager.isPianoTheme(newThemeId) || ThemeManager.isWhiteTheme(oldThemeId) || ThemeManager.isWhiteTheme(newThemeId)) {
            KeyboardLayoutSet.clearCache();
        }

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The previous theme is released before the swap; listeners notified below only
                // ever see the new one.
                if (currentTheme != null) {
                    currentTheme.release();
                    currentTheme = null;
                }
                currentTheme = theme;

                // getOnlineThemeId reads currentTheme, so this must follow the assignment above to
                // pass the new theme's label.
                GLThemeManager.getInstance().applyThemeInBackground(AppState.getContext(), getOnlineThemeId(), false);
                if (theme instanceof ZipCustomTheme) {
                    ((ZipCustomTheme) theme).refreshResources();
                }
                // Runs after the zip resources are refreshed, so listeners see the refreshed
                // resources.
                notifyThemeListeners();

                // Recomputed from the new currentTheme for getThemeVersion.
                keyboardStyle = getThemeId();
                InputManager.getInstance().refreshInputView();

                ThemeApplyHelper.applyTheme(newThemeId, source);

                Task.callInBackground(new Callable<Object>() {
                    @Override
                    public Object call() {
                        // Reads the currentTheme field when the task runs, not the theme captured
                        // by this apply.
                        backUpZipTheme(currentTheme);
                        return null;
                    }
                });
                // Last step; it also pushes the keyboard color to the navigation bar.
                ThemeManager.this.computeColors(theme);
            }
        });
    }

    private void computeColors(ThemeConfig theme) {
        if (theme == null) {
            return;
        }
        // Below API 21 the stored colors are left unchanged; updateNavigationBarColor does nothing
        // there either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable background = theme.loadDrawable("keyboard", "background");
            if (background instanceof ColorDrawable) {
                keyboardBackgroundColor = ((ColorDrawable) background).getColor();
            } else if (background instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
                // Samples every pixel of one row (n = 1); zip themes pass true so a bitmap without
                // a dominant color yields black rather than an average.
                keyboardBackgroundColor = getDominantColor(bitmap, 1, theme instanceof ZipCustomTheme);
            } else {
                keyboardBackgroundColor = Color.BLACK;
            }
            // tab_background 不是完全不透明(alpha<255)时，就用keyboard_background
            if (theme instanceof ZipCustomTheme) {
                // Zip themes always take the keyboard color and never read tab_background.
                tabBackgroundColor = keyboardBackgroundColor;
            } else {
                tabBackgroundColor = theme.getColor("convenient", "tab_background");
                // Example: a tab color with alpha 0x80 fails this check and is replaced by the
                // keyboard color.
                if (Color.alpha(tabBackgroundColor) < 0xFF) {
                    tabBackgroundColor = keyboardBackgroundColor;
                }
            }
        }
        updateNavigationBarColor(false);
    }

    /**
     * Sizes navBarView to the bottom inset and pins it to the bottom of cover; cover must be a
     * ViewGroup that produces FrameLayout.LayoutParams, or the cast after addView throws.
     */
    private void updateNavBarView(int navBarHeight, View cover) {
        if (navBarView == null) {
            return;
        }
        if (navBarHeight != 0) {
            // Detached first because a view can have only one parent and addView would throw
            // otherwise.
            if (navBarView.getParent() != null) {
                ((ViewGroup) navBarView.getParent()).removeView(navBarView);
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navBarHeight);
            // With gesture navigation the view is inserted at index 0 so it is drawn before, and
            // under, cover's other children.
            if (DisplayUtils.isGestureNavigation(cover.getContext())) {
                ((ViewGroup) cover).addView(navBarView, 0, params);
            } else {
                ((ViewGroup) cover).addView(navBarView, params);
            }
            ((FrameLayout.LayoutParams) navBarView.getLayoutParams()).gravity = Gravity.BOTTOM;
        } else {
            // A zero inset removes the view, but only when cover is its current parent.
            if (((ViewGroup) cover).indexOfChild(navBarView) != -1) {
                ViewUtils.removeFromParent(navBarView);
            }
        }
    }

    /**
     * 获得图片中出现最频繁的颜色
     *
     * @param bitmap     输入图片
     * @param n          测试比例，如果n=4,则检测 1/4的颜色。
     * @param def_result 为 true 时，没有主色则返回黑色而不是平均色
     * @return 返回主色调
     */
    private int getDominantColor(Bitmap bitmap, int n, boolean def_result) {
        // Only the third row from the bottom is read, so a bitmap shorter than three rows makes
        // getPixels throw and the catch returns black.
        if (!BitmapUtils.isValid(bitmap) || bitmap.isRecycled()) {
            return Color.BLACK;
        }

        Map<Integer, Integer> maps = new HashMap<Integer, Integer>();
        int max = 0;
        int result = 0;
        int pixelNum = 0;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w];
        int R = 0, G = 0, B = 0;
        try {
            bitmap.getPixels(pixels, 0, w, 0, h - 3, w, 1);
            // read pixels
            for (int i = 0; i < w; i += n) {
                int color = pixels[i];
                Integer count = maps.get(color);
                // A first sighting stores 1 without touching max, so max only moves once a color
                // repeats; ties keep the color that reached the count first.
                if (count == null) {
                    maps.put(color, 1);
                } else {
                    count++;
                    maps.put(color, count);
                    // find the largest number
                    if (count > max) {
                        max = count;
                        result = color;
                    }
                }
                // Channel sums feed the average fallback; alpha is ignored, so the average is
                // always opaque.
                R += Color.red(color);
                G += Color.green(color);
                B += Color.blue(color);
                pixelNum++;
            }
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
        // Dominant means more than 10% of the sampled pixels: with 100 samples a color seen 11
        // times wins, while 10 times falls through to the average or black.
        if (max > pixelNum * 0.1) {
            return result;
        } else if (def_result) {
            return Color.BLACK;
        }
        // Example: samples (255,0,0) and (0,0,255) average to (127,0,127), because integer
        // division truncates.
        R /= pixelNum;
        G /= pixelNum;
        B /= pixelNum;
        return Color.rgb(R, G, B);
    }

    private ThemeConfig createSplitTheme(Context context, String packageName, String fileName) {
        return new SkinTheme(context, packageName, fileName);
    }

    private ThemeConfig createZipTheme(Context context, String filePath) {
        return new ZipCustomTheme(context, filePath);
    }

    private ThemeConfig createGalleryTheme(Context context, String filePath) {
        return new SkinConfigTheme(context, filePath);
    }

    /**
     * The label of the current BaseTheme, or "" when there is no theme or it is another kind.
     */
    private String getOnlineThemeId() {
        if (currentTheme instanceof BaseTheme) {
            return ((BaseTheme) currentTheme).getLabel();
        }
        return "";

    }

    /**
     * Backs up each zip skin id once; ids ThemeCheck already reports as backed up are skipped.
     */
    private static void backUpZipTheme(ThemeConfig currentTheme) {
        if (currentTheme != null && currentTheme instanceof ZipCustomTheme) {
            String themeId = ((ZipCustomTheme) currentTheme).getSkinId();
            if (!ThemeCheck.isBackedUp(themeId)) {
                ThemeCheck.backUp(themeId);
                if (Logger.enabled) {
                    Logger.debugTag(TAG, "backUp ZipCustomTheme : " + themeId);
                }
            }
        }
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public boolean needChangeTheme() {
        if (needChangeTheme == null) {
            needChangeTheme = UserPreference.getBoolean(AppState.getContext(), "key_need_change_theme", false);
        }
        return needChangeTheme;
    }

    /**
     * The load methods always re-read preferences and overwrite the cached values, unlike the lazy
     * getters.
     */
    public void loadThemeId() {
        themeId = UserPreference.getString(AppState.getContext(), "key_current_theme_id", BuiltInTheme.getDefaultThemeName());
    }

    public void loadThemeType() {
        themeType = UserPreference.getInt(AppState.getContext(), "key_current_theme_type", 1);
        // The type is also recorded for cold-start monitoring.
        ColdStartMonitor.getInstance().skinType = themeType;
    }

    public void loadNeedChangeTheme() {
        needChangeTheme = UserPreference.getBoolean(AppState.getContext(), "key_need_change_theme", false);
    }

    public void loadPreThemeId() {
        preThemeId = UserPreference.getString(AppState.getContext(), "key_pre_theme_id", null);
    }

    @MainThread
    public void notifyThemeListeners() {
        // Null entries are skipped; a listener may still receive a null theme before the first
        // apply.
        for (ThemeChangeListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onThemeChanged2(currentTheme);
        }
    }

    public void clearTheme() {
        if (currentTheme != null) {
            currentTheme.release();
            currentTheme = null;
        }
        // Resetting the applied color makes the next updateNavigationBarColor apply even an
        // unchanged color.
        appliedNavBarColor = 0;
    }

    @MainThread
    public void addListener(ThemeChangeListener listener, boolean check) {
        listeners.add(listener);
        // With check set the listener is called right away with the current theme, which may be
        // null.
        if (check) {
            listener.onThemeChanged2(currentTheme);
        }
    }

    /**
     * Only drops cached drawables of the current theme; nothing is reloaded or re-notified.
     */
    public void onThemeChanged() {
        if (currentTheme != null) {
            currentTheme.clearDrawableCache();
        }
    }

    /**
     * Caches and persists the id only; the theme changes when switchTheme or resetTheme runs.
     */
    public void setThemeId(String myThemeId) {
        this.themeId = myThemeId;
        UserPreference.putString(AppState.getContext(), "key_current_theme_id", myThemeId);
    }

    public void setThemeType(int type) {
        this.themeType = type;
        UserPreference.putInt(AppState.getContext(), "key_current_theme_type", type);
    }

    public void updateNavigationBarColor(boolean isCandidateView) {
        // The candidate view uses the tab color, everything else the keyboard color.
        final int newColor = isCandidateView ? tabBackgroundColor : keyboardBackgroundColor;
        if (appliedNavBarColor == newColor) {
            return;
        }
        // Recorded before the window checks, so a later call with the same color returns early
        // even if no window was ready here.
        appliedNavBarColor = newColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImeHelper imeHelper = InputManager.getInstance().getImeHelper();
            if (imeHelper == null || imeHelper.service == null || imeHelper.service.getWindow() == null) {
                return;
            }

            Window window = imeHelper.service.getWindow().getWindow();
            if (window == null) {
                return;
            }
            View decorView = window.getDecorView();
            if (decorView == null) {
                return;
            }
            // From API 35 the color is painted by navBarView sized to the bottom inset instead of
            // being set on the window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                if (navBarView == null) {
                    navBarView = new View(decorView.getContext());
                }
                navBarView.setBackgroundColor(newColor);
                updateNavBarInset(decorView);
            } else {
                window.setNavigationBarColor(newColor);
            }
            // 根据背景色明暗，适配导航栏图标样式
            int flags = decorView.getSystemUiVisibility();
            // isLightColor is true when darkness exceeds 0.3; the light-navigation flag is then
            // cleared, otherwise it is set.
            if (isLightColor(newColor)) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    private boolean isLightColor(int color) {
        // Darkness is one minus weighted luminance: white gives 0 (false), black gives 1 (true),
        // gray (128,128,128) gives about 0.5 (true).
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        double DARKNESS_THRESHOLD = 0.3;
        return darkness > DARKNESS_THRESHOLD;
    }

    public void setNeedChangeTheme(boolean needChangeTheme) {
        this.needChangeTheme = needChangeTheme;
        UserPreference.putBoolean(AppState.getContext(), "key_need_change_theme", needChangeTheme);
    }

    public void setPreThemeId(String preThemeId) {
        this.preThemeId = preThemeId;
        UserPreference.putString(AppState.getContext(), "key_pre_theme_id", preThemeId);
    }

    /**
     * Switch the current theme to the given one.
     *
     * @param switchTheme the theme to switch
     */
    public void switchTheme(final ThemeConfig switchTheme) {
        // Switching to the same instance is a no-op.
        if (currentTheme == switchTheme) {
            return;
        }

        if (BuiltInTheme.isOpenGlTheme(switchTheme)) {
            BuiltInTheme.applyDefaultTheme();
        }

        final long callInHighStart = System.currentTimeMillis();
        // Queued at priority 10; all loading and applying happens off the calling thread.
        Task.callInHigh(new PriorityCallable(new Callable<Void>() {
            @Override
            public Void call() {
                final long waitTotalTs = System.currentTimeMillis() - callInHighStart;
                if (Logger.enabled) {
                    Logger.debugTag(TAG, "waitTotalTs = " + waitTotalTs);
                }
                // Queue wait is sent in 20 ms buckets: 50 ms sends "2".
                StatisticManager2.sendEvent(200613, String.valueOf(waitTotalTs / 20));
                // A null or recycled theme is rebuilt as a built-in theme: the same name for a
                // built-in one, otherwise, or when the name is empty, "white".
                if (switchTheme != null && !switchTheme.isRecycled()) {
                    applyTheme(switchTheme);
                } else {
                    final String themeId;
                    if (switchTheme instanceof BuiltInTheme) {
                        themeId = ((BuiltInTheme) switchTheme).getThemeName2();
                    } else {
                        themeId = "white";
                    }
                    final ThemeConfig theme = new BuiltInTheme(AppState.getContext(), !TextUtils.isEmpty(themeId) ? themeId : "white");
                    applyTheme(theme);
                }
                // Set after applyTheme returns, which can be before its main-thread part runs.
                ColdStartMonitor.getInstance().skinType = getThemeType();
                return null;
            }
        }, 10));
    }

    @MainThread
    public void removeListener(ThemeChangeListener listener) {
        listeners.remove(listener);
    }

    public void updateNavBarInset(View cover) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // As ViewCompat.getRootWindowInsets of later core versions: null while the view has
            // no root insets (core 1.3.2 throws for it).
            WindowInsetsCompat windowInsets = cover.getRootWindowInsets() == null ? null : ViewCompat.getRootWindowInsets(cover);
            if (windowInsets != null) {
                // The bottom system inset is the navigation bar height; no insets leaves
                // navBarView unchanged.
                int bottom = windowInsets.getSystemWindowInsetBottom();
                updateNavBarView(bottom, cover);
            }
        }
    }

    @Override
    public int getThemeId() {
        // Returns a style code from the current theme; null and unknown theme kinds give 0.
        if (currentTheme == null) {
            return 0;
        }
        if (currentTheme instanceof BuiltInTheme) {
            // Built-in black or white gives 1; any other built-in theme gives 2.
            return !((BuiltInTheme) currentTheme).isBlack() && !((BuiltInTheme) currentTheme).isWhite() ? 2 : 1;
        } else if (currentTheme instanceof ZipCustomTheme) {
            try {
                BaseTheme.ResourceHolder resourceHolder = ((ZipCustomTheme) currentTheme).resolveInt("keyboard", "keyboard_button_type");
                // A missing keyboard_button_type reads as 0 and falls through to the layout
                // checks.
                int buttonType = resourceHolder == null ? 0 : (int) resourceHolder.value;
                // 有 keyboard_button_type 时直接返回，否则按 keyboard_10_9_9 与按键背景判断 3 或 4
                if (buttonType != 0) {
                    return buttonType;
                } else {
                    JSONArray array = ((ZipCustomTheme) currentTheme).loadJsonArray("keyboard_10_9_9");
                    // An empty array makes optJSONArray(0) return null and the chained call throw;
                    // the catch below turns that into 0.
                    String source = array != null ? array.optJSONArray(0).optJSONObject(0).optString("background") : null;
                    ThemeXmlConfig.ThemeConfigItem configItem = ((ZipCustomTheme) currentTheme).findEntry("keyboard", "key_background");
                    String bg = configItem == null ? "@null" : configItem.value;
                    // Without a first-key background in keyboard_10_9_9, a missing, "@null" or
                    // function-key key_background gives 4, any other gives 3.
                    if (TextUtils.isEmpty(source)) {
                        return bg.equals("@null") || bg.equals("skin_base_keyboard_function_key_background") ? 4 : 3;
                    } else {
                        return 3;
                    }
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public int getThemeVersion() {
        return keyboardStyle;
    }

    /**
     * Builds a fresh theme from storage on each call instead of reading currentTheme, and returns
     * null for non-BaseTheme results.
     */
    public Skin getThemeConfig(Context context) {
        ThemeConfig theme = loadTheme(context);
        return theme instanceof BaseTheme ? ((BaseTheme) theme).getStyle() : null;
    }

    @Deprecated
    public ThemeConfig getTheme() {
        return currentTheme;
    }

    /**
     * Builds, without applying, the theme named by the stored type and id; it returns null when
     * the id is malformed or the files are missing.
     */
    public ThemeConfig loadTheme(final Context context) {
        final int type = getThemeType();
        final String themeId = getThemeId2();
        ThemeConfig theme = null;
        switch (type) {
            case 3:
                // Type 3 ids hold a package and a file, as in "com.x.skin:blue"; any other count
                // of parts yields null.
                String[] splits = themeId.split("\\:");
                if (splits.length == 2) {
                    theme = createSplitTheme(context, splits[0], splits[1]);
                }
                break;
            case 4:
                // Type 4 is looked up in the gallery subdirectory first, then in the created
                // gallery directory.
                if (FileUtils.isDirExists(ExternalStrageUtil.getSubDirectory(context, "gallery").toString() + "/" + themeId)) {
                    theme = createGalleryTheme(context, themeId);
                } else if (FileUtils.isDirExists(ExternalStrageUtil.createDirectory(context, "gallery") + "/" + themeId)) {
                    theme = createGalleryTheme(context, themeId);
                }
                break;
            case 2:
                // Type 2 (a gallery image skin, GallerySkin) is read as the zip theme of type 5.
            case 5:
                // Zip themes are built only when found in the gallery, in backup, or among
                // user-made themes.
                if (ThemeFileResolver.existsInGallery(themeId)
                        || ThemeCheck.isBackedUp(themeId)
                        || ThemeFileResolver.existsInUgcTheme(themeId)) {
                    theme = createZipTheme(context, themeId);
                }
                break;
            default:
                // Type 1 and any unlisted type are read as a built-in theme name.
                theme = createPackageTheme(context, themeId);
                break;
        }
        return theme;
    }

    public String getThemeId2() {
        if (themeId == null) {
            themeId = UserPreference.getString(AppState.getContext(), "key_current_theme_id", BuiltInTheme.getDefaultThemeName());
        }
        return themeId;
    }

    public int getThemeType() {
        if (themeType == null) {
            themeType = UserPreference.getInt(AppState.getContext(), "key_current_theme_type", 1);
        }
        return themeType;
    }

    public ThemeConfig createPackageTheme(Context context, String packageName) {
        return new BuiltInTheme(context, packageName);
    }

    public String getPreThemeId() {
        // A missing stored value stays null, so each call re-reads preferences until one is set.
        if (preThemeId == null) {
            preThemeId = UserPreference.getString(AppState.getContext(), "key_pre_theme_id", null);
        }
        return preThemeId;
    }

    /**
     * Clears the change flag and source, then reapplies the stored theme, falling back to the
     * default skin.
     */
    public void resetTheme(Context context) {
        setNeedChangeTheme(false);
        UserPreference.putInt(context, "key_change_theme_source", 0);
        ThemeConfig theme = loadTheme(context);
        // An invalid theme is replaced by applying the default skin and does not go through
        // switchTheme.
        if (theme != null && !theme.isValid()) {
            skin.DefaultSkin defaultSkin = new skin.DefaultSkin(BuiltInTheme.getDefaultThemeName(), 0, 0, 0, "");

            defaultSkin.applySkin(context, 0);
            return;
        } else if (theme == null) {
            // A null theme is reported with its type and id, then the default skin is applied and
            // the built-in default theme switched in.
            StatisticManager2.sendEvent(200397, "theme is null type=" + getThemeType() + "&id=" + getThemeId2());
            theme = createPackageTheme(context, BuiltInTheme.getDefaultThemeName());

            skin.DefaultSkin defaultSkin = new skin.DefaultSkin(BuiltInTheme.getDefaultThemeName(), 0, 0, 0, "");
            defaultSkin.applySkin(context, 0);

            switchTheme(theme);
            return;
        }
        switchTheme(theme);
    }

    /** The stored theme type (1 built-in, 3 skin package, 4 gallery, 5 zip/custom). */
    public int getThemeMode() {
        return getThemeType();
    }

    public String getCurrentThemeName() {
        return getThemeId2();
    }

    public String getCurrentThemeId() {
        return getThemeId2();
    }

    public boolean isWhiteTheme() {
        return isWhiteTheme(getThemeId2());
    }

    public ThemeConfig getCurrentTheme() {
        return currentTheme;
    }

    /**
     * True for any built-in theme, not only the default name.
     */
    public boolean isDefaultTheme() {
        ThemeConfig theme = getTheme();
        return theme != null && theme instanceof BuiltInTheme;
    }
}
