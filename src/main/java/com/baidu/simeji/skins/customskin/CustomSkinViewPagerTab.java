/*
 * Builds a horizontal row of tabs, one per title, each an icon stacked over its title and given an
 * equal share of the width, and links the row to a ViewPager in both directions. A tap on a tab
 * sets the pager's current item. The pager's page-selected callback then marks the matching tab
 * selected and clears the others. All three pager callbacks are forwarded to the optional
 * listener. Tabs exist and react to the pager only after setViewPager is called.
 */
package com.baidu.simeji.skins.customskin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * The custom-skin editor's tab row: one icon-and-title tab per page of the pager. Tapping a tab
 * shows its page; the tab of the page shown is selected. Page changes are passed on to the
 * listener set with setOnPageChangeListener.
 */
public class CustomSkinViewPagerTab extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;

    public CustomSkinViewPagerTab(Context context) {
        this(context, null);
    }

    public CustomSkinViewPagerTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * icons needs at least as many entries as titles, because each title index reads icons[i];
     * extra icons are ignored. Each call removes the old tabs and builds new ones.
     */
    public void setViewPager(ViewPager viewPager, int[] icons, int[] titles) {
        pager = viewPager;
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            // Copied to a final local so that each click listener keeps its own tab's index.
            final int index = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(icons[i]);
            tab.addView(icon);
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        viewPager.addOnPageChangeListener(this);
        // Marks the tab of the page already showing, because onPageSelected reports only later
        // changes.
        select(viewPager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position past the last tab leaves every tab unselected.
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
