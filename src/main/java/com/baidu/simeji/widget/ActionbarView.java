/*
 * An action bar row whose icon and title views are looked up once XML inflation finishes, and
 * whose menu text view is created on the first setMenuItem call and appended as a weighted child.
 * Icon and title setters called before inflation ends do nothing, because those fields are still
 * null. The menu click listener is stored, so it reaches the menu view whether it is set before or
 * after that view exists.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facemoji.lite.indian.R;

/**
 * The screens' action bar: a back icon (action_bar_icon) and a title (action_bar_title) from its
 * layout, and a text menu item at the end, added when a screen sets one.
 */
public class ActionbarView extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView menuView;
    private OnClickListener menuClickListener;

    public ActionbarView(Context context) {
        super(context);
    }

    public ActionbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups happen only when the view is inflated from XML, so a view built from code
        // keeps both fields null and the setters below skip their work.
        iconView = findViewById(R.id.action_bar_icon);
        titleView = findViewById(R.id.action_bar_title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setIcon(Drawable drawable) {
        if (iconView != null) {
            iconView.setImageDrawable(drawable);
        }
    }

    public void setIconClickListener(OnClickListener listener) {
        if (iconView != null) {
            iconView.setOnClickListener(listener);
        }
    }

    /**
     * Creates the menu view once, with zero width and weight 1, so it takes the space left after
     * the other children. Later calls only change its text and visibility.
     */
    public void setMenuItem(String menuText) {
        if (menuView == null) {
            menuView = new TextView(getContext());
            menuView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            // Applies whatever listener setMenuClickListener stored earlier, which is null if none
            // has been set yet.
            menuView.setOnClickListener(menuClickListener);
            addView(menuView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        menuView.setText(menuText);
        // Passing null hides the menu item without removing it, while an empty string still shows
        // it.
        menuView.setVisibility(menuText == null ? View.GONE : View.VISIBLE);
    }

    public void setMenuClickListener(OnClickListener listener) {
        menuClickListener = listener;
        if (menuView != null) {
            menuView.setOnClickListener(listener);
        }
    }

    public void setMenuEnable(boolean enabled) {
        if (menuView != null) {
            menuView.setEnabled(enabled);
        }
    }
}
