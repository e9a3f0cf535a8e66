/*
 * Builds a live keyboard preview for customising a skin and turns the chosen settings into a saved
 * skin. attachPreview crops the picture and calls createPreviewView, which puts a GL keyboard
 * shell inside a plain FrameLayout, binds it to the shared GL view and theme managers, and loads a
 * keyboard for the stored subtype. updatePreviewTheme builds previewTheme from buttonPath and the
 * cropped bitmaps, and replays the recorded settings into it. The individual setters push single
 * attributes into that theme, record them in fields, and optionally call refreshKeyboardViews.
 * saveCustomSkin copies every recorded field into ApplySkinThread, which builds the skin, may
 * apply it, stores a record, and finishes the calling activity.
 */
package app.keyboard.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import androidx.palette.graphics.Palette;

import util.JankMonitor;
import app.util2.DrawableCacheManager;
import util.Logger;
import util.ThreadUtils;

import com.android.inputmethod.keyboard.KeyboardOptions;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.keyboard.internal.GLDrawingPreviewPlacerView;
import com.android.inputmethod.latin.ListenerRegistry;
import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.android.inputmethod.latin.utils.InputStatsUtils;
import com.baidu.facemoji.glframework.theme.gleffect.view.GLBackgroundView;
import com.baidu.facemoji.glframework.theme.gleffect.view.GLEffectView;
import com.baidu.facemoji.glframework.theme.gleffect.view.GLGlideView;
import com.baidu.facemoji.glframework.theme.gleffect.view.GLSuggestionView;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewStub;
import com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.simeji.inputview.KeyboardGLShell;
import com.baidu.simeji.inputview.KeyboardRegion;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.inputview.KeyboardViewUtils;
import com.baidu.simeji.inputview.candidate.CandidateMenuNewView;
import com.baidu.simeji.inputview.convenient.gif.widget.GLImageViewReinforce;
import com.baidu.simeji.skins.data.CustomSkinLoader;
import com.baidu.simeji.theme.AssetsPreviewTheme;
import com.baidu.simeji.theme.BaseTheme;
import com.baidu.simeji.theme.GLThemeManager;
import com.baidu.simeji.theme.ThemeAttributeSetter;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.theme.ZipPreviewTheme;
import com.facemoji.lite.indian.R;
import com.zalbetia.cimage.ImageChecker;

import java.io.File;
import java.lang.ref.SoftReference;

import app.util2.AssetFileCache;
import app.util2.ColorUtils;
import app.util2.DeviceUtils;
import app.util2.ErrorReporter;
import app.util2.FeatureFlags;
import app.util2.FileUtils;
import app.util2.BitmapUtils;
import app.util2.ViewUtils;
import app.util2.ViewUtils2;
import app.util2.WorkerThreadPool;

import org.json.JSONObject;

import app.display.CustomSkinBuilder;
import app.display.CustomSkinConfig;
import app2.GLViewManager;
import app3.InputViewManager;
import app.caldavia.CaldaVia;
import app.caldavia.CaldaViaStore;
import app.sound.SoundPoolManager;
import app.theme.effect.ThemeLoader;
import app.timing.TimeTracker;
import app.keyboard.action.KeyboardLayoutSet;
import app.keyboard.action.KeyboardState;
import app.locale.Subtype;
import app.locale.SubtypeManager;
import app.skin.background.CustomColorAdapter;
import app.skin.background.CustomSkinAdapter2;
import blur.FastBlur;
import prefs.UserPreference;
import skin.Skin;
import recovery.ThemeCheck;

/**
 * Most of the live state sits in global singletons this class drives: GLViewManager,
 * GLThemeManager, ThemeManager, SoundPoolManager and InputViewManager. Building a preview
 * therefore detaches whatever content those singletons held before. detachKeyboard hands the GL
 * window back only while it still shows this preview's region.
 */
public class PreviewKeyboardManager {

    private MainKeyboardView keyboardView;
    public String skinName;
    public String fontPath;
    private String fontName;
    private Typeface typeface;
    public String themeResourceDir;
    public String themeResPath;
    public String buttonPath;
    /**
     * Index that comes with the chosen button style. saveCustomSkin treats values below 4 as a
     * basic button. updatePreviewTheme returns before storing it when the index is -1.
     */
    private int styleIndex;
    /**
     * Key label colour given to the preview theme and saved with the skin. The value 0 means the
     * theme's own colour applies: updatePreviewTheme then passes -1 with false, and saveCustomSkin
     * fills it from the theme's key_color.
     */
    public int keyColor = 0;
    private int hintKeyColor = 0;
    private int keyColorOverride = 0; // 不为0时有效
    public int themeKeyColor = 0; // 主题的keyColor值

    /**
     * Nothing shown here changes this flag, so it stays true. While it is set, cropBackground
     * blurs and darkens the candidate strip, and the flag also goes to the theme and the saved
     * skin.
     */
    private boolean bgEffectFlag = true;
    private OnPreviewStyleListener styleListener;
    private OnKeyColorListener keyColorListener;

    /**
     * Full source picture given to attachPreview. It is recycled by the next attachPreview call
     * and by release. saveCustomSkin copies it rather than handing it over.
     */
    public Bitmap previewBitmap;
    /**
     * Copy currently shown by the GL background layer; setBackgroundBitmapView replaces it and
     * recycles the previous copy.
     */
    public Bitmap themeBackgroundBitmap;
    /**
     * Top strip of the centre crop, the height of the candidate bar, blurred while bgEffectFlag is
     * set; both preview theme constructors receive it.
     */
    private Bitmap candidateBackgroundBitmap;
    /**
     * Centre crop at the preview's aspect ratio, including the candidate bar. The palette check,
     * the light/dark check and the theme's background type all read it.
     */
    private Bitmap croppedBackgroundBitmap;

    private int normalKeyStrokeFillColor;
    private int primaryColor;
    private int keyFillColor;
    private int normalKeyStrokeColor;
    /**
     * Defaults are 255 for opacity and 128 for press alpha; saveCustomSkin logs an event when
     * either differs from its default.
     */
    private int keyBackgroundOpacity = 255;
    private int pressAlpha = 128;
    /**
     * Becomes 1 whenever a key style setter runs on a live theme and 0 after resetButtonStyle. It
     * is saved with the skin and returned by getFunctionKeyType.
     */
    private int priority;
    private int functionKeyStrokeRadius;
    private int shadowColor = 0;
    /**
     * shadowRadius is -1 for non-default buttons and 1 once updateKeyColorFromBackground has run;
     * setKeyColor picks a shadow colour only while it is positive.
     */
    private int shadowRadius = -1;
    protected float scale = 1f;


    /**
     * Null until updatePreviewTheme first runs. Most setters do nothing at all while it is null,
     * but the gesture trail setters and setKeyBackgroundOpacity still record their values.
     */
    private ThemeAttributeSetter previewTheme;
    private GLImageViewReinforce previewBackgroundView;
    private GLImageViewReinforce previewBlurView;

    private KeyboardRegion keyboardRegionView;
    private FrameLayout keyboardRegion;
    private KeyboardGLShell keyboardGLShell;
    private KeyboardContainer keyboardContainer;
    private CandidateMenuNewView candidateView;
    private GLFrameLayout secondaryFrame;

    private GLFrameLayout customSkinFrame;

    /**
     * Preview size from the constructor. It sets the region's layout, the GL background layer's
     * size and the target of the background crop.
     */
    private int viewWidth;
    private int viewHeight;

    private float textScale;

    /**
     * Theme last given to setKeyboardTheme. It is stored even before the views exist, so
     * createPreviewView can apply it later. It is also read for fallback colours and by
     * getAppliedFunctionKeyType.
     */
    private ThemeConfig keyboardTheme;

    private Drawable dividerHorizontalDrawable;
    private Drawable dividerVerticalDrawable;
    private String iconUrl;
    private String thumbUrl;
    private Integer previewKeyColor;
    private Integer gestureTrailColor;
    private int gestureTrailRadius;
    /**
     * 0 after a trail colour or radius is chosen, 1 after setBackgroundResources; ApplySkinThread
     * chooses which statistics to send by this value.
     */
    private int gestureTrailEffect;

    private String bgEffectPath;
    private int dividerColor;
    public String currentSkinPath;
    private Bitmap backgroundBlurBitmap;
    private Bitmap blurBitmap;
    private Integer lastLineBackgroundColor;
    private int keyStrokeColor;
    public String skinType;

    private boolean effectEnabled;

    private boolean fromEasyCreator;

    /**
     * True only after the two-argument constructor has loaded the native library. Otherwise
     * saveCustomSkin records background type 0 instead of analysing the picture.
     */
    private volatile boolean imageCheckerLoaded;

    /**
     * Delegates first, so the false set by the other constructor is then overwritten by the load
     * result. UnsatisfiedLinkError is an Error and is not caught by the Exception clause, so it
     * has its own catch. Both failures only log and leave the flag false.
     */
    public PreviewKeyboardManager(int width, int height) {
        this(width, height, false);
        try {
            System.loadLibrary("image-checker");
            imageCheckerLoaded = true;
        } catch (Exception e) {
            Logger.errorTag("PreviewKeyboardManager", "load image-checker error");
            imageCheckerLoaded = false;
        } catch (UnsatisfiedLinkError e) {
            Logger.errorTag("PreviewKeyboardManager", "Load image-checker UnsatisfiedLinkError");
            imageCheckerLoaded = false;
        }
    }

    /**
     * Does not load the native image library, so an instance built this way keeps
     * imageCheckerLoaded false. It clears the shared drawable caches, which affects every other
     * user of DrawableCacheManager.
     */
    public PreviewKeyboardManager(int width, int height, boolean fromEasyCreator) {
        imageCheckerLoaded = false;
        keyColorOverride = 0;
        viewWidth = width;
        viewHeight = height;
        this.fromEasyCreator = fromEasyCreator;
        DrawableCacheManager.clearCaches();
    }

