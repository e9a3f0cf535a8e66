package com.baidu.simeji.inputview.convenient;

import ui.pager.BadgeItem;
import ui.pager.PageAdapter;

import android.content.Context;

import keyboard.CandidateActionListener;

/**
 * Supplies what GLConvenientLayout needs: the page adapter, the tab badges, the starting tab and
 * an optional tab interceptor.
 */
public interface ConvenientProvider {
    PageAdapter getAdapter(Context context, CandidateActionListener mode);

    GLConvenientLayout.OnTabInterceptor getTabInterceptor();

    BadgeItem[] getCategories(Context context);

    int getDefaultPosition();
}
