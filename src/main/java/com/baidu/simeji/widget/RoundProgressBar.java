/*
 * Draws a circular progress indicator over an ImageView. A background circle is drawn first, then
 * the progress from the top, clockwise, as either an outlined arc or a filled pie wedge. Colours,
 * stroke width, max and style come from attributes and can be changed by setters. Only setProgress
 * requests a redraw.
 */
package com.baidu.simeji.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalbetia.R;

@SuppressLint("DrawAllocation")
public class RoundProgressBar extends ImageView {
    private Context context;

    private Paint paint;
    private int circleColor;
    private int progressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private int max;
    private int progress;
    private boolean textIsDisplayable;
    private int progressStyle;

    private static final int STROKE = 0;
    private static final int FILL = 1;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        this.context = context;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        paint = new Paint();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        circleColor = typedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.GRAY);
        progressColor = typedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        textColor = typedArray.getColor(R.styleable.RoundProgressBar_roundTextColor, Color.GREEN);
        textSize = typedArray.getDimension(R.styleable.RoundProgressBar_roundTextSize, 15);
        roundWidth = typedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        max = typedArray.getInteger(R.styleable.RoundProgressBar_roundMax, 100);
        textIsDisplayable = typedArray.getBoolean(R.styleable.RoundProgressBar_roundTextIsDisplayable, true);
        // 0 draws an outlined arc and 1 a filled wedge; other values draw only the background
        // circle.
        progressStyle = typedArray.getInt(R.styleable.RoundProgressBar_roundStyle, 0);
        typedArray.recycle();
    }

    public int getCricleColor() {
        return circleColor;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The vertical centre also uses the width, so the drawing assumes a square view. The
        // radius is pulled in by half the stroke so the stroke stays inside: width 100 and
        // roundWidth 5 give centre 50 and radius (int) 47.5 = 47.
        int center = getWidth() / 2;
        int radius = (int) (center - roundWidth / 2);

        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(center, center, radius, paint);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(progressColor);
        RectF oval = new RectF(center - radius, center - radius, center
                + radius, center + radius);
        float sweepAngle;
        // Integer arithmetic truncates the angle: progress 1 of 7 gives 51°, not 51.4°. A max of
        // 0 draws no progress.
        sweepAngle = max != 0 ? 360 * progress / max : 0;
        switch (progressStyle) {
            case STROKE:
                paint.setStyle(Paint.Style.STROKE);
                // Starting at -90° puts zero at the top: progress 25 of 100 gives a 90° sweep
                // ending at the right.
                canvas.drawArc(oval, -90, sweepAngle, false, paint);
                break;
            case FILL:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (0 != progress)
                    canvas.drawArc(oval, -90, sweepAngle, true, paint);
                break;
        }
    }

    public void setCricleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * This neither clamps the current progress nor redraws.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * Clamps to 0..max, so with max 100 a value of 150 becomes 100 and -5 becomes 0, then posts a
     * redraw that may be requested from any thread.
     */
    public synchronized void setProgress(int progress) {
        progress = progress < 0 ? 0 : progress;
        progress = progress > this.max ? this.max : progress;

        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * This and the other style setters only store the value, which shows on the next draw.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setProgressColorResource(int resId) {
        progressColor = context.getResources().getColor(resId);
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextIsDisplayable(boolean isDisplayable) {
        this.textIsDisplayable = isDisplayable;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
