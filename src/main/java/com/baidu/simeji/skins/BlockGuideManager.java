/*
 * Keeps one process-wide controller that opens the block guide dialog, owns the ImeEnableHelper
 * that the dialog's button starts, and shows or hides a list of views. showGuide adds or re-shows
 * the dialog and hands it this instance, and the dialog later calls initHelper. resume stops the
 * helper's waiting, and release cancels its tasks and clears the view list.
 */
package com.baidu.simeji.skins;

import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ime.prompt.ImeEnableHelper;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;

import java.util.ArrayList;

public class BlockGuideManager {

    private static BlockGuideManager instance;

    private BlockGuideManager() {

    }

    /**
     * Creates the single instance lazily. The second null check inside the lock stops two racing
     * threads from each building one.
     */
    public static BlockGuideManager getInstance() {
        if (null == instance) {
            synchronized (BlockGuideManager.class) {
                if (null == instance) {
                    instance = new BlockGuideManager();
                }
            }
        }

        return instance;
    }

    private ArrayList<View> views = new ArrayList<>();

    /**
     * Constructed with this manager, so it lives as long as the singleton.
     */
    private ImeEnableHelper helper = new ImeEnableHelper(this);

    void initHelper() {
        helper.enableInputMethod(App.requireInstance());
    }

    public void resume() {
        helper.stopWaiting();
    }

    public void release() {
        helper.cancelTasks();
        if (views != null) {
            views.clear();
        }
    }

    public void hideViews() {
        for (View v: views) {
            v.setVisibility(View.GONE);
        }
    }

    public void showViews() {
        for (View v: views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the views and returns true only when InputMethodUtils.isInputMethodReady() holds; otherwise leaves them untouched
     * and returns false.
     */
    public boolean hideIfNeeded() {
        if (!InputMethodUtils.isInputMethodReady()) {
            return false;
        }

        hideViews();
        return true;
    }

    public void showGuide(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // isDestroyed exists only from API 17, so older devices skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }

        // Logged once the activity passes the state checks and before the fragment manager is
        // fetched.
        StatisticManager2.onEvent(100505);
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();
        // The lookup by tag re-shows an existing dialog instead of stacking a second copy. Only a
        // newly created dialog receives setManager.
        BlockGuideFragment fragment = (BlockGuideFragment) fm.findFragmentByTag(BlockGuideFragment.FRAGMENT_TAG);
        if (fragment == null) {
            fragment = BlockGuideFragment.newInstance();
            fragment.setManager(this);
            transaction.add(fragment, BlockGuideFragment.FRAGMENT_TAG);
        } else {
            transaction.show(fragment);
        }

        // Lets the commit go through even after the activity has saved its state, where a plain
        // commit would throw.
        transaction.commitAllowingStateLoss();
    }
}
