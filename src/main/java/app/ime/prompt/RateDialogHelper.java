/*
 * Builds the same rate prompt as RateDialogFragment, but as a plain Dialog whose window is
 * attached to the keyboard's input view, so it can appear over the keyboard. getDialog builds the
 * dialog once and returns the same instance until a button dismisses it through dismissDialog,
 * which clears the field so the next call builds a fresh one. getDialog never shows the dialog;
 * the caller must.
 */
package app.ime.prompt;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;

public class RateDialogHelper {

    private Context context;

    private Dialog dialog;

    public RateDialogHelper(Context context) {
        this.context = context;
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes the next getDialog rebuild the view and listeners instead
            // of reusing a dismissed dialog.
            dialog = null;
        }
    }

    public Dialog getDialog() {
        View inputView = InputViewSwitcher.getInstance().getInputView();
        // The input view's window token is needed to attach the dialog, so nothing is built when
        // no input view exists. Null is also returned for a null context or a missing window.
        if (inputView == null) return null;
        if (dialog == null) {
            if (context == null) return null;

            View dialogContent = View.inflate(context, R.layout.default_ime_dialog_rate, null);

            dialogContent.findViewById(R.id.rate_now).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticManager2.onEvent(100196);
                    dismissDialog();
                    RateDialogFragment.rateApp(context);
                }
            });
            dialogContent.findViewById(R.id.no_thanks).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticManager2.onEvent(100197);
                    dismissDialog();
                }
            });
            dialogContent.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticManager2.onEvent(100278);
                    dismissDialog();
                }
            });

            dialog = new Dialog(context, R.style.dialogNoTitleDialogSessionLog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(dialogContent);
            final Window window = dialog.getWindow();
            if (window == null) return null;
            window.setWindowAnimations(0);
            // attach the dialog to the keyboard's window
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The token and TYPE_APPLICATION_ATTACHED_DIALOG place the dialog in a window attached
            // to the keyboard's window, and MATCH_PARENT makes it fill that window.
            attributes.token = inputView.getWindowToken();
            attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            // NOT_FOCUSABLE keeps the dialog window from taking key focus.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        return dialog;
    }
}
