/*
 * Shows a suggestion word with an optional small badge to its right and sizes its own width to fit
 * both. The word is a SuggestedWordViewCN that ellipsizes at the start; the badge is an 8sp text
 * view, hidden at first, with a 3dp top margin. updateWidth picks the badge text from the word's
 * readingType, measures the word and the badge, and writes their sum plus the caller's space into
 * the layout params. applyStyle colours the badge only while it is visible.
 */
package com.baidu.simeji.inputview.suggestions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;

import com.android.inputmethod.latin.SuggestedWords;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;

import app.util2.DisplayUtils;

public class SuggestedWordViewJA extends GLLinearLayout {
    private GLTextView badgeView;
    private SuggestedWordViewCN wordView;

    public SuggestedWordViewJA(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestedWordViewJA(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(GLLinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        wordView = new SuggestedWordViewCN(context);
        wordView.setTextSize(18F);
        wordView.setSingleLine();
        wordView.setEllipsize(TextUtils.TruncateAt.START);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(wordView, params);

        badgeView = new GLTextView(context);
        badgeView.setTextSize(8F);
        badgeView.setSingleLine();
        badgeView.setVisibility(GLView.GONE);
        MarginLayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgeParams.topMargin = DisplayUtils.dpToPx(context, 3F);
        addView(badgeView, badgeParams);
    }

    public void setTextSize(float size) {
        wordView.setTextSize(size);
    }

    public void setKeepBold(boolean keepBold) {
        wordView.setKeepBold(keepBold);
    }

    /**
     * readingType 0 hides the badge and adds no width; 1 picks the first label, and any other
     * value the second. E.g. a 60px word, a 15px badge and space 10 give a width of 85. When no
     * params exist yet, wrap-content by match-parent params are created before the width is set.
     */
    public void updateWidth(SuggestedWords.SuggestedWordInfo suggestedWord, int space) {
        String disPlayText = suggestedWord.word;
        wordView.setText(disPlayText);
        Paint textPaint = wordView.getPaint();
        float width = textPaint.measureText(disPlayText, 0, disPlayText.length());
        float badgeViewWidth = 0;
        if (suggestedWord.readingType == 0) {
            badgeView.setVisibility(GLView.GONE);
        } else {
            badgeView.setVisibility(GLView.VISIBLE);
            String badgeText;
            if (suggestedWord.readingType == 1) {
                badgeText = "[全]";
            } else {
                badgeText = "[半]";
            }
            badgeView.setText(badgeText);
            Paint badgeViewPaint = badgeView.getPaint();
            badgeViewWidth = badgeViewPaint.measureText(badgeText, 0, badgeText.length());
        }
        GLViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) params = new GLViewGroup.LayoutParams(GLViewGroup.LayoutParams.WRAP_CONTENT, GLViewGroup.LayoutParams.MATCH_PARENT);
        params.width = (int) (width + badgeViewWidth + space);
        setLayoutParams(params);
    }

    /**
     * A badge that is hidden when this runs keeps its old colour and typeface, so this call should
     * follow updateWidth whenever the badge may become visible.
     */
    public void applyStyle(ColorStateList colorStateList, Typeface typeface) {
        wordView.setTextColor(colorStateList);
        wordView.setTypeface(typeface);
        if (badgeView.getVisibility() == GLView.VISIBLE) {
            badgeView.setTextColor(colorStateList);
            badgeView.setTypeface(typeface);
        }
    }
}
