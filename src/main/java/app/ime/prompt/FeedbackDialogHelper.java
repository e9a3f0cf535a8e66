/*
 * Builds the same feedback prompt as a plain Dialog attached to the keyboard's input view window
 * rather than to an activity. createDialog builds the dialog once and caches it in dialog; dismiss
 * closes it and clears the cache, so the next createDialog call builds a new one. createDialog
 * only builds the dialog and never shows it, so the caller must call show. Every button logs an
 * event and calls dismiss, and send then starts the feedback email with the stored context.
 */
package app.ime.prompt;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.settings.FeedbackActivity;
import com.facemoji.lite.indian.R;

import app.util2.ViewUtils;

public class FeedbackDialogHelper {
    private Context context;
    private Dialog dialog;

    public FeedbackDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Clearing the field lets createDialog build again later; once dialog is null, further calls
     * do nothing.
     */
    protected void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public Dialog createDialog() {
        // The input view is needed only for its window token. Without it the dialog cannot be
        // attached, so null is returned even when a cached dialog exists.
        View dummyView = InputViewSwitcher.getInstance().getInputView();
        if (dummyView == null) {
            return null;
        }
        // When a dialog is already cached, it is returned as is and nothing is inflated again.
        if (dialog == null) {
            Context ctx = context;
            if (ctx == null) return null;

            View content = View.inflate(ctx, R.layout.default_ime_dialog_feedback, null);
            content.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticManager2.onEvent(100198);
                    dismiss();
                    FeedbackActivity.sendFeedbackEmail(ctx);
                }
            });

            content.findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticManager2.onEvent(100199);
                    dismiss();
                }
            });

            content.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticManager2.onEvent(100279);
                    dismiss();
                }
            });
            ViewUtils.autoScaleText((TextView) content.findViewById(R.id.send_feedback_btn));

            dialog = new Dialog(ctx, R.style.dialogNoTitleDialogSessionLog);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setContentView(content);
            Window window = dialog.getWindow();
            if (window == null) return null;
            // An animation resource of 0 means the window opens and closes without an animation.
            window.setWindowAnimations(0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // An attached-dialog window must carry the token of an existing window, and here that
            // is the input view's window. Both the token and the type are written into the
            // attributes before setAttributes applies them.
            lp.token = dummyView.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            // MATCH_PARENT in both directions makes the dialog window cover its whole parent area.
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            // FLAG_NOT_FOCUSABLE keeps key focus away from the dialog, so the editor beneath keeps
            // its focus while touches still reach the buttons.
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        }


        return dialog;
    }
}
