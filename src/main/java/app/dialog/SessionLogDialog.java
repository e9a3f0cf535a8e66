/*
 * Wraps a SessionLogView built from a JSON log in a full-screen dialog attached to the keyboard's
 * window. The view drives closing: back presses are forwarded to it, and its close callback
 * dismisses the dialog through a weak reference. Building the dialog reports the view's log
 * content and then overwrites a stored preference.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import prefs.UserPreference;
import com.android.inputmethod.latin.SessionLogView;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SessionLogDialog extends BaseDialogProvider {

    private Context context;
    private WeakReference<Dialog> dialogRef;
    private JSONObject sessionLog;

    public SessionLogDialog(Context context, JSONObject logObj) {
        this.context = context;
        this.sessionLog = logObj;
    }

    @Override
    public Dialog createDialog() {
        final SessionLogView sessionView = new SessionLogView(context, sessionLog);
        final Dialog dialog = new Dialog(context, R.style.dialogNoTitleDialogSessionLog) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                // After the default back handling, the view gets its own back callback.
                sessionView.handleBackPress();
            }
        };
        this.dialogRef = new WeakReference<>(dialog);
        dialog.setContentView(sessionView);
        // Outside taps are ignored, so the dialog ends only through back handling or the view's
        // close callback.
        dialog.setCanceledOnTouchOutside(false);

        // The view calls close when it wants to go away; the weak reference guard makes this a
        // no-op once the dialog is gone.
        sessionView.setPopupWindowClose(new SessionLogView.CloseListener() {
            @Override
            public void close() {
                if (dialogRef != null && dialogRef.get() != null) {
                    dialogRef.get().dismiss();
                }
            }

        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        View inputView = InputViewSwitcher.getInstance().getInputView();
        // No input view means no window token, so null is returned and the statistic and
        // preference write below are skipped.
        if (inputView == null) {
            return null;
        }
        layoutParams.token = inputView.getWindowToken();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        StatisticManager2.sendEvent(200225, sessionView.logContent);
        // Overwrites the value under this key with an empty string each time a dialog is built.
        UserPreference.putString(App.requireInstance(), "key_message_keyboard_popup", "");
        return dialog;
    }

    @Override
    public int getPriority() {
        return 4;
    }

}
