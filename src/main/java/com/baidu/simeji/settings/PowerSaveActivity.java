/*
 * Hosts PowerSaveDialog over an invisible window that keeps the screen on, and finishes as soon as
 * the dialog's listener fires. A click on the ok view also sends a statistics event.
 */
package com.baidu.simeji.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.settings.PowerSaveDialog;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.BaseActivity;
import com.facemoji.lite.indian.R;

public class PowerSaveActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_save);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Plain assignment replaces all existing window flags with keep-screen-on only, and alpha
        // 0 makes this activity's own window fully transparent.
        wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        wl.alpha = 0f;
        window.setAttributes(wl);

        PowerSaveDialog powerSaveDialog = new PowerSaveDialog();
        powerSaveDialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ok) {
                    StatisticManager2.onEvent(100326);
                }
                finish();
            }
        });
        if (!isStopped()) {
            powerSaveDialog.show(getSupportFragmentManager(), "PowerSaveDialogFragment");
        }
    }
}
