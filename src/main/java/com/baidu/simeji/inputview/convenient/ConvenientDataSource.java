/*
 * Supplies one convenient panel's tab pager adapter, its category tab items, a type value and a
 * TabInterceptor of the kind GLConvenientLayout consults on tab changes.
 */
package com.baidu.simeji.inputview.convenient;

import android.content.Context;

import app.keyboard.action.CandidateActionListener;

import app.category.CategoryItem;
import app.category.TabPagerAdapter;

public interface ConvenientDataSource {
    TabPagerAdapter getAdapter(Context context, CandidateActionListener listener);
    CategoryItem[] createItems(Context context);
    int getType2();
    GLConvenientLayout.TabInterceptor getTabInterceptor();
}
