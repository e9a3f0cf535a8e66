/*
 * Shows a button that commits the emoji manager's translatedText through the
 * CandidateActionListener when tapped and logs an event. Theme changes recolour the button's
 * pressed background, its text and its icon from the candidate suggestion text colour.
 */
package com.baidu.simeji.inputview.candidate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import app.keyboard.action.CandidateActionListener;
import app.ui.color.TintedDrawableLite;

public class CandidateTranslateEmojiView extends GLLinearLayout implements GLView.OnClickListener, ThemeManager.ThemeChangeListener {
    private CandidateActionListener actionListener;
    private GLView undoLayout;
    private GLTextView textView;
    private GLImageView iconView;

    public CandidateTranslateEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    public void onClick(GLView view) {
        String text = InputViewSwitcher.getInstance().getIme().getEmojiManager().translatedText;

        actionListener.commitCandidateText(text, 2);
        StatisticManager2.onEvent(100674);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        undoLayout = this.findViewById(R.id.undo_layout);
        textView = (GLTextView) this.findViewById(R.id.undo_text);
        iconView = (GLImageView) this.findViewById(R.id.undo_icon);
        undoLayout.setOnClickListener(this);
    }

    @Override
    public void onThemeChanged2(ThemeConfig theme) {
        if (theme != null) {
            ColorStateList textColor = theme.getColorStateList("candidate", "suggestion_text_color");
            StateListDrawable bg = new StateListDrawable();
            ColorDrawable trans = new ColorDrawable();
            trans.setAlpha(0);

            ColorDrawable selectBg = new ColorDrawable();
            // Falls back to 0, so with no selected colour the pressed background becomes faint
            // black, 0x32000000.
            int typicalSelector = textColor.getColorForState(new int[]{android.R.attr.state_selected}, 0);
            int alpha = 0x32;
            // Sets the alpha byte to 0x32 (50 of 255), e.g. 0x00FF0000 becomes 0x32FF0000.
            selectBg.setColor((typicalSelector & 0x00FFFFFF) | (alpha << 24));
            bg.addState(new int[]{android.R.attr.state_pressed}, selectBg);
            bg.addState(new int[]{android.R.attr.state_enabled}, trans);
            undoLayout.setBackgroundDrawable(bg);

            textView.setTextColor(textColor);
            // The same colour list tints the icon, so the icon and the text follow the same
            // states.
            ColorStateList colorStateList = theme.getColorStateList("candidate", "suggestion_text_color");
            Drawable icon = getResources().getDrawable(R.drawable.icn_emoji_translate_undo);
            TintedDrawableLite tintedIcon = new TintedDrawableLite(icon, colorStateList);
            iconView.setImageDrawable(tintedIcon);
        }
    }

    public void setActionListener(CandidateActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
