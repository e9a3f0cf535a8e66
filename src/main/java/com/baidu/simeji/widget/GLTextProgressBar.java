/*
 * Draws a pill-shaped progress bar with either a centred percentage or a hint string on top. The
 * constructor reads the styling attributes, and init() creates the shared paint and starts the bar
 * full. setProgress and setDisplayMode change the value, the text and the mode, then ask for a
 * redraw. On each onDraw, the background and the filled part are painted into a fresh offscreen
 * bitmap, the bitmap is copied onto the view canvas, and the text is drawn last so it sits above
 * the bar.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.zalbetia.R;

public class GLTextProgressBar extends GLView {
    private Context context;

    private int progressColor;
    private int textSize;
    private int textColor;
    private int backgroundColor;
    private String hintText;
    private boolean textDisplayable;
    private int hintTextColor;

    private int maxProgress;
    /**
     * Formatted as a four-character right-aligned number, so 5 gives "   5%" and 100 gives "
     * 100%".
     */
    private String progressText = "0%";
    private float progress;

    /**
     * onDraw handles only these two modes; any other value leaves the bar and text undrawn.
     */
    private static final int DISPLAY_MODE_UN_PREPARE = 0;
    private static final int DISPLAY_MODE_DOWNLOADING = 2;

    private int displayMode = DISPLAY_MODE_UN_PREPARE;

    private Paint paint;
    private Path arcPath = new Path();
    private RectF arcRect = new RectF();
    private float progressWidth;
    private Rect progressTextBounds;
    private Rect hintTextBounds;

    public GLTextProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLTextProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextProgressBar);
        hintText = typedArray.getString(R.styleable.TextProgressBar_textProgressHint);
        // When the attribute is absent, the default 14 is used as a raw pixel size.
        textSize = (int) typedArray.getDimension(R.styleable.TextProgressBar_textProgressTextSize, 14);
        backgroundColor = typedArray.getColor(R.styleable.TextProgressBar_textProgressBackgroundColor, Color.WHITE);
        progressColor = typedArray.getColor(R.styleable.TextProgressBar_textProgressColor, Color.BLUE);
        textColor = typedArray.getColor(R.styleable.TextProgressBar_textProgressTextColor, Color.BLACK);
        textDisplayable = typedArray.getBoolean(R.styleable.TextProgressBar_textProgressDisplayable, true);
        hintTextColor = typedArray.getColor(R.styleable.TextProgressBar_textProgressHintColor, Color.GRAY);
        maxProgress = typedArray.getInt(R.styleable.TextProgressBar_textProgressMax, 100);
        typedArray.recycle();

        init();
    }

    private void drawBackground(Canvas canvas) {
        float radius = getHeight() / 2.0F;
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
    }

    /**
     * Fills from the left edge to progressWidth in the paint's current colour. radius is half the
     * height, so each end cap is a half circle, and one of three shapes is chosen by where
     * progressWidth falls against the caps. rectF is only used in the last case, where it is reset
     * to the full view bounds.
     */
    private void drawProgressArc(RectF rectF, Canvas canvas) {
        float radius = getHeight() / 2.0F;
        if (progressWidth < radius) {
            float sweepAngle = progressWidth / radius * 180;
            arcRect.set(0, 0, radius * 2, radius * 2);
            arcPath.reset();
            arcPath.moveTo(progressWidth, 0);
            arcPath.lineTo(progressWidth, radius * 2);
            arcPath.moveTo(progressWidth, radius);
            // The sweep grows with the width, and the start angle (360 - sweep) / 2 centres the
            // arc on 180°, the leftmost point. Height 40 gives radius 20, so progressWidth 10
            // gives a 90° sweep from 135° to 225°.
            arcPath.addArc(arcRect, (360 - sweepAngle) / 2, sweepAngle);
            canvas.drawPath(arcPath, paint);
        } else {
            // Between the caps the path is the rectangle from the left cap's centre to
            // progressWidth, plus the left half circle added as the arc from 90° to 270°.
            if (progressWidth < getWidth() - radius) {
                arcRect.set(0, 0, radius * 2, radius * 2);
                arcPath.reset();
                arcPath.moveTo(radius, 0);
                arcPath.lineTo(progressWidth, 0);
                arcPath.lineTo(progressWidth, radius * 2);
                arcPath.lineTo(radius, radius * 2);
                arcPath.moveTo(radius, radius);
                arcPath.addArc(arcRect, 90, 180);
                canvas.drawPath(arcPath, paint);
            } else {
                // Inside the right cap the whole bar is filled first, and the unfilled tail is
                // then painted over in the background colour.
                rectF.set(0, 0, getWidth(), getHeight());
                canvas.drawRoundRect(rectF, radius, radius, paint);

                if (getWidth() - progressWidth > 0) {
                    // The tail's sweep is centred on 0°, the rightmost point. Width 200, radius 20
                    // and progressWidth 190 leave 10 px, giving a 90° sweep from -45° to 45°.
                    float sweepAngle = (getWidth() - progressWidth) / radius * 180;
                    arcRect.set(getWidth() - radius * 2, 0, getWidth(), radius * 2);
                    arcPath.reset();
                    arcPath.moveTo(progressWidth, 0);
                    arcPath.lineTo(progressWidth, radius * 2);
                    arcPath.moveTo(getWidth() - radius, radius);
                    arcPath.addArc(arcRect, -(sweepAngle / 2), sweepAngle);
                    // The paint is left in the background colour; the caller resets it to
                    // the text or hint colour before drawing text.
                    paint.setColor(backgroundColor);
                    canvas.drawPath(arcPath, paint);
                }
            }
        }
    }

    /**
     * The bar shapes go to the offscreen bitmap, which is copied to the view canvas at the origin
     * before the text, so the text is never covered. The progress colour must be set after
     * drawBackground, which leaves the paint in the background colour.
     */
    private void drawProgressWithText(Canvas canvas, int x, int y, String text, Bitmap bitmap, Canvas bitmapCanvas) {
        drawBackground(bitmapCanvas);
        paint.setColor(progressColor);
        drawProgressArc(new RectF(0, 0, progressWidth, getHeight()), bitmapCanvas);
        canvas.drawBitmap(bitmap, 0, 0, null);
        paint.setColor(displayMode == DISPLAY_MODE_UN_PREPARE ? hintTextColor : textColor);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Switching to the un-prepared mode also fills the bar to maxProgress and sets the matching
     * percentage text. It uses invalidate(), so it belongs on the UI thread, whereas setProgress
     * posts its redraw.
     */
    public synchronized void setDisplayMode(int displayMode) {
        if (displayMode == DISPLAY_MODE_UN_PREPARE) {
            progress = maxProgress;
            progressText = String.format("%4s%%", maxProgress);
        }
        this.displayMode = displayMode;
        invalidate();
    }

    public void init() {
        progressTextBounds = new Rect();
        hintTextBounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setXfermode(null);
        paint.setTextAlign(Paint.Align.LEFT);
        setProgress(maxProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Progress is scaled against maxProgress: width 200, max 100 and progress 50 give 100 px.
        progressWidth = getWidth() * progress / maxProgress;
        paint.getTextBounds(progressText, 0, progressText.length(), progressTextBounds);
        paint.getTextBounds(hintText, 0, hintText.length(), hintTextBounds);
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        switch (displayMode) {
            case DISPLAY_MODE_DOWNLOADING: {
                // Subtracting the text bounds' centre from the view centre centres the text. With
                // height 40 and bounds from -10 to 0 around the baseline, centerY is -5 and the
                // baseline lands at y 25.
                drawProgressWithText(canvas,
                        getWidth() / 2 - progressTextBounds.centerX(),
                        getHeight() / 2 - progressTextBounds.centerY(),
                        progressText, bitmap, bitmapCanvas);
            }
            break;
            case DISPLAY_MODE_UN_PREPARE: {
                paint.setColor(hintTextColor);
                drawProgressWithText(canvas,
                        getWidth() / 2 - hintTextBounds.centerX(),
                        getHeight() / 2 - hintTextBounds.centerY(),
                        hintText, bitmap, bitmapCanvas);

            }
            break;
        }
    }

    /**
     * The value is stored without clamping. postInvalidate lets this run off the UI thread.
     */
    public synchronized void setProgress(int progress) {
        this.progress = progress;
        progressText = String.format("%4s%%", progress);
        postInvalidate();
    }

    public synchronized int getDisplayMode() {
        return displayMode;
    }
}
