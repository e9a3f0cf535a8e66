/*
 * Decides whether to offer Indian languages and builds that offer as a dialog over the keyboard.
 * shouldShowIndiaDialog checks the stored area, the number of enabled languages and a shown flag.
 * createDialog builds the message with its Add and Later buttons and attaches the window to the
 * input view. It sets the shown flag as it returns the dialog, which makes the offer one-time.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.facemoji.lite.indian.R;

import app.locale.SubtypeManager;
import prefs.UserPreference;

/**
 * Offers users in India, typing with one language, to add Indian languages: once, over the
 * keyboard. "Add" opens the language settings.
 */
public class IndiaLanguageDialog extends BaseDialogProvider {

    private static final String KEY_SHOWN = "key_india_language_dialog_shown";

    /** Area "IN" (as the area request stored it), a single language, and not offered before. */
    public static boolean shouldShowIndiaDialog() {
        Context context = App.requireInstance();
        // TextUtils.equals takes a null area, so a user whose area was never stored is not offered
        // the dialog.
        return TextUtils.equals(UserPreference.getString(context, "key_current_area", null), "IN")
                && !SubtypeManager.isMultipleSubtypesEnabled()
                && !UserPreference.getBoolean(context, KEY_SHOWN, false);
    }

    @Override
    public Dialog createDialog() {
        View inputView = InputViewSwitcher.getInstance().getInputView();
        // Without an input view there is no window token to attach to, so nothing is built and the
        // flag stays unset.
        if (inputView == null) {
            return null;
        }
        final Context context = inputView.getContext();
        final Dialog dialog = new Dialog(context, R.style.dialogNoTitle);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        TextView message = new TextView(context);
        message.setText(R.string.india_language_dialog_message);
        content.addView(message);
        Button add = new Button(context);
        add.setText(R.string.india_language_dialog_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the settings screen opens. NEW_TASK is needed to start
                // an activity from a context that is not an activity.
                dialog.dismiss();
                Intent intent = new Intent(context, InputMethodSubtypeSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        content.addView(add);
        Button later = new Button(context);
        later.setText(R.string.india_language_dialog_later);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        content.addView(later);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // Returning here comes before the shown flag is written, so a failed build leaves the
        // offer available later.
        if (window == null) {
            return null;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // The keyboard window's token makes this an attached dialog shown over the keyboard.
        params.token = inputView.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        // The dialog window takes no focus, so the editor below keeps its input connection while
        // the offer is up.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Offered once: marked when built for showing.
        UserPreference.putBoolean(context, KEY_SHOWN, true);
        return dialog;
    }

    @Override
    public int getPriority() {
        // Dialogs with lower values show first, so the privacy dialog (0) comes ahead of this one.
        return 9;
    }
}
