/*
 * Concrete handler that sends system permission requests and shows PermissionSettingDialog when
 * the stored warning flag is set, logging a statistic event for each. A request only happens when
 * the context is an Activity, and the skip hook does nothing. setSkipNextDialog suppresses one
 * settings dialog, and dismissDialog closes the last dialog shown.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import util.Logger;

import com.baidu.simeji.common.statistic.StatisticManager2;

public class PermissionDialogHandler extends BasePermissionHandler {

    private boolean skipNextDialog = false;
    private PermissionSettingDialog dialog;

    @Override
    protected void onRequestPermission(Context context, String[] permissions, int requestCode) {
        if (context instanceof Activity) {
            PermissionUtils permissionUtils = new PermissionUtils(context);
            permissionUtils.requestPermissions((Activity) context, permissions, requestCode);
            // The event carries only the first permission name.
            StatisticManager2.sendEvent(200634, permissions[0]);
            StatisticManager2.onEvent(200645);
        }
    }

    @Override
    protected void onPermissionSkipped(Context context, String[] permissions, int requestCode) {
    }

    @Override
    protected void onShowSettingsDialog(Context context, String[] permissions, int requestCode) {
        // The flag is one-shot: it swallows a single settings-dialog call and then resets itself.
        if (skipNextDialog) {
            skipNextDialog = false;
        } else {
            try {
                dialog = PermissionSettingDialog.newInstance(permissions);
                // The cast assumes a FragmentActivity; any other context throws into the catch, so
                // no dialog appears and the error is only logged.
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "PermissionSettingDialogFragment");
                StatisticManager2.sendEvent(200638, permissions[0]);
            } catch (Exception e) {
                Logger.error(e.toString());
            }
        }
    }

    public void setSkipNextDialog(boolean skipNextDialog) {
        this.skipNextDialog = skipNextDialog;
    }

    public void dismissDialog() {
        if (dialog != null) {
            // dismissAllowingStateLoss allows closing even after the activity's state has been
            // saved.
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }
}
