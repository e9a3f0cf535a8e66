/*
 * Shows text with emoji spans in a GL-rendered text view. String text is converted through
 * EmojiSpans with the shared EmojiConvenient provider before it reaches GLTextView, and any other
 * CharSequence is set unchanged. Ellipsizing is cleared on each set on older platform levels.
 */
package com.baidu.simeji.inputview.convenient.emoji;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextViewExt;

import emoji.EmojiConvenient;
import emoji.EmojiSpans;

public class GLEmojiTextView extends GLTextView {
    public GLEmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, GLTextViewExt.BufferType type) {
        // Ellipsizing is turned off on API 22 and lower before the text is set
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
            setEllipsize(null);
        }
        // The layout editor gets the raw text, because the emoji provider is not used there.
        if (isInEditMode()) {
            super.setText(text, type);
            return;
        }
        // Empty Strings are also sent to toSpannable here, unlike EmojiTextView.setText; a null
        // result falls back to the plain text.
        if (text instanceof String) {
            Spannable spannable = EmojiSpans.toSpannable(EmojiConvenient.getInstance().getProviderOrLoad(getContext()), (String) text);
            if (spannable != null) {
                super.setText(spannable, type);
                return;
            }
        }
        super.setText(text, type);
    }

}
