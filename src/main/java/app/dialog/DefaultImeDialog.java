/*
 * Shows a full-window, dimmed dialog above the keyboard with three buttons and routes the user
 * onward from it. createDialog builds the dialog once and caches it in a field; dismissDialog
 * dismisses it and clears the field, so the next createDialog builds a fresh one. The love-it and
 * not-cool buttons each log two events and close this dialog. They then ask the IME's
 * DialogManager to dismiss its current dialog and show the keyboard dialog or the theme dialog
 * respectively. Close only logs and dismisses, and onShow logs an event each time the dialog
 * appears.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;

public class DefaultImeDialog extends BaseDialogProvider implements DialogInterface.OnShowListener {

    private static final int PRIORITY = 11;
    private Context context;
    private Dialog dialog;

    public DefaultImeDialog(Context context) {
        this.context = context;
    }

    @Override
    public Dialog createDialog() {
        // Checked before the cache, so even an already built dialog is not returned while there is
        // no input view to attach to.
        View inputView = InputViewSwitcher.getInstance().getInputView();
        if (inputView == null) {
            return null;
        }
        if (dialog == null) {
            if (context == null) {
                return null;
            }
            // Final copy captured by the click listeners, so they pass the same context on to the
            // next dialog they request.
            final Context dialogContext = context;
            View content = View.inflate(context, R.layout.default_ime_dialog, null);
            content.setBackgroundColor(Color.parseColor("#88000000"));
            content.findViewById(R.id.love_it).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticManager2.onEvent(100194);
                    StatisticManager2.onEvent(100192);
                    // Dismissing here first clears the cached dialog before the manager is asked
                    // to show the next one.
                    dismissDialog();
                    SimejiIME simejiIME = InputViewSwitcher.getInstance().getIme();
                    if (simejiIME != null) {
                        DialogManager stateHelper = simejiIME.getStateHelper();
                        if (stateHelper != null) {
                            stateHelper.dismissDialog();
                            stateHelper.showKeyboardDialog(dialogContext);
                        }
                    }
                }
            });
            content.findViewById(R.id.not_cool).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticManager2.onEvent(100195);
                    StatisticManager2.onEvent(100193);
                    dismissDialog();
                    SimejiIME simejiIME = InputViewSwitcher.getInstance().getIme();
                    if (simejiIME != null) {
                        DialogManager stateHelper = simejiIME.getStateHelper();
                        if (stateHelper != null) {
                            stateHelper.dismissDialog();
                            stateHelper.showThemeDialog(dialogContext);
                        }
                    }
                }
            });
            content.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticManager2.onEvent(100292);
                    dismissDialog();
                }
            });
            dialog = new Dialog(context, R.style.dialogNoTitleDialogSessionLog);
            dialog.setCanceledOnTouchOutside(false);
            // onShow below logs an event each time this dialog is displayed.
            dialog.setOnShowListener(this);
            dialog.setContentView(content);
            Window window = dialog.getWindow();
            if (window == null) {
                return null;
            }
            // Zero disables window animations, so the dialog appears and disappears at once.
            window.setWindowAnimations(0);
            WindowManager.LayoutParams para = window.getAttributes();
            // Same attachment as the other keyboard dialogs: the input view's token plus the
            // attached-dialog type lets the IME host the window.
            para.token = inputView.getWindowToken();
            para.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            para.height = WindowManager.LayoutParams.MATCH_PARENT;
            para.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(para);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        return dialog;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    /**
     * Does nothing when no dialog is cached; clearing the field forces createDialog to rebuild the
     * views and listeners next time.
     */
    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        StatisticManager2.onEvent(100191);
    }
}
