/*
 * Shrinks its text so one line fits the width. It measures the text at 20sp and compares that
 * width with the space inside the padding. If the text is too wide, it scales the size down in
 * proportion, never below 14sp, and measures again.
 */
package com.baidu.simeji.emotion;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A text view whose text is ellipsized in the middle and drawn bold while selected.
 */
public class EmotionTextView extends TextView {

    public EmotionTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void invalidate() {
        if (!measuring)
            super.invalidate();
    }

    private TextPaint measurePaint = new TextPaint();
    // set while measuring, so that text size changes there request no layout or redraw
    private boolean measuring;

    /**
     * Each pass starts again from 20sp, so a shorter new text grows back to full size. Example: an
     * inner width of 100px and text 200px wide at 20sp gives 20*100/200 = 10, which is raised to
     * the 14sp floor; text 125px wide gives 16sp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuring = true;
        setTextSize(20);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final float mx = 20;
        measurePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mx, getContext().getResources().getDisplayMetrics()));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0) {
            float cw = measurePaint.measureText(getText().toString());
            if (cw > width) {
                float mxs = Math.max(14, mx * width / cw);
                setTextSize(mxs);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        measuring = false;
    }

    @Override
    public void requestLayout() {
        if (!measuring)
            super.requestLayout();
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            setTypeface(Typeface.DEFAULT);
        }
        super.setSelected(selected);
    }

    /**
     * Reapplies the middle ellipsis on every text change and forces a new measure, so the fitted
     * size is worked out again for the new text.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
        requestLayout();
        invalidate();
    }
}
