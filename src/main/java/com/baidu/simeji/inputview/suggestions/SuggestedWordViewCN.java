/*
 * Suggestion text view that is bold while pressed, or always bold when keepBold is set; when
 * released without keepBold it returns to the default typeface.
 */
package com.baidu.simeji.inputview.suggestions;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class SuggestedWordViewCN extends SuggestedWordView {
    public boolean keepBold;


    public SuggestedWordViewCN(Context context) {
        super(context);
    }

    public SuggestedWordViewCN(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeepBold(boolean keepBold) {
        this.keepBold = keepBold;
    }

    /**
     * The typeface is set before the pressed state is passed on to the parent.
     */
    @Override
    public void setPressed(boolean selected) {
        if (!selected && !keepBold) {
            setTypeface(Typeface.DEFAULT);
        } else {
            setTypeface(Typeface.DEFAULT_BOLD);
        }
        super.setPressed(selected);
    }

}
