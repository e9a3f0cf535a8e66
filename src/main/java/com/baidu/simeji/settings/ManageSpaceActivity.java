/*
 * Shows a screen for clearing cached external storage data: tapping the cache row toggles a
 * checkbox, and Clear wipes the caches through ExternalStrageUtil only when that box is checked.
 * Both Clear and Cancel close the screen.
 */
package com.baidu.simeji.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.components.BaseActivity;
import com.facemoji.lite.indian.R;

public class ManageSpaceActivity extends BaseActivity implements View.OnClickListener {
    CheckBox checkBox;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_clear:
                // With the box unchecked, Clear just closes the screen and deletes nothing.
                if (checkBox.isChecked()) {
                    ExternalStrageUtil.clearCaches(this);
                }
                finish();
                break;
            case R.id.cache:
                checkBox.setChecked(!checkBox.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managespace);
        findViewById(R.id.cache).setOnClickListener(this);
        // The checkbox is taken as the second child of the cache row, so the layout must keep it
        // at index 1 or this cast breaks.
        checkBox = (CheckBox) ((ViewGroup) findViewById(R.id.cache)).getChildAt(1);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
    }
}
