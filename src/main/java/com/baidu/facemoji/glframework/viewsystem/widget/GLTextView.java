package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The GL text view layouts and code create; its text drawing is GLTextViewExt's.
 */
public class GLTextView extends GLTextViewExt {

    public GLTextView(Context context) {
        super(context);
    }

    public GLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
