/*
 * View helpers: swapping a ViewGroup's child, shrinking text to fit after layout, converting
 * Drawables to Bitmaps and scaling them, and starting an endless spin.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app3.CommonApplication;

public class ViewUtils {

    public static void replaceChildView(ViewGroup display, View contentView) {
        replaceChildViewWithParams(display, contentView, null);
    }

    public static void replaceChildViewWithParams(ViewGroup display, View contentView,
                                                  ViewGroup.LayoutParams layoutParams) {
        if (display == null || contentView == null) {
            return;
        }
        // If the view is already the only child, nothing changes and a needless remove-and-add
        // relayout is skipped.
        if (display.getChildCount() == 1 && display.getChildAt(0) == contentView) {
            return;
        }
        display.removeAllViews();
        // The view must first leave any old parent, because addView throws IllegalStateException
        // when the child still has one.
        ViewUtils.removeFromParent(contentView);
        if (layoutParams != null) {
            display.addView(contentView, layoutParams);
        } else {
            display.addView(contentView);
        }
    }

    /**
     * Shrinks the text once, after the first layout with a known width, in 2px steps until it fits
     * between the paddings or cannot shrink further. A width of 0 removes the listener without scaling.
     */
    public static void autoScaleText(final TextView textView) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int width = textView.getMeasuredWidth();
                if (width < 0) {
                    return;
                }
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                Paint paint = new Paint(textView.getPaint());
                String text = textView.getText().toString();
                float textSize = textView.getTextSize();

                if (width > 0) {
                    int availableWidth = width - textView.getPaddingLeft() - textView.getPaddingRight();
                    paint.setTextSize(textSize);
                    // For example, 40px text that measures 260px in a 200px space is cut to 38,
                    // then 36, and so on until it fits or reaches 2px.
                    while (textSize > 2 && paint.measureText(text) > availableWidth) {
                        textSize = textSize - 2;
                        paint.setTextSize(textSize);
                    }
                    // TextView.setTextSize(float) reads its argument as sp, so the pixel size is
                    // converted first. 36px at a scaled density of 3 becomes 12sp.
                    textSize = DisplayUtils.pxToSp(textView.getContext(), textSize);
                    textView.setTextSize(textSize);
                }
            }
        });
    }

    /**
     * 将该{@link View}从其父{@link ViewGroup}中移除。
     * */
    public static void removeFromParent(@Nullable View view) {
        // A null view, or a parent that is not a ViewGroup, is left alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Intrinsic width and height must be positive, or createBitmap throws. scaleDrawable checks
     * this before calling. Non-opaque drawables get ARGB_4444 so alpha is kept. Opaque ones get
     * RGB_565.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static void startRotating(View view) {
        // Turns from 360 to 0 degrees around the view's centre, which is counter-clockwise, one
        // turn per second, forever. Clearing first replaces any running animation.
        RotateAnimation rotateAnim = new RotateAnimation(360f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setDuration(1000);
        view.clearAnimation();
        view.startAnimation(rotateAnim);
    }

    /**
     * 把一个Drawable变为指定大小
     *
     * @param drawable 需要缩放的图片
     * @param newWidth 需要变为的宽度
     * @param newHeight 需要变为的高度
     * @return 返回新的Drawable
     */
    public static Drawable scaleDrawable(Drawable drawable, int newWidth, int newHeight) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without a usable intrinsic size, such as plain colours reporting -1, are
        // returned unchanged.
        if (width <= 0 || height <= 0) {
            return drawable;
        }
        Bitmap oldbmp = ViewUtils.drawableToBitmap(drawable);

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();

        // resize the Bitmap
        float scaleWidth = ((float) newWidth) / width;
        // Each axis scales on its own, so the aspect ratio may change: 100x50 to 200x200 gives
        // factors of 2.0 and 4.0.
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);

        // The true filter flag smooths the resampled pixels.
        return new BitmapDrawable(CommonApplication.requireApplication().getResources(), newbmp);
    }

}
