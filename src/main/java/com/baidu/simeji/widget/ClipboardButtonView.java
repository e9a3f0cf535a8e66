package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLLinearLayout;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;

import app.ui.color.TintedDrawableLite;

/**
 * A button of the cursor panel (select all or cut, copy, paste, delete): its icon above its label,
 * both drawn in the tint colours, the pressed colour while pressed.
 */
public class ClipboardButtonView extends GLLinearLayout {
    protected final GLImageView iconView;
    protected final GLTextView labelView;
    private ColorStateList iconTint;

    public ClipboardButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new GLImageView(context);
        labelView = new GLTextView(context);
        addView(iconView);
        addView(labelView);
        // the label the layout gives (android:text); select all or cut sets its own
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        labelView.setText(a.getText(0));
        a.recycle();
    }

    /** The icon as given, or tinted with the icon tint when tint is true. */
    public void setIcon(Drawable icon, boolean tint) {
        iconView.setImageDrawable(tint && iconTint != null && icon != null ? new TintedDrawableLite(icon, iconTint) : icon);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setIconTint(ColorStateList tint) {
        iconTint = tint;
        labelView.setTextColor(tint);
    }

    /** The icon and label in the normal colour, and in the pressed colour while pressed. */
    public void setIconColors(Drawable icon, int normalColor, int pressedColor) {
        setIconTint(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[0]},
                new int[]{pressedColor, normalColor}));
        setIcon(icon, true);
    }
}
