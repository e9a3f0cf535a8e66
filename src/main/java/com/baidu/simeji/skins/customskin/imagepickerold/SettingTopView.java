/*
 * Builds a title bar by inflating layout_setting_top into this LinearLayout and filling it from
 * the SettingTop styled attributes; a supplied drawable shows the right icon and hides the right
 * text. The setters forward text, colour, visibility and click listeners to the inner views, each
 * skipping the call when its view was not found.
 */
package com.baidu.simeji.skins.customskin.imagepickerold;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.facemoji.lite.indian.R;

public class SettingTopView extends LinearLayout {
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView rightText;
    private TextView titleText;
    private View rootView;

    public SettingTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews reads this array and recycles it, so it must not be used once that call
        // returns.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.zalbetia.R.styleable.SettingTop);
        initViews(context, typedArray);
    }

    private void initViews(Context context, TypedArray typedArray) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so its root layout parameters are ignored, and then added as
        // a child of this layout.
        this.rootView = layoutInflater.inflate(R.layout.layout_setting_top, null);
        addView(rootView);
        this.leftIcon = this.rootView.findViewById(R.id.setting_title_back);
        this.titleText = this.rootView.findViewById(R.id.setting_title_text);
        // Indices 2 and 1 are positions in the SettingTop styleable array; a missing title
        // attribute gives null, which shows as empty text.
        this.titleText.setText(typedArray.getString(2));
        Drawable drawable = typedArray.getDrawable(1);
        this.rightIcon = this.rootView.findViewById(R.id.setting_right_icon);
        this.rightText = this.rootView.findViewById(R.id.setting_right_text);
        if (drawable != null && this.rightIcon != null) {
            this.rightIcon.setVisibility(VISIBLE);
            this.rightIcon.setImageDrawable(drawable);
            this.rightText.setVisibility(GONE);
        }
        typedArray.recycle();
    }

    public TextView getRightText() {
        return this.rightText;
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Overridden to colour the inflated rootView instead of this LinearLayout.
        this.rootView.setBackgroundColor(color);
    }

    public void setImageResource(int resId) {
        if (this.leftIcon != null)
            this.leftIcon.setImageResource(resId);
    }

    public void setLeftIconClickListener(OnClickListener listener) {
        if (this.leftIcon != null)
            this.leftIcon.setOnClickListener(listener);
    }

    /**
     * One listener serves both right-side views, so it fires whether the icon or the text is the
     * one showing.
     */
    public void setRightIconClickListener(OnClickListener listener) {
        if (this.rightIcon != null)
            this.rightIcon.setOnClickListener(listener);
        if (this.rightText != null)
            this.rightText.setOnClickListener(listener);
    }

    public void setRightTextColor(int color) {
        if (this.rightText != null)
            this.rightText.setTextColor(color);
    }

    /**
     * Ids of 0 or below are ignored and the current text stays; the CharSequence overload likewise
     * ignores null.
     */
    public void setRightTitle(int resId) {
        if (this.rightText != null && resId > 0)
            this.rightText.setText(resId);
    }

    public void setRightTitle(CharSequence sequence) {
        if (this.rightText != null && sequence != null) {
            this.rightText.setText(sequence);
        }
    }

    public void setRightVisibility(int visibility) {
        if (this.rightText != null)
            this.rightText.setVisibility(visibility);
    }

    /**
     * Same rule for the title: non-positive ids and null sequences leave it unchanged.
     */
    public void setTitle(int resId) {
        if (this.titleText != null && resId > 0)
            this.titleText.setText(resId);
    }

    public void setTitle(CharSequence sequence) {
        if (this.titleText != null && sequence != null)
            this.titleText.setText(sequence);
    }
}
