/*
 * Fixes the order in onCreate without an action bar: it sets the subclass layout, stores the
 * activity reference, and then calls initViews before initData, so views exist when data is
 * loaded.
 */
package com.baidu.simeji.components;

import android.app.Activity;
import android.os.Bundle;

public abstract class TemplateActivity extends BaseActivity {

    protected Activity activity;

    @Override
    protected boolean shouldInitActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        activity = this;
        initViews();
        initData();
    }
    protected abstract int getLayoutResId();

    protected abstract void initViews();

    protected abstract void initData();
}
