/*
 * Builds a prompt dialog, attached to the keyboard's input view, that offers to update or to try
 * later, in a general or a sticker variant. showDialog builds the dialog once and caches it;
 * despite its name it does not show it. Both buttons set confirmed, log an event for their variant
 * and dismiss, and the update button also calls RateDialogFragment.rateApp. The dismiss listener
 * logs a third event when no button closed the dialog, and it always calls
 * InputViewSwitcher.removeUpdateDialog.
 */
package app.ime.prompt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.facemoji.lite.indian.R;

import app.util2.DisplayUtils;

public class UpdateDialogHelper {
    private Context context;
    private Dialog dialog;
    /**
     * Tells the dismiss listener whether a button closed the dialog. It is reset to false each
     * time a dialog is built.
     */
    private boolean confirmed = false;

    public UpdateDialogHelper(Context context) {
        this.context = context;
    }

    protected void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns null when there is no input view or no context. A cached dialog is returned
     * unchanged, keeping the sticker flag it was built with.
     */
    public Dialog showDialog(boolean sticker) {
        View dummyView = InputViewSwitcher.getInstance().getInputView();
        if (dummyView == null) {
            return null;
        }
        if (dialog == null) {
            Context ctx = context;
            if (ctx == null) return null;

            confirmed = false;

            View content = View.inflate(ctx, R.layout.update_dialog_keyboard, null);
            FrameLayout frame = content.findViewById(R.id.layout);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frame.getLayoutParams();
            // The bottom margin is half of whatever keyboard height exceeds 208 dp, never below 0.
            // For example, an 800 px keyboard with 208 dp at 624 px gives (800 - 624) / 2 = 88 px,
            // and a keyboard shorter than 208 dp gives 0.
            layoutParams.setMargins(0, 0, 0, Math.max((KeyboardSizeManager.getTotalKeyboardHeight(ctx) - DisplayUtils.dpToPx(ctx, 208.0F)) / 2, 0));
            content.findViewById(R.id.go_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // confirmed is set before dismiss so the dismiss listener sees that a button
                    // closed the dialog.
                    confirmed = true;
                    StatisticManager2.onEvent(sticker ? 100284 : 100245);
                    dismiss();
                    RateDialogFragment.rateApp(ctx);
                }
            });
            content.findViewById(R.id.try_it_later).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmed = true;
                    StatisticManager2.onEvent(sticker ? 100285 : 100246);
                    dismiss();
                }
            });
            // The sticker variant replaces the tip text and both button labels.
            if (sticker) {
                ((TextView) content.findViewById(R.id.text)).setText(R.string.update_dialog_tip_sticker);
                ((TextView) content.findViewById(R.id.try_it_later)).setText(R.string.update_dialog_try_it_later_sticker);
                ((TextView) content.findViewById(R.id.go_update)).setText(R.string.update_dialog_go_update_sticker);
            }
            dialog = new Dialog(ctx, R.style.dialogNoTitle);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(content);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The input view's token attaches this dialog to the keyboard window, as required for
            // TYPE_APPLICATION_ATTACHED_DIALOG.
            lp.token = dummyView.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Taps outside cannot dismiss the dialog, so an unconfirmed dismissal comes
                    // from outside the buttons, such as back or a direct dismiss call.
                    if (!confirmed) {
                        if (sticker)
                            StatisticManager2.onEvent(100286);
                        else
                            StatisticManager2.onEvent(100249);
                    }
                    // This runs on every dismissal, whether or not a button was used.
                    InputViewSwitcher.getInstance().removeUpdateDialog();
                }
            });
        }
        return dialog;
    }

}
