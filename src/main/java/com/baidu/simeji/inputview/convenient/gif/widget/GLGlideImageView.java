/*
 * Rounded image view that loads a URL through Glide into a GlideTarget, shows a loading look while
 * waiting, retries failed loads and then falls back to a themed error image. loadUrlWithOptions
 * records the request, clears the image, sets the loading look, cancels the previous target and
 * starts a new one; the target calls back into the view through static helpers and holds it only
 * weakly. hasUrl records whether the content came from a URL or a direct drawable, so
 * onAttachedToWindow can reload or restore after onDetachedFromWindow cleared the image.
 */
package com.baidu.simeji.inputview.convenient.gif.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import app.ui.color.RoundedImageView;
import app.ui.color.TintedDrawableLite;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;

import util.ColorStateUtils;

import java.lang.ref.WeakReference;

public class GLGlideImageView extends RoundedImageView {

    /**
     * imageUrl, loading and scaleType keep the last request's arguments so reattaching and
     * retryLoad can repeat it.
     */
    private String imageUrl;
    private boolean loading;
    private SimpleTarget<GlideDrawable> target;
    /**
     * True after a URL load and false after setImageDrawable; decides what onAttachedToWindow
     * restores.
     */
    private boolean hasUrl;
    private Drawable lastDrawable;
    /**
     * Kept by the setBackgroundColor override so setLoadingState can restore it after
     * showErrorState changed the background through super.
     */
    private int backgroundColor;

    private GLLoadingView loadingView;
    private GLGlideImageView.LoadListener loadListener;
    private Drawable placeholder;
    GLImageView.ScaleType scaleType;

    public GLGlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void stopGifAnimation() {
        final Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    private void clearLoadingState() {
        clearAnimation();
        if (loadingView != null) {
            // GONE
            loadingView.setVisibility(GLView.GONE);
        }
        setColorFilter(null);
    }

    private void cancelPendingLoad() {
        if (target != null) {
            Glide.clear(target);
        }
    }

    /**
     * Does nothing without a theme. Tints the error drawable with the theme's ranking text color
     * at alpha 138 of 255 and sets view alpha 64; this.setImageDrawable goes through the override,
     * so hasUrl becomes false and a reattach then shows this error image instead of reloading.
     */
    private void showErrorState() {
        clearLoadingState();
        final ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (theme != null) {
            int cc = theme.getConfigInt("convenient", "ranking_text_color");
            cc = Color.argb(138, Color.red(cc), Color.green(cc), Color.blue(cc));
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.page_load_error);
            drawable = new TintedDrawableLite(drawable,
                    ColorStateUtils.solidColorStateList(cc));
            this.setImageDrawable(drawable);
            // The super call leaves backgroundColor untouched, so the next setLoadingState brings
            // back the earlier color.
            super.setBackgroundColor(theme.getConfigInt("convenient", "setting_icon_background_color"));
            this.setColorFilter(theme.getConfigInt("convenient", "gif_search_hint_color"));
            this.setAlpha(64);
        }
    }

