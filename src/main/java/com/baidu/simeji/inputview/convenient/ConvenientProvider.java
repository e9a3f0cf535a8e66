/*
 * Contract for a convenient-panel source, which supplies a pager adapter, a tab interceptor, its
 * category items and the position of the default tab.
 */
package com.baidu.simeji.inputview.convenient;

import app.category.CategoryItem;
import app.category.TabPagerAdapter;

import android.content.Context;

import app.keyboard.action.CandidateActionListener;

public interface ConvenientProvider {
    TabPagerAdapter getAdapter(Context context, CandidateActionListener listener);

    GLConvenientLayout.TabInterceptor getTabInterceptor();

    CategoryItem[] getCategories(Context context);

    int getDefaultPosition();
}
