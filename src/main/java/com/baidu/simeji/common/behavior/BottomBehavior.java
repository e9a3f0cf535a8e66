/*
 * Offsets the "add" icons on the first and third ViewPager pages by the negative of the dependency
 * view's Y, so they shift against the scrolling app bar. CoordinatorLayout calls layoutDependsOn
 * before onDependentViewChanged, and the icons are looked up lazily there. The first
 * onDependentViewChanged call also hooks the pager. After that, the icons are re-offset on every
 * page scroll or selection, and looked up again when the pager's adapter is swapped.
 */
package com.baidu.simeji.common.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.facemoji.lite.indian.R;
import com.google.android.material.appbar.AppBarLayout;

public class BottomBehavior extends AppBarLayout.ScrollingViewBehavior {

    private ImageView firstIcon;
    private ImageView thirdIcon;
    private boolean pagerListenerAdded;
    private ViewPager viewPager;

    public BottomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Acts only when the child is the ViewPager, and requires its adapter to be a
     * FragmentPagerAdapter. Only pages 0 and 2 are searched for R.id.add. A page whose fragment
     * has no view yet is skipped and its icon stays null, so layoutDependsOn tries again on a
     * later pass.
     */
    private void findTabIcons(View child) {
        if (child instanceof ViewPager) {
            viewPager = (ViewPager) child;

            FragmentPagerAdapter adapter = (FragmentPagerAdapter) (viewPager.getAdapter());
            for (int i = 0; i < adapter.getCount(); i++) {
                View fragView = adapter.getItem(i).getView();
                if (fragView != null) {
                    if (i == 0) {
                        firstIcon = (ImageView) fragView.findViewById(R.id.add);
                    }
                    if (i == 2) {
                        thirdIcon = (ImageView) fragView.findViewById(R.id.add);
                    }
                }

            }
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, final View child, View dependency) {
        // Repeats the lookup on each layout pass until both icons have been found.
        if (thirdIcon == null || firstIcon == null) {
            findTabIcons(child);
        }
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, final View child, final View dependency) {
        // Example: a dependency at Y = -40 gives each found icon a translationY of 40, and a
        // dependency at Y = 0 gives 0. A null icon is skipped.
        if (firstIcon != null) {
            firstIcon.setTranslationY(-dependency.getY());
        }
        if (thirdIcon != null) {
            thirdIcon.setTranslationY(-dependency.getY());
        }
        // The listeners are attached only once. Both page callbacks capture this first dependency
        // view and read its current Y each time they run.
        if (!pagerListenerAdded) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (firstIcon != null) {
                        firstIcon.setTranslationY(-dependency.getY());
                    }
                    if (thirdIcon != null) {
                        thirdIcon.setTranslationY(-dependency.getY());
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if (firstIcon != null) {
                        firstIcon.setTranslationY(-dependency.getY());
                    }
                    if (thirdIcon != null) {
                        thirdIcon.setTranslationY(-dependency.getY());
                    }
                }
            });
            // When the adapter is swapped, the lookup runs again so the icons point into the new
            // adapter's page views.
            viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
                @Override
                public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                    findTabIcons(child);
                }
            });
            pagerListenerAdded = true;
        }

        return super.onDependentViewChanged(parent, child, dependency);
    }
}
