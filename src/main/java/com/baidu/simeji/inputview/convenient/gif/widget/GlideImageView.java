/*
 * An image view with rounded corners that loads a URL into itself, shows a themed loading spinner
 * meanwhile, and shows a dimmed themed error image after repeated failures. loadImage stores the
 * url, loading flag and scale type, clears the view, cancels the previous request and hands url,
 * placeholder and a fresh ImageTarget to a chained call. The target holds the view weakly and
 * drives retryLoad, showErrorImage and resetImage from its callbacks. The stored fields let
 * onAttachedToWindow restart a load that onDetachedFromWindow cancelled and cleared.
 */
package com.baidu.simeji.inputview.convenient.gif.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.simeji.common.util.DisplayUtils;
import com.baidu.simeji.theme.Theme;
import com.baidu.simeji.theme.ThemeManager;
import com.baidu.simeji.widget.RoundImageView;
import com.bumptech.glide.g_2;
import com.facemoji.lite.indian.R;

import java.lang.ref.WeakReference;

public class GlideImageView extends RoundImageView {
    private String url;
    private boolean loading;
    ImageView.ScaleType scaleType;

    /**
     * The target of the latest request; cancelRequest and retryLoad both act on it.
     */
    private com.bumptech.glide.g.b.g target;
    private Drawable placeholder;
    private LoadListener listener;

