/*
 * Builds the share card dialog for an egg from images stored in the egg's cache folder.
 * createDialog inflates the dialog_eggs layout, decodes the card background and the pressed and
 * normal button images, wires the send, not-now and close buttons, and sizes the window to fill
 * the screen. When the context is not an Activity, the window is attached to the input view's
 * token as an attached dialog. EggPopupView.tryShow shows the result through the IME's state
 * helper; a null return means no dialog could be built.
 */
package app.egg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.egg.EggFileCache;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.facemoji.lite.indian.R;
import com.facemoji.lite.indian.R;

import app.dialog.BaseDialogProvider;
import app.predict.PredictCallback;
import app.share.ShareDispatcher;
import app.share2.ShareParams;

import java.io.File;

public class EggShareDialog extends BaseDialogProvider {
    private Context context;
    private String popName;
    /**
     * Ends with a separator so that file names can be appended directly.
     */
    private String resourceDir;
    private String shareContent;

    public EggShareDialog(Context context, String popName, String shareContent) {
        this.context = context;
        this.popName = popName;
        this.shareContent = shareContent;
        resourceDir = EggFileCache.getFilePath(this.popName) + "/";
    }

    @Override
    public Dialog createDialog() {
        View view = InputViewSwitcher.getInstance().getInputView();
        // Without an input view, a non-Activity context has no window token to attach to, so no
        // dialog is built.
        if (view == null && !(context instanceof Activity)) {
            return null;
        }
        // Reached only when an input view exists or the context is an Activity; this guards the
        // Dialog constructor.
        if (context == null) {
            return null;
        }
        Dialog dialog = new Dialog(context, R.style.dialogNoTitleDialogSessionLog);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            return null;
        }
        View dialogItemView = View.inflate(context, R.layout.dialog_eggs, null);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // Not now records two events before dismissing; close only dismisses.
                    case R.id.btn_notnow:
                        StatisticManager2.onEvent(100527);
                        StatisticManager2.sendEvent(200402, getPopName(EggShareDialog.this));
                        dialog.dismiss();
                        break;
                    case R.id.btn_close:
                        dialog.dismiss();
                        break;
                    case R.id.btn_send:
                        StatisticManager2.onEvent(100526);
                        StatisticManager2.sendEvent(200401, getPopName(EggShareDialog.this));

                        // Shares share_img.png through the PACKAGE_MORE target, with the stored
                        // text and an empty link. EggPopupView checks that this file exists before
                        // building the dialog.
                        File file = new File(getResourceDir(EggShareDialog.this) +"share_img.png");
                        ShareParams params = new ShareParams();
                        params.setImage(file.getAbsolutePath());
                        params.setType("type_link");
                        params.setLink("");
                        params.setText(getShareContent(EggShareDialog.this));
                        ShareDispatcher.shareTo(getContext(EggShareDialog.this), params, "PACKAGE_MORE");
                        dialog.dismiss();
                        break;
                }
            }
        };

        ImageView btn_send = dialogItemView.findViewById(R.id.btn_send);
        ImageView btn_notnow = dialogItemView.findViewById(R.id.btn_notnow);
        btn_send.setOnClickListener(clickListener);
        btn_notnow.setOnClickListener(clickListener);
        dialogItemView.findViewById(R.id.btn_close).setOnClickListener(clickListener);

        dialogItemView.findViewById(R.id.layout_card).setBackgroundDrawable(
                new BitmapDrawable(BitmapFactory.decodeFile(resourceDir +"card_bg.png")));

        // The pressed state is added before the empty state set because a StateListDrawable picks
        // the first matching entry, and the empty set matches every state. In the reverse order,
        // the hover image would never show.
        StateListDrawable sendStateDrawable = new StateListDrawable();
        sendStateDrawable.addState(new int[]{android.R.attr.state_pressed},
                new BitmapDrawable(BitmapFactory.decodeFile(resourceDir +"btn_send_hover.png")));
        sendStateDrawable.addState(new int[] {}, new BitmapDrawable(BitmapFactory.decodeFile(resourceDir +"btn_send_normal.png")));
        btn_send.setImageDrawable(sendStateDrawable);

        StateListDrawable notnowStateDrawable = new StateListDrawable();
        notnowStateDrawable.addState(new int[]{android.R.attr.state_pressed},
                new BitmapDrawable(BitmapFactory.decodeFile(resourceDir +"btn_not_now_hover.png")));
        notnowStateDrawable.addState(new int[] {},
                new BitmapDrawable(BitmapFactory.decodeFile(resourceDir +"btn_not_now_normal.png")));
        btn_notnow.setImageDrawable(notnowStateDrawable);

        // Touches outside do not dismiss the dialog; only the three buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogItemView);
        if(!(context instanceof Activity)) {
            // Window animations are turned off for the service-context case.
            dialogWindow.setWindowAnimations(0);
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            if (view != null) {
                // The input view's token and TYPE_APPLICATION_ATTACHED_DIALOG let a dialog built
                // from a non-Activity context appear with the keyboard's window.
                p.token = view.getWindowToken();
                p.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            }
            p.height = ViewGroup.LayoutParams.MATCH_PARENT;
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(p);
            // With FLAG_NOT_FOCUSABLE, the dialog window never gets key input focus.
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.height = ViewGroup.LayoutParams.MATCH_PARENT;
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(p);
        }

        // The panel controller is disabled as the dialog is handed back to the caller.
        PredictCallback callback = InputViewSwitcher.getInstance().getPanelController();
        if (callback != null) {
            callback.setEnabled(false);
        }
        return dialog;
    }

    /**
     * Static accessors that the click listener uses to read this provider's fields.
     */
    static Context getContext(EggShareDialog eggShareDialog){
        return eggShareDialog.context;
    }

    static String getResourceDir(EggShareDialog eggShareDialog){
        return eggShareDialog.resourceDir;
    }

    static String getPopName(EggShareDialog eggShareDialog){
        return eggShareDialog.popName;
    }

    static String getShareContent(EggShareDialog eggShareDialog){
        return eggShareDialog.shareContent;
    }

    @Override
    public int getPriority() {
        // Fixed priority reported to BaseDialogProvider.
        return 11;
    }


}