    /**
     * A null shell is ignored. Otherwise the GL theme manager first releases the views it held,
     * then binds this shell's background, tap effect, suggestion and slide layers and lays them
     * out. Last, the background layer's layout params are set to the preview size.
     */
    private void applyThemeToShell(KeyboardGLShell keyboardShell) {
        if (keyboardShell == null) {
            return;
        }
        GLThemeManager.getInstance().releaseViews();
        GLSuggestionView gLSuggestionView = ((GLSuggestionView) keyboardShell.findViewById(R.id.kbd_glsug_layer));
        GLBackgroundView gLBackgroundView = ((GLBackgroundView) keyboardShell.findViewById(R.id.kbd_gltheme_layer));
        GLEffectView gLEffectView = ((GLEffectView) keyboardShell.findViewById(R.id.kbd_gltap_effect_layer));
        GLGlideView glideView = (GLGlideView) keyboardShell.findViewById(R.id.kbd_gltap_slide_layer);
        GLThemeManager.getInstance().bindViewsAndResize(gLBackgroundView, gLEffectView, gLSuggestionView, glideView, false);
        GLThemeManager.getInstance().layoutViews();

        GLFrameLayout.LayoutParams backgroundLayoutParams = ((GLFrameLayout.LayoutParams) gLBackgroundView.getLayoutParams());
        backgroundLayoutParams.width = viewWidth;
        backgroundLayoutParams.height = viewHeight;
    }

    /**
     * Rebuilds the whole preview on every call. The old region leaves its parent and is replaced
     * by a fresh transparent FrameLayout of viewWidth by viewHeight. The GL root is taken away
     * from any earlier owner before initKeyboardViews reattaches it here. Each later step uses
     * what the one before it created: the shell must exist before its layers are bound, and the
     * views must be bound to InputViewManager before the keyboard is set. Returns the new region
     * for the caller to add to a container.
     */
    public View createPreviewView(Context context, DrawingPreviewPlacerView placerView) {
        // 清除父View
        if (keyboardRegion != null && keyboardRegion.getParent() != null) {
            ((ViewGroup) keyboardRegion.getParent()).removeView(keyboardRegion);
        }
        keyboardRegion = null;
        keyboardRegion = new FrameLayout(context);
        keyboardRegion.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(viewWidth, viewHeight);
        keyboardRegion.setLayoutParams(layoutParams);
        ThemeManager.getInstance().clearTheme();
        // The keyboard layout set is built against this themed wrapper, not against the raw
        // context.
        final Context keyboardContext = new ContextThemeWrapper(context, R.style.KeyboardTheme_Simeji);
        int keyboardViewWidth = KeyboardSizeManager.getLastKeyboardWidth(context);
        // Total height still includes the scaled padding; createPreviewKeyboard subtracts it
        // below, and initKeyboardViews uses it as the container's top margin.
        int keyboardViewHeight = KeyboardSizeManager.getTotalKeyboardHeight(context);

        GLViewManager glViewManager = GLViewManager.getInstance();
        if (glViewManager != null) {
            ViewUtils.removeFromParent(glViewManager.getRootLayout());
        }

        initKeyboardViews(context, placerView, keyboardViewWidth, keyboardViewHeight);
        initCustomSkinPreview();
        applyThemeToShell(keyboardGLShell);
        GLViewManager.getInstance().attachContent(keyboardRegionView);
        // An empty path makes applySkinWithBitmap fall back to the asset effect path for skinType.
        // It returns at once while skinType is still empty, which is the case unless attachPreview
        // or applyCustomSkin set it.
        applySkinResources(context, "");
        // The pool is set up and then emptied, so no sounds from an earlier keyboard remain;
        // setBackgroundImage loads preview sounds later.
        SoundPoolManager.getInstance().initSoundPool();
        SoundPoolManager.getInstance().unloadAll();
        KeyboardViewUtils.setTransparentMode(true);
        InputViewManager.getInstance().bindKeyboard(null, keyboardRegionView, keyboardGLShell, keyboardContainer, keyboardView);
        final KeyboardState keyboard = createPreviewKeyboard(keyboardContext, keyboardViewWidth, keyboardViewHeight - KeyboardSizeManager.getScaledBottomPadding(context, 1.0F));
        keyboardView.setKeyboard(keyboard);

        // A theme set before the views existed was only stored. Clearing the field first gets past
        // setKeyboardTheme's identity check, so the theme is now actually switched.
        if (keyboardTheme != null) {
            ThemeConfig storedTheme = keyboardTheme;
            keyboardTheme = null;
            setKeyboardTheme(storedTheme);
        }

        return keyboardRegion;
    }

    /**
     * Inflates the GL keyboard region, places the GL root layout in keyboardRegion at one pixel
     * less than the keyboard width, and finds the shell, the container and the main keyboard view.
     * The keyboard view is put into preview mode with popups disabled.
     */
    private void initKeyboardViews(Context context, DrawingPreviewPlacerView placerView, int keyboardViewWidth, int keyboardViewHeight) {
        JankMonitor.start();

        // 初始化Keyboard
        GLViewManager.obtain(context.getApplicationContext(), true);
        keyboardRegionView = ((KeyboardRegion) LayoutInflater.from(context).inflate(R.layout.gl_layout_keyboard_region_shell, null));
        keyboardRegionView.refreshLayout();
        ViewUtils.removeFromParent(GLViewManager.getInstance().getRootLayout());
        keyboardRegion.addView(GLViewManager.getInstance().getRootLayout(), new ViewGroup.LayoutParams(keyboardViewWidth - 1, keyboardViewHeight));

        keyboardGLShell = (KeyboardGLShell) keyboardRegionView.findViewById(R.id.keyboard_gl_shell);
        keyboardContainer = (KeyboardContainer) keyboardGLShell.findViewById(R.id.keyboard_view_container);
        keyboardView = (MainKeyboardView) keyboardGLShell.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboardContainer(keyboardContainer);
        keyboardView.setDrawingPreviewPlacer(placerView);
        // A hardware layer is used only on API 21 and above; release turns it off again.
        keyboardView.setUseLayerType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        keyboardView.setPopupEnabled(false);
        keyboardView.setPreviewMode(true);
        keyboardView.setPreviewEffects(true, false);
        KeyboardOptions.setFlag(true);

        // Gives the shell its own full-size overlay view with the view_overlay id, separate from
        // the placerView passed in.
        GLView mPreviewContainer = new GLDrawingPreviewPlacerView(context, null);
        mPreviewContainer.setId(R.id.view_overlay);
        keyboardGLShell.addView(mPreviewContainer, new GLViewGroup.LayoutParams(GLViewGroup.LayoutParams.MATCH_PARENT, GLViewGroup.LayoutParams.MATCH_PARENT));
        GLView candidateRoot = keyboardGLShell.findViewById(R.id.candidate_view);
        GLFrameLayout.LayoutParams layoutParams = (GLFrameLayout.LayoutParams) candidateRoot.getLayoutParams();
        // The candidate view sits above the input area by the sized input height.
        layoutParams.bottomMargin = KeyboardSizeManager.getSizedInputHeight(context);
        GLViewGroup candidateGroup = (GLViewGroup) keyboardGLShell.findViewById(R.id.kbd_candidate_view_group);
        // Returning true consumes every touch delivered to the candidate group, and the same is
        // done for the shell below, so the preview does not act on taps.
        candidateGroup.setOnTouchListener(new GLView.OnTouchListener() {

            @Override
            public boolean onTouch(GLView gLView, MotionEvent motionEvent) {
                return true;
            }
        });
        keyboardGLShell.setOnTouchListener(new GLView.OnTouchListener() {

            @Override
            public boolean onTouch(GLView gLView, MotionEvent motionEvent) {
                return true;
            }
        });

        // The candidate bar is forced on and fully visible, and becomes the only child of the
        // candidate group.
        candidateView = (CandidateMenuNewView) LayoutInflater.from(context).inflate(R.layout.layout_candidate_controller_new, candidateGroup, false);
        candidateView.setEnabledState(true);
        candidateView.setAllVisible(true);
        ViewUtils2.setSingleView(candidateGroup, candidateView);

        // Pins the container to the top left, below a top margin equal to the scaled padding that
        // createPreviewKeyboard subtracts from the keyboard height.
        GLFrameLayout.LayoutParams containerLayoutParams = (GLFrameLayout.LayoutParams) keyboardContainer.getLayoutParams();
        containerLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        containerLayoutParams.topMargin = KeyboardSizeManager.getScaledBottomPadding(context, 1.0F);
        containerLayoutParams.bottomMargin = 0;
    }

    /**
     * When the stub is not found, customSkinFrame and both image views keep their earlier values,
     * which are null at first. captureCustomBackground then does nothing and the getters return
     * null.
     */
    private void initCustomSkinPreview() {
        GLViewStub customSkinPreviewBackground = (GLViewStub) keyboardGLShell.findViewById(R.id.custom_skin_preview_background);
        if (customSkinPreviewBackground != null) {
            customSkinFrame = (GLFrameLayout) customSkinPreviewBackground.inflate();
            previewBackgroundView = (GLImageViewReinforce) customSkinFrame.findViewById(R.id.preview_bg);
            previewBlurView = (GLImageViewReinforce) customSkinFrame.findViewById(R.id.preview_blur_bg);
        }
    }

    private void applySkinResources(Context context, String skinName) {
        applySkinWithBitmap(context, skinName, null);
    }

