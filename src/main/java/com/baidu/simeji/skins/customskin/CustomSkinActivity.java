/*
 * Runs an editor screen for a custom keyboard skin: a bottom sheet holds a view pager of six tab
 * fragments, and a PreviewKeyboardManager (editor) draws a preview keyboard above it. The
 * fragments call the public apply methods, which may first expand the sheet through showPanel and
 * then forward the change to editor, passing !resetting where the editor takes a flag. Background
 * images come from an external picker and cropper: onActivityResult hands the result to
 * onEditorResult, which starts the cropper or calls loadBackground to decode, scale, blur and
 * attach the image. Brightness and contrast set ColorMatrix filters on the preview drawables and
 * redraw them into off-screen bitmaps. The next button calls saveSkin, which captures the keyboard
 * and then runs saveSkinAsync off the UI thread.
 */
package com.baidu.simeji.skins.customskin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import util.ThreadUtils;

import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.latin.ListenerRegistry;
import com.android.inputmethod.latin.utils.DialogUtils;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.components.BaseActivity;
import com.baidu.simeji.inputview.CustomSkinEffectHelper;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.skins.customskin.cropper.widget.GestureImageView;
import com.baidu.simeji.skins.customskin.widget.CustomSkinControllerPanel;
import com.baidu.simeji.skins.customskin.widget.CustomSkinNestedScrollView;
import com.baidu.simeji.theme.GLThemeManager;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.widget.NoScrollViewPager;
import com.facemoji.lite.indian.R;
import com.gclub.global.lib.task.bolts.Continuation;
import com.gclub.global.lib.task.bolts.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.keyboard.preview.PreviewKeyboardManager;
import app.network.NetworkUtils;
import app.util2.ColorUtils;
import app.util2.DisplayUtils;
import app.util2.FileUtils;
import app.util2.ImageIntentHelper;
import app.util2.BitmapUtils;
import app.util2.ViewUtils2;
import blur.FastBlur;
import hook.SaveHook;
import prefs.SkinPreference;
import prefs.UserPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Editor screen for a custom keyboard skin. Six tab pages sit in a fixed order, and TAB_TITLES,
 * TAB_ICONS, tabFragments and the switch in onPageSelected must all agree on that order.
 */
public class CustomSkinActivity extends BaseActivity {
    /**
     * Parallel to TAB_ICONS and to the order of tabFragments in initFragments: entry i labels page
     * i.
     */
    private static final int[] TAB_TITLES = {R.string.custom_skin_tab_button1, R.string.custom_skin_tab_style, R.string.custom_skin_tab_font, R.string.custom_skin_tab_sliding, R.string.custom_skin_tab_effect1, R.string.custom_skin_tab_sound};
    /**
     * Icons for the tabs, passed together with TAB_TITLES to tabs.setViewPager, so an icon must
     * sit at the same index as its title.
     */
    private static final int[] TAB_ICONS = {R.drawable.custom_skin_tab_icon_button, R.drawable.custom_skin_tab_icon_style, R.drawable.custom_skin_tab_icon_font, R.drawable.custom_skin_tab_icon_sliding, R.drawable.custom_skin_tab_icon_effect, R.drawable.custom_skin_tab_icon_sound};
    /**
     * ARGB colour ints written as signed decimals, because any colour whose alpha byte is 255 is
     * above Integer.MAX_VALUE when read as unsigned; it is public so other classes can read it.
     */
    public static final int[] COLOR_PALETTE = {-1, -769226, -37312, -21696, -15360, -5317,
            -3285959, -7617718, -16718337, -12401665, -9533697, -6391041,
            -49023, -7645398, -16777216};
    /**
     * Tab strip bound to viewPager in initViews; its page listener, not the pager's own, drives
     * currentPage.
     */
    public CustomSkinViewPagerTab tabs;
    private NoScrollViewPager viewPager;
    private ArrayList<Fragment> tabFragments;
    private ImageView backImage;
    /**
     * Created at the end of onCreate; onActionBarBack, finish and onDestroy each call release()
     * after a null check, so release can run more than once on one instance.
     */
    private SkinResourceReleaser resourceReleaser;

    /**
     * This and the other static setters below each write one private field of the given activity;
     * the preview style listener in onCreate uses them to store the editor's colours.
     */
    static void setCenterValue(CustomSkinActivity customSkinActivity, int centerValue) {
        customSkinActivity.centerValue = centerValue;
    }

    /**
     * Last values reported by OnPreviewStyleListener: startValue holds keyFillColor, endValue
     * keyFontColor, spanValue keyRadius, centerValue primaryColor; restoreButtonState writes them
     * back into the button tab's adapters.
     */
    private int startValue, endValue, centerValue, spanValue;
    private CustomSkinNestedScrollView bottomSheet;
    private ViewGroup previewLayout;
    private View expandButton;
    private CustomSkinControllerPanel controllerPanel;
    /**
     * Built in onCreate from the keyboard size before any view exists; every styling change,
     * capture and save goes through it, and onDestroy releases it.
     */
    private PreviewKeyboardManager editor;
    private CustomSkinButtonFragment buttonFragment;

    static void setCurrentPage(CustomSkinActivity customSkinActivity, CustomSkinResBaseFragment page) {
        customSkinActivity.currentPage = page;
    }

    private CustomSkinEffectFragment effectFragment;
    private CustomSkinFontFragment fontFragment;
    private CustomSkinMusicFragment musicFragment;
    private CustomSkinSlidingFragment slidingFragment;

    static void setPeekHeight(CustomSkinActivity customSkinActivity, int peekHeight) {
        customSkinActivity.sheetPeekHeight = peekHeight;
    }

    static void setSelectedTab(CustomSkinActivity customSkinActivity, int selectedTab) {
        customSkinActivity.selectedTab = selectedTab;
    }

    private CustomSkinBackGroundNewFragment backgroundFragment;
    /**
     * Path of the cropped background file from the last crop result; saved in onSaveInstanceState
     * and reloaded in onCreate, deleted from disk by deleteTempImage on save, and together with
     * imageUri it decides whether back reopens the cropper.
     */
    private String bgPath;

    static void setEndValue(CustomSkinActivity customSkinActivity, int endValue) {
        customSkinActivity.endValue = endValue;
    }

    /**
     * Source image URI from a crop result whose fromSource is not 2; onActionBarBack reopens the
     * cropper on it.
     */
    private Uri imageUri;

    static void setSpanValue(CustomSkinActivity customSkinActivity, int spanValue) {
        customSkinActivity.spanValue = spanValue;
    }

    /**
     * sendFlag and musicPath are only read when onActionBarBack reopens the cropper, which
     * receives both.
     */
    private boolean sendFlag;
    private String musicPath;
    /**
     * The extra_from value: read from the launching intent in readEntryFlags and overwritten by
     * each crop result; 2 opens the sheet expanded and changes the stats and the entry written on
     * back.
     */
    private int fromSource = 0;
    /**
     * Last non-zero extra_entry seen by handleEntryIntent; a crop result clears it to 0 and sets
     * fromCreator when it is 3, or 1 outside the fromSource 2 branch.
     */
    private int entryType = 0;
    private ProgressDialog saveDialog;
    private boolean fromCreator;
    private GLFrameLayout previewFrame;
    /**
     * Overlay views counted and classified in saveSkin and detached on back; copy-on-write, so the
     * loops in saveSkin and onActionBarBack never see a ConcurrentModificationException when
     * removeGestureImage changes the list.
     */
    private CopyOnWriteArrayList<GestureImageView> gestureImages;

