/*
 * Draws a content bitmap with a blurred bitmap on top, then animates a thick rounded stroke that
 * erases the blur row by row in a zigzag to reveal the content. setBlurBitmap installs the blur,
 * recycling earlier bitmaps, and clears the path. startWipe stores the content and runs a
 * ValueAnimator that sweeps x from 0 to the width and back once per row. Each update appends a
 * point to wipePath and redraws. onDraw paints the content, then in an offscreen layer paints the
 * blur and XORs the path over it, so stroked areas turn transparent and show the content.
 */
package com.baidu.simeji.skins.customskin.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.baidu.simeji.App;

import app.util2.DisplayUtils;

public class GaussianWipeView extends View implements ValueAnimator.AnimatorUpdateListener{

    /**
     * One row height in pixels (120dp), computed when the class loads and also used as the stroke
     * width, so each sweep covers exactly one row.
     */
    private static final int ROW_HEIGHT = DisplayUtils.dpToPx(App.requireInstance(), 120.0f);

    private Bitmap contentBitmap;
    private Bitmap blurBitmap;
    /**
     * wipeRound is the row being swept; wipeActive marks the return leg, which slopes down to the
     * next row.
     */
    private int wipeRound;
    private boolean wipeActive;
    private Path wipePath = new Path();
    private Paint paint = new Paint();

    private ValueAnimator wipeAnimator;
    private OnWipeListener wipeListener;

    public GaussianWipeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GaussianWipeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // XOR drops pixels where the stroke overlaps the blur, leaving transparent holes in the
        // layer.
        PorterDuffXfermode pdf = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(ROW_HEIGHT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setXfermode(pdf);
    }

    public void startWipe(Bitmap cropBitmap) {
        if (wipeListener != null) {
            wipeListener.onWipeStart();
        }
        contentBitmap = cropBitmap;
        wipeRound = 0;
        wipeActive = false;
        wipePath.reset();
        // The path starts at the left edge, in the middle of the first row.
        wipePath.moveTo(0, ROW_HEIGHT / 2);
        // Rows = height / ROW_HEIGHT rounded. Example: height 1000px and row 360px gives 2.78, so
        // 3. The repeat listener cancels once wipeRound reaches 3, so exactly 3 sweeps play even
        // though the repeat count allows a fourth.
        int repeatCount = Math.round(1.0f * getHeight() / ROW_HEIGHT);
        // Each 600 ms play goes 0, then width, then back to 0.
        wipeAnimator = ValueAnimator.ofFloat(0, getWidth(), 0);
        wipeAnimator.setDuration(600);
        wipeAnimator.setRepeatCount(repeatCount);
        wipeAnimator.setRepeatMode(ValueAnimator.RESTART);
        final int rounds = repeatCount;
        wipeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                wipeRound++;
                if (wipeRound >= rounds) {
                    wipeAnimator.cancel();
                    if (wipeListener != null) wipeListener.onWipeEnd();
                }
            }
        });
        wipeAnimator.addUpdateListener(this);
        wipeAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // Within 20px of the right edge the return leg begins; at exactly 0, at the start of a
        // play, the path goes flat again. On the return leg y runs from the row middle down to the
        // next row's middle. Example: width 1000, value 500, row 0 gives y = 0.5H + 0.5H = H. This
        // meets the flat line of the next round at (wipeRound + 0.5) * H.
        if (Math.abs(value - getWidth()) <= 20) {
            wipeActive = true;
        } else if (value == 0) {
            wipeActive = false;
        }
        if (wipeActive) {
            wipePath.lineTo(value, (wipeRound + 0.5f) * ROW_HEIGHT + (1 - value / getWidth()) * ROW_HEIGHT);
        } else {
            wipePath.lineTo(value, (wipeRound + 0.5f) * ROW_HEIGHT);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (contentBitmap != null && !contentBitmap.isRecycled()) {
            canvas.drawBitmap(contentBitmap, 0, 0, null);
        }
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            // The separate layer keeps the XOR erasing only the blur, not the content drawn
            // beneath; restoreToCount composites the result.
            int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(blurBitmap, 0, 0, null);
            canvas.drawPath(wipePath, paint);
            canvas.restoreToCount(layer);
        }

    }

    /**
     * Recycles both current bitmaps, the content one included, so callers must not use them
     * afterwards; the new blur bitmap is then held by this view. Resetting the path makes the blur
     * cover everything again.
     */
    public void setBlurBitmap(Bitmap blurBitmap) {
        if (contentBitmap != null) {
            contentBitmap.recycle();
            contentBitmap = null;
        }
        if (this.blurBitmap != null) {
            this.blurBitmap.recycle();
            this.blurBitmap = null;
        }
        this.blurBitmap = blurBitmap;
        wipePath.reset();
        invalidate();
    }

    public void setOnWipeListener(OnWipeListener listener) {
        wipeListener = listener;
    }

    public interface OnWipeListener {
        void onWipeStart();
        void onWipeEnd();
    }
}
