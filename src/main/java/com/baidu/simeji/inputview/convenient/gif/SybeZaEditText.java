/*
 * Search box for the GIF panel, with a clear icon on the right that is tinted from the theme. A
 * tap near the right icon calls onDrawableClick and is consumed; a tap over the text area calls
 * onTextClick and then goes on to EditText. The first left and right drawables ever set are kept
 * as originals, and onThemeChanged2 builds the tinted clear icon from the right one. While
 * attached, the view listens for theme changes and shows InputViewSwitcher's mask.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import app.ui.color.TintedDrawable;
import app.util2.DisplayUtils;
import util.ColorStateUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;

public class SybeZaEditText extends EditText implements ThemeManager.ThemeChangeListener {
    /**
     * Tinted copy of the original right drawable; it stays null until the first theme change.
     */
    private Drawable clearIcon;
    private Drawable leftDrawable, rightDrawable, savedLeftDrawable;
    private boolean clearDisabled;
    private DrawableClickListener listener;
    /**
     * Bounds taken once from the original right drawable, so repeated theme changes do not move
     * the icon further each time.
     */
    private Rect iconBounds;
    private boolean textClickable = false;

    public SybeZaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Suggestions are turned off for the search text.
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Disabling clears all four drawables, including the left one. Re-enabling restores only the
     * clear icon on the right.
     */
    public void setClearDisabled(boolean disabled) {
        clearDisabled = disabled;
        if (disabled) {
            setCompoundDrawables(null, null, null, null);
        } else {
            setCompoundDrawables(null, null, clearIcon, null);
        }
    }

    public boolean isTextClickable() {
        return textClickable;
    }

    /**
     * With empty text nothing is changed, so an icon that is already shown stays.
     */
    public void updateClearIcon() {
        if (getText().length() > 0) {
            setCompoundDrawables(leftDrawable, null, clearIcon, null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and removed on detach, so theme updates only reach an attached view.
        ThemeManager.getInstance().addListener(this, true);
        // The mask is shown only outside portrait.
        boolean inL = App.requireInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (!inL) {
            InputViewSwitcher.getInstance().showMask();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
        // The mask is hidden on every detach, whatever the orientation was when the view was
        // attached.
        InputViewSwitcher.getInstance().hideMask();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The clear-icon hit zone runs from 20dp left of the right padding edge to the view's
        // right edge. For example, with width 600px, total right padding 80px and 20dp equal to
        // 60px, any x between 460 and 600 hits it.
        if (event.getAction() == MotionEvent.ACTION_DOWN &&
                getCompoundDrawables()[2] != null) {
            int awidth = getWidth() - getTotalPaddingRight();
            int mwidth = DisplayUtils.dpToPx(App.requireInstance(), 20.0F);
            if (event.getX() > awidth - mwidth && event.getX() < getWidth() && !clearDisabled) {
                if (listener != null) {
                    listener.onDrawableClick();
                }
                // The event is rewritten to ACTION_CANCEL before it is consumed, so the EditText
                // never sees this press.
                event.setAction(MotionEvent.ACTION_CANCEL);
                return true;
            }
        }
        // A text tap must land 5dp left of the padding edge, or anywhere if there is no right
        // drawable. Taps that overlap the clear zone have already returned above.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && (getCompoundDrawables()[2] == null ||
                event.getX() < getWidth() - getTotalPaddingRight() - DisplayUtils.dpToPx(App.requireInstance(), 5.0F))) {
            if (listener != null) {
                // The text-click flag is only ever set to true by this view.
                setTextClickable(true);
                listener.onTextClick();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Only the first non-null left and right drawables are remembered, so later calls with the
        // tinted icon do not replace the originals that tinting starts from.
        if (left != null && leftDrawable == null) {
            leftDrawable = left;
        }
        if (right != null && rightDrawable == null) {
            rightDrawable = right;
        }
        // While clearing is disabled, the right slot is forced empty whatever the caller passes.
        super.setCompoundDrawables(left, top, clearDisabled ? null : right, bottom);
    }

    public void setListener(DrawableClickListener listener) {
        this.listener = listener;
    }

    public void setTextClickable(boolean textClickable) {
        this.textClickable = textClickable;
    }

    @Override
    public void onThemeChanged2(ThemeConfig config) {
        if (config == null) return;
        // Without an original right drawable there is nothing to tint, and the clear icon keeps
        // its previous value.
        if (rightDrawable != null) {
            ColorStateList keyBg = ColorStateUtils.solidColorStateList(Color.parseColor("#8a000000"));
            // The fixed translucent black tint is used unless the built list is null or its
            // default color is -1; in those cases the theme's convenient delete_color is used.
            if (keyBg != null && keyBg.getDefaultColor() != -1) {
                clearIcon = new TintedDrawable(rightDrawable, keyBg);
            } else {
                clearIcon = new TintedDrawable(rightDrawable, config.getColorStateList("convenient", "delete_color"));
            }
            if (iconBounds == null) {
                iconBounds = rightDrawable.copyBounds();
            }
            // The icon is drawn 5dp to the left of the original bounds.
            clearIcon.setBounds(iconBounds.left - DisplayUtils.dpToPx(App.requireInstance(), 5.0F), iconBounds.top,
                    iconBounds.right - DisplayUtils.dpToPx(App.requireInstance(), 5.0F), iconBounds.bottom);
        }
        savedLeftDrawable = leftDrawable;
        updateClearIcon();
        invalidate();
    }

    public interface DrawableClickListener {
        void onDrawableClick();
        void onTextClick();
    }
}
