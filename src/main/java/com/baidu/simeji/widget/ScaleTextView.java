/*
 * Text view that shrinks its font until a single line fits the measured width, and turns plain
 * strings into emoji spans before showing them. The shrink runs after the normal measure pass and
 * can be turned off with setAutoScale.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util2.DisplayUtils;

import emoji.EmojiSpans;
import emoji.EmojiConvenient;

public class ScaleTextView extends TextView {

    private Paint measurePaint = new Paint();

    private boolean autoScale = true;

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (autoScale) {
            int width = getMeasuredWidth();
            if (width > 0) {
                // Measuring on a copy keeps the view's own paint unchanged during the search.
                measurePaint.set(getPaint());
                String text = getText().toString();
                float textSize = getTextSize();
                int availableWidth = width - getPaddingLeft() - getPaddingRight();
                measurePaint.setTextSize(textSize);
                boolean isAdjust = false;
                // Shrink the text size until the text fits the available width
                while (textSize > 1 && measurePaint.measureText(text) > availableWidth) {
                    textSize = textSize - 1;
                    measurePaint.setTextSize(textSize);
                    isAdjust = true;
                }
                // The search starts from the current size and only ever shrinks it, so once
                // reduced the text stays smaller even if later text would fit. With width 200 and
                // padding 10 on each side, the text must measure at most 180 px.
                if (isAdjust) {
                    setTextSize(DisplayUtils.pxToSp(getContext(), textSize));
                }
            }
        }
    }

    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only String values, outside the layout editor, go through the emoji conversion; spanned
        // text and a null conversion result fall through to the plain setter.
        if (!isInEditMode() && text instanceof String) {
            Spannable spannable = EmojiSpans.toSpannable(EmojiConvenient.getInstance().getCachedProvider(getContext()), (String) text);
            if (spannable != null) {
                super.setText(spannable, type);
                return;
            }
        }
        super.setText(text, type);
    }
}