    public GlideImageView(Context context) {
        super(context);
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads only when a url was stored, because detaching cleared the drawable.
        if (!TextUtils.isEmpty(url)) {
            loadImage(url, loading, scaleType);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
        cancelRequest();
        setImageDrawable(null);
    }


    /**
     * Uses CENTER_CROP as the scale type once the image arrives.
     */
    public void loadImage(String url, boolean loading) {
        loadImage(url, loading, ImageView.ScaleType.CENTER_CROP);
    }

    public void loadImage(String url, boolean loading, ImageView.ScaleType scaleType) {
        this.url = url;
        this.loading = loading;
        this.scaleType = scaleType;
        // Clearing first means that with loading false the view stays empty until a result
        // arrives.
        setImageDrawable(null);
        showLoading(loading);

        // An empty url stops after the reset, and no new target is created.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ImageTarget target = new ImageTarget(this, scaleType);
        // The listener is copied into the target when it is created, so setListener only affects
        // loads started afterwards.
        if (listener != null) {
            target.setListener2(listener);
        }
        // Must run before this.target is replaced, because cancelRequest acts on the stored field.
        cancelRequest();
        this.target = target;
        g_2.b(getContext()).a(url).a(placeholder).a(Integer.MIN_VALUE, Integer.MIN_VALUE).a(target);
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void setRound(int radius) {
        super.setRound(radius);
    }

    private void cancelRequest() {
        if (target != null) {
            g_2.a(target);
        }
    }

    /**
     * Filter, alpha and background are reset first, so the alpha of 64 and the themed background
     * left by showErrorImage do not carry over. The spinner is drawn CENTER_INSIDE and tinted with
     * gif_search_hint_color when a theme exists.
     */
    public void showLoading(boolean loading) {
        setColorFilter(null);
        setAlpha(255);
        setBackgroundColor(Color.TRANSPARENT);
        if (loading) {
            setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            setImageDrawable(getContext().getResources().getDrawable(R.drawable.loading_progress));
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            if (theme != null) {
                setColorFilter(theme.getColor("convenient", "gif_search_hint_color"));
            }
        }
    }

    private void resetImage() {
        clearAnimation();
        setImageDrawable(null);
        setColorFilter(null);
    }

    private void stopAnimation() {
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    /**
     * Reuses the same target, so that target's retryCount keeps counting across attempts; unlike
     * loadImage, no placeholder is passed.
     */
    private void retryLoad() {
        if (target != null && !TextUtils.isEmpty(url)) {
            loading = true;
            setImageDrawable(null);
            showLoading(loading);
            g_2.b(getContext()).a(url).a(Integer.MIN_VALUE, Integer.MIN_VALUE).a(target);
        }
    }

    /**
     * With a theme present, the error image is drawn at alpha 64 of 255 (about 25%), over a themed
     * background and with a themed tint.
     */
    private void showErrorImage() {
        resetImage();
        setImageResource(R.drawable.page_load_error);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        if (theme != null) {
            setBackgroundColor(theme.getColor("convenient", "setting_icon_background_color"));
            setColorFilter(theme.getColor("convenient", "gif_search_hint_color"));
            setAlpha(64);
        }
    }

    /**
     * Receives the load results for one GlideImageView. A success shows the drawable with the
     * requested scale type; a failure retries through the view and falls back to the error image.
     */
    public static class ImageTarget extends com.bumptech.glide.g.b.g<Drawable> {
        private WeakReference<GlideImageView> viewRef;
        private ImageView.ScaleType scaleType;
        /**
         * Counts retries for this target; the initial try plus three retries gives at most four
         * attempts.
         */
        private int retryCount;

        private LoadListener listener;

        public ImageTarget(GlideImageView view, ImageView.ScaleType scaleType) {
            this.viewRef = new WeakReference<>(view);
            this.scaleType = scaleType;
        }

        public void setListener2(LoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void a(Drawable placeholder) {
            if (listener != null) {
                listener.onLoadCleared();
            }
        }

        @Override
        public void a(Exception e, Drawable errorDrawable) {
            // onLoadError fires on every failed attempt, including ones that will be retried.
            // Failures 1 to 3 retry while retryCount goes 0→3, and the fourth failure reaches
            // onLoadFailed and the error image.
            if (listener != null) {
                listener.onLoadError();
            }
            GlideImageView view = viewRef.get();
            if (view != null) {
                // Retry up to three times before showing the error image
                if (retryCount < 3) {
                    view.retryLoad();
                    retryCount++;
                    return;
                }

                if (listener != null) {
                    listener.onLoadFailed();
                }
                view.showErrorImage();
            }
        }

        @Override
        public void a(Drawable resource, com.bumptech.glide.g.a.c transition) {
            if (listener != null) {
                listener.onLoadSuccess();
            }
            GlideImageView view = viewRef.get();
            if (view != null) {
                view.resetImage();
                view.setImageDrawable(resource);
                view.setScaleType(scaleType);
                if (resource instanceof com.bumptech.glide.load.resource.c.b_2) {
                    ((com.bumptech.glide.load.resource.c.b_2) resource).start();
                }
            }
        }
    }

    /**
     * onLoadError arrives once per failed attempt, onLoadFailed once after the retries run out,
     * and onLoadSuccess when a result arrives.
     */
    public interface LoadListener {
        void onLoadFailed();

        void onLoadCleared();

        void onLoadError();

        void onLoadSuccess();
    }

    public static class RoundedCornerTransform extends com.bumptech.glide.load.resource.bitmap.d {
        private float radius = 0f;

        /**
         * The radius is given in dp and converted to pixels once, here.
         */
        public RoundedCornerTransform(Context context, int radius) {
            super(context);
            this.radius = DisplayUtils.dp2px(context, radius);
        }

        @Override
        protected Bitmap a(com.bumptech.glide.load.b.a.c pool, Bitmap toTransform, int outWidth, int outHeight) {
            return roundBitmap(pool, toTransform);
        }

        /**
         * outWidth and outHeight are ignored, so the output matches the source size. The source is
         * painted through a clamped shader into a rounded rect, leaving the corners outside the
         * radius transparent. A pooled ARGB_8888 bitmap is used when the pool returns one,
         * otherwise a new one is created.
         */
        private Bitmap roundBitmap(com.bumptech.glide.load.b.a.c pool, Bitmap source) {
            if (source == null) return null;

            Bitmap result = pool.a(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);

            Paint paint = new Paint();
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(0f, 0f, source.getWidth(), source.getHeight()), radius, radius, paint);
            return result;
        }

        @Override
        public String a() {
            return getClass().getName() + Math.round(radius);
        }

    }
}
