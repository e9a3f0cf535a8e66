/*
 * Builds the emoji update dialog for DialogManager's queue: a platform Dialog whose content is a
 * BaseUpdateDialog view, positioned by adjustDialogWindow, with priority 0. The view and its host
 * close each other. The view's onDismissed closes the host through a weak reference, and the
 * host's back press dismisses the view.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.baidu.simeji.popupwindow.update.BaseUpdateDialog;
import com.facemoji.lite.indian.R;

import java.lang.ref.WeakReference;

public class EmojiUpdateDialogTask extends BaseDialogProvider {
    private Context context;
    /**
     * A weak reference, so this task does not keep a closed dialog alive. It is replaced on each
     * createDialog call.
     */
    private WeakReference<Dialog> dialogRef;

    public EmojiUpdateDialogTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    public Dialog createDialog() {
        BaseUpdateDialog updateDialog = new BaseUpdateDialog(context) {
            @Override
            protected void onDismissed() {
                // Closes the host only if it has not been collected.
                if (dialogRef != null && dialogRef.get() != null) {
                    dialogRef.get().dismiss();
                }
            }
        };
        Dialog dialog = new Dialog(context, R.style.dialogNoTitle) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                // Back press dismisses the host first, then the hosted view, which lets its own
                // dismiss handling run.
                updateDialog.dismiss();
            }
        };
        dialog.setContentView(updateDialog);
        DialogManager.adjustDialogWindow(dialog);
        dialogRef = new WeakReference(dialog);
        return dialog;
    }

    @Override
    public int getPriority() {
        // With DialogManager's comparator, priority 0 is polled before any provider with a
        // positive priority.
        return 0;
    }
}
