/*
 * Lets the user frame an image under a keyboard-shaped overlay, then captures the framed area,
 * darkens it slightly and saves it to outPath. onCreate reads the intent extras, wires the views
 * and shows a loading dialog while the image loads, either from the given Uri or, in
 * skin-operation mode, from the current theme background. onLoadComplete sets ready, and after
 * that the Next button goes confirmCrop → startBitmapCrop → finishWithResult, which returns the
 * saved path to the caller. In skin-operation mode cropCurrentView runs by itself after layout: it
 * shows a blurred placeholder, and once saving ends showSkinPreview draws the keyboard preview and
 * wipes the blur away. The flags processing, ready and focusLost and the one live cancellation
 * token are shared by these paths, by onPause, which cancels, and by onResume, which restarts.
 */
package com.baidu.simeji.skins.customskin.cropper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.timing.TimeTracker;
import app.util2.DisplayUtils;
import app.util2.FileUtils;
import app.util2.BitmapUtils;
import app.keyboard.preview.PreviewKeyboardManager;
import blur.FastBlur;
import flags.Flags;
import imageload.BoundsCallback;
import imageload.ProgressCallback;
import prefs.UserPreference;
import util.ThreadUtils;
import util.ToastHelper;

import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.latin.utils.DialogUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.components.BaseActivity;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.skins.customskin.cropper.widget.GestureImageView;
import com.baidu.simeji.skins.customskin.cropper.widget.view.GestureCropImageView;
import com.baidu.simeji.skins.customskin.cropper.widget.view.OverlayView;
import com.baidu.simeji.skins.customskin.cropper.widget.view.TransformImageView;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.skins.customskin.widget.CustomSkinCropLoadingLayout;
import com.baidu.simeji.skins.customskin.widget.GaussianWipeView;
import com.baidu.simeji.skins.widget.OverlayAnchorView;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;
import com.gclub.global.lib.task.bolts.CancellationTokenSource;
import com.gclub.global.lib.task.bolts.Continuation;
import com.gclub.global.lib.task.bolts.Task;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives load completion and failure for the crop image through TransformImageListener; rotation
 * and scale callbacks are accepted but ignored.
 */
public class CropActivity extends BaseActivity implements View.OnClickListener, TransformImageView.TransformImageListener {
    /**
     * Taken from the "outpath" extra: where the pipeline saves the bitmap and the path handed back
     * in the result.
     */
    private String outPath;
    /**
     * Uri and mime type from the intent; they are echoed back unchanged in the OK result.
     */
    private Uri imageUri;
    private String mimeType;

    private GestureCropImageView cropImageView;
    private OverlayView overlayView;

    private OverlayAnchorView anchorView;
    private FrameLayout keyboardContainer;
    private CustomSkinCropLoadingLayout loadingLayout;
    private ImageView cropZoneView;

    /**
     * From the "skin_operation" extra. When true, the image is the theme background instead of
     * imageUri, capture copies previewBitmap, the overlay cut is skipped and cropping starts
     * without a tap.
     */
    private boolean isSkinOperation = false;
    /**
     * With isSkinOperation, decides in onDestroy whether a Flags event is posted; confirmCrop
     * clears it.
     */
    private boolean needsRefresh = false;

    private boolean backToAlbum;

    /**
     * Both are written to UserPreference in initLoadingDialog; bgEffectEnabled also adds one
     * statistic in confirmCrop.
     */
    private String bgEffectPath;
    private boolean bgEffectEnabled;
    private CustomSkinResourceVo resourceVo;

    /**
     * Builds the keyboard preview in showSkinPreview, is marked effect- and font-dirty on every
     * resume and is released in onDestroy.
     */
    private SkinEasyCreator skinEasyCreator = new SkinEasyCreator();
    private ProgressDialog loadingDialog;
    private boolean processing; // 用来判断点击事件是否已处理
    /**
     * Set by onLoadComplete; both crop entry points ignore calls until it is true.
     */
    private boolean ready;
    private boolean previewActive; // 键盘展示截图流程（包括模糊和擦除）进行中
    private boolean useDirectResult; // 是否直接使用已截图直接进行皮肤制作
    private boolean previewMode; // 预览截图模式
    /**
     * One source per startBitmapCrop run. onPause and onDestroy cancel it and null it, and
     * onResume reads the null together with processing as "a run was interrupted".
     */
    private CancellationTokenSource cancellationTokenSource;

