/*
 * Shows a permission guide dialog over an invisible activity window that keeps the screen on,
 * passing it the permission groups from the intent. Any click the dialog reports finishes the
 * activity.
 */
package com.baidu.simeji.permission;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.permission.PermissionGuideDialog;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.BaseActivity;

public class PermissionGuideActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Window w = getWindow();
        // Without a window, no dialog is shown and the activity stays open.
        if (w == null)
        {
            return;
        }

        final WindowManager.LayoutParams att = w.getAttributes();
        // Assigning replaces every existing window flag with keep-screen-on alone.
        att.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Zero alpha hides the activity's own window.
        att.alpha = 0.0f;
        w.setAttributes(att);

        // A missing intent or extra gives null, which is passed to newInstance unchanged.
        final String[] groups = getIntent() != null ? getIntent().getStringArrayExtra("permissionGroup") : null;
        final PermissionGuideDialog dialog = PermissionGuideDialog.newInstance(groups);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (!isStopped())
        {
            dialog.show(getSupportFragmentManager(), "PermissionGuideDialog");
            if (groups != null && groups.length > 0)
            {
                // Only the first group is sent, and only for a non-empty array.
                StatisticManager2.sendEvent(200586, groups[0]);
            }
        }
    }
}