    static void setResultBitmap(CustomSkinActivity customSkinActivity, Bitmap bitmap) {
        customSkinActivity.resultBitmap = bitmap;
    }

    /**
     * Drawables shown by previewImage and blurPreviewImage, read back after loadBackground sets
     * their bitmaps; applyScale and applyContrast set colour filters on them and redraw them
     * off-screen.
     */
    private Drawable backgroundDrawable, secondDrawable;
    private GLImageView previewImage, blurPreviewImage;
    private GLFrameLayout customSkinFrame;
    private View shadowView;
    /**
     * Null until the first global layout of bottomSheet, so showPanel, hidePanel and
     * onPageSelected check it before use.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    static void setStartValue(CustomSkinActivity customSkinActivity, int startValue) {
        customSkinActivity.startValue = startValue;
    }

    /**
     * Fragment of the selected tab; it starts as buttonFragment and gets adjustFootView whenever
     * the tab or the sheet height changes.
     */
    private CustomSkinResBaseFragment currentPage;
    /**
     * Height handed to adjustFootView: collapsedHeight while collapsed, total keyboard height plus
     * bottom padding once expanded.
     */
    private int sheetPeekHeight;
    private int collapsedHeight;
    /**
     * Makes onActionBarBack run once; onResume clears it again.
     */
    private boolean finishing;
    /**
     * Passed to saveCustomSkin and sent as a string in the save stats; setInteractive also sets
     * keyboard visibility in the editor.
     */
    private boolean interactive = true;
    /**
     * Background the skin is saved with; loadBackground replaces it and recycles the old one,
     * while applyPreset, applyPresetPair and refreshResultBitmap replace it with the editor's
     * captured background.
     */
    private Bitmap sourceBitmap;
    private Bitmap blurredBitmap;
    /**
     * Off-screen bitmaps and canvases that hold the filtered background and blurred copy;
     * updatePreviewCanvas and updateBlurPreviewCanvas create them lazily.
     */
    private Bitmap previewBitmap;
    private Bitmap blurPreviewBitmap;
    private Canvas previewCanvas;
    private Canvas blurPreviewCanvas;

    /**
     * Static entry to saveSkinAsync, called from the capture callback in saveSkin.
     */
    static void reloadPreview(CustomSkinActivity customSkinActivity) {
        customSkinActivity.saveSkinAsync();
    }

    /**
     * Set once saveSkin passes its guards and never cleared, so one activity instance saves at
     * most once.
     */
    private boolean saved = false;
    /**
     * When true, onResume opens the image picker and clears it; it starts true, onActionBarBack
     * sets it again, and an entry-2 result clears it before finishing.
     */
    private boolean needReload = true;
    /**
     * Keyboard capture delivered to saveSkin's callback and handed to saveCustomSkin.
     */
    private Bitmap resultBitmap;
    /**
     * True only while resetToDefaultTab runs; apply methods that pass !resetting send false during
     * that window.
     */
    private boolean resetting = false;
    /**
     * Set when back reopens the cropper; onStop then collapses the sheet, and onResume clears it.
     */
    private boolean hidePending = false;
    /**
     * Static entry to saveSkin.
     */
    static void triggerSave(CustomSkinActivity customSkinActivity) {
        customSkinActivity.saveSkin();
    }

    private boolean fromEditor;
    /**
     * Reused matrices, each reset before it is rebuilt: colorMatrix for brightness, filterMatrix
     * for contrast. Drawable.setColorFilter replaces the previous filter, so whichever is set last
     * is the one shown.
     */
    private ColorMatrix colorMatrix = new ColorMatrix();
    private ColorMatrix filterMatrix = new ColorMatrix();

    /**
     * Holds the colour last reported to OnKeyColorListener.
     */
    private int selectedTab;

    /**
     * Reads extra_entry and extra_from, then writes 0 back into extra_entry so a later read of the
     * same intent sees no request; entry 1 opens the picker with request code 2, whose result
     * onEditorResult sends to startImageCrop, and other non-zero entries are only kept in
     * entryType.
     */
    private void handleEntryIntent(Intent intent, boolean fromCrop) {
        if (intent != null) {
            int entry = intent.getIntExtra("extra_entry", 0);
            int from = intent.getIntExtra("extra_from", 0);
            intent.putExtra("extra_entry", 0);
            if (entry != 0) {
                this.entryType = entry;
                if (entry == 1) {
                    ImageIntentHelper.startImagePicker(this, null, 2, from, fromCrop);
                }
            }
        }
    }

