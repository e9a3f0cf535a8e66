/*
 * Makes an image view both clickable and focusable; the shorter constructors delegate with null
 * attributes and style 0.
 */
package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A clickable image view, as android.widget.ImageButton.
 */
public class GLImageButton extends GLImageView {

    public GLImageButton(Context context) {
        this(context, null);
    }

    public GLImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unlike GLButton, this also turns on focusability.
        setClickable(true);
        setFocusable(true);
    }
}
