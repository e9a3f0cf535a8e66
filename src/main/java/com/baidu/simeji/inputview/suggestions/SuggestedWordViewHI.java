/*
 * Wraps one centred SuggestedWordViewCN in a horizontal layout and sets the layout's width to the
 * word's measured text plus extra space from the caller. updateWidth sets the text, measures it
 * with the inner view's paint and writes the width into the existing layout params. applyStyle,
 * setTextSize and setKeepBold pass straight through to the inner view.
 */
package com.baidu.simeji.inputview.suggestions;

import app.emoji.filter.EmojiScene;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;

import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;

import app.ime.AppState;

import emoji.EmojiConvenient;
import emoji.EmojiSpans;

public class SuggestedWordViewHI extends GLLinearLayout {
    private SuggestedWordViewCN candidateView;

    public SuggestedWordViewHI(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestedWordViewHI(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(GLLinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        candidateView = new SuggestedWordViewCN(context);
        candidateView.setTextSize(20F);
        candidateView.setSingleLine();

        GLLinearLayout.LayoutParams params = new GLLinearLayout.LayoutParams(
                GLLinearLayout.LayoutParams.WRAP_CONTENT,
                GLLinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(candidateView, params);
    }

    public void setTextSize(float size) {
        candidateView.setTextSize(size);
    }

    public void setKeepBold(boolean keepBold) {
        candidateView.setKeepBold(keepBold);
    }

    /**
     * A null word is ignored. The layout params must already exist, since the width is written
     * into them directly. Before Lollipop, words of kind 11 or flagged isEmoji are sized from the
     * width of the string "[全]" instead of their own text: once when the scene recognises the text
     * as emoji, and four times otherwise. E.g. if that string measures 30px and space is 10, a
     * word not recognised as emoji gets a width of 130.
     */
    public void updateWidth(SuggestedWords.SuggestedWordInfo suggestedWord, int space) {
        if (suggestedWord != null) {
            String disPlayText = suggestedWord.word;
            candidateView.setText(disPlayText);
            Paint paint = candidateView.getPaint();
            float textWidth = paint.measureText(disPlayText, 0, disPlayText.length());
            GLViewGroup.LayoutParams params = getLayoutParams();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                    && (suggestedWord.getKind() == 11
                    || suggestedWord.isEmoji)) {
                EmojiScene globalSpellSession = EmojiConvenient.getInstance().loadAndGetProvider(AppState.getContext());
                textWidth = (int) paint.measureText("[全]");
                if (!EmojiSpans.isEmoji(globalSpellSession, disPlayText)) {
                    textWidth = 4 * textWidth;
                }
            }
            params.width = (int) (textWidth + space);
            setLayoutParams(params);
        }
    }

    public void applyStyle(ColorStateList colorStateList, Typeface typeface) {
        candidateView.setTextColor(colorStateList);
        candidateView.setTypeface(typeface);
    }
}
