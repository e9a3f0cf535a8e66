/*
 * Replaces emoji sequences in newly entered text with image spans from the cached emoji provider.
 * On each edit, a TextWatcher scans only the changed slice. buildEmojiSpans finds matches there by
 * trying the longest candidate first, and the spans are then set on the full text at offsets
 * shifted by the edit's start. setEmojiText converts a whole string through EmojiSpans before
 * setting it.
 */
package com.baidu.simeji.widget;

import app.emoji.filter.EmojiScene;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.baidu.simeji.App;

import java.util.ArrayList;

import app.util2.ErrorReporter;

import app.suggestion.VerticalImageSpan;

import emoji.EmojiSkinConfig;
import emoji.EmojiSpans;
import emoji.EmojiConvenient;

public class CustomEmojiEditText extends EditText {

    public CustomEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EmojiScene provider = EmojiConvenient.getInstance().getCachedProvider(App.requireInstance());
                // Only the inserted range s[start, start + count) is scanned, so text outside the
                // edit keeps its existing spans.
                CharSequence newSpannable = s.subSequence(start, start+count);
                ArrayList<EmojiMatch> spans = buildEmojiSpans(provider, (Spannable) newSpannable);
                if (spans != null && spans.size() > 0) {
                    for (EmojiMatch match : spans) {
                        ((Spannable) s).setSpan(match.span, start + match.start, start + match.start + match.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * At each position, takes a candidate length from EmojiSpans.getEmojiLength and shortens it
     * one char at a time until the provider's emoji style has a drawable for it. The scan then
     * advances past the match, or by one char when nothing matches. This makes the longest known
     * sequence win at each position.
     */
    private ArrayList<EmojiMatch> buildEmojiSpans(EmojiScene provider, Spannable spannable) {
        int length = spannable.length();
        String text = spannable.toString();
        ArrayList<EmojiMatch> result = new ArrayList<>();
        int step;
        for (int start = 0; start < length; start += step) {
            int seqLen = EmojiSpans.getEmojiLength(text, start);
            step = 1;
            String seq = null;
            // shorten the sequence until the emoji style knows it
            while (seqLen > 0) {
                seq = text.substring(start, start + seqLen);
                if (provider.getEmojiStyle().hasDrawable(seq)) {
                    break;
                }
                seqLen--;
                seq = null;
            }
            if (seqLen > 0) {
                step = seqLen;
                // end is checked against the length before charAt is called, so the index start +
                // seqLen is within the text.
                int end = start + seqLen + 2;
                // a skin tone modifier may follow the emoji
                if (EmojiSkinConfig.getInstance().hasKey(seq) && end <= length
                        && text.charAt(start + seqLen) == '\uD83C'
                        && provider.getEmojiStyle().hasDrawable(text.substring(start, end))) {
                    seq = text.substring(start, end);
                    step = seqLen + 2;
                }
            }
            // If the drawable is null, it is reported and the match is dropped; continue still
            // applies the step already chosen, so the scan resumes after the sequence rather than
            // inside it.
            if (!TextUtils.isEmpty(seq) && provider.getEmojiStyle().hasDrawable(seq)) {
                Drawable drawable = provider.getEmojiStyle().getDrawable(seq);
                if (drawable == null) {
                    ErrorReporter.report("emoji getDrawable return null" + provider.getEmojiStyle().getType() + ": emoji:" + seq);
                    continue;
                }
                VerticalImageSpan span = new VerticalImageSpan(drawable);
                EmojiMatch match = new EmojiMatch();
                match.span = span;
                match.start = start;
                match.length = step;
                result.add(match);
            }
        }
        return result;
    }

    public void setEmojiText(String text) {
        setText(EmojiSpans.toSpannable(EmojiConvenient.getInstance().getCachedProvider(App.requireInstance()), text));
    }

    /**
     * One found emoji: its span, plus a start and length relative to the scanned slice.
     */
    private static class EmojiMatch {
        VerticalImageSpan span;
        int start;
        int length;
    }
}
