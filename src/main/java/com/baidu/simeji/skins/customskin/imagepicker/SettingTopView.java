/*
 * A settings title bar. The constructor reads the SettingTop styled attributes and inflates
 * layout_setting_top as its single child. It sets the title from attribute index 0, and when index
 * 2 holds a drawable it shows a right icon in place of the right text. Later setters change the
 * back icon, the title, the right text and the click listeners, and each one does nothing when its
 * target view was not found. setBackgroundColor is sent to the inflated root rather than to this
 * container.
 */
package com.baidu.simeji.skins.customskin.imagepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facemoji.lite.indian.R;

public class SettingTopView extends LinearLayout {

    private ImageView leftIcon;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;
    private View rootView;

    public SettingTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingTop);
        initView(context, typedArray);
    }

    private void initView(Context context, TypedArray typedArray) {
        // Inflated with a null parent, so the layout root's own layout_ params are not applied.
        // addView then gives it this LinearLayout's default params.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_setting_top, null);
        addView(rootView);

        leftIcon = (ImageView) rootView.findViewById(R.id.setting_title_back);
        titleText = (TextView) rootView.findViewById(R.id.setting_title_text);
        // If the attribute is missing this yields null, and setting null shows an empty title.
        String text = typedArray.getString(0);
        titleText.setText(text);

        Drawable drawable = typedArray.getDrawable(2);
        rightIcon = (ImageView) rootView.findViewById(R.id.setting_right_icon);
        rightText = (TextView) rootView.findViewById(R.id.setting_right_text);
        // When a drawable is given, the icon replaces the right text. Otherwise both views keep
        // the visibility set in the layout.
        if (drawable != null && rightIcon != null) {
            rightIcon.setVisibility(VISIBLE);
            rightIcon.setImageDrawable(drawable);
            rightText.setVisibility(GONE);
        }
        // Recycled here, so the TypedArray must not be used after initView returns.
        typedArray.recycle();
    }

    public void setImageResource(int resourceId) {
        if (leftIcon != null) {
            leftIcon.setImageResource(resourceId);
        }
    }

    public void setLeftIconClickListener(View.OnClickListener listener) {
        if (leftIcon != null) {
            leftIcon.setOnClickListener(listener);
        }
    }

    /**
     * The same listener goes to both right-side views, so a tap works on whichever of them is
     * showing.
     */
    public void setRightIconClickListener(View.OnClickListener listener) {
        if (rightIcon != null) {
            rightIcon.setOnClickListener(listener);
        }
        if (rightText != null) {
            rightText.setOnClickListener(listener);
        }
    }

    public void setTitle(int resId) {
        // Ids of 0 or below are ignored and the current title is kept. 0 is never a valid resource
        // id.
        if (titleText != null && resId > 0) {
            titleText.setText(resId);
        }
    }

    public void setTitle(CharSequence text) {
        if (titleText != null && text != null) {
            titleText.setText(text);
        }
    }

    public void setRightVisibility(int visibility) {
        if (rightText != null) {
            rightText.setVisibility(visibility);
        }
    }

    public void setRightTitle(int resId) {
        if (rightText != null && resId > 0) {
            rightText.setText(resId);
        }
    }

    public void setRightTitle(CharSequence title) {
        if (rightText != null && title != null) {
            rightText.setText(title);
        }
    }

    public TextView getRightText() {
        return rightText;
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // The color is applied to the inflated root, which fills this container, rather than to
        // the container itself.
        rootView.setBackgroundColor(color);
    }

    public void setRightTextColor(int color) {
        if (rightText != null) {
            rightText.setTextColor(color);
        }
    }

    public void centerTitle() {
        if (titleText == null) {
            return;
        }
        ViewGroup.LayoutParams lp = titleText.getLayoutParams();
        // Only RelativeLayout params get the rule. No layout is requested here, so the change
        // shows on the next layout pass.
        if (lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }
}
