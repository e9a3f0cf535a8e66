/*
 * A title bar that inflates layout_setting_top into itself and offers setters for its back icon,
 * title and right-hand text or icon. The constructor reads the styled attributes: index 2 gives
 * the initial title, and index 1 gives an optional right icon that, when present, is shown in
 * place of the right text. Each setter does nothing if its target view is missing. The resource-id
 * title setters also skip ids of 0 or below, and the text setters skip null.
 */
package com.baidu.simeji.skins.customskin.imagepicker.album;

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
    private ImageView backIcon;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;
    private View container;

    public SettingTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView recycles this array, so it must not be read after that call.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.zalbetia.R.styleable.SettingTop);
        initView(context, ta);
    }

    private void initView(Context context, TypedArray ta) {

        // Inflated without a parent and then added, so addView supplies default layout parameters
        // instead of the XML root's.
        container = LayoutInflater.from(context).inflate(R.layout.layout_setting_top, null);
        addView(container);
        backIcon = (ImageView) container.findViewById(R.id.setting_title_back);
        titleText = (TextView) container.findViewById(R.id.setting_title_text);
        String titleTextStr = ta.getString(2);
        titleText.setText(titleTextStr);

        Drawable rightIconDrawable = ta.getDrawable(1);
        rightIcon = (ImageView) container.findViewById(R.id.setting_right_icon);
        rightText = (TextView) container.findViewById(R.id.setting_right_text);
        if (rightIconDrawable != null && rightIcon != null) {
            rightIcon.setVisibility(VISIBLE);
            rightIcon.setImageDrawable(rightIconDrawable);
            rightText.setVisibility(GONE);
        }

        ta.recycle();
    }

    public TextView getRightText() {
        return rightText;
    }

    /**
     * Colours the inflated container rather than this layout itself.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        container.setBackgroundColor(color);
    }

    public void setImageResource(int resId) {
        if (backIcon != null) {
            backIcon.setImageResource(resId);
        }
    }

    public void setLeftIconClickListener(View.OnClickListener onClickListener) {
        if (backIcon != null) {
            backIcon.setOnClickListener(onClickListener);
        }
    }

    /**
     * One listener serves both right-hand views, so it fires for whichever of the icon or the text
     * is visible.
     */
    public void setRightIconClickListener(OnClickListener onClickListener) {
        if (rightIcon != null) {
            rightIcon.setOnClickListener(onClickListener);
        }
        if (rightText != null) {
            rightText.setOnClickListener(onClickListener);
        }
    }

    public void setRightTextColor(int color) {
        if (rightText != null) {
            rightText.setTextColor(color);
        }
    }

    public void setRightTitle(int resId) {
        if (rightText != null && resId > 0) {
            rightText.setText(resId);
        }
    }

    public void setRightVisibility(int visibility) {
        if (rightText != null) {
            rightText.setVisibility(visibility);
        }
    }

    public void setTitle(int resId) {
        if (titleText != null && resId > 0) {
            titleText.setText(resId);
        }
    }

    public void setRightTitle(CharSequence title) {
        if (rightText != null && title != null) {
            rightText.setText(title);
        }
    }

    public void setTitle(CharSequence title) {
        if (titleText != null && title != null) {
            titleText.setText(title);
        }
    }

}
