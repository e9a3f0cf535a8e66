/*
 * Overlay shown while a cropped skin image is prepared. showLoading puts a blurred bitmap into the
 * GaussianWipeView, shows the layout and starts a bobbing loading icon. startWipe snapshots a
 * GLView into cropBitmap and, once the snapshot ends, has the wipe view reveal it from under the
 * blur. The layout listens to the wipe view's callbacks: at start it hides the icon and text, and
 * at end it hides itself. It forwards both callbacks to the listener given to startWipe unless
 * wipeStopped is set. An empty click listener swallows taps while the overlay is visible.
 */
package com.baidu.simeji.skins.customskin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.facemoji.lite.indian.R;

import app.util2.FeatureFlags;

public class CustomSkinCropLoadingLayout extends FrameLayout implements GaussianWipeView.OnWipeListener{

    /**
     * Three icon frames; frameIndex cycles through them modulo 3.
     */
    private static int[] LOADING_DRAWABLES = {R.drawable.ic_crop_loading_1, R.drawable.ic_crop_loading_2, R.drawable.ic_crop_loading_3};
    private ImageView loadingImage;
    private TextView loadingText;
    private GaussianWipeView wipeView;
    private GaussianWipeView.OnWipeListener wipeListener;
    private int frameIndex;
    /**
     * Picks the down or up animation for the next leg; flipped at the end of each leg.
     */
    private boolean goingDown = true;
    private Bitmap cropBitmap;
    /**
     * Reset to false by showLoading; while true, wipe callbacks are not forwarded to wipeListener.
     */
    private boolean wipeStopped;
    private Animation loadingAnimation;

    public CustomSkinCropLoadingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSkinCropLoadingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_custom_skin_crop_loading, this);
        wipeView = (GaussianWipeView) findViewById(R.id.gaussian_wipe_view);
        wipeView.setOnWipeListener(this);
        loadingImage = (ImageView) findViewById(R.id.iv_crop_loading);
        loadingText = (TextView) findViewById(R.id.tv_loading_text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //lock touch event.
            }
        });
    }

    /**
     * Plays one leg and, when it ends, advances the frame only after a down leg (0, 1, 2, 0),
     * flips direction and plays again. The loop keeps restarting only while loadingImage is
     * VISIBLE, so hiding the icon is what ends it.
     */
    private void startLoadingAnimation() {
        if (goingDown) {
            loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_crop_loading_down);
        } else {
            loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_crop_loading_up);
        }
        loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (goingDown) {
                    frameIndex = (frameIndex + 1) % 3;
                    loadingImage.setBackgroundResource(LOADING_DRAWABLES[frameIndex]);
                }
                goingDown = !goingDown;
                if (loadingImage.getVisibility() == View.VISIBLE) startLoadingAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loadingImage.startAnimation(loadingAnimation);
    }

    @Override
    public void onWipeStart() {
        if (wipeListener != null && !wipeStopped) wipeListener.onWipeStart();
        if (loadingAnimation != null) loadingAnimation.cancel();
        loadingImage.setVisibility(GONE);
        loadingImage.clearAnimation();
        loadingText.setVisibility(GONE);
    }

    @Override
    public void onWipeEnd() {
        if (wipeListener != null && !wipeStopped) wipeListener.onWipeEnd();
        setVisibility(GONE);
    }

    public void showLoading(Bitmap blurBitmap) {
        wipeView.setBlurBitmap(blurBitmap);
        wipeStopped = false;
        goingDown = true;
        // Started before the icon is made visible; visibility is only checked when a leg ends, by
        // which time the next lines have shown it.
        startLoadingAnimation();
        loadingImage.setVisibility(VISIBLE);
        loadingText.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void startWipe(GLView targetView, GaussianWipeView.OnWipeListener wipeListener) {
        // A null target starts no wipe and keeps the previous listener.
        if (targetView == null) return;
        this.wipeListener = wipeListener;
        targetView.buildDrawingBitmap(new GLView.OnBuildBitmapCacheListener() {
            @Override
            public void onBuildBitmapStart() {

            }

            @Override
            public void onBuildBitmap(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                // Frees the previous snapshot before a new one is stored.
                if (cropBitmap != null && !cropBitmap.isRecycled()) {
                    cropBitmap.recycle();
                }
                cropBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                bitmap.recycle();
            }

            @Override
            public void onBuildBitmapEnd() {
                // Starting the wipe is handed to FeatureFlags.post instead of being run inline. It
                // reads cropBitmap when the runnable runs, so if onBuildBitmap got null it uses
                // the previous snapshot or none.
                FeatureFlags.post(new Runnable() {
                    @Override
                    public void run() {
                        wipeView.startWipe(cropBitmap);
                    }
                });
            }

            @Override
            public Bitmap.Config getPreferredConfig() {
                // Asks for an RGB_565 snapshot: no alpha channel and 2 bytes per pixel.
                return Bitmap.Config.RGB_565;
            }
        });

    }
}
