/*
 * Asks the user to update the current skin theme, but only when that theme's package matches the
 * name given to setPackageName, so setPackageName must be called before createDialog. The dialog
 * uses DialogBuilder with this class as listener for both buttons, stays non-cancelable except for
 * the back key, and attaches to the input view's window. Building it stores the current time under
 * a key suffixed with the package name. Choosing update opens the theme's store page through
 * openMarket, which checks the theme again before building any intent.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import prefs.AppVersionPreference;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.DialogBuilder;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.theme.BuiltInTheme;
import com.baidu.simeji.theme.SkinTheme;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;
import util.Logger;

public class VoiceUpdateDialog extends BaseDialogProvider implements View.OnClickListener {

    private static final String TAG = "q";
    private String packageName;

    /**
     * An event is logged on every construction, whether or not a dialog is ever built.
     */
    public VoiceUpdateDialog() {
        StatisticManager2.onEvent(100400);
    }

    private void openMarket() {
        ThemeConfig themeConfig = ThemeManager.getInstance().getTheme();
        // Non-skin and built-in themes are skipped, as is a theme whose package is empty or
        // differs from packageName.
        if (themeConfig instanceof SkinTheme && !(themeConfig instanceof BuiltInTheme)) {
            SkinTheme theme = (SkinTheme) themeConfig;
            if (TextUtils.equals(packageName, theme.getPackageName2()) && !TextUtils.isEmpty(theme.getPackageName2())) {
                // The query is id= followed by the theme's package name, and the first intent
                // targets the store app's package directly.
                String query = "id=" + theme.getPackageName2();
                Uri uri = Uri.parse("market://details?" + query);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                // Starting an activity from the application instance rather than an activity needs
                // a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PackageManager pm = App.requireInstance().getPackageManager();
                if (intent.resolveActivity(pm) != null) {
                    App.requireInstance().startActivity(intent);
                } else {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?" + query));
                    intent.setPackage(null);
                    if (intent.resolveActivity(pm) != null) {
                        App.requireInstance().startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public Dialog createDialog() {
        ThemeConfig themeConfig = ThemeManager.getInstance().getTheme();
        // TextUtils.equals treats two nulls as equal, so if packageName was never set, a skin
        // theme with a null package name still passes.
        if (themeConfig instanceof SkinTheme && TextUtils.equals(((SkinTheme) themeConfig).getPackageName2(), packageName)) {
            DialogBuilder builder = new DialogBuilder(App.requireInstance());
            builder.setTitleResId(R.string.voice_update_dialog_title).setMessageResId(R.string.voice_update_dialog_message)
                    .setNegativeTextResId(R.string.dialog_button_update_later).setPositiveTextResId(R.string.dialog_button_update_skin)
                    .setPositiveListener(this).setNegativeListener(this);
            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back dismisses and is consumed even though the dialog is non-cancelable;
                    // other keys keep their default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            Window window = dialog.getWindow();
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
            // Recorded only when a dialog is returned. The key ends with packageName, so an unset
            // name yields the suffix null.
            AppVersionPreference.putLong(App.requireInstance(), "key_theme_voice_update_dialog_last_time" + packageName, System.currentTimeMillis());
            return dialog;
        }
        return null;
    }

    @Override
    public int getPriority() {
        return 3;
    }

    public void setPackageName(String packageName) {
        Logger.debugTag(TAG, "setPackageName: " + packageName);
        this.packageName = packageName;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog_ok and dialog_cancel ids are acted on; OK logs its event and then tries
        // to open the store, and any other id is ignored.
        switch (v.getId()) {
            case R.id.dialog_ok:
                StatisticManager2.onEvent(100401);
                openMarket();
                break;
            case R.id.dialog_cancel:
                StatisticManager2.onEvent(100402);
                break;
            default:
                break;
        }
    }
}
