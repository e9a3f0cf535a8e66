/*
 * Horizontal bar inflated from a layout, whose only touch target is its expand button. Touches
 * outside that button's bounds are refused, so they reach the views underneath. A click on the
 * button asks the attached CustomSkinActivity to hide its panel. setCustomSkinActivity must be
 * called first, or clicks do nothing.
 */
package com.baidu.simeji.skins.customskin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.baidu.simeji.skins.customskin.CustomSkinActivity;
import com.facemoji.lite.indian.R;

public class CustomSkinControllerPanel extends LinearLayout implements View.OnClickListener{

    public View expandButton;

    private CustomSkinActivity activity;

    public CustomSkinControllerPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOnClickListener(this);
        LayoutInflater.from(context).inflate(R.layout.custom_skin_res_controller, this);
        setOrientation(HORIZONTAL);

        expandButton = findViewById(R.id.expand_btn);
        expandButton.setOnClickListener(this);
        // setOnClickListener above made the panel clickable; turning that off keeps the bar itself
        // from taking touches as clicks.
        setClickable(false);
    }

    /**
     * Converts the event point, which is relative to this panel, into window coordinates by adding
     * the panel's window offset, then tests it against v's window rectangle with inclusive edges.
     * Example: panel at (0, 500) and touch at (10, 20) gives the window point (10, 520).
     */
    private boolean isInsideView(MotionEvent e, View v) {
        if (v == null) return false;
        int[] self = new int[2];
        getLocationInWindow(self);
        float x = e.getX() + self[0];
        float y = e.getY() + self[1];
        int[] location = new int[2];
        v.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        return x >= left && x <= left + v.getWidth()
                && y >= top && y <= top + v.getHeight();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.expand_btn) {
            if (activity != null) {
                activity.hidePanel();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false outside the button leaves the event unconsumed, so views behind the bar
        // can handle it.
        if (!isInsideView(e, expandButton)) {
            return false;
        }
        return super.onTouchEvent(e);
    }

    public void setCustomSkinActivity(CustomSkinActivity customSkinActivity) {
        activity = customSkinActivity;
    }
}
