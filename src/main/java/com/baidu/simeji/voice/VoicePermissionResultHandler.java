/*
 * Permission callbacks for voice input. A skipped request shows the audio permission dialog
 * through the active keyboard's dialog manager. The request and settings-dialog callbacks do
 * nothing.
 */
package com.baidu.simeji.voice;

import android.content.Context;

import app.dialog.AudioPermissionDialog;
import app.dialog.DialogManager;
import app.permission.BasePermissionHandler;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.inputview.InputViewSwitcher;

public class VoicePermissionResultHandler extends BasePermissionHandler {

    @Override
    protected void onRequestPermission(Context context, String[] permissions, int requestCode) {
    }

    @Override
    protected void onPermissionSkipped(Context context, String[] permissions, int requestCode) {
        // Nothing is shown when no keyboard is active or it has no dialog manager.
        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        if (ime != null) {
            DialogManager dialogManager = ime.getStateHelper();
            if (dialogManager != null) {
                dialogManager.showDialog(new AudioPermissionDialog(context).createDialog());
            }
        }
    }

    @Override
    protected void onShowSettingsDialog(Context context, String[] permissions, int requestCode) {

    }
}
