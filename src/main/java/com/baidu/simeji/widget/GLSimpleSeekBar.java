/*
 * Horizontal seek bar drawn directly on a canvas: a progress-colored line left of a round thumb
 * and a track-colored line to its right. XML attributes set the colors, thumb radius, stroke
 * width, max and starting progress. onMeasure fixes the track length. onDraw uses it to place the
 * thumb, and onTouchEvent uses it to turn a touch x into progress. Both setProgress and touches
 * notify the listener, and fromUser tells the two apart.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.zalbetia.R;

public class GLSimpleSeekBar extends GLView {

    /**
     * setProgress stores values even outside 0..max; onDraw clamps only the drawn position.
     */
    private int progress;

    /**
     * Width minus horizontal padding minus one thumb diameter, so the thumb stays inside the
     * padded area at both ends. Set only in onMeasure.
     */
    private int trackLength;

    private int max;

    private float thumbRadius;

    private float strokeWidth;

    private int thumbColor;

    private int trackColor;

    private int progressColor;

    private Paint trackPaint;

    private Paint thumbPaint;

    private RectF thumbRect = new RectF();

    private OnProgressChangeListener progressListener;

    private int measuredWidth;

    /**
     * Kept because onDraw centers the track and thumb vertically on it.
     */
    private int measuredHeight;

    public interface OnProgressChangeListener {
        void onProgressChanged(GLSimpleSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(GLSimpleSeekBar seekBar);

        void onStopTrackingTouch(GLSimpleSeekBar seekBar);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * The color setters do not invalidate, so a new color appears on the next redraw.
     */
    public void setThumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
    }

    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public GLSimpleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLSimpleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GLSimpleSeekBar, defStyleAttr, 0);
        thumbColor = typedArray.getColor(R.styleable.GLSimpleSeekBar_seekThumbColor, Color.BLACK);
        trackColor = typedArray.getColor(R.styleable.GLSimpleSeekBar_seekTrackColor, Color.GRAY);
        progressColor = typedArray.getColor(R.styleable.GLSimpleSeekBar_seekProgressColor, Color.RED);
        // The radius defaults to 8 dp and the stroke to 2 dp, both converted with the display
        // density.
        thumbRadius = typedArray.getDimensionPixelSize(R.styleable.GLSimpleSeekBar_seekThumbRadius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.GLSimpleSeekBar_seekStrokeWidth, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        max = typedArray.getInt(R.styleable.GLSimpleSeekBar_seekMax, 100);
        progress = typedArray.getInt(R.styleable.GLSimpleSeekBar_seekProgress, 0);
        typedArray.recycle();
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact width, the view wraps to one thumb diameter plus padding, which leaves
        // trackLength at 0.
        if (widthMode != MeasureSpec.EXACTLY) {
            measuredWidth = (int) (getPaddingLeft() + thumbRadius * 2 + getPaddingRight());
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            measuredHeight = (int) (getPaddingTop() + thumbRadius * 2 + getPaddingBottom());
        }
        trackLength = (int) (measuredWidth - getPaddingLeft() - getPaddingRight() - thumbRadius * 2);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float real;
        // Progress 150 with max 100 gives 1.5, which is drawn at the right end.
        float percent = (progress * 1.0f) / max;
        if (percent < 0) {
            real = 0;
        } else if (percent > 1) {
            real = 1;
        } else {
            real = percent;
        }
        float leftStartX = getPaddingLeft();
        float rightEndX = trackLength + leftStartX;
        // The track line sits half a stroke below the vertical center.
        float y = (measuredHeight + strokeWidth) / 2.0f;
        // Example: left padding 10, trackLength 200 and progress 50 of 100 put the thumb center at
        // 10 + 0.5 * 200 = 110.
        float centerX = leftStartX + real * trackLength;
        float centerY = measuredHeight / 2.0f;
        trackPaint.setColor(progressColor);
        // Skips the progress line when the thumb's left edge has not passed the track start, as at
        // progress 0.
        if (leftStartX < centerX - thumbRadius) {
            canvas.drawLine(leftStartX, y, centerX - thumbRadius, y, trackPaint);
        }
        trackPaint.setColor(trackColor);
        canvas.drawLine(centerX + thumbRadius, y, rightEndX, y, trackPaint);
        thumbPaint.setColor(thumbColor);
        // The corner radius equals half the side, so the square draws as a circle; the box is
        // shifted 3 pixels left of the computed center.
        thumbRect.set(centerX - thumbRadius - 3f, centerY - thumbRadius, centerX + thumbRadius - 3f, centerY + thumbRadius);
        canvas.drawRoundRect(thumbRect, thumbRadius, thumbRadius, thumbPaint);
    }

    private void updateProgressFromX(float x) {
        // Reverses onDraw's mapping. With padding 10, radius 8, track 200 and max 100, x = 118
        // gives (118 - 10 - 8) * 100 / 200 = 50.
        int progress = (int) ((x - getPaddingLeft() - thumbRadius) * max / trackLength);
        if (progress < 0) {
            progress = 0;
        } else if (progress > max) {
            progress = max;
        }
        // The listener fires only on a real change, but the view redraws on every touch sample.
        if (this.progress != progress) {
            this.progress = progress;
            if (progressListener != null) {
                progressListener.onProgressChanged(this, this.progress, true);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar still returns true, consuming touches without changing progress.
        if (!isEnabled()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start callback comes before the first progress update, so listeners see the
                // drag begin first.
                if (progressListener != null) {
                    progressListener.onStartTrackingTouch(this);
                }
                updateProgressFromX(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgressFromX(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (progressListener != null) {
                    progressListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Returning true for every action keeps the later move and up events coming to this view.
        return true;
    }

    public void setProgress(int progress) {
        // Unlike touch input, this value is not clamped, and the view redraws only when the value
        // changes.
        if (this.progress != progress) {
            this.progress = progress;
            if (progressListener != null) {
                progressListener.onProgressChanged(this, this.progress, false);
            }
            invalidate();
        }
    }
}
