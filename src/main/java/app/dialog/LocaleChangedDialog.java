/*
 * Builds a full-screen dialog over the keyboard that names the keyboard layout matching the stored
 * system locale and offers to switch to it. createDialog inflates the layout, fills in the colored
 * layout name and attaches the window to the input view's token. onClick handles the OK, cancel
 * and background taps, and each of them ends by dismissing through the weak reference that
 * createDialog sets. createDialog must run first, since dialogRef stays null until then and the
 * dismiss calls do nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.locale.SubtypeManager;
import prefs.UserPreference;
import locale.LocaleUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;

import java.lang.ref.WeakReference;

public class LocaleChangedDialog extends BaseDialogProvider implements View.OnClickListener {

    private Context context;
    /**
     * Set once the dialog exists; every dismiss path reads it and does nothing while it is null or
     * after the dialog has been collected.
     */
    private WeakReference<Dialog> dialogRef;

    public LocaleChangedDialog(Context context) {
        this.context = context;
    }

    @Override
    public Dialog createDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialogNoTitleDim) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                // After the default back handling, the dialog is also dismissed through the
                // reference, guarded the same way as in onClick.
                if (dialogRef != null && dialogRef.get() != null) {
                    dialogRef.get().dismiss();
                }
            }
        };
        View localeChangedLayout = View.inflate(context, R.layout.popup_locale_changed, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        localeChangedLayout.setLayoutParams(params);

        localeChangedLayout.findViewById(R.id.root).setOnClickListener(this);
        localeChangedLayout.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        localeChangedLayout.findViewById(R.id.dialog_ok).setOnClickListener(this);

        // Reads the saved system locale (null if none was stored), maps it to a subtype and takes
        // that subtype's layout name, which becomes the highlighted part of the message.
        String layout = SubtypeManager.getLayoutName(SubtypeManager.getSubtypeForLocale(
                LocaleUtils.parseLocale(UserPreference.getString(App.requireInstance(), "key_system_locale", null))));

        String info = context.getString(R.string.locale_changed_content);
        info = String.format(info, layout);
        SpannableString span = new SpannableString(info);
        // The colored range always starts at index 4 and spans the name's length, so it covers the
        // name only when the formatted message puts the name at index 4. For a name of length 6,
        // characters 4 through 9 are colored.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#28b4ff")), 4, 4 + layout.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) localeChangedLayout.findViewById(R.id.content)).setText(span);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(localeChangedLayout);
        dialogRef = new WeakReference<>(dialog);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Without the input view there is no window token to attach to, so null is returned and
        // the content built above is dropped.
        View inputView = InputViewSwitcher.getInstance().getInputView();
        if (inputView == null) {
            return null;
        }
        layoutParams.token = inputView.getWindowToken();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(layoutParams);
        // Not focusable, so the field being typed into keeps input focus while the dialog covers
        // the screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Logged only when a dialog is actually returned.
        StatisticManager2.onEvent(100501);
        return dialog;
    }

    @Override
    public int getPriority() {
        // Fixed priority of 8, the largest of the values returned by the providers here (the
        // others return 1 to 4).
        return 8;
    }

    @Override
    public void onClick(View v) {
        // A tap on root matches neither case, so touching the background only dismisses and logs
        // no choice.
        switch (v.getId()) {
            case R.id.dialog_ok:
                // OK rebuilds the subtypes from the locale and switches the input view back to the
                // keyboard before reporting true.
                SubtypeManager.initFromLocale();
                InputViewSwitcher.getInstance().switchView(InputViewSwitcher.VIEW_KEYBOARD, true, false);
                StatisticManager2.sendEvent(100502, String.valueOf(true));
                break;
            case R.id.dialog_cancel:
                StatisticManager2.sendEvent(100502, String.valueOf(false));
                break;
        }
        if (dialogRef != null && dialogRef.get() != null) {
            dialogRef.get().dismiss();
        }
    }
}
