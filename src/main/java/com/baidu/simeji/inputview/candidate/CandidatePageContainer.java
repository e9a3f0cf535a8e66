/*
 * Forces this page's height to the keyboard's bottom padding: onMeasure swaps the height spec for
 * an exact spec of that padding before the superclass measures.
 */
package com.baidu.simeji.inputview.candidate;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLFrameLayout;
import com.baidu.simeji.inputview.KeyboardSizeManager;

public class CandidatePageContainer extends GLFrameLayout {
    public CandidatePageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int keyboardBottomPadding = KeyboardSizeManager.getBottomPadding(getContext());
            int newHeight = GLView.MeasureSpec.makeMeasureSpec(keyboardBottomPadding, GLView.MeasureSpec.EXACTLY);
            // Any exception is printed and swallowed, so measuring never throws from here.
            setMeasuredDimension(widthMeasureSpec, newHeight);
            super.onMeasure(widthMeasureSpec, newHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