    /**
     * Does nothing without a skinType. It resets the GL theme name and applies the asset theme at
     * skinPath, using the default effect path for skinType when the path is empty, and keeps the
     * path in currentSkinPath for saving. It then reapplies the secondary and main resources if
     * they were recorded. Last it shows the given bitmap, or previewBitmap when that bitmap is
     * null or recycled.
     */
    private void applySkinWithBitmap(Context context, String skinPath, Bitmap bitmap) {
        if (TextUtils.isEmpty(skinType)) {
            return;
        }
        if (TextUtils.isEmpty(skinPath)) {
            skinPath = CustomSkinLoader.getAssetBgEffectPath(skinType);
        }
        currentSkinPath = skinPath;
        GLThemeManager.getInstance().resetThemeName();
        GLThemeManager.getInstance().applyAssetTheme(context, skinPath);

        // flower 主题单独设置时长
        if ("flower".equals(skinType)) {
            ThemeLoader themeEngine = GLThemeManager.getInstance().getThemeEngine();
            if (themeEngine != null && themeEngine.getResources() != null) {
                // 600 * 1000 gives 600000, set as the timeout on the theme engine's resources for
                // this one skin type only.
                themeEngine.getResources().setTimeout(600 * 1000);
            }
        }

        // Both resource calls pass refresh false, so the keyboard is neither redrawn nor switched
        // in background mode here.
        if (!TextUtils.isEmpty(themeResPath)) {
            setBackgroundResources(context, themeResPath, false);
        }

        if (!TextUtils.isEmpty(themeResourceDir)) {
            setThemeResources(context, themeResourceDir, false);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            setBackgroundBitmapView(bitmap);
        } else {
            setBackgroundBitmapView(previewBitmap);
        }
    }

    /**
     * Reads the stored subtype (default "en_US") and falls back to the default subtype when it is
     * unknown. It then builds a non-fullscreen layout set sized to the given area and returns one
     * keyboard from it, leaving out the space bar and symbol mode.
     */
    private KeyboardState createPreviewKeyboard(Context keyboardContext, int keyboardViewWidth, int keyboardViewHeight) {
        String currentSubtypeStr = UserPreference.getString(keyboardContext, "key_current_subtype", "en_US");
        Subtype subtype = SubtypeManager.getSubtype(currentSubtypeStr);
        if (subtype == null) {
            subtype = SubtypeManager.getDefaultSubtype();
        }
        String currentLocale = currentSubtypeStr + "|" + SubtypeManager.getLayoutBase(subtype);
        String keyboardId = UserPreference.getString(keyboardContext, "key_keyboard_status", null);
        // Example: with a stored "en_US|azerty" and a current "en_US|qwerty", the active layout
        // becomes "azerty". A stored value without "|" gives indexOf -1, so substring(0) passes
        // the whole string.
        if (!TextUtils.isEmpty(keyboardId) && !keyboardId.equals(currentLocale)) {
            SubtypeManager.setActiveLayout(subtype, keyboardId.substring(keyboardId.indexOf("|") + 1));
        }
        final KeyboardLayoutSet.Builder layoutSet = new KeyboardLayoutSet.Builder(keyboardContext, new EditorInfo());

        layoutSet.setFullscreen(false);
        layoutSet.setSubtype(subtype);
        layoutSet.setScreenSize(keyboardViewWidth, keyboardViewHeight);
        InputStatsUtils.init(keyboardContext);

        // The number row preference drives dynamic mode. Symbol mode is always off, and the symbol
        // preference is passed to setNoSettingsKey.
        boolean dynamicNumber = UserPreference.getBoolean(keyboardContext, "key_number_row_enabled", false);
        boolean symbolEnable = UserPreference.getBoolean(keyboardContext, "key_symbol_enabled", false);

        layoutSet.setDynamicMode(dynamicNumber);
        layoutSet.setSymbolMode(false);
        layoutSet.setNoSettingsKey(symbolEnable);
        layoutSet.setShowSpaceBar(false);
        // Voice input follows whether more than one subtype is enabled.
        layoutSet.setVoiceInput(SubtypeManager.isMultipleSubtypesEnabled());
        return layoutSet.build().getKeyboard(0, false);
    }

