/*
 * Keeps a checked flag that clicks toggle, reports each change to one optional listener, and adds
 * android's state_checked to the drawable state so state-list drawables follow the flag. A click
 * runs toggle, which goes through setChecked; setChecked updates the drawable state and redraws
 * before it notifies. The starting value comes from android:checked when attributes are given.
 */
package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * A button with a checked state that a click toggles, as android.widget.CompoundButton.
 */
public abstract class GLCompoundButton extends GLButton {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(GLCompoundButton buttonView, boolean isChecked);
    }

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    /**
     * The array has one attribute, so the checked value is read at index 0.
     */
    private static final int[] COMPOUND_ATTRS = sorted(android.R.attr.checked);

    private boolean mChecked;
    private boolean mBroadcasting;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public GLCompoundButton(Context context) {
        this(context, null);
    }

    public GLCompoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, COMPOUND_ATTRS, defStyleAttr, 0);
            // No listener is set yet, so this starting value is not broadcast, and false matches
            // the default and changes nothing.
            setChecked(a.getBoolean(0, false));
            a.recycle();
        }
    }

    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean performClick() {
        // Toggling before the base click handling means click listeners already see the new state.
        toggle();
        final boolean handled = super.performClick();
        if (!handled) {
            invalidate();
        }
        return handled;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            invalidate();
            // Guards against recursion: if the listener itself calls setChecked, the state still
            // changes but no second notification is sent.
            if (mBroadcasting) {
                return;
            }
            mBroadcasting = true;
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            }
            mBroadcasting = false;
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged in without growing the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
