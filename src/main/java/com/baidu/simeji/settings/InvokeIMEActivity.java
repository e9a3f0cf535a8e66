package com.baidu.simeji.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

/**
 * Opened from the floating guide to let the user pick this keyboard: once its window has focus it
 * shows the system's input-method picker and closes itself.
 */
public class InvokeIMEActivity extends Activity {

    private boolean pickerShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** The picker only opens for a focused window, so it waits for focus. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !pickerShown) {
            pickerShown = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showInputMethodPicker();
            }
            finish();
        }
    }
}
