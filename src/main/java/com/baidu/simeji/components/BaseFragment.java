/*
 * Serves as the base for the app's fragments. It records child fragments as they attach, so a
 * display report can cascade down the fragment tree, and it logs destruction, records permission
 * results and tracks whether the fragment is stopped. The hosting BaseActivity or
 * BaseAppCompatActivity calls reportDisplayed on its first window focus, and each fragment then
 * forwards the call to its BaseFragment children.
 */
package com.baidu.simeji.components;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import util.ThreadUtils;
import util.Logger;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for fragments.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Child fragments in attach order; entries are never removed.
     */
    private List<Fragment> childFragments;

    /**
     * Set true by onSaveInstanceState and onStop, and cleared by onResume, onStart and onViewCreated.
     */
    private boolean stopped;

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (childFragments == null) {
            childFragments = new ArrayList<>();
        }
        childFragments.add(fragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.logDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions == null || grantResults == null || permissions.length <= 0
                || grantResults.length <= 0) {
            return;
        }
        // Only codes 105 and 0 are recorded, as a grant or denial event for the first permission.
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
    public void onResume() {
        super.onResume();
        stopped = false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        stopped = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Logs, then hands the forwarding to each BaseFragment child to the main thread, so nested
     * children report level by level. Overrides must call super or the children go unreported.
     */
    @CallSuper
    public void reportDisplayed() {
        if (Logger.enabled) {
            Logger.debugTag("Displayed", getClass().getName() + " onFullyDrawn");
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (childFragments != null) {
                    for (Fragment fragment: childFragments) {
                        if (fragment instanceof BaseFragment) {
                            ((BaseFragment) fragment).reportDisplayed();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stopped = false;
    }
}
