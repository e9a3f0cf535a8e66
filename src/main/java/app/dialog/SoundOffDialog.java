/*
 * Shows a one-button notice about sound being off, but only when the current theme is a SkinTheme
 * whose getThemeName2 is piano; any other theme yields null. The dialog is built through
 * DialogBuilder, made non-cancelable, given its own back-key handler and attached to the input
 * view's window token. The positive button dismisses through a weak reference that is set right
 * after creation.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.DialogBuilder;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.SkinTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

import java.lang.ref.WeakReference;

public class SoundOffDialog extends BaseDialogProvider {

    private Context context;
    private WeakReference<Dialog> dialogRef;

    public SoundOffDialog(Context context) {
        this.context = context;
    }

    @Override
    public Dialog createDialog() {
        ThemeConfig themeConfig = ThemeManager.getInstance().getTheme();
        // The literal is the receiver of equals, so a null theme name fails the check instead of
        // throwing.
        if (themeConfig instanceof SkinTheme && "piano".equals(((SkinTheme) themeConfig).getThemeName2())) {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setTitleResId(R.string.dialog_title_sound_off);
            builder.setMessageResId(R.string.dialog_message_sound_off);
            builder.setPositiveTextResId(R.string.dialog_button_sound_off_positive);
            // The button closes through dialogRef, which is assigned just after builder.create
            // below.
            builder.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogRef != null && dialogRef.get() != null) {
                        dialogRef.get().dismiss();
                    }
                }
            });
            Dialog dialog = builder.create();
            dialogRef = new WeakReference<>(dialog);
            // Being non-cancelable turns off the default cancel on back and on outside touch; the
            // key listener below restores only the back key.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // KEYCODE_BACK dismisses and is consumed on whichever back event arrives
                    // first; other keys fall through to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            Window window = dialog.getWindow();
            // A missing window or a missing input view both return null, before the statistic is
            // logged.
            if (window == null) {
                return null;
            }
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            View inputView = InputViewSwitcher.getInstance().getInputView();
            if (inputView == null) {
                return null;
            }
            layoutParams.token = inputView.getWindowToken();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(layoutParams);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            // Logged only for a dialog that is actually returned.
            StatisticManager2.onEvent(100262);

            return dialog;
        }
        return null;
    }

    @Override
    public int getPriority() {
        return 4;
    }
}
