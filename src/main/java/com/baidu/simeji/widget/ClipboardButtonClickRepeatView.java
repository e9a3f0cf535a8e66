package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The delete button of the cursor panel: a clipboard button whose repeat while held comes from
 * the touch listener set on it (the delete-key touch listener).
 */
public class ClipboardButtonClickRepeatView extends ClipboardButtonView {

    /** A view that hosts these buttons and follows their repeats. */
    public interface ClipboardRepeatListener {
    }

    public ClipboardButtonClickRepeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