    /**
     * On an isHsT96Device device the listener gets null at once. Without a shell the listener is
     * never called. Otherwise the shell draws into an RGB_565 bitmap, which is copied to ARGB_8888
     * and kept in backgroundBlurBitmap.
     */
    public void captureKeyboardBitmap(final OnPreviewBitmapListener listener) {
        if (DeviceUtils.isHsT96Device()) {
            if (listener != null) {
                listener.onBitmap(null);
            }
            return;
        }
        if (keyboardGLShell == null) {
            return;
        }
        keyboardGLShell.buildDrawingBitmap(new GLView.OnBuildBitmapCacheListener() {

            @Override
            public Bitmap.Config getPreferredConfig() {
                return Bitmap.Config.RGB_565;
            }

            @Override
            public void onBuildBitmap(Bitmap bitmap) {
                // A null drawing leaves the field as it was, so the listener below receives the
                // earlier capture or null.
                if (bitmap == null) {
                    return;
                }
                // The previous capture is recycled before the field points at the new copy; a
                // listener still holding the old bitmap gets a recycled one.
                if (backgroundBlurBitmap != null && !backgroundBlurBitmap.isRecycled()) {
                    backgroundBlurBitmap.recycle();
                }
                // The copy is made before the 565 source is recycled; the source is not used after
                // this.
                backgroundBlurBitmap = BitmapUtils.createBitmapWithConfig(bitmap, 0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.recycle();
            }

            @Override
            public void onBuildBitmapStart() {

            }

            @Override
            public void onBuildBitmapEnd() {
                // Delivered on the main thread. The listener receives the field as it is when the
                // runnable runs, which a later capture may already have replaced.
                FeatureFlags.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onBitmap(backgroundBlurBitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as captureKeyboardBitmap, but it draws customSkinFrame and keeps the copy in
     * blurBitmap. It does nothing, and the listener is never called, until initCustomSkinPreview
     * has found the frame.
     */
    public void captureCustomBackground(final OnPreviewBitmapListener listener) {
        if (DeviceUtils.isHsT96Device()) {
            if (listener != null) {
                listener.onBitmap(null);
            }
            return;
        }
        if (customSkinFrame == null) {
            return;
        }
        customSkinFrame.buildDrawingBitmap(new GLView.OnBuildBitmapCacheListener() {

            @Override
            public Bitmap.Config getPreferredConfig() {
                return Bitmap.Config.RGB_565;
            }

            @Override
            public void onBuildBitmap(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                if (blurBitmap != null && !blurBitmap.isRecycled()) {
                    blurBitmap.recycle();
                }
                blurBitmap = BitmapUtils.createBitmapWithConfig(bitmap, 0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.recycle();
            }

            @Override
            public void onBuildBitmapStart() {

            }

            @Override
            public void onBuildBitmapEnd() {
                FeatureFlags.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onBitmap(blurBitmap);
                        }
                    }
                });
            }
        });
    }

    public void setKeyboardVisibility(boolean visibility) {
        if (keyboardView != null) {
            keyboardView.setVisibleState(visibility);
        }
    }

    /**
     * Stores the path in skinName even with no theme, so updatePreviewTheme can replay it. With a
     * theme, listeners are cleared and all sounds unloaded first. Preview sounds load only when
     * preloadSound is true, and keys are prepared and a new sound listener is set only for a
     * non-empty path with a keyboard view.
     */
    public void setBackgroundImage(String path, boolean preloadSound, boolean setAmount) {
        skinName = path;
        if (previewTheme != null) {
            previewTheme.setThemePath(path);
            ListenerRegistry.getInstance().clear();
            SoundPoolManager.getInstance().unloadAll();
            if (!TextUtils.isEmpty(skinName) && keyboardView != null) {
                if (preloadSound) {
                    SoundPoolManager.getInstance().loadPreviewSounds(path);
                }
                keyboardView.prepareKeys();

                keyboardView.setKeySoundListener(new KeyboardSoundListener(keyboardView));
            }
        }
    }

    /**
     * skinType is set before anything else because applySkinWithBitmap returns at once while it is
     * empty. The GL layers are rebound, the skin and bitmap applied, and the keyboard view put
     * into background mode 3.
     */
    public void applyCustomSkin(Context context, String skinType, String resPath, Bitmap bitmap) {
        this.skinType = skinType;
        applyThemeToShell(keyboardGLShell);
        applySkinWithBitmap(context, resPath, bitmap);
        if (keyboardView != null) {
            keyboardView.setBackgroundMode(3);
        }
    }

    /**
     * Like the other key style setters, it works only with a live theme. It pushes the colour,
     * sets key button type 1 and priority 1, and records the value for saving. Without a theme the
     * call is dropped, not stored. flag decides whether the views refresh now.
     */
    public void setNormalKeyStrokeFillColor(int color, boolean flag) {
        if (previewTheme != null) {
            previewTheme.setNormalKeyStrokeFillColor(color);
            previewTheme.setKeyButtonType(1);
            priority = 1;
            normalKeyStrokeFillColor = color;
            if (flag) {
                refreshKeyboardViews();
            }
        }
    }

    /**
     * Same pattern as setNormalKeyStrokeFillColor, for the normal key stroke colour.
     */
    public void setNormalKeyStrokeColor(int color, boolean flag) {
        if (previewTheme != null) {
            previewTheme.setNormalKeyStrokeColor(color);
            previewTheme.setKeyButtonType(1);
            priority = 1;
            normalKeyStrokeColor = color;
            if (flag) {
                refreshKeyboardViews();
            }
        }
    }

    /**
     * Sends the one colour both as the stroke colour and as the function key stroke radius.
     */
    public void setKeyStrokeColor(int color, boolean flag) {
        if (previewTheme != null) {
            previewTheme.setKeyButtonType(1);
            previewTheme.setStrokeColor(color);
            previewTheme.setFunctionKeyStrokeRadius(color);
            priority = 1;
            // The same value is kept as functionKeyStrokeRadius and as keyStrokeColor, and both go into the saved
            // skin config.
            functionKeyStrokeRadius = color;
            keyStrokeColor = color;
            if (flag) {
                refreshKeyboardViews();
            }
        }
    }

    /**
     * Unlike the key style setters, the colour and effect 0 are stored even with no theme, so
     * updatePreviewTheme applies them to the next theme it builds.
     */
    public void setGestureTrailColor(int gestureTrailColor, boolean flag) {
        this.gestureTrailColor = gestureTrailColor;
        gestureTrailEffect = 0;
        if (previewTheme != null) {
            previewTheme.setGestureTrailColor(gestureTrailColor);
            previewTheme.setGestureTrailEffect(0);
            if (flag) {
                refreshKeyboardViews();
            }
        }
    }

    /**
     * Same as setGestureTrailColor for the radius. It too resets gestureTrailEffect to 0, which
     * sets aside a trail effect chosen by setBackgroundResources.
     */
    public void setGestureTrailRadius(int gestureTrailRadius, boolean flag) {
        this.gestureTrailRadius = gestureTrailRadius;
        gestureTrailEffect = 0;
        if (previewTheme != null) {
            previewTheme.setGestureTrailRadius(gestureTrailRadius);
            previewTheme.setGestureTrailEffect(0);
            if (flag) {
                refreshKeyboardViews();
            }
        }
    }

    public GLFrameLayout getCustomSkinFrame() {
        return this.customSkinFrame;
    }

    /**
     * Null, or the very same object, is ignored. The global theme switches only when both the
     * keyboard and the candidate views exist. The config is stored either way, and
     * createPreviewView replays it after it has built the views.
     */
    public void setKeyboardTheme(ThemeConfig themeConfig) {
        if (themeConfig == null || keyboardTheme == themeConfig) {
            return;
        }
        if (keyboardView != null && candidateView != null) {
            ThemeManager.getInstance().switchTheme(themeConfig);
        }
        this.keyboardTheme = themeConfig;
    }

    // 根据背景图的主色和亮度类型计算自定义配色
    private void updatePaletteColors() {
        // Runs only on a live crop and takes one of three paths. With no dominant swatch, fixed
        // white or black alphas are chosen by lightness. With a swatch and native readings inside
        // 0 to 1, colours come from the bucket type. Otherwise the swatch colour is used with the
        // default alphas. Every path ends by notifying the style listener.
        Bitmap bitmap = croppedBackgroundBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            Palette.Swatch sample = BitmapUtils.getDominantSwatch(croppedBackgroundBitmap);
            int checked = 0;
            if (sample == null) {
                // The light check reads a copy scaled to 36 pixels wide, which is recycled right
                // after.
                Bitmap smallBitmap = BitmapUtils.scaleToWidth(croppedBackgroundBitmap, 36);
                boolean light = ColorUtils.isLight(smallBitmap);
                smallBitmap.recycle();
                // Light picture: white fill at alpha 41 and white stroke fill at alpha 26. Dark
                // picture: black fill at 16 and black stroke fill at 31.
                if (light) {
                    keyFillColor = ColorUtils.setAlpha(Color.WHITE, 41);
                    normalKeyStrokeFillColor = ColorUtils.setAlpha(Color.WHITE, 26);
                } else {
                    keyFillColor = ColorUtils.setAlpha(Color.BLACK, 16);
                    normalKeyStrokeFillColor = ColorUtils.setAlpha(Color.BLACK, 31);
                }
                // This branch clears primaryColor and normalKeyStrokeColor, so listeners receive 0 for both.
                primaryColor = 0;
                normalKeyStrokeColor = 0;
            } else {
                int color = sample.getRgb();
                float brightness = 0.0F;
                float colorfulness;
                // Both readings come from the native library. If it is missing, checked stays 0,
                // so the test below sends the code to the fallback alphas.
                try {
                    brightness = ImageChecker.luminanceOf(croppedBackgroundBitmap);
                    colorfulness = ImageChecker.complexityOf(croppedBackgroundBitmap);
                    checked = 1;
                } catch (UnsatisfiedLinkError e) {
                    Logger.errorTag("PreviewKeyboardManager", "load image-clicker error");
                    colorfulness = 0.0F;
                }
                // Example: brightness 0.4 and colorfulness 0.2 pass and go to bucketIndex. A
                // brightness of 1.3 or a negative colorfulness takes the else branch.
                if (checked != 0 && !(brightness < 0.0F) && !(brightness > 1.0F) && !(colorfulness < 0.0F) && !(colorfulness > 1.0F)) {
                    int type = ImageChecker.bucketIndex(brightness, colorfulness);
                    if (Logger.enabled) {
                        Logger.debugTag("PreviewKeyboardManager",
                                "\u80cc\u666f\u56fe\u7247\u7684\u4eae\u5ea6\u4e3a:" + brightness + ", \u82b1\u5ea6\u4e3a:" + colorfulness
                                + ",\u7c7b\u578b\u503c\u4e3a" + type);
                    }
                    applyColorsByType(type, color);
                    primaryColor = color;
                } else {
                    // Same values as the default bucket: swatch colour at alpha 102, black stroke
                    // fill at 62, black stroke at 124.
                    keyFillColor = ColorUtils.setAlpha(color, 102);
                    normalKeyStrokeFillColor = ColorUtils.setAlpha(Color.BLACK, 62);
                    normalKeyStrokeColor = ColorUtils.setAlpha(Color.BLACK, 124);
                    primaryColor = color;
                }
            }
            OnPreviewStyleListener listener = this.styleListener;
            if (listener != null) {
                listener.onColorsChanged(primaryColor, keyFillColor, normalKeyStrokeColor, normalKeyStrokeFillColor);
            }
        }
    }

    // 根据背景图亮度选择黑色或白色按键文字
    private void updateKeyColorFromBackground() {
        // shadowRadius becomes 1 even when there is no crop, which lets setKeyColor add a shadow
        // later. With a crop, white labels are chosen when isLight is true and black ones
        // otherwise. A non-zero keyColorOverride takes the place of that choice and suppresses the
        // listener call, since setKeyColor already set that colour. Hint and theme key colours
        // follow the final value.
        int notify = 1;
        shadowRadius = 1;
        Bitmap bitmap = croppedBackgroundBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap smallBitmap = BitmapUtils.scaleToWidth(croppedBackgroundBitmap, 36);
            boolean light = ColorUtils.isLight(smallBitmap);
            smallBitmap.recycle();
            if (light) {
                this.keyColor = Color.WHITE;
            } else {
                this.keyColor = Color.BLACK;
            }
            int override = this.keyColorOverride;
            if (override != 0) {
                this.keyColor = override;
                notify = 0;
            }
            int color = this.keyColor;
            hintKeyColor = color;
            themeKeyColor = color;
            OnKeyColorListener listener = this.keyColorListener;
            if (listener != null && notify != 0) {
                listener.onKeyColor(color);
            }
        }
    }

    // 按预览区域比例居中裁剪背景图，上方候选栏部分单独保存
    private void cropBackground(Bitmap bitmap, @NonNull Context context) {
        // The old crops are recycled before the new ones are cut, and new ones are cut only from a
        // live bitmap.
        Bitmap oldCropped = croppedBackgroundBitmap;
        if (oldCropped != null) {
            oldCropped.recycle();
        }
        Bitmap oldCandidate = candidateBackgroundBitmap;
        if (oldCandidate != null) {
            oldCandidate.recycle();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            int candidateHeight = KeyboardSizeManager.getBottomPadding(context);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int targetWidth = viewWidth;
            // Adding the candidate height makes the crop cover both the keyboard area and the
            // candidate bar above it.
            int targetHeight = viewHeight + candidateHeight;
            int cropWidth;
            int cropHeight;
            int cropCandidateHeight;
            // Target wider than the picture: full width, height scaled down. Example: target
            // 1080x820 (700 plus 120) and picture 2160x3840 give a crop of 2160x1640 with a
            // 240-pixel strip, left 0 and top (3840-1640)/2 = 1100.
            if (targetWidth * 1.0F / targetHeight > width * 1.0F / height) {
                cropWidth = targetWidth * width / targetWidth;
                cropHeight = targetHeight * width / targetWidth;
                cropCandidateHeight = candidateHeight * width / targetWidth;
            } else {
                // Target narrower: full height, width scaled. Example: target 1080x820 and picture
                // 4000x1000 give width 1080*1000/820 = 1317, strip height 146 and left
                // (4000-1317)/2 = 1341, after integer division.
                cropHeight = targetHeight * height / targetHeight;
                cropWidth = targetWidth * height / targetHeight;
                cropCandidateHeight = candidateHeight * height / targetHeight;
            }
            int left = (width - cropWidth) / 2;
            int top = (height - cropHeight) / 2;
            // The strip is blurred with radius 220 and darkened by drawing a translucent black
            // over it. The unblurred strip is recycled once the blurred one exists.
            if (bgEffectFlag) {
                Bitmap candidateBitmap = BitmapUtils.createBitmap(bitmap, left, top, cropWidth, cropCandidateHeight);
                Bitmap blurred = FastBlur.blur(context.getApplicationContext(), candidateBitmap, 220);
                new Canvas(blurred).drawColor(Color.parseColor("#41000000"));
                candidateBitmap.recycle();
                candidateBackgroundBitmap = blurred;
            } else {
                candidateBackgroundBitmap = BitmapUtils.createBitmap(bitmap, left, top, cropWidth, cropCandidateHeight);
            }
            croppedBackgroundBitmap = BitmapUtils.createBitmap(bitmap, left, top, cropWidth, cropHeight);
        }
    }

    /**
     * Maps the type value to key colours. The fill is always the sample colour at alpha 102. The
     * stroke fill alpha is always half the stroke colour alpha: 26/52, 31/62, 41/82, 47/94 or 62/124. Types 0
     * and 1 share values, and types 3 and 6 to 9 share the default values.
     */
    private void applyColorsByType(int type, int color) {
        // type comes from ImageChecker.bucketIndex and color is the dominant swatch RGB. The
        // caller, not this method, sets primaryColor.
        switch (type) {
            case 0:
                keyFillColor = ColorUtils.setAlpha(color, 102);
                normalKeyStrokeFillColor = ColorUtils.setAlpha(Color.BLACK, 26);
                normalKeyStrokeColor = ColorUtils.setAlpha(Color.BLACK, 52);
                break;
            case 1:
                keyFillColor = ColorUtils.setAlpha(color, 102);
                normalKeyStrokeFillColor = ColorUtils.setAlpha(Color.BLACK, 26);
                normalKeyStrokeColor = ColorUtils.setAlpha(Color.BLACK, 52);
                break;
            case 2:
                keyFillColor = ColorUtils.setAlpha(color, 102);
                normalKeyStrokeFillColor = ColorUtils.setAlpha(Color.BLACK, 31);
                normalKeyStrokeColor = ColorUtils.setAlpha(Color.BLACK, 62);
                break;
            case 3:
                keyFillColor = ColorUtils.setAlpha(color, 102);
                normalKeyStrokeFillColor = ColorUtils.setAlpha(Color.BLACK, 62);
                normalKeyStrokeColor = ColorUtils.setAlpha(Color.BLACK, 124);
                break;
            case 4:
                keyFillColor = ColorUtils.setAlpha(color, 102);
                normalKeyStrokeFillColor = ColorUtils.setAlpha(Color.BLACK, 41);
                normalKeyStrokeColor = ColorUtils.setAlpha(Color.BLACK, 82);
                break;
            case 5:
                keyFillColor = ColorUtils.setAlpha(color, 102);
                normalKeyStrokeFillColor = ColorUtils.setAlpha(Color.BLACK, 47);
                normalKeyStrokeColor = ColorUtils.setAlpha(Color.BLACK, 94);
                break;
            case 6:
                keyFillColor = ColorUtils.setAlpha(color, 102);
                normalKeyStrokeFillColor = ColorUtils.setAlpha(Color.BLACK, 62);
                normalKeyStrokeColor = ColorUtils.setAlpha(Color.BLACK, 124);
                break;
            case 7:
                keyFillColor = ColorUtils.setAlpha(color, 102);
                normalKeyStrokeFillColor = ColorUtils.setAlpha(Color.BLACK, 62);
                normalKeyStrokeColor = ColorUtils.setAlpha(Color.BLACK, 124);
                break;
            case 8:
                keyFillColor = ColorUtils.setAlpha(color, 102);
                normalKeyStrokeFillColor = ColorUtils.setAlpha(Color.BLACK, 62);
                normalKeyStrokeColor = ColorUtils.setAlpha(Color.BLACK, 124);
                break;
            case 9:
                keyFillColor = ColorUtils.setAlpha(color, 102);
                normalKeyStrokeFillColor = ColorUtils.setAlpha(Color.BLACK, 62);
                normalKeyStrokeColor = ColorUtils.setAlpha(Color.BLACK, 124);
                break;
            default:
                keyFillColor = ColorUtils.setAlpha(color, 102);
                normalKeyStrokeFillColor = ColorUtils.setAlpha(Color.BLACK, 62);
                normalKeyStrokeColor = ColorUtils.setAlpha(Color.BLACK, 124);
                break;
        }
    }

    /**
     * Clears the divider drawables, icon and thumb URLs, last-line colour, divider colour and
     * preview key colour before the rebuild, so none of the old button's values reach the new
     * theme. For a zip theme that still has no key colour, themeKeyColor is read from its keyboard
     * key_color.
     */
    private void applyButton(String path, int index) {
        this.buttonPath = path;
        dividerHorizontalDrawable = null;
        dividerVerticalDrawable = null;
        iconUrl = null;
        thumbUrl = null;
        lastLineBackgroundColor = null;
        dividerColor = 0;
        previewKeyColor = null;
        updatePreviewTheme(App.requireInstance(), index);
        if (themeKeyColor == 0) {
            if (previewTheme instanceof ZipPreviewTheme) {
                themeKeyColor = ((BaseTheme) previewTheme).getModelColor("keyboard", "key_color");
            }
        }
    }

    /**
     * Inserts one record with the skin's label and id, the fixed values 1, -1 and -1, and the
     * current time in milliseconds; a null skin is skipped. ApplySkinThread calls it from a worker
     * pool task.
     */
    private static void saveCaldaVia(Activity activity, Skin skin) {
        if (skin != null) {
            new CaldaViaStore(activity).insert(new CaldaVia(skin.label, skin.id, 1, -1, -1, System.currentTimeMillis()));
        }
    }

    /**
     * Rebuilds previewTheme from buttonPath and the current crops, then re-applies every stored
     * setting, so settings made on the previous theme object carry over to the new one.
     */
    private void updatePreviewTheme(Context context, int index) {
        // An index of -1 leaves everything as it was, including styleIndex.
        if (index == -1) {
            return;
        }
        if (context == null) {
            context = App.requireInstance();
        }
        // A missing path falls back to the default borderless button and sends a statistics event.
        if (buttonPath == null) {
            buttonPath = "assets/button/0_borderless";
            StatisticManager2.sendEvent(200397, "updatePreviewTheme fail");
        }
        // Example: "assets/button/0_borderless" becomes the asset theme "button/0_borderless". Any
        // other path is opened as a zip theme. Both constructors receive the current crops, so
        // cropBackground has to run before this method for the picture to show.
        if (buttonPath.startsWith("assets/")) {
            previewTheme = new AssetsPreviewTheme(context.getApplicationContext(), buttonPath.replace("assets/", ""), croppedBackgroundBitmap, candidateBackgroundBitmap);
        } else {
            previewTheme = new ZipPreviewTheme(context.getApplicationContext(), buttonPath, croppedBackgroundBitmap, candidateBackgroundBitmap);
        }
        bgEffectPath = UserPreference.getString(App.requireInstance(), "key_bg_effect_sdcard_path", "");
        // The default button takes its label colours from the background. Other buttons clear
        // label, hint, theme key and shadow values so the button's own colours apply.
        if (TextUtils.equals(buttonPath, "assets/button/0_borderless")) {
            updateKeyColorFromBackground();
        } else {
            this.keyColor = 0;
            hintKeyColor = 0;
            themeKeyColor = 0;
            shadowColor = 0;
            shadowRadius = -1;
        }
        // A colour of 0 is sent as -1 with false, which leaves the label colours to the theme.
        int color = this.keyColor;
        if (color != 0) {
            previewTheme.setKeyColor(color, true);
            previewTheme.setHintKeyColor(hintKeyColor, true);
        } else {
            previewTheme.setKeyColor(-1, false);
            previewTheme.setHintKeyColor(-1, false);
        }
        // A colour chosen through setKeyColor takes the place of the computed one in both the
        // fields and the theme.
        int override = this.keyColorOverride;
        if (override != 0) {
            this.keyColor = override;
            hintKeyColor = override;
            previewTheme.setKeyColor(override, true);
            previewTheme.setHintKeyColor(hintKeyColor, true);
        }
        previewTheme.setShadow(shadowColor, shadowRadius);
        previewTheme.setPreviewKeyColor(previewKeyColor);
        previewTheme.setGestureTrailColor(gestureTrailColor);
        previewTheme.setGestureTrailRadius(gestureTrailRadius);
        previewTheme.setGestureTrailEffect(gestureTrailEffect);
        previewTheme.setDividerHorizontalDrawable(dividerHorizontalDrawable);
        previewTheme.setDividerVerticalDrawable(dividerVerticalDrawable);
        previewTheme.setDividerColor(dividerColor);
        previewTheme.setBgEffectEnabled(bgEffectFlag);
        previewTheme.setLastLineBackgroundColor(lastLineBackgroundColor);
        previewTheme.setKeyBackgroundOpacity(keyBackgroundOpacity);
        // The literal 128 is used here, not the pressAlpha field.
        previewTheme.setPressAlpha(128);
        previewTheme.setBgEffectPath(bgEffectPath);
        previewTheme.setBackgroundType(CustomSkinBuilder.getImageType(croppedBackgroundBitmap));
        styleIndex = index;
        // Replays the recorded skin, theme resources and font into the new theme, without
        // preloading sounds. A font path takes precedence over a font name, and a name is used
        // only while its typeface is still held.
        if (!TextUtils.isEmpty(skinName)) {
            setBackgroundImage(skinName, false, true);
        }
        if (!TextUtils.isEmpty(themeResourceDir)) {
            setThemeResources(context, themeResourceDir, false);
        }
        if (!TextUtils.isEmpty(fontPath)) {
            setFont(fontPath, false);
        } else if (!TextUtils.isEmpty(fontName)) {
            Typeface currentTypeface = typeface;
            if (currentTypeface != null) {
                setTypeface(fontName, currentTypeface, true);
            }
        }
        // The new theme object is always different from keyboardTheme, so this switch goes ahead
        // whenever the views exist.
        setKeyboardTheme((ThemeConfig) previewTheme);
    }

    /**
     * Alpha as a fraction of 255 in text: alpha 255 gives "1.0" and alpha 0 gives "0.0". Null
     * gives an empty string.
     */
    public static String getAlphaString(Integer color) {
        if (color == null) {
            return "";
        }
        try {
            return "" + Color.alpha(color.intValue()) / 255.0F;
        } catch (Exception e) {
            Logger.logStackTrace(e);
            return "";
        }
    }

    /**
     * Makes the colour opaque and returns the position of the first matching palette resource
     * colour. Example: 0x80FF0000 is compared as 0xFFFF0000. Null, no match or any exception gives
     * -1.
     */
    public static int getColorIndex(Integer color) {
        if (color == null) {
            return -1;
        }
        try {
            int opaqueColor = ColorUtils.setAlpha(color, 255);
            int index = 0;
            while (true) {
                int[] colorResIds = CustomColorAdapter.colorResIds;
                if (index >= colorResIds.length) {
                    return -1;
                }
                if (opaqueColor == App.requireInstance().getResources().getColor(colorResIds[index])) {
                    return index;
                }
                index++;
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        return -1;
    }

    /**
     * STROKE_THIN gives 1, STROKE_BOLD gives 2, and anything else gives 0.
     */
    public static int getStyleType(int radius) {
        if (radius == CustomSkinAdapter2.STROKE_THIN) {
            return 1;
        }
        if (radius == CustomSkinAdapter2.STROKE_BOLD) {
            return 2;
        }
        return 0;
    }

    /**
     * Returns the second-to-last path segment. Example: "themes/x/res" gives "x" and "/res" gives
     * "". A path without a separator, a single segment such as "res/" (the trailing empty part is
     * dropped) or an empty path comes back unchanged.
     */
    public static String getParentDirName(String path) {
        if (!TextUtils.isEmpty(path)) {
            String separator = File.separator;
            if (path.contains(separator)) {
                try {
                    String[] parts = path.split(separator);
                    int length = parts.length;
                    if (length < 2) {
                        return path;
                    }
                    return parts[length - 2];
                } catch (Exception e) {
                    Logger.logStackTrace(e);
                    return path;
                }
            }
        }
        return path;
    }

    /**
     * The keyboard view is refreshed only when the candidate view also exists; the container is
     * refreshed on its own. Both receive keyboardTheme, not previewTheme.
     */
    public void refreshKeyboardViews() {
        if (keyboardView != null && candidateView != null) {
            keyboardView.onThemeChanged(keyboardTheme);
        }
        if (keyboardContainer != null) {
            keyboardContainer.onThemeChanged2(keyboardTheme);
        }
    }

    /**
     * Plays nothing until a preview theme exists; sounds are scheduled on the "preview" channel
     * loaded by setBackgroundImage.
     */
    public void playKeySound(int code) {
        if (previewTheme != null) {
            SoundPoolManager.getInstance().schedulePlay("preview", true, code);
        }
    }

    /**
     * Recycles only previewBitmap. It clears the shared drawable caches and listener registry and
     * turns off the keyboard view's layer use. The views stay attached; detachKeyboard removes
     * them from the GL window.
     */
    public void release() {
        Bitmap bitmap = previewBitmap;
        if (bitmap != null) {
            bitmap.recycle();
            previewBitmap = null;
        }
        DrawableCacheManager.clearCaches();
        ListenerRegistry.getInstance().release();
        if (keyboardView != null) {
            keyboardView.setUseLayerType(false);
        }
    }

    public void detachKeyboard() {
        GLViewManager glViewManager = GLViewManager.getInstance();
        // Once the keyboard has taken the GL window back, the window and the theme's views are its.
        if (glViewManager == null || glViewManager.getContentView() != keyboardRegionView) {
            return;
        }
        glViewManager.detachContent(keyboardRegionView);
        ViewUtils.removeFromParent(glViewManager.getRootLayout());
        GLThemeManager.getInstance().releaseViews();
    }

    /**
     * A non-null background replaces previewBitmap, which is then copied to ARGB_8888 for saving,
     * so previewBitmap itself stays with this manager. It needs previewTheme and a previewBitmap
     * to exist. Missing label colours are filled from the current theme before every value is
     * handed to ApplySkinThread.
     */
    public void saveCustomSkin(@NonNull Activity activity, boolean applyNow, Bitmap preview, Bitmap background) {
        if (background != null) {
            previewBitmap = background;
        }
        Bitmap source = previewBitmap;
        Bitmap backgroundCopy = BitmapUtils.createBitmapWithConfig(source, 0.0F, 0.0F, source.getWidth(), previewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (pressAlpha != 128) {
            StatisticManager2.onEvent(100395);
        }
        if (keyBackgroundOpacity != 255) {
            StatisticManager2.onEvent(100396);
        }
        // Example: keyColor 0xFF000000 stays as it is and is also used as functionKeyColor.
        // keyColor 0 takes key_color for itself and function_key_color for functionKeyColor.
        int functionKeyColor = this.keyColor;
        if (functionKeyColor == 0) {
            if (keyboardTheme != null) {
                this.keyColor = keyboardTheme.getModelColor("keyboard", "key_color");
            }
        }
        if (functionKeyColor == 0) {
            if (keyboardTheme != null) {
                functionKeyColor = keyboardTheme.getModelColor("keyboard", "function_key_color");
            }
        }
        if (hintKeyColor == 0) {
            if (keyboardTheme != null) {
                hintKeyColor = keyboardTheme.getModelColor("keyboard", "hint_key_color");
            }
        }
        // Without the native library, background type 0 is recorded instead of an analysis of the
        // copy.
        if (imageCheckerLoaded) {
            previewTheme.setBackgroundType(CustomSkinBuilder.getImageType(backgroundCopy));
        } else {
            Logger.errorTag("PreviewKeyboardManager", "load image-clicker err");
            previewTheme.setBackgroundType(0);
        }
        boolean basicButton = styleIndex < 4;
        String skinPath = currentSkinPath;
        // run() is called directly rather than start(), so the whole build, including finishing
        // the activity, runs on this caller's thread.
        new ApplySkinThread(activity, preview, backgroundCopy, this.keyColor, buttonPath, previewKeyColor, gestureTrailColor,
                this.gestureTrailRadius, gestureTrailEffect, iconUrl, thumbUrl, lastLineBackgroundColor, bgEffectFlag, dividerColor,
                themeResourceDir, skinName, applyNow, keyBackgroundOpacity, pressAlpha, basicButton, hintKeyColor,
                effectEnabled, bgEffectPath, functionKeyColor, fontPath, fontName, fromEasyCreator, shadowColor,
                shadowRadius, skinType, skinPath, this.themeResPath, priority, functionKeyStrokeRadius, primaryColor, keyFillColor,
                keyStrokeColor, normalKeyStrokeColor, normalKeyStrokeFillColor).run();
    }

    /**
     * updatePreviewTheme comes first because resetButtonStyle acts only on an existing theme; with
     * index 0 one is always built.
     */
    public void resetTheme() {
        buttonPath = "assets/button/0_borderless";
        updatePreviewTheme(App.requireInstance(), 0);
        resetButtonStyle();
        refreshKeyboardViews();
    }

    /**
     * Only records the path and index; nothing is rebuilt until updatePreviewTheme runs, for
     * example through attachPreview or useDefaultButton.
     */
    public void setButtonPath(String path, int index) {
        this.buttonPath = path;
        styleIndex = index;
    }

    /**
     * With the override cleared, the colour is taken from the background again and the key colour
     * listener is notified.
     */
    public void clearCustomKeyColor() {
        keyColorOverride = 0;
        updateKeyColorFromBackground();
    }

    /**
     * Does nothing without a theme. Otherwise it returns to the default button and clears every
     * key style value, so the saved skin carries priority 0 and zero colours.
     */
    public void resetButtonStyle() {
        if (previewTheme != null) {
            buttonPath = "assets/button/0_borderless";
            previewTheme.setKeyButtonType(0);
            priority = 0;
            functionKeyStrokeRadius = 0;
            primaryColor = 0;
            keyFillColor = 0;
            keyStrokeColor = 0;
            normalKeyStrokeColor = 0;
            normalKeyStrokeFillColor = 0;
        }
    }

    public void setOnPreviewStyleListener(OnPreviewStyleListener listener) {
        this.styleListener = listener;
    }

    public void setOnKeyColorListener(OnKeyColorListener listener) {
        this.keyColorListener = listener;
    }

    public void useDefaultButton() {
        buttonPath = "assets/button/0_borderless";
        // An asset theme is kept as it is; only buttonPath changes.
        if (previewTheme instanceof AssetsPreviewTheme) {
            return;
        }
        updatePreviewTheme(App.requireInstance(), 0);
    }

    /**
     * Without a shell nothing happens. A live bitmap is shown first, then the GL background layer
     * is made visible and redrawn either way.
     */
    public void showBackground(Bitmap bitmap) {
        if (keyboardGLShell == null) {
            return;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            setBackgroundBitmapView(bitmap);
        }
        GLView view = (GLBackgroundView) keyboardGLShell.findViewById(R.id.kbd_gltheme_layer);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.invalidate();
        }
    }

    /**
     * Turns back on the key preview effects that setBackgroundResources turned off, and switches
     * the GL gesture trail off.
     */
    public void restoreKeyboardPreview() {
        if (keyboardView != null) {
            keyboardView.setPreviewEffects(true, false);
            GLThemeManager.getInstance().updateGestureTrail(false);
            keyboardView.refreshKeyboard();
        }
    }

    /**
     * Recycles the earlier picture, takes ownership of the new one, crops it and builds the
     * preview synchronously. Adding the view and building the theme are posted to the main thread.
     */
    public void attachPreview(Bitmap bitmap, @NonNull final Context context, final ViewGroup container, DrawingPreviewPlacerView placerView, String skinType) {
        Bitmap oldBitmap = previewBitmap;
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
        this.skinType = skinType;
        previewBitmap = bitmap;
        cropBackground(bitmap, context);
        final View previewView = createPreviewView(context.getApplicationContext(), placerView);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                container.addView(previewView, params);
                // Runs after the view is in its container. For the default button the palette
                // colours are computed and sent to the style listener, and the label colour is
                // computed again afterwards.
                updatePreviewTheme(context, 0);
                if (TextUtils.equals(buttonPath, "assets/button/0_borderless")) {
                    updatePaletteColors();
                    updateKeyColorFromBackground();
                }
            }
        });
    }

