package com.baidu.simeji.self;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.baidu.simeji.components.BaseActivity;
import com.baidu.simeji.skins.customskin.CustomSkinActivity;
import com.facemoji.lite.indian.R;

import dorbetra.CaldaViaFragment;

/**
 * "My skins": the user's local skins (own, installed and built-in) in the CaldaViaFragment grid,
 * under the title bar. A skin's preview opens over it; when the preview closes the grid is
 * refreshed, since the applied skin may have changed.
 */
public class SelfActivity extends BaseActivity {

    private static final String SKIN_FRAGMENT_TAG = "self_skins";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBarController() != null) {
            getActionBarController().setTitle(getString(R.string.mybox_title));
        }
        if (getSupportFragmentManager().findFragmentByTag(SKIN_FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, CaldaViaFragment.newInstance(), SKIN_FRAGMENT_TAG)
                    .commit();
        }
        // The quick theme panel's "+" opens the custom skin editor over the grid, as its add
        // button does; with finish_when_cancel a cancelled editor closes this screen too.
        if (savedInstanceState == null && getIntent().getBooleanExtra("start_custom_skin", false)) {
            startActivityForResult(new Intent(this, CustomSkinActivity.class)
                    .putExtra("extra_input_type", "skin_type").putExtra("extra_entry", 1), 34322);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 34322 && resultCode != RESULT_OK && getIntent().getBooleanExtra("finish_when_cancel", false)) {
            finish();
        }
    }

    private CaldaViaFragment getSkinFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SKIN_FRAGMENT_TAG);
        return fragment instanceof CaldaViaFragment ? (CaldaViaFragment) fragment : null;
    }

    /** The preview closed: the grid shows the skin now applied, and its add button again. */
    public void refreshSkinFragment() {
        CaldaViaFragment fragment = getSkinFragment();
        if (fragment != null) {
            fragment.refreshAdapter();
            fragment.showAddButtonDelayed();
        }
    }

    /** A preview opened over the grid: its add button steps aside. */
    public void pauseSkinFragment() {
        CaldaViaFragment fragment = getSkinFragment();
        if (fragment != null) {
            fragment.hideAddButton();
        }
    }
}
