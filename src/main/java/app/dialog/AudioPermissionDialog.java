/*
 * Builds a full-window, dimmed dialog attached to the keyboard's window that asks the user to
 * grant audio permission. createDialog inflates the layout, sends clicks on its close and
 * go-to-setting buttons to this class's onClick, and keeps only a weak reference to the dialog so
 * dismissDialog can close it if it still exists. The go-to-setting button logs an event, dismisses
 * the dialog and opens the system app-details screen for this package. One second later it starts
 * the voice settings activity.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import util.ThreadUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.DialogBuilder;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.settings.Voice2SettingActivity;
import com.facemoji.lite.indian.R;

import java.lang.ref.WeakReference;

public class AudioPermissionDialog extends BaseDialogProvider implements View.OnClickListener {

    private static final int PRIORITY = 7;

    private Context context;
    /**
     * Weak, so this provider does not keep a dismissed dialog alive; dismissDialog checks the
     * referent before using it.
     */
    private WeakReference<Dialog> dialogRef;

    public AudioPermissionDialog(Context context) {
        this.context = context;
    }

    @Override
    public Dialog createDialog() {
        View content = View.inflate(context, R.layout.dialog_voice_audio_permission, null);
        content.setBackgroundColor(Color.parseColor("#88000000"));
        content.findViewById(R.id.close).setOnClickListener(this);
        content.findViewById(R.id.go_to_setting).setOnClickListener(this);
        // The dialog is built from the application instance rather than the stored context; the
        // window token set below is what attaches it to the keyboard.
        Dialog simpleDialog = new DialogBuilder(App.requireInstance()).create();
        dialogRef = new WeakReference<>(simpleDialog);
        simpleDialog.setContentView(content);
        simpleDialog.setCanceledOnTouchOutside(false);
        Window window = simpleDialog.getWindow();
        WindowManager.LayoutParams para = window.getAttributes();
        // The dimmed background fills the window.
        para.width = WindowManager.LayoutParams.MATCH_PARENT;
        para.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Checked after the dialog and content view are already built, so a missing input view
        // discards them and returns null; callers must handle a null dialog.
        View inputView = InputViewSwitcher.getInstance().getInputView();
        if (inputView == null) {
            return null;
        }
        // Borrowing the input view's window token with the attached-dialog type lets the dialog
        // appear from inside the input method service, which has no activity window of its own.
        para.token = inputView.getWindowToken();
        para.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(para);
        // With FLAG_NOT_FOCUSABLE set, adding FLAG_ALT_FOCUSABLE_IM makes the window behave as if
        // it needs to interact with the input method, while focus stays with the app being typed
        // into.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return simpleDialog;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                StatisticManager2.onEvent(100482);
                dismissDialog();
                break;
            case R.id.go_to_setting:
                StatisticManager2.onEvent(100483);
                dismissDialog();
                openAppSettings();
                // Runs 1000 ms after the app-details screen is requested, so the voice settings
                // activity is launched second; context is rechecked because the runnable runs
                // later.
                ThreadUtils.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (context == null) {
                            return;
                        }
                        Intent intent = new Intent(context, Voice2SettingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    private void dismissDialog() {
        if (dialogRef != null && dialogRef.get() != null) {
            dialogRef.get().dismiss();
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A "package:" URI naming this app selects its details page; NEW_TASK is required because
        // the context need not be an activity.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