    /**
     * The opacity is recorded even without a theme, so updatePreviewTheme can replay it; only the
     * refresh needs a theme.
     */
    public void setKeyBackgroundOpacity(int opacity, boolean refresh) {
        keyBackgroundOpacity = opacity;
        if (previewTheme != null) {
            previewTheme.setKeyBackgroundOpacity(opacity);
            if (refresh) {
                refreshKeyboardViews();
            }
        }
    }

    /**
     * The same path as the current one is ignored. A null path is never equal, so it goes through,
     * and applyButton then rebuilds with the default button.
     */
    public void changeButton(String path, int index) {
        if (path != null && path.equals(buttonPath)) {
            return;
        }
        ButtonSelection selection = new ButtonSelection(path, index);
        applyButton(selection.path, selection.index);
    }

    /**
     * Clearing fontPath makes updatePreviewTheme replay this typeface rather than a font file. The
     * name and typeface are recorded even with no theme.
     */
    public void setTypeface(String name, Typeface typeface, boolean refresh) {
        fontPath = "";
        fontName = name;
        this.typeface = typeface;
        if (previewTheme == null) {
            return;
        }
        previewTheme.setTypeface(typeface);
        if (refresh) {
            refreshKeyboardViews();
        }
    }

    /**
     * Clears any named typeface and resets textScale to 0 before loading. A path starting with
     * "assets" is read from the app's assets without that prefix, and other paths from the file
     * system. font.ttf is preferred, with font.otf as the fallback. Any failure is reported and
     * leaves a null typeface.
     */
    public void setFont(String path, boolean refresh) {
        fontName = "";
        Typeface fontTypeface = null;
        typeface = null;
        fontPath = path;
        textScale = 0.0F;
        if (previewTheme == null) {
            return;
        }
        if (!TextUtils.isEmpty(path)) {
            try {
                String config;
                if (path.startsWith("assets")) {
                    String assetDir = path.replaceFirst("assets/", "");
                    String separator = File.separator;
                    String ttfPath = assetDir + separator + "font.ttf";
                    String fontFile = !AssetFileCache.assetExists(App.requireInstance(), ttfPath) ? assetDir + separator + "font.otf" : ttfPath;
                    fontTypeface = Typeface.createFromAsset(App.requireInstance().getAssets(), fontFile);
                    config = AssetFileCache.readAssetText(App.requireInstance(), assetDir + separator + "config");
                } else {
                    String separator = File.separator;
                    String ttfPath = path + separator + "font.ttf";
                    fontTypeface = Typeface.createFromFile(!FileUtils.isFileExists(ttfPath) ? path + separator + "font.otf" : ttfPath);
                    config = FileUtils.readFile(path + separator + "config");
                }
                if (!TextUtils.isEmpty(config)) {
                    // Example: a config of {"textSizeRatio":"1.2"} gives 1.2. A missing key gives
                    // "0", and 0 means no scaling is recorded.
                    textScale = Float.valueOf(new JSONObject(config).optString("textSizeRatio", "0"));
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
        previewTheme.setTypeface(fontTypeface);
        previewTheme.setTextSizeRatio(textScale);
        if (refresh) {
            refreshKeyboardViews();
        }
    }

    /**
     * Also sets keyColorOverride, so later background analysis keeps this colour and stops
     * notifying the key colour listener. While shadowRadius is positive, white labels get a dark
     * translucent shadow, black labels a light one, and other colours none.
     */
    public void setKeyColor(int color, boolean refresh) {
        this.keyColor = color;
        hintKeyColor = color;
        keyColorOverride = color;
        if (previewTheme != null) {
            previewTheme.setKeyColor(color, true);
            previewTheme.setHintKeyColor(hintKeyColor, true);
            if (shadowRadius > 0) {
                if (color == Color.WHITE) {
                    shadowColor = Color.parseColor("#3D000000");
                } else if (color == Color.BLACK) {
                    shadowColor = Color.parseColor("#3Dffffff");
                } else {
                    shadowColor = 0;
                }
                previewTheme.setShadow(shadowColor, shadowRadius);
            }
            if (refresh) {
                refreshKeyboardViews();
            }
        }
    }

    /**
     * Shows a copy, not the bitmap passed in. The old copy is recycled only after the view holds
     * the new one, so the view is never left pointing at a recycled bitmap. A missing shell, layer
     * or live bitmap changes nothing.
     */
    public void setBackgroundBitmapView(Bitmap bitmap) {
        if (keyboardGLShell == null) {
            return;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            GLBackgroundView view = (GLBackgroundView) keyboardGLShell.findViewById(R.id.kbd_gltheme_layer);
            if (view != null) {
                Bitmap oldBitmap = themeBackgroundBitmap;
                themeBackgroundBitmap = BitmapUtils.createBitmap(bitmap, 0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight());
                view.setBackgroundBitmap(themeBackgroundBitmap);
                if (oldBitmap != null && oldBitmap != themeBackgroundBitmap && !oldBitmap.isRecycled()) {
                    oldBitmap.recycle();
                }
            }
        }
    }

    /**
     * Appends "/res" unless it is already there, so "themes/x" becomes "themes/x/res"; empty paths
     * stay empty. Uses an update when a theme engine exists, otherwise loads it as an asset theme.
     * Sets gestureTrailEffect 1 and hides the key preview.
     */
    public void setBackgroundResources(Context context, String resPath, boolean refresh) {
        if (!TextUtils.isEmpty(resPath)) {
            String separator = File.separator;
            if (!resPath.endsWith(separator + "res")) {
                resPath = resPath + separator + "res";
            }
        }
        this.themeResPath = resPath;
        if (GLThemeManager.getInstance().getThemeEngine() != null) {
            GLThemeManager.getInstance().setSecondaryTheme(context, resPath);
        } else {
            GLThemeManager.getInstance().applyAssetTheme(context, resPath);
        }
        GLThemeManager.getInstance().updateGestureTrail(true);
        gestureTrailEffect = 1;
        if (previewTheme != null) {
            previewTheme.setGestureTrailEffect(1);
        }
        if (keyboardView != null) {
            // Preview effects are turned off here; restoreKeyboardPreview turns them back on.
            keyboardView.setPreviewEffects(false, false);
            if (refresh) {
                keyboardView.refreshKeyboard();
            }
        }
    }

    /**
     * Same "/res" suffix rule as setBackgroundResources, for example "themes/x" becoming
     * "themes/x/res". An existing theme engine takes the path as its main theme; otherwise it is
     * loaded as an asset theme. refresh only changes the keyboard's background mode: 1 on an
     * isHsT96Device device, 3 elsewhere.
     */
    public void setThemeResources(Context context, String resDir, boolean refresh) {
        if (!TextUtils.isEmpty(resDir)) {
            String separator = File.separator;
            if (!resDir.endsWith(separator + "res")) {
                resDir = resDir + separator + "res";
            }
        }
        this.themeResourceDir = resDir;
        if (GLThemeManager.getInstance().getThemeEngine() != null) {
            GLThemeManager.getInstance().setMainTheme(context, resDir);
        } else {
            GLThemeManager.getInstance().applyAssetTheme(context, resDir);
        }
        if (refresh) {
            if (keyboardView != null) {
                keyboardView.setBackgroundMode(DeviceUtils.isHsT96Device() ? 1 : 3);
            }
        }
    }

    /**
     * Same pattern as the other key style setters, for the key fill colour.
     */
    public void setKeyFillColor(int color, boolean refresh) {
        if (previewTheme != null) {
            previewTheme.setKeyFillColor(color);
            previewTheme.setKeyButtonType(1);
            priority = 1;
            keyFillColor = color;
            if (refresh) {
                refreshKeyboardViews();
            }
        }
    }

    /** The key button type the editor set: 1 once a key style setter ran, 0 after a reset. */
    public int getFunctionKeyType() {
        return priority;
    }

    /** The key button type the preview theme carries now. */
    public int getAppliedFunctionKeyType() {
        return keyboardTheme == null ? 0 : keyboardTheme.getConfigInt("keyboard", "key_button_type");
    }

    public GLImageView getPreviewBlurView() {
        return previewBlurView;
    }

    /**
     * Same pattern as the other key style setters, for the primary colour.
     */
    public void setPrimaryColor(int color, boolean refresh) {
        if (previewTheme != null) {
            previewTheme.setPrimaryColor(color);
            previewTheme.setKeyButtonType(1);
            priority = 1;
            primaryColor = color;
            if (refresh) {
                refreshKeyboardViews();
            }
        }
    }

    public GLImageView getPreviewBackgroundView() {
        return previewBackgroundView;
    }

    public KeyboardGLShell getKeyboardShell() {
        return keyboardGLShell;
    }

    public GLFrameLayout getSecondaryFrame() {
        return secondaryFrame;
    }

    /**
     * Receives a captured bitmap on the main thread, or null straight away on an isHsT96Device
     * device.
     */
    public interface OnPreviewBitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Receives the label colour chosen from the background; it is not called while a setKeyColor
     * override is active.
     */
    public interface OnKeyColorListener {
        void onKeyColor(int color);
    }

    /**
     * Receives the four colours that updatePaletteColors computes from the background.
     */
    public interface OnPreviewStyleListener {
        void onColorsChanged(int primaryColor, int keyFillColor, int normalKeyStrokeColor, int normalKeyStrokeFillColor);
    }

    /**
     * Carries a path and index pair, which changeButton unpacks at once.
     */
    private static class ButtonSelection {
        public String path;
        public int index;

        public ButtonSelection(String path, int index) {
            this.path = path;
            this.index = index;
        }
    }

    /**
     * Holds a copy of every value the saved skin needs, taken when saveCustomSkin ran, so later
     * edits to the manager do not change it. The activity is held through a SoftReference, and
     * run() does nothing once it has been cleared.
     */
    private static class ApplySkinThread extends Thread {
        private final SoftReference<Activity> activityRef;
        private Bitmap preview;
        private final Bitmap background;
        private final int keyColor;
        private final String buttonPath;
        private final Integer previewKeyColor;
        private final Integer gestureTrailColor;
        private final int gestureTrailRadius;
        private final int gestureTrailEffect;
        private final Integer lastLineBackgroundColor;
        private final String iconUrl;
        private final String thumbUrl;
        private final boolean bgEffectFlag;
        private final int dividerColor;
        private final String themeResourceDir;
        private final String skinName;
        private final boolean applyNow;
        private final int keyBackgroundOpacity;
        private final int pressAlpha;
        private final boolean basicButton;
        private final int hintKeyColor;
        private final boolean effectEnabled;
        private final String bgEffectPath;
        private final int functionKeyColor;
        private final String fontPath;
        private final String fontName;
        private final boolean fromEasyCreator;
        private final int shadowColor;
        private final int shadowRadius;
        private final String skinType;
        private final String currentSkinPath;
        private final int priority;
        private final int functionKeyStrokeRadius;
        private final int primaryColor;
        private final int keyFillColor;
        private final int keyStrokeColor;
        private final int normalKeyStrokeColor;
        private final int normalKeyStrokeFillColor;
        private final String themeResPath;

        public ApplySkinThread(Activity activity, Bitmap preview, Bitmap background, int keyColor, String buttonPath,
                Integer previewKeyColor, Integer gestureTrailColor, int gestureTrailRadius, int gestureTrailEffect, String iconUrl,
                String thumbUrl, Integer lastLineBackgroundColor, boolean bgEffectFlag, int dividerColor,
                String themeResourceDir, String skinName, boolean applyNow, int keyBackgroundOpacity, int pressAlpha,
                boolean basicButton, int hintKeyColor, boolean effectEnabled, String bgEffectPath,
                int functionKeyColor, String fontPath, String fontName, boolean fromEasyCreator, int shadowColor,
                int shadowRadius, String skinType, String currentSkinPath, String themeResPath, int priority,
                int functionKeyStrokeRadius, int primaryColor, int keyFillColor, int keyStrokeColor, int normalKeyStrokeColor,
                int normalKeyStrokeFillColor) {
            activityRef = new SoftReference<>(activity);
            this.preview = preview;
            this.background = background;
            this.keyColor = keyColor;
            this.buttonPath = buttonPath;
            this.previewKeyColor = previewKeyColor;
            this.gestureTrailColor = gestureTrailColor;
            this.gestureTrailRadius = gestureTrailRadius;
            this.gestureTrailEffect = gestureTrailEffect;
            this.lastLineBackgroundColor = lastLineBackgroundColor;
            this.iconUrl = iconUrl;
            this.thumbUrl = thumbUrl;
            this.bgEffectFlag = bgEffectFlag;
            this.dividerColor = dividerColor;
            this.themeResourceDir = themeResourceDir;
            this.skinName = skinName;
            this.applyNow = applyNow;
            this.keyBackgroundOpacity = keyBackgroundOpacity;
            this.pressAlpha = pressAlpha;
            this.basicButton = basicButton;
            this.hintKeyColor = hintKeyColor;
            this.effectEnabled = effectEnabled;
            this.bgEffectPath = bgEffectPath;
            this.functionKeyColor = functionKeyColor;
            this.fontPath = fontPath;
            this.fontName = fontName;
            this.fromEasyCreator = fromEasyCreator;
            this.shadowColor = shadowColor;
            this.shadowRadius = shadowRadius;
            this.skinType = skinType;
            this.currentSkinPath = currentSkinPath;
            this.priority = priority;
            this.functionKeyStrokeRadius = functionKeyStrokeRadius;
            this.primaryColor = primaryColor;
            this.keyFillColor = keyFillColor;
            this.keyStrokeColor = keyStrokeColor;
            this.normalKeyStrokeColor = normalKeyStrokeColor;
            this.normalKeyStrokeFillColor = normalKeyStrokeFillColor;
            this.themeResPath = themeResPath;
        }

        @Override
        public void run() {
            final Activity activity = activityRef.get();
            // On an isHsT96Device device, where no preview image is captured, the background copy
            // also serves as the preview.
            if (preview == null && DeviceUtils.isHsT96Device()) {
                preview = background;
            }
            // An activity, a background and a preview are all needed. Without them nothing is
            // built, the bitmaps are not recycled and the activity is not finished.
            if (activity != null && background != null && preview != null) {
                // When timing is on, the sizes and configs of both bitmaps are attached to the
                // timing event.
                if (TimeTracker.enabled) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("mPreview", preview.getByteCount());
                    bundle.putString("mPreview-config", preview.getConfig().name());
                    bundle.putInt("mBackground", background.getByteCount());
                    bundle.putString("mBackground-config", background.getConfig().name());
                    TimeTracker.start("event_apply_skin", bundle);
                }
                CustomSkinConfig.Builder builder = new CustomSkinConfig.Builder().setPreviewBitmap(preview)
                        .setBackgroundBitmap(background).setButtonPath(buttonPath)
                        .setThemeResourceDir(themeResourceDir).setSkinName(skinName).setBgEffectPath(bgEffectPath)
                        .setCurrentSkinPath(currentSkinPath).setThemeResPath(themeResPath)
                        .setCurrentSkinPath(currentSkinPath).setFontPath(fontPath).setKeyColor(keyColor)
                        .setHintKeyColor(hintKeyColor).setShadowColor(shadowColor).setShadowRadius(shadowRadius);
                Integer trailColor = this.gestureTrailColor;
                // A null trail colour is saved as 0.
                CustomSkinConfig config = builder.setGestureTrailColor(trailColor == null ? 0 : trailColor.intValue())
                        .setGestureTrailRadius(gestureTrailRadius).setGestureTrailEffect(gestureTrailEffect)
                        .setLastLineBackgroundColor(lastLineBackgroundColor).setIconUrl(iconUrl)
                        .setThumbUrl(thumbUrl).setBgEffectFlag(bgEffectFlag).setDividerColor(dividerColor)
                        .setApplyNow(applyNow).setKeyBackgroundOpacity(keyBackgroundOpacity)
                        .setPressAlpha(pressAlpha).setBasicButton(basicButton).setEffectEnabled(effectEnabled)
                        .setFunctionKeyColor(functionKeyColor)
                        .setDefaultButton(TextUtils.equals("assets/button/0_borderless", buttonPath))
                        .setFontName(fontName).setPriority(priority).setFunctionKeyStrokeRadius(functionKeyStrokeRadius)
                        .setPrimaryColor(primaryColor).setKeyFillColor(keyFillColor)
                        .setKeyStrokeColor(keyStrokeColor).setNormalKeyStrokeColor(normalKeyStrokeColor).setNormalKeyStrokeFillColor(normalKeyStrokeFillColor)
                        .build();
                final Skin skin = CustomSkinBuilder.create().setParams(config).build(fromEasyCreator);
                // The skin is applied with mode 4 only while this app is the current input method;
                // it is still built and saved otherwise.
                if (skin != null && InputMethodUtils.isCurrentIme()) {
                    skin.applySkin(activity, 4);
                }
                // Storing the record and the skin check run on the worker pool with priority 10,
                // apart from this thread.
                WorkerThreadPool.getInstance().executeWithPriority(new Runnable() {
                    @Override
                    public void run() {
                        Skin savedSkin = skin;
                        if (savedSkin != null) {
                            saveCaldaVia(activity, savedSkin);
                            ThemeCheck.onSkinSaved(skin.id);
                        }
                    }
                }, 10);
                // Both bitmaps are recycled here once the skin is built, so a caller that passed
                // preview must not draw it again.
                preview.recycle();
                background.recycle();
                // On success the activity returns RESULT_OK with the skin id, title and
                // easy-creator flag; a null skin gives RESULT_CANCELED. Both finish the activity
                // on its UI thread.
                if (skin != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", skin.id);
                    bundle.putString("title", skin.getName(activity.getBaseContext()));
                    bundle.putBoolean("is_from_easy_creator", fromEasyCreator);
                    final Intent intent = new Intent();
                    intent.putExtras(bundle);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    });
                    if (fromEasyCreator) {
                        StatisticManager2.onEvent(100890);
                    }
                    StatisticManager2.onEvent(100595);
                    // gestureTrailEffect 0 is set by the gesture-trail colour and radius setters; 1 comes from
                    // setBackgroundResources and is logged by parent directory name.
                    if (gestureTrailEffect == 0) {
                        StatisticManager2.onEventValue(200844, getStyleType(gestureTrailRadius));
                        StatisticManager2.onEventValue(200845, getColorIndex(this.gestureTrailColor));
                        StatisticManager2.sendEvent(200858, getAlphaString(this.gestureTrailColor));
                    } else {
                        StatisticManager2.sendEvent(200846, getParentDirName(themeResPath));
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finish();
                        }
                    });
                }
                if (TimeTracker.enabled) {
                    TimeTracker.stop("event_apply_skin", null);
                }
            }
        }
    }
}
