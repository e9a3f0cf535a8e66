/*
 * Acts as the AppCompat counterpart of BaseActivity, keeping only its instrumentation. It times
 * the span from onCreate to the first window focus, reports that time for itself and its attached
 * BaseFragments, tracks destruction and records permission results. It sets up no base layout,
 * action bar, privacy redirect, receivers or stopped flag, so subclasses use standard AppCompat
 * content handling.
 */
package com.baidu.simeji.components;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import util.ThreadUtils;
import util.Logger;

import com.baidu.simeji.common.statistic.StatisticManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for AppCompat activities.
 * <p>
 * See {@link BaseActivity}.
 */

public abstract class BaseAppCompatActivity extends AppCompatActivity {

    private boolean waitingFirstFocus;

    /**
     * Fragments in attach order, kept only to forward the first display report.
     */
    private List<Fragment> fragments;

    private long createTime;

    private boolean destroyed;

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.add(fragment);
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    /**
     * Event format matches BaseActivity: "<SimpleName>|<elapsed ms>", measured from the start of
     * onCreate.
     */
    @CallSuper
    protected void reportDisplayed() {
        long end = System.currentTimeMillis();
        long value = end - createTime;
        StatisticManager2.sendEvent(202021,
                getClass().getSimpleName() + "|" + value);

        if (Logger.enabled) {
            Logger.debugTag("Displayed", getClass().getName()
                    + " onFullyDrawn");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the measured time also covers framework and subclass setup.
        createTime = System.currentTimeMillis();
        waitingFirstFocus = true;

        super.onCreate(savedInstanceState);
        destroyed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions == null || grantResults == null || permissions.length <= 0
                || grantResults.length <= 0) {
            return;
        }
        // Same rule as BaseActivity: only codes 105 and 0, and only the first permission's result
        // is recorded.
        if (requestCode == 105 || requestCode == 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                StatisticManager2.sendEvent(200635,
                        permissions[0]);
            } else {
                StatisticManager2.sendEvent(200651,
                        permissions[0]);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticManager2.onEvent(102006);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On the first focus gain only, the activity reports and then each attached BaseFragment
        // does.
        if (waitingFirstFocus && hasFocus) {
            waitingFirstFocus = false;
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    reportDisplayed();
                    if (fragments != null) {
                        for (Fragment fragment : fragments) {
                            if (fragment instanceof BaseFragment) {
                                ((BaseFragment) fragment).reportDisplayed();
                            }
                        }
                    }
                }
            });
        }
    }
}
