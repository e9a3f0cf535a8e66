/*
 * Presents an UpdatePopupView in a dialog docked to the bottom of the screen at the keyboard's
 * size. Closing works in both directions: the view's onDismissed hook dismisses the dialog through
 * a weak reference, and a back press on the dialog calls the view's dismiss. onDisplayed is called
 * only after the window is fully set up and a dialog will be returned.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.simeji.App;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.baidu.simeji.popupwindow.update.UpdateInfoBean;
import com.baidu.simeji.popupwindow.update.UpdatePopupView;
import com.facemoji.lite.indian.R;

import java.lang.ref.WeakReference;

public class UpdateDialog extends BaseDialogProvider {

    private Context context;
    private WeakReference<Dialog> dialogRef;
    private UpdateInfoBean updateInfo;

    public UpdateDialog(Context context, UpdateInfoBean updateInfo) {
        this.context = context;
        this.updateInfo = updateInfo;
    }

    @Override
    public Dialog createDialog() {
        final UpdatePopupView updatePopView = new UpdatePopupView(context, updateInfo) {

            @Override
            public void onDismissed() {
                if (dialogRef != null && dialogRef.get() != null) {
                    dialogRef.get().dismiss();
                }
            }

        };
        Dialog dialog = new Dialog(context, R.style.dialogNoTitle) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                // Back press hands off to the popup view's dismiss after the dialog's own back
                // handling.
                updatePopView.dismiss();
            }
        };
        dialogRef = new WeakReference<>(dialog);
        View inputView = InputViewSwitcher.getInstance().getInputView();
        // Checked before the content is set; with no input view the dialog is dropped and
        // onDisplayed never runs.
        if (inputView == null) {
            return null;
        }
        // Outside taps cancel unless the update info's force value equals FORCE.
        dialog.setCanceledOnTouchOutside(updateInfo.getForce() != UpdateInfoBean.FORCE);
        dialog.setContentView(updatePopView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.token = inputView.getWindowToken();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.gravity = Gravity.BOTTOM;
        // Width is the last keyboard width and height is the sized input height plus the bottom
        // padding, so 700 + 48 gives 748, matching the keyboard's area.
        layoutParams.width = KeyboardSizeManager.getLastKeyboardWidth(App.requireInstance());
        layoutParams.height = KeyboardSizeManager.getSizedInputHeight(App.requireInstance()) + KeyboardSizeManager
                .getBottomPadding(App.requireInstance());
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Called only on the path that returns the dialog.
        updatePopView.onDisplayed();
        return dialog;
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
