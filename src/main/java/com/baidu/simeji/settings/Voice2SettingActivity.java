package com.baidu.simeji.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.simeji.components.BaseActivity;

import app.settings.Voice2SettingDialog;

/**
 * Transparent host of the voice setup dialog, opened over the app's system settings page when
 * the microphone permission was refused. Any tap in the dialog closes it, and closing the dialog
 * finishes this activity.
 */
public class Voice2SettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarController().hide();
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = 0f;
        window.setAttributes(wl);
        final Voice2SettingDialog dialog = new Voice2SettingDialog();
        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        });
        if (!isStopped()) {
            dialog.show(getSupportFragmentManager(), "Voice2SettingDialogFragment");
        }
    }
}
