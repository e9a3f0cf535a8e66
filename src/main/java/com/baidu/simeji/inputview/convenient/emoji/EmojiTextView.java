/*
 * Shows text with emoji drawn as spans in a standard TextView. Plain String text is run through
 * EmojiSpans with the shared EmojiConvenient provider. Text that is already a non-String
 * CharSequence, such as a Spannable, is passed through unchanged.
 */
package com.baidu.simeji.inputview.convenient.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import emoji.EmojiConvenient;
import emoji.EmojiSpans;

public class EmojiTextView extends TextView {
    public EmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // In the layout editor the emoji provider is not used, so the raw text is set as-is for
        // previews.
        if (isInEditMode()) {
            super.setText(text, type);
            return;
        }
        // Empty or null text skips conversion; so does any non-String CharSequence, which keeps
        // spans a caller has already built.
        if (!TextUtils.isEmpty(text)) {
            if (text instanceof String) {
                // getProviderOrLoad may load the provider if it is not ready yet, so this call can
                // do loading work on the calling thread.
                Spannable spannable = EmojiSpans.toSpannable(EmojiConvenient.getInstance().getProviderOrLoad(getContext()), (String) text);
                // A null result from toSpannable falls back to the plain text instead of leaving
                // the view blank.
                if (spannable != null) {
                    super.setText(spannable, type);
                    return;
                }
            }
        }
        super.setText(text, type);
    }

    /**
     * 总是以默认尺寸的 emoji view 展示
     */
    public void setTextInDefaultEmojiStyle(CharSequence text) {
        if (isInEditMode()) {
            super.setText(text, BufferType.NORMAL);
            return;
        }
        if (text instanceof String) {
            // Unlike setText, this uses getCachedProvider, which does not load the provider, and
            // it always uses a NORMAL buffer whatever type the caller would otherwise pass.
            Spannable spannable = EmojiSpans.toSpannable(EmojiConvenient.getInstance().getCachedProvider(getContext()), (String) text);
            if (spannable != null) {
                super.setText(spannable, BufferType.NORMAL);
                return;
            }
        }
        super.setText(text, BufferType.NORMAL);
    }
}
