/*
 * A TextView that renders plain String text through the emoji span builder, using the app's cached
 * emoji provider. Other CharSequence types, a null result from the builder, and layout-editor
 * preview fall back to the normal setText.
 */
package com.baidu.simeji.util.abtesthelper;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.TextView;

import emoji.EmojiConvenient;
import emoji.EmojiSpans;

public class MockEmojiTextView extends TextView {
    /**
     * Passed to the span builder on each String setText, so changing it affects only text set
     * afterwards.
     */
    private boolean emojiMixed = false;
    public void setEmojiMixed(boolean emojiMixed) {
        this.emojiMixed = emojiMixed;
    }

    public MockEmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MockEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!isInEditMode()) {
            if (text instanceof String) {
                Spannable spannable = EmojiSpans.buildSpannable(EmojiConvenient.getInstance().getCachedProvider(this.getContext()), (String)text, emojiMixed);
                if (spannable != null) {
                    super.setText(spannable, type);
                    return;
                }
            }
        }
        super.setText(text, type);
    }
}