    /**
     * In skin mode the theme background bitmap; otherwise the view bitmap stored by
     * onLoadComplete. Used as the capture source when isSkinOperation is true.
     */
    private Bitmap previewBitmap;

    /**
     * True between losing and regaining window focus; load and bounds callbacks return early while
     * it is set.
     */
    private boolean focusLost;

    /**
     * Run 200 ms after showSkinPreview. If the preview manager is not available yet it returns
     * without showing anything; otherwise it wipes the blurred placeholder off the keyboard shell.
     */
    private Runnable delayedShowRunnable = new Runnable() {
        @Override
        public void run() {
            PreviewKeyboardManager manager = skinEasyCreator.getPreview();
            if (manager == null) {
                return;
            }
            loadingLayout.startWipe(manager.getKeyboardShell(), new GaussianWipeView.OnWipeListener() {
                @Override
                public void onWipeStart() {
                }

                @Override
                public void onWipeEnd() {
                    // Wipe done: the preview flow is over, and previewMode makes a later
                    // confirmCrop report its other statistic.
                    previewActive = false;
                    previewMode = true;
                }
            });
            // Shown right when the wipe starts, so the keyboard is revealed under the animating
            // wipe.
            keyboardContainer.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Next-button path. Below 10 * 1048576 bytes (10 MiB) of free external storage it cancels and
     * finishes at once, even before the ready check. It clears useDirectResult so that
     * finishWithResult returns the path to the caller instead of previewing it.
     */
    private void confirmCrop() {
        if (ExternalStrageUtil.getExternalAvailableSize() < 10 * 1048576L) {
            ToastHelper.getInstance().showWithInterceptor(getString(R.string.low_memory), Toast.LENGTH_LONG);
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        if (processing || !ready) {
            return;
        }
        StatisticManager2.onEvent(previewMode ? 100887 : 100886);
        processing = true;
        needsRefresh = false;
        useDirectResult = false;
        // Cancels an earlier run before startBitmapCrop swaps in a new token.
        if (cancellationTokenSource != null) {
            cancellationTokenSource.cancel();
        }
        startBitmapCrop();
        DialogUtils.showDialog(loadingDialog);

        if (bgEffectEnabled) {
            StatisticManager2.onEvent(100474);
        }
        if (resourceVo != null) {
            StatisticManager2.sendEvent(200374, resourceVo.getTitle());
        } else {
            StatisticManager2.sendEvent(200374, "null");
        }
    }

    /**
     * Skin-mode path started from initLoadingDialog. Here low storage only shows a toast and keeps
     * the activity open, and the check comes after the guard. It builds a blurred placeholder
     * right away on the UI thread, then starts the same save pipeline with useDirectResult set so
     * that the result goes to showSkinPreview.
     */
    private void cropCurrentView() {
        if (processing || !ready) {
            return;
        }
        StatisticManager2.onEvent(100885);
        if (ExternalStrageUtil.getExternalAvailableSize() < 10 * 1048576L) {
            ToastHelper.getInstance().showWithInterceptor(getString(R.string.low_memory), Toast.LENGTH_LONG);
            return;
        }
        processing = true;
        previewActive = true;
        useDirectResult = true;
        Bitmap croppedBitmap = null;
        // In skin mode a full copy of previewBitmap is used; otherwise the crop view is drawn as
        // it appears on screen.
        if (isSkinOperation && previewBitmap != null) {
            croppedBitmap = BitmapUtils.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());
        } else {
            croppedBitmap = captureViewBitmap(cropImageView);
        }
        if (croppedBitmap == null) {
            processing = false;
            return;
        }
        // Only the non-skin capture is cut down to the anchor's rectangle.
        Bitmap overlayBitmap = isSkinOperation ? croppedBitmap : cropBitmapToOverlay(croppedBitmap);
        // BitmapUtils may return its input unchanged, so the source is recycled only when a new
        // bitmap came back. The same pattern follows each later transform.
        if (croppedBitmap != overlayBitmap) {
            croppedBitmap.recycle();
        }
        if (overlayBitmap == null) {
            processing = false;
            return;
        }
        Bitmap blurBitmap = FastBlur.blur(this, overlayBitmap, 110);
        if (overlayBitmap != blurBitmap) {
            overlayBitmap.recycle();
        }
        if (blurBitmap == null) {
            processing = false;
            return;
        }
        Matrix matrix = new Matrix();
        // Scales the blur to fill cropZoneView; for example a 540x300 blur in a 1080x600 zone gets
        // a factor of 2.0 on both axes. The size check that follows keeps createBitmap from
        // getting a zero dimension.
        matrix.setScale(cropZoneView.getWidth() * 1.0f / blurBitmap.getWidth(), cropZoneView.getHeight() * 1.0f / blurBitmap.getHeight());
        int w = blurBitmap.getWidth();
        int h = blurBitmap.getHeight();
        if (h <= 0 || w <= 0) {
            return;
        }
        Bitmap scaledBitmap = Bitmap.createBitmap(blurBitmap, 0, 0, blurBitmap.getWidth(), blurBitmap.getHeight(), matrix, true);
        if (blurBitmap != scaledBitmap) {
            blurBitmap.recycle();
        }

        // The placeholder replaces the crop views until delayedShowRunnable wipes it off the
        // keyboard preview.
        loadingLayout.showLoading(scaledBitmap);
        cropImageView.setVisibility(View.GONE);
        cropZoneView.setVisibility(View.GONE);

        if (cancellationTokenSource != null) {
            cancellationTokenSource.cancel();
        }
        startBitmapCrop();

        if (resourceVo != null) {
            StatisticManager2.sendEvent(200599, resourceVo.getTitle());
        } else {
            StatisticManager2.sendEvent(200599, "null");
        }
    }

    /**
     * Runs on the UI thread as the pipeline's last stage. path is null when there was no crop
     * rect, no capture, or no file after saving.
     */
    private void finishWithResult(String path) {
        if (useDirectResult) {
            showSkinPreview(path);
        } else {
            if (path == null) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                // Keys match those read in readIntentExtras, so the caller gets its inputs back
                // next to the new path.
                Intent intent = new Intent();
                intent.putExtra("outpath", path);
                intent.putExtra("imguri", imageUri);
                intent.putExtra("mineType", mimeType);
                intent.putExtra("is_back_to_album", backToAlbum);
                setResult(Activity.RESULT_OK, intent);
            }
            markCustomSkinEntered();
            dismissLoadingDialog();
            finish();
        }
    }

    /**
     * Draws the saved image into the keyboard preview and uses it as the container background,
     * then schedules the wipe 200 ms later.
     */
    private void showSkinPreview(String path) {
        StatisticManager2.onEvent(100888);
        skinEasyCreator.showImage(path, keyboardContainer, isSkinOperation, (DrawingPreviewPlacerView) findViewById(R.id.drawing_view));
        keyboardContainer.setBackgroundDrawable(Drawable.createFromPath(path));
        ThreadUtils.runOnMainThreadDelayed(delayedShowRunnable, 200);
    }

    /**
     * Writes the flag only when it is not set yet, so repeated crops do not rewrite the
     * preference.
     */
    private void markCustomSkinEntered() {
        if (!UserPreference.getBoolean(App.requireInstance(), "operation_enter_custom_skin_activity", false)) {
            UserPreference.putBoolean(App.requireInstance(), "operation_enter_custom_skin_activity", true);
        }
    }

    /**
     * Runs a three-stage pipeline on one cancellation token: read the crop rect and capture and crop
     * the view on the UI thread, then save on HIGH_EXECUTOR, then report back on the UI thread. Replacing
     * cancellationTokenSource first means a cancel from confirmCrop, cropCurrentView or onPause
     * only reaches the run it belongs to.
     */
    private void startBitmapCrop() {
        cancellationTokenSource = new CancellationTokenSource();
        // Hands the bitmap captured in the UI-thread stage to the background stage; an anonymous
        // class can only capture an effectively final local, so the array is used as a holder.
        final Bitmap[] capturedTarget = new Bitmap[1];
        Task.call(new Callable<RectF>() {
            @Override
            public RectF call() {
                if (TimeTracker.enabled) {
                    TimeTracker.start("event_get_bitmap_region", null);
                }
                // The rect is only checked for null later and acts as a readiness signal; the cut
                // itself comes from the anchor's bounds or the full preview.
                RectF relativeCropRect = cropImageView.getRelativeCropRect();
                if (relativeCropRect != null) {
                    Bitmap viewBitmap = null;
                    if (isSkinOperation && previewBitmap != null) {
                        viewBitmap = BitmapUtils.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());
                    } else {
                        viewBitmap = captureViewBitmap(cropImageView);
                    }
                    if (viewBitmap != null) {
                        // From here the next stage owns capturedTarget[0] and recycles it.
                        capturedTarget[0] = isSkinOperation ? viewBitmap : cropBitmapToOverlay(viewBitmap);
                        if (viewBitmap != capturedTarget[0]) {
                            viewBitmap.recycle();
                        }
                    }
                }
                return relativeCropRect;
            }
        }, Task.UI_THREAD_EXECUTOR, cancellationTokenSource.getToken()).continueWith(new Continuation<RectF, String>() {
            @Override
            public String then(Task<RectF> task) {
                // A faulted first stage yields a null result here, which becomes a null path.
                RectF relativeCropRect = task != null ? task.getResult() : null;
                if (relativeCropRect == null) {
                    return null;
                }
                final Bitmap targetBitmap = capturedTarget[0];
                if (targetBitmap == null) {
                    return null;
                }

                int w = targetBitmap.getWidth();
                int h = targetBitmap.getHeight();
                if (h <= 0 || w <= 0) {
                    return null;
                }
                // Copies into a fresh bitmap in BitmapUtils.defaultConfig and lays a black wash with
                // alpha 0x11 over it. That is 17/255, or about 6.7%, which slightly darkens the
                // saved background.
                Bitmap bitmap = Bitmap.createBitmap(targetBitmap.getWidth(), targetBitmap.getHeight(), BitmapUtils.defaultConfig);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(targetBitmap, 0, 0, null);
                canvas.drawColor(0x11000000);
                // The source is no longer needed once it is drawn onto the copy; this stage owns
                // it.
                targetBitmap.recycle();
                if (TimeTracker.enabled) {
                    TimeTracker.start("event_crop_save_bitmap", null);
                }
                // Saving is judged only by whether the file exists afterwards, not by what this
                // call returns.
                BitmapUtils.saveBitmapToExternal(bitmap, outPath);
                if (TimeTracker.enabled) {
                    Bundle extra = new Bundle();
                    extra.putInt("width", bitmap.getWidth());
                    extra.putInt("height", bitmap.getHeight());
                    TimeTracker.stop("event_crop_save_bitmap", extra);
                }
                bitmap.recycle();
                if (!FileUtils.isFileExists(outPath)) {
                    StatisticManager2.onEvent(100851);
                    return null;
                }
                return outPath;
            }
        }, Task.HIGH_EXECUTOR, cancellationTokenSource.getToken()).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                String path = task != null ? task.getResult() : null;
                // processing is cleared only after the result is handled, so clicks made while the
                // result is delivered are still ignored.
                finishWithResult(path);
                processing = false;
                if (TimeTracker.enabled) {
                    TimeTracker.stop("event_get_bitmap_region", null);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, cancellationTokenSource.getToken());
    }

