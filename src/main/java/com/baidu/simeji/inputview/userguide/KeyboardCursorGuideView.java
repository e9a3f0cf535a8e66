/*
 * A guide overlay that closes on touch. Any touch unfreezes the ConvenientLayout's category view
 * and removes this view from its parent. The image child found after inflation is placed
 * horizontally by a left margin built from offset and itemWidth. That margin is rebuilt, and the
 * view invalidated, whenever either setter runs.
 */
package com.baidu.simeji.inputview.userguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.simeji.common.util.ViewUtils;
import com.baidu.simeji.inputview.InputViewManager;
import com.baidu.simeji.inputview.convenient.ConvenientLayout;
import com.facemoji.lite.indian.R;

public class KeyboardCursorGuideView extends LinearLayout {

    private ImageView imageView;
    private int itemWidth;
    private int offset;

    public KeyboardCursorGuideView(Context context) {
        this(context, null);
    }

    public KeyboardCursorGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardCursorGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ConvenientLayout convenientLayout = InputViewManager.getInstance().getConvenientLayout();
        if (convenientLayout != null) {
            convenientLayout.setCategoryViewFrozen(false);
        }
        ViewUtils.removeFromParent(KeyboardCursorGuideView.this);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // imageView stays null until inflation finishes. Setters called earlier only store their
        // value, because updateImageLayout returns early while it is null.
        imageView = (ImageView) findViewById(R.id.image);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        updateImageLayout();
        invalidate();
    }

    public void setOffset(int offset) {
        this.offset = offset;
        updateImageLayout();
        invalidate();
    }

    private void updateImageLayout() {
        if (imageView == null) return;
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A fixed 50 is added after offset and itemWidth. For example, offset 20 and itemWidth 100
        // give a left margin of 170 pixels.
        params.leftMargin = offset + itemWidth + 50;
        imageView.setLayoutParams(params);
    }
}
