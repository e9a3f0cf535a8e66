/*
 * Supplies a dialog, sized to the keyboard area, that introduces emoji skin tones, plus two static
 * helpers. shouldShowEmojiSkinDialog returns true at most once: the first time skins are available
 * and the shown flag is unset, it sets the flag and records the time, so later calls return false.
 * createDialog logs an event, inflates the layout, and wires a got-it button and a padding area to
 * dismiss the dialog through a soft reference. getInputAppCode maps the package of the editor
 * currently being typed into to a numeric code.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.baidu.simeji.App;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardSizeManager;
import com.facemoji.lite.indian.R;

import emoji.EmojiSkinConfig;

import prefs.UserPreference;

import java.lang.ref.SoftReference;

public class EmojiSkinDialog extends BaseDialogProvider {

    /**
     * Read by both click listeners; if the referent has been cleared they simply do nothing.
     */
    private SoftReference<Dialog> dialogRef;

    Context context;

    public EmojiSkinDialog(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 when there is no IME or no editor info; otherwise 110 or 121 for the two package
     * names checked, and 113 for any other package, including a null one.
     */
    public static int getInputAppCode() {
        SimejiIME ime = InputViewSwitcher.getInstance().getIme();
        if (ime == null) {
            return 0;
        }

        EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
        if (editorInfo == null) {
            return 0;
        }

        if (TextUtils.equals("com.facebook.orca", editorInfo.packageName)) {
            return 110;
        } else if (TextUtils.equals("com.whatsapp", editorInfo.packageName)) {
            return 121;
        }
        return 113;
    }

    /**
     * 控制 emoji skin 弹窗是否显示
     */
    public static boolean shouldShowEmojiSkinDialog() {
        boolean isSkinAvailable = EmojiSkinConfig.getInstance().isSkinAvailable();
        if (!isSkinAvailable) {
            return false;
        }


        // Reading and setting the flag in the same call makes this a one-shot check: calling it
        // only to test would use up the single true result.
        boolean isDialogShown = UserPreference.getBoolean(App.requireInstance(), "key_emoji_skin_dialog_show", false);
        if (!isDialogShown) {
            UserPreference.putBoolean(App.requireInstance(), "key_emoji_skin_dialog_show", true);
            UserPreference.putLong(App.requireInstance(), "emoji_skin_show_time", System.currentTimeMillis());
            return true;
        }


        return false;
    }

    @Override
    public Dialog createDialog() {
        // Logged on every call, including calls that then return null.
        StatisticManager2.onEvent(100467);
        View emojiDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_emojiskin, null);
        Dialog emojiskinDialog = new Dialog(context, R.style.dialogNoTitle);
        View keyView = InputViewSwitcher.getInstance().getInputView();
        // Checked after the dialog object is made, so with no input view the new dialog is dropped
        // and null is returned.
        if (keyView == null) {
            return null;
        }
        dialogRef = new SoftReference<>(emojiskinDialog);
        emojiDialogView.findViewById(R.id.btn_gotit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = dialogRef.get();
                if (dialog != null) {
                    dialog.dismiss();
                }
                StatisticManager2.onEvent(100466);
            }
        });

        // Tapping the padding also dismisses, but unlike the got-it button it logs no event.
        emojiDialogView.findViewById(R.id.padding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = dialogRef.get();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        View container = emojiDialogView.findViewById(R.id.container);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // The container takes the keyboard's height: scaled input height plus bottom padding, e.g.
        // 600 + 40 = 640 px.
        layoutParams.height = KeyboardSizeManager.getSizedInputHeight(App.requireInstance()) + KeyboardSizeManager.getBottomPadding(App.requireInstance());
        container.setLayoutParams(layoutParams);
        // Unlike the other dialogs here, both outside touches and the back key can cancel this
        // one.
        emojiskinDialog.setCanceledOnTouchOutside(true);
        emojiskinDialog.setCancelable(true);
        emojiskinDialog.setContentView(emojiDialogView);
        Window window = emojiskinDialog.getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams para = window.getAttributes();
        // Attached through the keyboard view's window token with the attached-dialog type, as the
        // IME has no activity window.
        para.token = keyView.getWindowToken();
        para.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        para.gravity = Gravity.BOTTOM;
        para.width = WindowManager.LayoutParams.MATCH_PARENT;
        para.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(para);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The show listener is empty, so nothing is logged when the dialog appears.
        emojiskinDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        return emojiskinDialog;
    }

    @Override
    public int getPriority() {
        return 13;
    }


}