    /**
     * Reissues the same URL into the existing target, so its retryCount keeps counting; no
     * placeholder or transformation is applied here.
     */
    private void retryLoad() {
        if (target == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        loading = true;
        setDrawableDirect(null);
        setLoadingState(loading);
        Glide.with(getContext())
                .load(imageUrl)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .into(target);
    }

    /**
     * Bypasses the setImageDrawable override so lastDrawable and hasUrl stay as they are; internal
     * clears and Glide results use it.
     */
    private void setDrawableDirect(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    public void loadUrl(String url, boolean loading, final GLImageView.ScaleType scaleType) {
        loadUrlWithOptions(url, loading, scaleType, null);
    }

    public void loadUrlWithOptions(String url, boolean loading, final GLImageView.ScaleType scaleType, final BitmapTransformation transformation) {
        if(url.startsWith("asset:///")) {
            url = url.replace("asset:///", "file:///android_asset/");
        }
        hasUrl = true;
        this.imageUrl = url;
        this.loading = loading;
        this.scaleType = scaleType;

        setDrawableDirect(null);
        setLoadingState(loading);

        // An empty URL leaves the view cleared in its loading look with no request started.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A fresh target per load starts its retry count at 0.
        final GlideTarget target = new GlideTarget(this, scaleType);
        if (loadListener != null) {
            target.setLoadListener(loadListener);
        }
        // The previous target is cancelled before being replaced, so an earlier request does not
        // overwrite this one.
        cancelPendingLoad();
        this.target = target;
        if (transformation != null) {
            Glide.with(getContext())
                    .load(url)
                    .placeholder(placeholder)
                    .transform(transformation)
                    .into(target);
        } else {
            // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, asking for the image at its original
            // size.
            Glide.with(getContext())
                    .load(url)
                    .placeholder(placeholder)
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(target);
        }
    }

    public void loadUrlCenterCrop(String url, boolean loading) {
        loadUrl(url, loading, GLImageView.ScaleType.CENTER_CROP);
    }

    public void setLoadListener(GLGlideImageView.LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setLoadingView(GLLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * Resets filter, alpha and the saved background, undoing showErrorState; when loading it
     * centers the content inside, shows the loading view and tints with the theme hint color.
     */
    public void setLoadingState(boolean loading) {
        this.setColorFilter(null);
        this.setAlpha(255);
        this.setBackgroundColor(backgroundColor);
        if (loading) {
            this.setScaleType(GLImageView.ScaleType.CENTER_INSIDE);
            if (loadingView != null) {
                // VISIBLE
                loadingView.setVisibility(GLView.VISIBLE);
            }
            final ThemeConfig theme = ThemeManager.getInstance().getTheme();
            if (theme != null) {
                this.setColorFilter(theme.getConfigInt("convenient", "gif_search_hint_color"));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A URL is reloaded with a fresh target, resetting retries; a direct drawable is restored
        // from lastDrawable, since detaching cleared the image.
        if (hasUrl) {
            if (!TextUtils.isEmpty(imageUrl)) {
                loadUrl(imageUrl, loading, scaleType);
            }
        } else {
            final Drawable drawable = lastDrawable;
            if (drawable != null) {
                setDrawableDirect(drawable);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops an AnimationDrawable, cancels the request and clears the image without touching
        // lastDrawable or hasUrl.
        super.onDetachedFromWindow();
        stopGifAnimation();
        cancelPendingLoad();
        setDrawableDirect(null);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        backgroundColor = color;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Marks the content as direct, so a reattach shows this drawable instead of reloading
        // imageUrl.
        super.setImageDrawable(drawable);
        lastDrawable = drawable;
        hasUrl = false;
    }

    @Override
    public void setRadius(final int dpRadius) {
        super.setRadius(dpRadius);
    }

    /**
     * Forwards Glide events to the listener and to the view; the weak reference lets a collected
     * view be skipped.
     */
    public static class GlideTarget extends SimpleTarget<GlideDrawable> {

        private WeakReference<GLGlideImageView> viewRef;
        private GLImageView.ScaleType scaleType;
        private GLGlideImageView.LoadListener listener;

        private int retryCount;

        public GlideTarget(GLGlideImageView view, GLImageView.ScaleType scaleType) {
            this.viewRef = new WeakReference<>(view);
            this.scaleType = scaleType;
        }

        public void setLoadListener(GLGlideImageView.LoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLoadStarted(Drawable drawable) {
            if (listener != null) {
                listener.onPlaceholder();
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable drawable) {
            if (listener != null) {
                listener.onError();
            }

            GLGlideImageView view = viewRef.get();
            if (view == null) {
                return;
            }
            // retryCount 0, 1 and 2 each trigger a retry, so the fourth failure in a row gives up
            // and shows the error state; onError fires on every failure.
            if (retryCount < 3) {
                onLoadRetry(view);
                retryCount++;
            } else {
                if (listener != null) {
                    listener.onRetriesExhausted();
                }
                onLoadGaveUp(view);
            }
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

            if (listener != null) {
                listener.onSuccess();
            }

            GLGlideImageView view = viewRef.get();
            if (view == null) {
                return;
            }
            // Clears the loading look, sets the image, then applies the requested scale type in
            // place of the CENTER_INSIDE used while loading.
            onLoadSuccess(view);
            applyDrawable(view, resource);
            view.setScaleType(scaleType);

            // An animated GIF result has to be started for playback.
            if (resource instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) resource;
                gifDrawable.start();
            }
        }
    }

    /**
     * Static helpers let the nested target reach the view's private methods.
     */
    static void applyDrawable(GLGlideImageView imageView, Drawable drawable) {
        imageView.setDrawableDirect(drawable);
    }

    static void onLoadSuccess(GLGlideImageView imageView) {
        imageView.clearLoadingState();
    }

    static void onLoadGaveUp(GLGlideImageView imageView) {
        imageView.showErrorState();
    }

    static void onLoadRetry(GLGlideImageView imageView) {
        imageView.retryLoad();
    }

    public interface LoadListener {
        void onRetriesExhausted();
        void onSuccess();
        void onError();
        void onPlaceholder();
    }
}
