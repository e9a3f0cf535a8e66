package com.baidu.simeji.settings.guide;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.components.BaseActivity;
import com.baidu.simeji.skins.SkinIndexActivity;

import app.guide.GuideFragment;
import app.guide.StepListener;
import prefs.UserPreference;
import util.Logger;

/**
 * Onboarding host: shows the two setup steps (enable the keyboard, then select it) and, once
 * the keyboard is enabled and current, goes on to the language guide. "extra_entry" tells where
 * the user came from (1 privacy guide, 15/16 reminder notifications); where the keyboard is ready
 * on arrival, the guide is done and the entry goes on to the home.
 */
public class GuidingForUserActivity extends BaseActivity implements StepListener {

    private GuideFragment guideFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarController().hide();
        if (getImeStep() == InputMethodUtils.STEP_READY) {
            startActivity(new Intent(this, SkinIndexActivity.class).putExtras(getIntent()));
            finish();
            return;
        }
        guideFragment = (GuideFragment) getSupportFragmentManager().findFragmentByTag(GuideFragment.TAG);
        if (guideFragment == null) {
            guideFragment = GuideFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, guideFragment, GuideFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkReady();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The input method picker is a window over this one: its closing brings focus back.
        if (hasFocus) {
            checkReady();
            if (guideFragment != null && !isFinishing()) {
                guideFragment.updateStep(getImeStep());
            }
        }
    }

    @Override
    public void onStepSelected(int step) {
        if (step == 1) {
            try {
                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.logStackTrace(e);
            }
        } else if (step == 2) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showInputMethodPicker();
            }
        }
    }

    private int getImeStep() {
        return InputMethodUtils.getImeStep(this,
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    private void checkReady() {
        if (!isFinishing() && getImeStep() == InputMethodUtils.STEP_READY) {
            Intent intent = new Intent(this, GuideSelectLanguageActivity.class);
            intent.putExtra("area", UserPreference.getString(this, "key_current_area", null));
            startActivity(intent);
            finish();
        }
    }
}