    private void loadBackground(String path, boolean fromLocal, String url) {
        // Target size for decoding: the main keyboard height for the number-row or
        // dynamic-keyboard setting plus the bottom padding, by the last keyboard width.
        boolean rowEnabled = UserPreference.getBoolean(App.requireInstance(), "key_number_row_enabled", false) || UserPreference.getBoolean(App.requireInstance(), "key_keyboard_dynamic", false);
        int kbHeight = KeyboardSizeManager.getMainKeyboardHeight(this, rowEnabled)
                + KeyboardSizeManager.getBottomPadding(this);
        int kbWidth = KeyboardSizeManager.getLastKeyboardWidth(this);
        Bitmap src = BitmapUtils.decodeScaledFileWithConfig(path, kbWidth, kbHeight, Bitmap.Config.ARGB_8888);
        // A failed decode returns early and leaves the current background and preview as they
        // were.
        if (src == null) {
            return;
        }
        Bitmap scaled = BitmapUtils.scaleToWidth(src, kbWidth);
        // scaleToWidth may return its input, so the decoded bitmap is recycled only when a
        // distinct scaled copy was made.
        if (src != scaled) {
            src.recycle();
        }
        // The field is swapped before the old bitmap is recycled, and the old one is kept if it is
        // the very object now stored.
        Bitmap oldSource = this.sourceBitmap;
        this.sourceBitmap = scaled;
        if (oldSource != null && oldSource != scaled) {
            oldSource.recycle();
        }
        if (this.sourceBitmap == null) {
            return;
        }
        // Blurred copy of the new background, shown by blurPreviewImage.
        this.blurredBitmap = FastBlur.blur(App.requireInstance(), this.sourceBitmap, 25);
        // The old preview view, drawables and off-screen bitmap are dropped because attachPreview
        // supplies new views, and the next filter call must draw from the new drawables.
        if (previewImage != null) {
            previewImage.setImageBitmap(null);
            previewImage = null;
        }
        backgroundDrawable = secondDrawable = null;
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        previewBitmap = null;
        previewCanvas = null;
        // Rebuilds the preview around sourceBitmap with the "original" background, then fetches
        // back the views it created.
        editor.attachPreview(sourceBitmap, CustomSkinActivity.this, previewLayout, (DrawingPreviewPlacerView) findViewById(R.id.drawing_view), "original");
        previewImage = editor.getPreviewBackgroundView();
        blurPreviewImage = editor.getPreviewBlurView();
        customSkinFrame = editor.getCustomSkinFrame();
        previewFrame = editor.getSecondaryFrame();

        // Bitmaps are set on the main thread, and the drawables are read only after setImageBitmap
        // so the filters act on what is shown; applyBrightness(128) gives scale 128/128 = 1.0,
        // which leaves the colours unchanged.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                previewImage.setImageBitmap(sourceBitmap);
                blurPreviewImage.setImageBitmap(blurredBitmap);
                backgroundDrawable = previewImage.getDrawable();
                secondDrawable = blurPreviewImage.getDrawable();
                applyBrightness(128);
            }
        });
    }

    /**
     * Runs two steps in order: clear the active gesture view on the UI thread, then on
     * Task.HIGH_EXECUTOR hand resultBitmap and sourceBitmap to editor.saveCustomSkin. continueWith
     * runs the second step even when the first one fails.
     */
    private void saveSkinAsync() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                GestureImageView.clearActiveView();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Bitmap>() {
            @Override
            public Bitmap then(Task<Object> task) {
                // Skipped when no background was loaded or the bitmap was recycled.
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    editor.saveCustomSkin(CustomSkinActivity.this, interactive, resultBitmap, sourceBitmap);
                }
                return null;
            }
        }, Task.HIGH_EXECUTOR);
    }

    /**
     * Called from saveSkin before the capture starts; bgPath itself is kept, so onActionBarBack
     * still sees a path.
     */
    private void deleteTempImage() {
        if (!TextUtils.isEmpty(bgPath)) {
            FileUtils.deletePath(bgPath);
        }
    }

    /**
     * fromEditor is fixed here from the launching intent, unlike fromSource, which later crop
     * results overwrite.
     */
    private void readEntryFlags(Intent intent) {
        if (intent != null) {
            fromSource = intent.getIntExtra("extra_from", 0);
            fromEditor = fromSource == 1;
        }
    }

    /**
     * Creates gestureImages and sets a connectivity listener that calls
     * CustomSkinNetManager.checkNetInfo on each change reported while the network is connected;
     * onCreate runs it after initViews.
     */
    private void registerSkinReceiver() {
        gestureImages = new CopyOnWriteArrayList<>();
        setConnectivityListener(new ConnectivityListener() {
            @Override
            public void onConnectivityChange(Context context, Intent intent) {
                if (NetworkUtils.isNetworkConnected(App.requireInstance()))
                    CustomSkinNetManager.checkNetInfo();
            }
        });
    }

    /**
     * Each fragment is also kept in its own field, so the activity can reset it, read its adapters
     * or send its stats without looking it up by position.
     */
    private void initFragments() {
        slidingFragment = new CustomSkinSlidingFragment();
        backgroundFragment = new CustomSkinBackGroundNewFragment();
        buttonFragment = new CustomSkinButtonFragment();
        fontFragment = new CustomSkinFontFragment();
        effectFragment = new CustomSkinEffectFragment();
        musicFragment = new CustomSkinMusicFragment();
        tabFragments = new ArrayList<>();
        tabFragments.add(buttonFragment);
        tabFragments.add(backgroundFragment);
        tabFragments.add(fontFragment);
        tabFragments.add(slidingFragment);
        tabFragments.add(effectFragment);
        tabFragments.add(musicFragment);

    }

    /**
     * Must run after setContentView; it wires the pager, tabs, back and next buttons and the
     * bottom sheet, whose behavior is only created on first layout.
     */
    private void initViews() {
        previewLayout = (ViewGroup) findViewById(R.id.privew_image_layout);
        initFragments();
        // Matches page 0, which the pager shows first.
        currentPage = buttonFragment;
        viewPager = (NoScrollViewPager) findViewById(R.id.custom_skin_viewpager);
        viewPager.setNoScroll(true);
        // The adapter holds the same list instance as tabFragments.
        viewPager.setAdapter(new CustomSkinPagerAdapter(getSupportFragmentManager(), tabFragments));
        tabs = (CustomSkinViewPagerTab) findViewById(R.id.skin_view_pager_tabs);
        tabs.setViewPager(viewPager, TAB_ICONS, TAB_TITLES);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Each case sets currentPage and sends that tab's stat event; the sliding tab sends
            // its position as a value instead.
            @Override
            public void onPageSelected(int position) {
                // Case numbers are indexes into tabFragments.
                switch (position) {
                    case 0:
                        currentPage = buttonFragment;
                        StatisticManager2.onEvent(101196);
                        break;
                    case 1:
                        currentPage = backgroundFragment;
                        StatisticManager2.onEvent(101189);
                        break;
                    case 2:
                        currentPage = fontFragment;
                        StatisticManager2.onEvent(101208);
                        break;
                    case 3:
                        currentPage = slidingFragment;
                        StatisticManager2.onEventValue(200834, position);
                        break;
                    case 4:
                        currentPage = effectFragment;
                        StatisticManager2.onEvent(101209);
                        break;
                    case 5:
                        currentPage = musicFragment;
                        StatisticManager2.onEvent(101210);
                        break;
                }
                // With the sheet collapsed the new page gets the collapsed height, otherwise the
                // last sheetPeekHeight is kept; either way the page fits its footer to the sheet
                // and pager heights.
                if(bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetPeekHeight = collapsedHeight;
                }
                if (currentPage != null) {
                    currentPage.adjustFootView(sheetPeekHeight,viewPager.getHeight());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        backImage = (ImageView) findViewById(R.id.custom_back);
        findViewById(R.id.custom_back_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionBarBack();
            }
        });
        controllerPanel = (CustomSkinControllerPanel) findViewById(R.id.privew_effect_layout);
        controllerPanel.setCustomSkinActivity(this);
        findViewById(R.id.next_btn_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the background list and reports button downloads before saving; the
                // preference is set after saveSkin even when saveSkin returned early.
                backgroundFragment.pauseAdapter();
                buttonFragment.reportDownloadStats();
                saveSkin();
                boolean has = UserPreference.getBoolean(App.requireInstance(), "operation_save_custom_skin", false);
                if(!has){
                    UserPreference.putBoolean(App.requireInstance(),"operation_save_custom_skin",true);
                }
            }
        });
        expandButton = findViewById(R.id.expand_btn);
        shadowView = findViewById(R.id.view_shadow_bottom);
        bottomSheet = (CustomSkinNestedScrollView) findViewById(R.id.bottom_sheet);
        // Fixed 49dp collapsed peek; the starting sheetPeekHeight is the expanded value, total
        // keyboard height plus bottom padding.
        collapsedHeight = DisplayUtils.dpToPx(App.requireInstance(), 49f);
        sheetPeekHeight = KeyboardSizeManager.getTotalKeyboardHeight(App.requireInstance()) + KeyboardSizeManager.getBottomPadding(App.requireInstance());
        // The listener removes itself first, so the behavior is built once, on the first layout of
        // bottomSheet.
        bottomSheet.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomSheet.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (bottomSheetBehavior == null) {
                    bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onStateChanged(@NonNull View view, int newState) {
                            switch (newState) {
                                // Expanded: controls shown, expand button gone, interception off,
                                // and the full keyboard height becomes the page's footer height.
                                case BottomSheetBehavior.STATE_EXPANDED:
                                    if (controllerPanel != null) {
                                        controllerPanel.setVisibility(View.VISIBLE);
                                        controllerPanel.expandButton.setVisibility(View.VISIBLE);
                                    }
                                    expandButton.setVisibility(View.GONE);

                                    bottomSheet.setIntercept(false);
                                    sheetPeekHeight = KeyboardSizeManager.getTotalKeyboardHeight(App.requireInstance()) + KeyboardSizeManager.getBottomPadding(App.requireInstance());
                                    if (currentPage != null) {
                                        currentPage.adjustFootView(sheetPeekHeight, viewPager.getHeight());
                                    }
                                    break;
                                // Collapsed: controls hidden, expand button shown, the active
                                // gesture view cleared, interception back on and touch
                                // interception off.
                                case BottomSheetBehavior.STATE_COLLAPSED:
                                    controllerPanel.setVisibility(View.GONE);
                                    expandButton.setVisibility(View.VISIBLE);
                                    shadowView.setVisibility(View.GONE);
                                    bottomSheet.setIntercept(true);
                                    GestureImageView.clearActiveView();
                                    bottomSheet.setTouchIntercept(false);
                                    break;
                                case BottomSheetBehavior.STATE_SETTLING:
                                    shadowView.setVisibility(View.GONE);
                                    break;
                            }
                        }

                        @Override
                        public void onSlide(@NonNull View view, float slideOffset) {

                        }
                    });
                    // fromSource 2 opens expanded with the expand button INVISIBLE, so it keeps
                    // its layout space; any other source starts collapsed.
                    bottomSheetBehavior.setPeekHeight(collapsedHeight);
                    if (fromSource == 2) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        expandButton.setVisibility(View.INVISIBLE);
                    } else {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        expandButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Expands the sheet through showPanel, which ignores the tap while the window lacks focus.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPanel();
            }
        });
    }

    /**
     * Handles picker and cropper results. RESULT_CANCELED carries extra_entry: 1 reopens the
     * picker, 2 finishes with extra_out 14 and the original input type, 4 finishes passing entry 4
     * back, anything else does nothing. Any other result code: request 2 (picker) goes to
     * cropping, requests 0 and 3 (crop) load the new background.
     */
    private void onEditorResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            int entry = data.getIntExtra("extra_entry", 0);
            switch (entry) {
                case 1:
                    handleEntryIntent(data, true);
                    break;

                case 2:
                    // Keeps onResume from reopening the picker while this activity finishes.
                    needReload = false;
                    String inputType = getIntent().getStringExtra("extra_input_type");
                    Intent intent = new Intent();
                    intent.putExtra("extra_out", 14);
                    if (!TextUtils.isEmpty(inputType)) {
                        intent.putExtra("extra_input_type", inputType);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
                    break;
                case 4:
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("extra_entry", 4);
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                    break;
            }
        } else {
            // startImageCrop uses request code 0, so the crop result comes back to the branch
            // below.
            if (requestCode == 2) {
                startImageCrop(data);
            } else if (requestCode == 0 || requestCode == 3) {
                boolean isFromEasyCreator = data.getBooleanExtra("is_from_easy_creator", false);
                fromSource = data.getIntExtra("extra_from", 0);
                // A result from the easy creator returns its id and title with RESULT_OK and
                // finishes without loading a background.
                if (isFromEasyCreator) {
                    String id = data.getStringExtra("id");
                    String title = data.getStringExtra("title");
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    bundle.putString("title", title);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Both branches reset every tab and load the cropped file; only the other
                    // branch keeps imageUri, which lets back re-crop, and sends a stat. Example:
                    // fromSource 2 with entryType 3 sets fromCreator, while entryType 1 does so
                    // only in the else branch.
                    if (fromSource == 2) {
                        resetToDefaultTab();
                        bgPath = data.getStringExtra("outpath");
                        loadBackground(bgPath, true, "");
                        if (entryType == 3) {
                            entryType = 0;
                            fromCreator = true;
                        }
                    } else {
                        resetToDefaultTab();
                        bgPath = data.getStringExtra("outpath");
                        imageUri = data.getParcelableExtra("imguri");
                        StatisticManager2.onEvent(101196);
                        loadBackground(bgPath, false, "");
                        if (entryType == 1 || entryType == 3) {
                            entryType = 0;
                            fromCreator = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns early when already saved or the preview has no bitmap. Otherwise it records that a
     * custom skin exists, sends stats on the chosen resources and overlays, shows a non-cancelable
     * progress dialog and asks the editor to capture the keyboard; the capture callback stores
     * resultBitmap and starts saveSkinAsync.
     */
    private void saveSkin() {
        // Runs on every call, before the saved check.
        SaveHook.onSave();
        if (saved || editor == null || editor.previewBitmap == null) {
            return;
        }
        StatisticManager2.onEvent(101185);
        // The contribute-animation flag is set only for the first custom skin, because it is
        // checked before key_app_has_custom_skin is written.
        if (!UserPreference.getBoolean(App.requireInstance(), "key_app_has_custom_skin", false)) {
            SkinPreference.putBoolean(App.requireInstance(), "key_show_skin_contribute_animate", true);
        }
        UserPreference.putBoolean(App.requireInstance(), "key_app_has_custom_skin", true);
        if (fromEditor) {
            StatisticManager2.onEvent(100883);
        } else if (fromSource == 2) {
            StatisticManager2.onEvent(100969);
        }
        deleteTempImage();
        StatisticManager2.onEvent(100095);
        saved = true;
        StatisticManager2.sendEvent(2, editor.buttonPath);
        // theme is read from buttonPath, button from themeResourceDir, background from skinName;
        // each is cut to its last path segment with its leading separator, e.g. "a/b/c" gives
        // "/c", or becomes "empty".
        String theme = editor.buttonPath;
        String button = editor.themeResourceDir;
        String background = editor.skinName;
        String font = editor.fontPath;
        if (TextUtils.isEmpty(theme)) {
            theme = "empty";
        } else {
            int index = theme.lastIndexOf(File.separator);
            if (index > 0) {
                theme = theme.substring(index);
            }
        }
        if (TextUtils.isEmpty(button)) {
            button = "empty";
        } else {
            // Drops the last segment, then keeps the one before it: "x/y/z" gives "x/y", then
            // "/y". "x/y" loses only its tail and stays "x", since no separator is left.
            int first = button.lastIndexOf(File.separator);
            if (first > 0) {
                button = button.substring(0, first);
                int index = button.lastIndexOf(File.separator);
                if (index > 0) {
                    button = button.substring(index);
                }
            }
        }
        if (TextUtils.isEmpty(background)) {
            background = "empty";
        } else {
            // Only a background with a separator after index 0 also copies the preview music
            // volume (default 10) into the keyboard setting and turns keyboard music on.
            int index = background.lastIndexOf(File.separator);
            if (index > 0) {
                background = background.substring(index);

                int previewMusicVolume = SkinPreference.getInt(App.requireInstance(),"key_custom_skin_preview_music_volume", 10);
                UserPreference.putInt(App.requireInstance(),"key_keyboard_music_volume",previewMusicVolume);
                UserPreference.putBoolean(App.requireInstance(),"key_keyboard_music_enable_switch",true);

            }
        }
        if (TextUtils.isEmpty(font)) {
            font = "empty";
        } else {
            int index = font.lastIndexOf(File.separator);
            if (index > 0) {
                font = font.substring(index);
            }
        }
        StatisticManager2.sendEvent(200283, theme);
        StatisticManager2.sendEvent(200284, button);
        StatisticManager2.sendEvent(200300, background);
        StatisticManager2.sendEvent(200530, font);
        StatisticManager2.onEvent(100594);
        // Function-key style is counted only when the previewed type equals the applied type and
        // is non-zero; the borderless asset path has its own event.
        if (editor.getFunctionKeyType() == editor.getAppliedFunctionKeyType() && editor.getFunctionKeyType() != 0) {
            if (TextUtils.equals(editor.buttonPath, "assets/button/0_borderless")) {
                StatisticManager2.onEvent(100684);
            } else {
                StatisticManager2.sendEvent(200489, theme);
            }
        }
        // Tags classify each overlay: "local", "history", "server…" (sent with every "server"
        // removed, since replace removes all occurrences), and anything else, null included,
        // counts as the default event.
        StatisticManager2.onEventValue(200388,gestureImages.size());
        for (GestureImageView image : gestureImages) {
            if (image != null) {
                String tag = (String) image.getTag();
                if (TextUtils.equals(tag, "local")) {
                    StatisticManager2.onEvent(100549);
                } else if (TextUtils.equals(tag, "history")) {
                    StatisticManager2.onEvent(100548);
                } else if (tag != null && tag.startsWith("server")) {
                    StatisticManager2.sendEvent(200396, tag.replace("server", ""));
                } else {
                    StatisticManager2.onEvent(100550);
                }
            }
        }
        // The dialog cannot be cancelled by the user; onDestroy dismisses it if it is still
        // showing.
        saveDialog = new ProgressDialog(this);
        saveDialog.setIndeterminate(true);
        saveDialog.setCancelable(false);
        saveDialog.setOwnerActivity(this);
        saveDialog.setMessage(getString(R.string.custom_skin_save_dialog));
        DialogUtils.showDialog(saveDialog);
        // The capture is asynchronous; its callback chains through reloadPreview into
        // saveSkinAsync, so saving waits for the captured bitmap.
        editor.captureKeyboardBitmap(new PreviewKeyboardManager.OnPreviewBitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                resultBitmap = bitmap;
                reloadPreview(CustomSkinActivity.this);
                CustomSkinEffectHelper.resetCoolDown();
                StatisticManager2.sendEvent(200090, String.valueOf(interactive));
            }
        });
        // Written as soon as the capture is requested, before it completes.
        SkinPreference.putBoolean(this, "key_not_jump_to_custom_skin", true);
    }

    /**
     * Resets the GL theme name and restores the editor's keyboard preview; it works whether or not
     * editor exists.
     */
    private void clearEditorCache() {
        GLThemeManager.getInstance().resetThemeName();
        if (editor != null) {
            editor.restoreKeyboardPreview();
        }
    }

    /**
     * Returns every tab to its default: page 0, the background adapter, the borderless button skin
     * and the other four selections, then shows the collapsed look without calling setState on the
     * behavior. resetting stays true throughout.
     */
    private void resetToDefaultTab() {
        resetting = true;
        if(viewPager != null) {
            viewPager.setCurrentItem(0);
            StatisticManager2.onEvent(100380);
        }
        if (backgroundFragment != null) {
            backgroundFragment.resetAdapter();
        }
        if (buttonFragment != null) {
            buttonFragment.applyBorderlessSkin();
        }
        if (effectFragment != null) {
            effectFragment.resetSelection();
        }
        if (fontFragment != null) {
            fontFragment.resetSelection();
        }
        if (musicFragment != null) {
            musicFragment.resetSelection();
        }
        if(slidingFragment != null) {
            slidingFragment.resetSelection();
        }
        if(bottomSheet != null && expandButton != null && shadowView != null && controllerPanel != null) {
            controllerPanel.setVisibility(View.GONE);
            expandButton.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.GONE);
            bottomSheet.setIntercept(true);
            bottomSheet.setTouchIntercept(false);
        }
        resetting = false;
    }

    /**
     * Opens the cropper on the picked image's data URI and its "mineType" extra, writing to a
     * fresh UUID-named PNG under tmp so crops never overwrite each other; the output size is the
     * keyboard width and main height plus bottom padding, and request code 0 routes the result
     * back to onEditorResult.
     */
    private void startImageCrop(Intent intent) {
        boolean rowEnabled = UserPreference.getBoolean(App.requireInstance(), "key_number_row_enabled", false) || UserPreference.getBoolean(App.requireInstance(), "key_keyboard_dynamic", false);
        int kbHeight = KeyboardSizeManager.getMainKeyboardHeight(this, rowEnabled)
                + KeyboardSizeManager.getBottomPadding(this);
        int kbWidth = KeyboardSizeManager.getLastKeyboardWidth(this);
        String path = ExternalStrageUtil.getSubDirectory(this, "tmp") + "/" + UUID.randomUUID().toString() + ".png";
        String type = intent.getStringExtra("mineType");
        ImageIntentHelper.startCrop(this, null, 0, intent.getData(), path, kbWidth, kbHeight, 1200, true, type);
    }

    /**
     * Request code 2 and source 0; onResume passes false for fromCrop, back passes true.
     */
    private void launchPicker(boolean fromCrop) {
        ImageIntentHelper.startImagePicker(this, null, 2, 0, fromCrop);
    }

    /**
     * Creates an ARGB_8888 bitmap of keyboard width by total keyboard height when missing or
     * recycled, and drops the canvas with it so it never draws into the old bitmap; then draws the
     * filtered background unless that bitmap is recycled.
     */
    private void updatePreviewCanvas() {
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            previewBitmap = Bitmap.createBitmap(KeyboardSizeManager.getLastKeyboardWidth(App.requireInstance()), KeyboardSizeManager.getTotalKeyboardHeight(App.requireInstance()), Bitmap.Config.ARGB_8888);
            previewCanvas = null;
        }

        if (previewCanvas == null) {
            previewCanvas = new Canvas(previewBitmap);
        }
        if (backgroundDrawable instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) backgroundDrawable).getBitmap();
            if (bm != null && !bm.isRecycled()) {
                backgroundDrawable.draw(previewCanvas);
            }
        }
    }

    /**
     * Same as updatePreviewCanvas for the blurred copy, but RGB_565: no alpha and two bytes per
     * pixel instead of four.
     */
    private void updateBlurPreviewCanvas() {
        if (blurPreviewBitmap == null || blurPreviewBitmap.isRecycled()) {
            blurPreviewBitmap = Bitmap.createBitmap(KeyboardSizeManager.getLastKeyboardWidth(App.requireInstance()), KeyboardSizeManager.getTotalKeyboardHeight(App.requireInstance()), Bitmap.Config.RGB_565);
            blurPreviewCanvas = null;
        }

        if (blurPreviewCanvas == null) {
            blurPreviewCanvas = new Canvas(blurPreviewBitmap);
        }
        if (secondDrawable instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) secondDrawable).getBitmap();
            if (bm != null && !bm.isRecycled()) {
                secondDrawable.draw(blurPreviewCanvas);
            }
        }
    }

    /**
     * Sets the key fill colour through setKeyFillColor; 0 and translucent colours pass through
     * unchanged.
     */
    public void applyColorFilter(int color, boolean resetKeyboard) {
        if (resetKeyboard) {
            showPanel();
        }
        if (editor != null) {
            // Fully opaque colours are adjusted before use
            if (color != 0 && Color.alpha(color) == 255) {
                color = ColorUtils.adjustColor(color, 92);
            }
            editor.setKeyFillColor(color, !resetting);
        }
    }

    /**
     * Hands path to editor.setThemeResources with the application context.
     */
    public void applyImagePath(String path, boolean resetKeyboard) {
        if (resetKeyboard) {
            showPanel();
        }
        if (editor != null) {
            editor.setThemeResources(getApplicationContext(), path, true);
        }

    }

    /**
     * Same as applyImageWithOptions with saveLog true.
     */
    public void applyImage(String path, boolean resetKeyboard) {
        applyImageWithOptions(path, true, resetKeyboard);
    }

    public void applyImageWithOptions(String path, boolean saveLog, boolean resetKeyboard) {
        if (resetKeyboard) {
            showPanel();
        }
        if (editor != null) {
            editor.setBackgroundImage(path, saveLog, true);
        }
    }

    /**
     * Same opaque-colour adjustment as applyColorFilter, sent to setNormalKeyStrokeFillColor.
     */
    public void applyGradientColor(int color, boolean resetKeyboard) {
        if (resetKeyboard) {
            showPanel();
        }
        if (editor != null) {
            // Fully opaque colours are adjusted before use
            if (color != 0 && Color.alpha(color) == 255) {
                color = ColorUtils.adjustColor(color, 92);
            }
            editor.setNormalKeyStrokeFillColor(color, !resetting);
        }
    }

    /**
     * The colour goes to setKeyStrokeColor unchanged, with no opaque adjustment.
     */
    public void applyShadowColor(int color, boolean resetKeyboard) {
        if (resetKeyboard) {
            showPanel();
        }
        if (editor != null) {
            editor.setKeyStrokeColor(color, !resetting);
        }
    }

    /**
     * Forwards level to setGestureTrailColor and never expands the sheet.
     */
    public void applyLightness(int level) {
        if (editor != null) {
            editor.setGestureTrailColor(level, true);
        }
    }

    /**
     * Returns false to BaseActivity's action-bar hook; back is handled by custom_back_frame, wired
     * in initViews.
     */
    @Override
    protected boolean shouldInitActionBar() {
        return false;
    }

    /**
     * val is centred on 128: (val - 128) / 128 is the contrast, so 192 gives 0.5 and scale 1.5,
     * and 128 gives 0. Both drawables are filtered, redrawn off-screen and set back on their
     * views.
     */
    public void applyContrast(int val) {
        filterMatrix.reset();
        setFilterContrast(filterMatrix, (val - 128.0f) / 128.0f);
        if (backgroundDrawable != null) {
            backgroundDrawable.setColorFilter(new ColorMatrixColorFilter(filterMatrix));
            updatePreviewCanvas();
            if (previewImage != null) {
                previewImage.setImageBitmap(previewBitmap);
                previewImage.invalidate();
            }
        }

        if(secondDrawable != null) {
            secondDrawable.setColorFilter(new ColorMatrixColorFilter(filterMatrix));
            updateBlurPreviewCanvas();
            if (blurPreviewImage != null) {
                blurPreviewImage.setImageBitmap(blurPreviewBitmap);
                blurPreviewImage.invalidate();
            }
        }
    }

    public void applyBrightness(int val) {
        applyScale(val, false);
    }

    /**
     * Brightness multiplies each RGB channel by scale / 128 and leaves alpha: 64 halves each
     * channel, 128 keeps it, 256 doubles it, with results clamped to 255 by the filter.
     */
    public void applyScale(int scale, boolean resetKeyboard) {
        if (resetKeyboard) {
            showPanel();
        }
        float percent = scale / 128.0f;
        colorMatrix.reset();
        colorMatrix.setScale(percent, percent, percent, 1.0f);
        if (backgroundDrawable != null) {
            backgroundDrawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            updatePreviewCanvas();
            if (previewImage != null) {
                previewImage.setImageBitmap(previewBitmap);
                previewImage.invalidate();
            }
        }
        if(secondDrawable != null) {
            secondDrawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            updateBlurPreviewCanvas();
            if (blurPreviewImage != null) {
                blurPreviewImage.setImageBitmap(blurPreviewBitmap);
                blurPreviewImage.invalidate();
            }
        }
    }

    // Scales RGB around mid-gray so that contrast 0 leaves colours unchanged
    private static void setFilterContrast(ColorMatrix cm, float contrast) {
        // Example: contrast 0.5 gives scale 1.5 and translate (-0.75 + 0.5) * 255 = -63.75, so 128
        // maps to 128.25 and 200 to 236.25.
        float scale = contrast + 1.f;
        float translate = (-.5f * scale + .5f) * 255.f;
        cm.set(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
    }

    /**
     * Forwards level to setGestureTrailRadius.
     */
    public void applyMask(int level) {
        if (editor != null) {
            editor.setGestureTrailRadius(level, true);
        }
    }

    /**
     * Forwards level to setKeyColor.
     */
    public void applyOpacity(int level, boolean resetKeyboard) {
        if (resetKeyboard) {
            showPanel();
        }
        if (editor != null) {
            editor.setKeyColor(level, !resetting);
        }
    }

    /**
     * Forwards val to setKeyBackgroundOpacity, the same call applySpacing makes, but without
     * expanding the sheet.
     */
    public void applyRadius(int val) {
        if (editor != null) {
            editor.setKeyBackgroundOpacity(val, !resetting);
        }
    }

    /**
     * Forwards level to setKeyBackgroundOpacity after optionally expanding the sheet.
     */
    public void applySpacing(int level, boolean resetKeyboard) {
        if (resetKeyboard) {
            showPanel();
        }
        if (editor != null) {
            editor.setKeyBackgroundOpacity(level, !resetting);
        }
    }

    /**
     * Calls editor.resetTheme before setNormalKeyStrokeColor with angle.
     */
    public void applyRotation(int angle, boolean resetKeyboard) {
        if (resetKeyboard) {
            showPanel();
        }
        if (editor != null) {
            editor.resetTheme();
            editor.setNormalKeyStrokeColor(angle, !resetting);
        }
    }

    /**
     * The colour string and opacity go to changeButton as given; no resetting flag is passed.
     */
    public void applyTextStyle(String color, int opacity, boolean resetKeyboard) {
        if (resetKeyboard) {
            showPanel();
        }
        if (editor != null) {
            editor.changeButton(color, opacity);
        }
    }

    /**
     * Forwards lastColor to setPrimaryColor.
     */
    public void applyTintColor(int lastColor, boolean resetLayout) {
        if (resetLayout) {
            showPanel();
        }
        if (editor != null) {
            editor.setPrimaryColor(lastColor, !resetting);
        }
    }

    /**
     * Goes to setPreviewAlpha, so a level outside 0 to 100 throws.
     */
    public void applyLevel(int level, boolean resetKeyboard) {
        if (resetKeyboard) {
            showPanel();
        }
        setPreviewAlpha(level);
    }

    /**
     * Forwards score to editor.playKeySound.
     */
    public void applyBlur(int score) {
        if (editor != null) {
            editor.playKeySound(score);
        }
    }

    /**
     * Detaches the view and drops it from the list, then refreshResultBitmap captures the
     * background again and replaces sourceBitmap.
     */
    public void removeGestureImage(GestureImageView image) {
        if (image != null) {
            ViewUtils2.removeFromParent(image);
            gestureImages.remove(image);
            StatisticManager2.onEvent(100544);
            refreshResultBitmap();
        }
    }

    /**
     * alpha = 255 - 2.55 * level, truncated: 0 gives 255, 40 gives 153, 100 gives 0; values
     * outside 0 to 100 throw IllegalStateException.
     */
    public void setPreviewAlpha(int level) {
        if (level < 0 || level > 100) {
            throw new IllegalStateException("No validate level, the value must be 0~100");
        }
        if (previewImage != null) {
            previewImage.setAlpha((int) (255.0 - level * 2.55));
        }
    }

    /**
     * When a crop came from a picked URI (bgPath and imageUri set), overlays are detached and the
     * cropper reopens on that URI, and hidePending makes onStop collapse the sheet. Otherwise the
     * launching intent gets extra_entry 3 (fromSource 2) or 1 and the picker reopens; with no
     * intent the activity finishes.
     */
    @Override
    public void onActionBarBack() {
        if (finishing) {
            return;
        }
        finishing = true;
        Intent intent = getIntent();
        if (!TextUtils.isEmpty(bgPath) && imageUri != null) {
            for (GestureImageView image : gestureImages) {
                if (image != null) {
                    ViewUtils2.removeFromParent(image);
                }
            }
            gestureImages.clear();
            String path = ExternalStrageUtil.getSubDirectory(this, "tmp") + "/" + UUID.randomUUID().toString() + ".png";
            ImageIntentHelper.startCropWithAlbumBack(this, null, 0, imageUri, path, 0.0f, 0.0f, 1200, true, musicPath, sendFlag);
            hidePending = true;
        } else {
            if (intent != null) {
                // The next onResume reopens the picker unless a result clears needReload first.
                needReload = true;
                if (fromSource == 2) {
                    StatisticManager2.onEvent(100968);
                    intent.putExtra("extra_entry", 3);
                } else {
                    intent.putExtra("extra_entry", 1);
                }
                launchPicker(true);
            } else {
                finish();
            }
        }
        if (resourceReleaser != null) {
            resourceReleaser.release();
        }
    }

    /**
     * With six pages, a limit of 5 keeps every page created whichever page is selected; it is set
     * only once the screen reports it is displayed.
     */
    @Override
    protected void reportDisplayed() {
        super.reportDisplayed();
        if (viewPager != null) {
            viewPager.setOffscreenPageLimit(5);
        }
    }

    /**
     * Returns false with no change when already expanded or the window lacks focus; otherwise it
     * shows the controls, requests expansion and hides the expand button, and the sheet callback
     * finishes the expanded setup.
     */
    public boolean showPanel() {
        if ((bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) || !hasWindowFocus()) {
            return false;
        }
        controllerPanel.setVisibility(View.VISIBLE);
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        expandButton.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * Does nothing when already collapsed; otherwise it requests collapse, gives the page the
     * collapsed height and lays out the sheet again, and it still updates the button and height
     * when no behavior exists yet.
     */
    public void hidePanel() {
        if (bottomSheetBehavior != null) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                return;
            }
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        expandButton.setVisibility(View.VISIBLE);
        sheetPeekHeight = collapsedHeight;
        if (currentPage != null) {
            currentPage.adjustFootView(sheetPeekHeight, viewPager.getHeight());
        }
        bottomSheet.requestLayout();
    }

    /**
     * Releases resources after super.finish, and again if this runs a second time.
     */
    @Override
    public void finish() {
        super.finish();
        if (resourceReleaser != null) {
            resourceReleaser.release();
        }
    }

    /**
     * super.onBackPressed is not called, so hardware back follows the on-screen back path after
     * its stat instead of closing the activity directly.
     */
    @Override
    public void onBackPressed() {
        StatisticManager2.onEvent(101077);
        onActionBarBack();
    }

    /**
     * Order matters: flags are read before initViews so the sheet setup sees fromSource, the
     * editor and its listeners exist before initViews, registerSkinReceiver then creates
     * gestureImages, and a saved bgPath is reloaded last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readEntryFlags(getIntent());
        registerConnectivityReceiver();
        KeyboardSizeManager.invalidateMetrics();
        boolean rowEnabled = UserPreference.getBoolean(App.requireInstance(), "key_number_row_enabled", false) || UserPreference.getBoolean(App.requireInstance(), "key_keyboard_dynamic", false);
        int kbHeight = KeyboardSizeManager.getMainKeyboardHeight(getApplicationContext(), rowEnabled)
                + KeyboardSizeManager.getBottomPadding(getApplicationContext());
        int kbWidth = KeyboardSizeManager.getLastKeyboardWidth(getApplicationContext());
        // Sized to the same width and height that loadBackground and startImageCrop use.
        editor = new PreviewKeyboardManager(kbWidth, kbHeight);
        editor.setOnPreviewStyleListener(new PreviewKeyboardManager.OnPreviewStyleListener() {
            @Override
            public void onColorsChanged(int primaryColor, int keyFillColor, int keyRadius, int keyFontColor) {
                setStartValue(CustomSkinActivity.this,keyFillColor);
                setEndValue(CustomSkinActivity.this,keyFontColor);
                setSpanValue(CustomSkinActivity.this,keyRadius);
                setCenterValue(CustomSkinActivity.this,primaryColor);
                if(buttonFragment != null && buttonFragment.buttonAdapter != null && buttonFragment.buttonAdapter.functionKeyBorderAdapter != null && buttonFragment.buttonAdapter.textKeyBorderAdapter != null && buttonFragment.buttonAdapter.textKeyBackgroundAdapter != null && buttonFragment.buttonAdapter.functionKeyBackgroundAdapter != null) {
                    buttonFragment.buttonAdapter.textKeyBackgroundAdapter.selectFirstColor(keyFillColor);
                    buttonFragment.buttonAdapter.functionKeyBackgroundAdapter.setColorModeAlt(primaryColor);
                    buttonFragment.buttonAdapter.functionKeyBorderAdapter.setFirstColor(keyFontColor);
                    buttonFragment.buttonAdapter.textKeyBorderAdapter.setColorMode(keyRadius);
                }
            }
        });
        editor.setOnKeyColorListener(new PreviewKeyboardManager.OnKeyColorListener() {
            @Override
            public void onKeyColor(int color) {
                setSelectedTab(CustomSkinActivity.this,color);
                if(buttonFragment != null && buttonFragment.buttonAdapter != null && buttonFragment.buttonAdapter.fontColorAdapter != null) {
                    buttonFragment.buttonAdapter.fontColorAdapter.setThemeColor(color);
                }
            }
        });
        setContentView(R.layout.activity_customskin_edit);
        initViews();
        registerSkinReceiver();
        StatisticManager2.onEvent(100429);
        // Only a non-empty saved path is decoded again.
        if (savedInstanceState != null && savedInstanceState.containsKey("last_skin_bg_path")) {
            bgPath = savedInstanceState.getString("last_skin_bg_path");
            if (!TextUtils.isEmpty(bgPath)) {
                loadBackground(bgPath, false, "");
            }
        }
        resourceReleaser = new SkinResourceReleaser();
    }

    /**
     * The save dialog is dismissed first so it does not outlive its window.
     */
    @Override
    protected void onDestroy() {
        if (saveDialog != null && saveDialog.isShowing()) {
            saveDialog.dismiss();
        }
        if (editor != null) {
            editor.release();
            // The keyboard takes the GL window back when it next shows.
            editor.detachKeyboard();
        }
        // The preview dropped the keyboard's skin sounds (and switched its theme in): the keyboard
        // switches the stored skin in again when it next shows.
        ThemeManager.getInstance().setNeedChangeTheme(true);
        super.onDestroy();
        clearEditorCache();
        GestureImageView.clearActiveView();
        clearEditorCache();
        if (resourceReleaser != null) {
            resourceReleaser.release();
        }

    }

    /**
     * Pairs with ListenerRegistry.init in onResume for this activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ListenerRegistry.getInstance().release(this);
    }

    /**
     * Clears hidePending and finishing; when needReload is set the picker opens once and the flag
     * is cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hidePending = false;
        if (needReload) {
            launchPicker(false);
            needReload = false;
        }
        ListenerRegistry.getInstance().init(this);
        finishing = false;
    }

    /**
     * Only bgPath is written here; nothing else of the editor state is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("last_skin_bg_path", bgPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Collapses the sheet only after back has reopened the cropper.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (hidePending) {
            hidePanel();
        }
    }

    /**
     * Defers to super only; showPanel reads hasWindowFocus directly.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Any result that carries no intent finishes the activity; the rest go to onEditorResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            finish();
            return;
        }
        onEditorResult(requestCode, resultCode, data);
    }

    /**
     * pos 0, 1 and 2 map to "original", "sparkle" and "flower", and any other pos keeps
     * "original". The current background is captured first, and the callback applies the preset
     * with an empty second path and keeps the capture as sourceBitmap.
     */
    public void applyPreset(int pos, boolean resetKeyboard) {
        String bgPath = "original";
        switch (pos){
            case 0:
                bgPath = "original";
                break;
            case 1:
                bgPath = "sparkle";
                break;
            case 2:
                bgPath = "flower";
                break;
        }
        // The local bgPath is reassigned in the switch, so a final copy is needed for the
        // callback.
        final String localPath = bgPath;
        editor.captureCustomBackground(new PreviewKeyboardManager.OnPreviewBitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                if (resetKeyboard) {
                    showPanel();
                }
                if (editor != null) {
                    editor.applyCustomSkin(App.requireInstance(), localPath, "", bitmap);
                    sourceBitmap = bitmap;
                }
            }
        });
    }

    /**
     * Captures the background, then applies both given paths to the captured bitmap and keeps it
     * as sourceBitmap.
     */
    public void applyPresetPair(final String bgPath, final String skPath, final boolean resetKeyboard) {
        editor.captureCustomBackground(new PreviewKeyboardManager.OnPreviewBitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                if (resetKeyboard) {
                    showPanel();
                }
                if (editor != null) {
                    editor.applyCustomSkin(App.requireInstance(), bgPath, skPath, bitmap);
                    sourceBitmap = bitmap;
                }
            }
        });
    }

    /**
     * Turns touch interception on and refreshes the keyboard views; the collapsed callback and
     * resetToDefaultTab turn it off again.
     */
    public void applyTouchLock(boolean resetKeyboard) {
        if (resetKeyboard) {
            showPanel();
        }
        if (bottomSheet != null) {
            bottomSheet.setTouchIntercept(true);
        }
        if (editor != null) {
            editor.refreshKeyboardViews();
        }
    }

    /**
     * Turns touch interception on, then passes fontPath to setBackgroundResources with the
     * application context.
     */
    public void applyFontPath(String fontPath, boolean resetKeyboard) {
        if (resetKeyboard) {
            showPanel();
        }
        if (bottomSheet != null) {
            bottomSheet.setTouchIntercept(true);
        }
        if (editor != null) {
            editor.setBackgroundResources(getApplicationContext(), fontPath, true);
        }
    }

    /**
     * The captured background becomes the editor's background view bitmap and the new
     * sourceBitmap.
     */
    public void refreshResultBitmap() {
        editor.captureCustomBackground(new PreviewKeyboardManager.OnPreviewBitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                if (editor != null) {
                    editor.setBackgroundBitmapView(bitmap);
                    sourceBitmap = bitmap;
                }
            }
        });
    }

    /**
     * Each page is identified by its fragment's hashCode, not its position, and every page reports
     * POSITION_NONE when notifyDataSetChanged is called.
     */
    private class CustomSkinPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;

        CustomSkinPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter builds its fragment tag from this id, so each fragment instance
            // keeps its own id.
            return fragments.get(position).hashCode();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept attached
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Writes the colours stored by onColorsChanged back in the same mapping; it does nothing until
     * all four adapters exist.
     */
    public void restoreButtonState() {
        if(buttonFragment != null && buttonFragment.buttonAdapter != null && buttonFragment.buttonAdapter.functionKeyBorderAdapter != null && buttonFragment.buttonAdapter.textKeyBorderAdapter != null && buttonFragment.buttonAdapter.textKeyBackgroundAdapter != null && buttonFragment.buttonAdapter.functionKeyBackgroundAdapter != null) {
            buttonFragment.buttonAdapter.functionKeyBorderAdapter.setFirstColor(endValue);
            buttonFragment.buttonAdapter.textKeyBackgroundAdapter.selectFirstColor(startValue);
            buttonFragment.buttonAdapter.functionKeyBackgroundAdapter.setColorModeAlt(centerValue);
            buttonFragment.buttonAdapter.textKeyBorderAdapter.setColorMode(spanValue);
        }
    }

    /**
     * Overload without arguments: resets the editor's button style.
     */
    public void applyPreset() {
        if (editor != null) {
            editor.resetButtonStyle();
        }
    }

    /**
     * Optionally expands the sheet, then calls useDefaultButton.
     */
    public void applyEffectReset(boolean resetKeyboard) {
        if (resetKeyboard) {
            showPanel();
        }
        if (editor != null) {
            editor.useDefaultButton();
        }
    }

    /**
     * Forwards to clearCustomKeyColor.
     */
    public void applyFilterReset() {
        if (editor != null) {
            editor.clearCustomKeyColor();
        }
    }

    /**
     * Acts only on the button tab and once initViews has set collapsedHeight.
     */
    public void restoreSheetHeight() {
        if(currentPage != null && currentPage instanceof CustomSkinButtonFragment && collapsedHeight != 0) {
            sheetPeekHeight = collapsedHeight;
            currentPage.adjustFootView(sheetPeekHeight, viewPager.getHeight());
        }
    }

    /**
     * Unlike the other apply methods, it always tries to expand the sheet.
     */
    public void applyTypeface(String name, Typeface typeface) {
        showPanel();
        if (editor != null) {
            editor.setTypeface(name, typeface, !resetting);
        }
    }

    /**
     * Passes musicPath to editor.setFont; the parameter shadows the musicPath field, which stays
     * unchanged.
     */
    public void applyMusic(String musicPath, boolean resetKeyboard) {
        if (resetKeyboard) {
            showPanel();
        }
        if (editor != null) {
            editor.setFont(musicPath, !resetting);
        }
    }



    /**
     * The value is also read by saveSkinAsync; editor must already exist, since it is not
     * null-checked.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        editor.setKeyboardVisibility(interactive);
    }
}
