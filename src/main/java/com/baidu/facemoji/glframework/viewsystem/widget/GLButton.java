/*
 * Makes a text view clickable and centres its text unless the attributes set a gravity; the
 * shorter constructors delegate with null attributes and style 0.
 */
package com.baidu.facemoji.glframework.viewsystem.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A clickable text view with centred text, as android.widget.Button.
 */
public class GLButton extends GLTextView {

    public GLButton(Context context) {
        this(context, null);
    }

    public GLButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GLButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // Only the android:gravity attribute itself is looked up, so an explicit gravity there is
        // kept; with no attributes at all the text is centred.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "gravity") == null) {
            setGravity(Gravity.CENTER);
        }
    }
}