    /**
     * Reuses the view's existing LayoutParams so that their subclass and margins stay; plain
     * ViewGroup params are created only when the view has none.
     */
    private void setViewSize(View childView, int gw, int gh) {
        ViewGroup.LayoutParams lp = childView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(gw, gh);
        } else {
            lp.width = gw;
            lp.height = gh;
        }
        childView.setLayoutParams(lp);
    }

    /**
     * Draws the view at its current size into an opaque RGB_565 bitmap (2 bytes per pixel, no
     * alpha). The view must be laid out with a nonzero size, since Bitmap.createBitmap rejects
     * zero dimensions.
     */
    private static Bitmap captureViewBitmap(View v) {
        final Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Maps the anchor's bounds into the crop view's coordinates: the top is shifted by the crop
     * view's top and the left is taken as is. For example, anchor top 800 and crop view top 100
     * start the cut at row 700.
     */
    private Bitmap cropBitmapToOverlay(Bitmap source) {
        return BitmapUtils.createBitmapWithConfig(source, anchorView.getLeft(), anchorView.getTop() - cropImageView.getTop(),
                anchorView.getWidth(), anchorView.getHeight(), Bitmap.Config.RGB_565);
    }

    /**
     * Rotation and scale changes need no handling here.
     */
    @Override
    public void onRotate(float currentAngle) {
    }

    @Override
    public void onScale(float currentScale) {
    }

    /**
     * Sets up two-way sync: crop-bound changes update the overlay's aspect ratio, and overlay
     * bound changes set the crop rect. Both directions are skipped while focusLost is set.
     */
    private void initCropView() {
        cropImageView = findViewById(R.id.image_view_crop);
        overlayView = findViewById(R.id.view_overlay);
        overlayView.setAnchorView(anchorView);
        cropImageView.setTransformImageListener(this);
        cropImageView.setRotateEnabled(true);
        // Any action except UP puts the overlay into touch mode. Returning false lets the gesture
        // view still handle the event.
        cropImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        overlayView.setInTouchMode(false);
                    } else {
                        overlayView.setInTouchMode(true);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        cropImageView.setCropBoundsChangeListener(new ProgressCallback() {
            @Override
            public void onProgress(float currentProgress) {
                // While the window has lost focus, overlay and crop rect stop syncing.
                if (focusLost) {
                    return;
                }
                overlayView.setTargetAspectRatio(currentProgress);
            }
        });
        overlayView.setOverlayViewChangeListener(new BoundsCallback() {
            @Override
            public void onBoundsReady(RectF rect) {
                if (focusLost) {
                    return;
                }
                cropImageView.setCropRect(rect);
            }
        });
        cropImageView.setMaxBitmapSize(0);
        cropImageView.setMaxScaleMultiplier(1000.0f);
        cropImageView.setImageToWrapCropBoundsAnimDuration(500);
        overlayView.setFreestyleCropMode(0);
        overlayView.setDimmedColor(getResources().getColor(R.color.ucrop_color_default_dimmed));
        overlayView.setCircleDimmedLayer(false);
        // The frame line is transparent, so only the dimmed area outside the crop shows.
        overlayView.setCropFrameColor(Color.TRANSPARENT);
        overlayView.setCropFrameStrokeWidth(DisplayUtils.dpToPx(App.requireInstance(), (float) 0.5));
        cropImageView.setTargetAspectRatio(0);
    }

    /**
     * Besides the dialog, this starts the image load: from the Uri normally, or through
     * loadPreviewDrawable in skin mode. The dialog cannot be cancelled and stays up until
     * onLoadComplete or the finish path dismisses it.
     */
    private void initLoadingDialog() {
        if (isSkinOperation) {
            loadPreviewDrawable();
        }
        loadingDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setOwnerActivity(this);
        loadingDialog.setMessage(getString(R.string.skin_crop_loading_img));
        DialogUtils.showDialog(loadingDialog);
        UserPreference.putString(App.requireInstance(), "key_bg_effect_sdcard_path", bgEffectPath);
        UserPreference.putBoolean(App.requireInstance(), "key_custom_skin_bg_effect_enable", bgEffectEnabled);
        try {
            if (!isSkinOperation) {
                cropImageView.setImageUri(imageUri, imageUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isSkinOperation) {
            // 等窗口布局完成后再截图
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            cropCurrentView();
                        }
                    });
                }
            });
        }
    }

    /**
     * With no intent, the defaults stay: isSkinOperation false, outPath and imageUri null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        isSkinOperation = intent.getBooleanExtra("skin_operation", false);
        backToAlbum = intent.getBooleanExtra("is_back_to_album", false);
        outPath = intent.getStringExtra("outpath");

        imageUri = intent.getParcelableExtra("imguri");
        mimeType = intent.getStringExtra("mineType");
    }

    /**
     * Loads the current theme background. A BitmapDrawable's own bitmap is used directly and other
     * drawables are rasterized. The activity finishes when neither yields a bitmap.
     */
    private void loadPreviewDrawable() {
        Drawable drawable = ThemeManager.getInstance().getThemeConfig(this).loadBackground();
        if (drawable == null) {
            finish();
            return;
        }
        if (drawable instanceof BitmapDrawable) {
            previewBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            previewBitmap = BitmapUtils.drawableToBitmap(drawable);
        }
        if (previewBitmap == null) {
            finish();
            return;
        }
        cropImageView.setImageBitmap(previewBitmap);
        // INVISIBLE rather than GONE keeps cropZoneView's laid-out size, which cropCurrentView
        // reads to scale the blur.
        cropZoneView.setVisibility(View.INVISIBLE);
    }

    /**
     * Must run before initCropView, which hands anchorView to the overlay.
     */
    private void initViews() {
        anchorView = findViewById(R.id.fl_overlay_anchor_view);
        keyboardContainer = findViewById(R.id.fl_keyboard_container);
        loadingLayout = findViewById(R.id.layout_crop_loading);
        cropZoneView = findViewById(R.id.iv_crop_zone);
        final ImageView backBtnView = findViewById(R.id.back_btn);
        backBtnView.setColorFilter(0xffFFFFFF);
        View v = findViewById(R.id.back_btn_content);
        v.setOnClickListener(this);

        v = findViewById(R.id.next_btn_content);
        v.setOnClickListener(this);

        final TextView nextTextView = findViewById(R.id.tv_crop_next);
        final ImageView nextBtnView = findViewById(R.id.next_btn);
        // Dims the Next label and icon on DOWN and MOVE and restores them on any other action;
        // returning false keeps the click listener working.
        findViewById(R.id.next_btn_content).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                    nextTextView.setTextColor(0xfffad746);
                    nextBtnView.setColorFilter(0);
                } else {
                    nextTextView.setTextColor(0x80FAD746);
                    nextBtnView.setColorFilter(getResources().getColor(R.color.skin_view_on_click));
                }
                return false;
            }
        });
        findViewById(R.id.back_btn_content).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                    backBtnView.setColorFilter(0xffFFFFFF);
                } else {
                    backBtnView.setColorFilter(getResources().getColor(R.color.skin_view_on_click_back));
                }
                return false;
            }
        });

        // Whenever the keyboard-height anchor is laid out again, the overlay recomputes its crop
        // bounds to match.
        anchorView.setOnLayoutChangeListener(new OverlayAnchorView.OnLayoutChangeCallback() {
            @Override
            public void onLayoutChanged() {
                if (overlayView != null) {
                    overlayView.refreshCropBounds();
                }
            }
        });

        initCropView();
    }

    @Override
    protected void reportDisplayed() {
        super.reportDisplayed();
        if (overlayView != null) {
            overlayView.refreshCropBounds();
        }
    }

    /**
     * Also called from onWindowFocusChanged when a load finished during focus loss. ready is set
     * even when no usable bitmap came back.
     */
    @Override
    public void onLoadComplete() {
        if (focusLost) {
            return;
        }
        previewBitmap = cropImageView.getViewBitmap();
        if (previewBitmap != null && previewBitmap.getWidth() > 0 && previewBitmap.getHeight() > 0) {
            // A GIF frame is redrawn into a new ARGB_4444 bitmap, which replaces previewBitmap.
            if (mimeType != null && "image/gif".equalsIgnoreCase(mimeType)) {
                // gif 转成 ARGB_4444 格式
                Bitmap bitmap = Bitmap.createBitmap(previewBitmap.getWidth(), previewBitmap.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(previewBitmap, 0, 0, null);
                previewBitmap = bitmap;
            }
        }
        ready = true;
        dismissLoadingDialog();
    }

    /**
     * Finishes without setting a result, so the caller receives RESULT_CANCELED with no data.
     */
    @Override
    public void onLoadFailure(@NonNull Exception e) {
        finish();
    }

    /**
     * Sizes the anchor, keyboard container and loading layout to the total keyboard height, then
     * refreshes the overlay so the crop frame matches that area.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        int height = KeyboardSizeManager.getTotalKeyboardHeight(App.requireInstance());
        setViewSize(anchorView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        setViewSize(keyboardContainer, ViewGroup.LayoutParams.MATCH_PARENT, height);
        setViewSize(loadingLayout, ViewGroup.LayoutParams.MATCH_PARENT, height);
        overlayView.refreshCropBounds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarController().hide();
        setContentView(R.layout.activity_setting_crop);
        readIntentExtras();
        initViews();
        initLoadingDialog();
    }

    /**
     * Exceptions from dismissing are only printed.
     */
    private void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any running pipeline and releases the preview. In skin mode with needsRefresh set,
     * it posts a Flags event with enabled true after 100 ms.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        if (cancellationTokenSource != null) {
            cancellationTokenSource.cancel();
            cancellationTokenSource = null;
        }
        if (skinEasyCreator != null) {
            skinEasyCreator.release();
            if (isSkinOperation && needsRefresh) {
                ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Flags event = new Flags();
                        event.enabled = true;
                        EventBus.getDefault().post(event);
                    }
                }, 100);
            }
        }
        GestureImageView.clearActiveView();
    }

    /**
     * Cancels the running pipeline and nulls the token before pausing, so onResume can see an
     * interrupted run through processing combined with a null token.
     */
    @Override
    protected void onPause() {
        if (cancellationTokenSource != null) {
            cancellationTokenSource.cancel();
            cancellationTokenSource = null;
        }
        super.onPause();
        // After 200 ms, calls showDialog again on a loading dialog that is still showing.
        ThreadUtils.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    DialogUtils.showDialog(loadingDialog);
                }
            }
        }, 200);
    }

    @Override
    protected void onResume() {
        // The dirty flags make skinEasyCreator reload effect and font for the next preview.
        super.onResume();
        StatisticManager2.onEvent(142);
        StatisticManager2.onEvent(100536);
        skinEasyCreator.setEffectDirty(true);
        skinEasyCreator.setFontDirty(true);
        // An interrupted run is restarted from scratch with a fresh capture and a fresh token.
        if (processing && cancellationTokenSource == null) {
            startBitmapCrop();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next_btn_content) {
            confirmCrop();
        } else if (id == R.id.back_btn_content) {
            onBackPressed();
        }
    }

    /**
     * Unlike onLoadFailure, the cancel result carries an intent with extra_entry set to 1.
     */
    @Override
    public void onBackPressed() {
        StatisticManager2.onEvent(101076);
        exitWithoutSaving();
    }

    private void exitWithoutSaving() {
        Intent intent = new Intent();
        intent.putExtra("extra_entry", 1);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Marks focus loss so load and bounds callbacks stop touching the views until focus returns;
     * a load that completed meanwhile is completed then.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            focusLost = true;
            cropImageView.setBackgroundRecover(true);
        } else if (focusLost) {
            focusLost = false;
            cropImageView.setBackgroundRecover(false);
            // A load that finished while focus was lost skipped onLoadComplete, so it is completed
            // here once the bitmap exists.
            if (!ready && cropImageView.getViewBitmap() != null) {
                onLoadComplete();
            }
        }
    }
}
