/*
 * Hosts one settings fragment in the content area, chosen by the fragment tag in the start intent:
 * AboutFragment for its own tag, InputSettingsFragment for anything else. The platform
 * FragmentManager is held behind a WeakReference. Back pops that manager's back stack before
 * leaving, and while the activity is resumed it listens for back-stack changes to reset the
 * visible fragment's title.
 */
package com.baidu.simeji.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.settings.AboutFragment;
import app.settings.InputSettingsFragment;
import com.baidu.simeji.components.BaseActivity;
import com.baidu.simeji.components.BasePreferenceFragment;

import java.lang.ref.WeakReference;

public class SettingsActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {
    public static final String EXTRA_FRAGMENT_TAG = "SettingsActivity";
    private WeakReference<FragmentManager> fragmentManagerRef;
    private String startedBy;

    /**
     * An intent without a "start_by_who" extra leaves the previous value in place; only a non-null
     * extra overwrites it.
     */
    private String updateStartedBy(Intent intent) {
        if (intent != null && intent.getStringExtra("start_by_who") != null) {
            startedBy = intent.getStringExtra("start_by_who");
        }
        return startedBy;
    }

    public static void start(Context context, String fragment) {
        Intent intent = new Intent(context, SettingsActivity.class);
        // Starting an activity from a non-activity context needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_FRAGMENT_TAG, fragment);
        context.startActivity(intent);
    }

    public String getStartedBy() {
        return this.startedBy;
    }

    @Override
    public void onBackPressed() {
        // The activity is left only when it is not stopped, the manager is still reachable and its
        // back stack had nothing to pop. Otherwise Back is consumed, either by the pop or by doing
        // nothing.
        if (!isStopped() && fragmentManagerRef.get() != null && !fragmentManagerRef.get().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        if (fragmentManagerRef.get() != null) {
            // Assumes the fragment in the content area is a BasePreferenceFragment; a null result
            // skips the title reset.
            BasePreferenceFragment fragment = (BasePreferenceFragment) fragmentManagerRef.get()
                    .findFragmentById(android.R.id.content);
            if (fragment != null) {
                fragment.resetTitle();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateStartedBy(getIntent());

        String fragmentTag = getIntent().getStringExtra(EXTRA_FRAGMENT_TAG);
        // An existing fragment with this tag is reused rather than created again, and it keeps its
        // original tag.
        Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment == null) {
            if (AboutFragment.TAG.equals(fragmentTag)) {
                fragment = new AboutFragment();
            } else {
                // A missing or unknown tag falls back to input settings, and the tag is rewritten
                // to match that fragment.
                fragmentTag = InputSettingsFragment.TAG;
                fragment = new InputSettingsFragment();
            }
        }

        fragmentManagerRef = new WeakReference<>(getFragmentManager());
        if (fragmentManagerRef.get() != null) {
            fragmentManagerRef.get().beginTransaction().replace(
                    android.R.id.content, fragment, fragmentTag
            ).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fragmentManagerRef.get() != null) {
            // Paired with onResume, so title resets happen only while the activity is resumed.
            fragmentManagerRef.get().removeOnBackStackChangedListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragmentManagerRef.get() != null) {
            fragmentManagerRef.get().addOnBackStackChangedListener(this);
        }
    }
}
