/*
 * A horizontal progress bar that paints centered text over itself and changes the text color where
 * the filled part ends. The constructor reads the styled attributes, and initPaint builds the
 * paint plus a two-layer drawable: a rounded background and a left-clipped progress fill. State 0
 * draws labelText, and state 2 draws a percent string that setProgress keeps current. onDraw draws
 * the text once on the canvas, then again into an offscreen bitmap. There an SRC_IN rectangle, as
 * wide as the progress, recolors only the covered glyph pixels, and the bitmap is laid over the
 * canvas.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.facemoji.lite.indian.R;

public class TextProgressBar extends ProgressBar {

    private Paint paint;

    private String labelText;
    private String percentText = "0%";
    /**
     * onDraw handles only 0 and 2; any other value draws no text.
     */
    private int stateType = 0; // 0:label  2:progress
    private int textColor;
    private int progressColor;
    private int backColor;
    private float cornerRadius;
    private int textSize;
    private boolean useProgressColor;

    private Rect percentTextBounds;
    private Rect labelTextBounds;
    private PorterDuffXfermode xfermode;

    private float progressValue;
    private float progressWidth;

    private Context context;

    private int maxProgress;

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextProgressBar);
        labelText = typedArray.getString(1);
        if (labelText == null) {
            labelText = "";
        }
        // getDimension returns pixels, so the default of 14 is also taken as pixels.
        textSize = (int) typedArray.getDimension(0, 14);
        backColor = typedArray.getColor(2, Color.WHITE);
        progressColor = typedArray.getColor(3, Color.BLUE);
        useProgressColor = typedArray.getBoolean(6, true);
        textColor = typedArray.getColor(4, Color.GRAY);
        // Read as a plain float rather than a dimension, so the radius is used as raw pixels.
        cornerRadius = typedArray.getFloat(5, 6);
        maxProgress = typedArray.getInt(7, 100);
        typedArray.recycle();
        initPaint();
    }

    public synchronized void setStateType(int stateType) {
        if (stateType == 0) {
            // super.setProgress skips the override, so percentText is set by hand just below. In
            // label state the bar is filled to maxProgress.
            super.setProgress(maxProgress);
            progressValue = maxProgress;
            // %4s pads to a width of four characters. maxProgress 100 gives " 100%", and 5 would
            // give "   5%".
            percentText = String.format("%4s%%", maxProgress);
        }
        this.stateType = stateType;
        invalidate();
    }

    public synchronized int getStateType() {
        return this.stateType;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // onDraw treats this raw value as a percentage of the view width.
        progressValue = progress;
        percentText = String.format("%4s%%", progress);
        super.setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a width of 300 and progress 40 give a progressWidth of 120 pixels.
        progressWidth = (float) getWidth() * progressValue / 100;
        paint.getTextBounds(percentText, 0, percentText.length(), percentTextBounds);
        paint.getTextBounds(labelText, 0, labelText.length(), labelTextBounds);
        // A new full-size ARGB bitmap is made on every draw to hold the second text pass.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasText = new Canvas(bitmap);
        switch (stateType) {
            case 0:
                paint.setColor(textColor);
                // Subtracting the text bounds' center from the view center centers the text both
                // ways. For example, width 300 and a bounds centerX of 40 put the text's left edge
                // at 110.
                drawClippedText(canvas, getWidth() / 2 - labelTextBounds.centerX(), getHeight() / 2 - labelTextBounds.centerY(), labelText, bitmap, canvasText);
                break;
            case 2:
                drawClippedText(canvas, getWidth() / 2 - percentTextBounds.centerX(), getHeight() / 2 - percentTextBounds.centerY(), percentText, bitmap, canvasText);
                break;
        }
    }

    /**
     * Draws the text on the canvas in progressColor, or in textColor when useProgressColor is
     * false, and draws it again into the bitmap. The SRC_IN rectangle keeps only bitmap pixels
     * that text already covers and paints them textColor from x 0 to progressWidth. Laying the
     * bitmap over the canvas then leaves text on the filled part in textColor and the rest in the
     * first color.
     */
    private void drawClippedText(Canvas canvas, int left, int top, String text, Bitmap bitmap, Canvas canvasText) {
        if (useProgressColor) {
            paint.setColor(progressColor);
        } else {
            paint.setColor(textColor);
        }
        canvas.drawText(text, left, top, paint);
        canvasText.drawText(text, left, top, paint);
        paint.setXfermode(xfermode);
        paint.setColor(textColor);
        canvasText.drawRect(new RectF(0, 0, progressWidth, getHeight()), paint);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Clears the xfermode and resets the color so the shared paint is normal again for the
        // next measure and draw.
        paint.setXfermode(null);
        paint.setColor(progressColor);
    }

    public void initPaint() {
        percentTextBounds = new Rect();
        labelTextBounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setXfermode(null);
        paint.setTextAlign(Paint.Align.LEFT);
        setupProgressDrawable(backColor, progressColor, textColor, cornerRadius, useProgressColor);
    }


    /**
     * Stores the colors and radius, then builds a LayerDrawable whose background and progress ids
     * are what ProgressBar looks up to draw the track and to clip the fill. The ClipDrawable shows
     * a left-anchored slice that follows the level ProgressBar sets.
     */
    public void setupProgressDrawable(final int bgColor, final int secondColor, int newTextColor, float newRadius, boolean useSecondColor) {
        backColor = bgColor;
        progressColor = secondColor;
        textColor = newTextColor;
        useProgressColor = useSecondColor;
        cornerRadius = newRadius;
        Drawable[] layer = new Drawable[2];
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(backColor);
        backgroundDrawable.setCornerRadius(newRadius);
        backgroundDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setColor(progressColor);
        progressDrawable.setCornerRadius(newRadius);
        progressDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        final ClipDrawable clip = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        layer[0] = backgroundDrawable;
        layer[1] = clip;
        LayerDrawable progressLayerDrawable = new LayerDrawable(layer);
        progressLayerDrawable.setId(0, android.R.id.background);
        progressLayerDrawable.setId(1, android.R.id.progress);
        setProgressDrawable(progressLayerDrawable);
        // Goes through the override, so percentText also becomes the maximum, for example " 100%"
        // for 100.
        setProgress(maxProgress);
    }
}
