/*
 * FrameLayout that calls one listener after a layout pass in which its own bounds changed. The
 * call comes after the children are laid out, so the listener sees their final positions.
 */
package com.baidu.simeji.skins.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class OverlayAnchorView extends FrameLayout {

    public OverlayAnchorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Public, and set by the setter too. When it is null, no notification is sent.
     */
    public OnLayoutChangeCallback layoutChangeListener;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // changed is true only when this view's own size or position changed, so a relayout of the
        // children alone does not notify.
        if (changed) {
            if (layoutChangeListener != null) layoutChangeListener.onLayoutChanged();
        }
    }

    public void setOnLayoutChangeListener(OnLayoutChangeCallback listener) {
        layoutChangeListener = listener;
    }

    public interface OnLayoutChangeCallback{
        void onLayoutChanged();
    }
}
