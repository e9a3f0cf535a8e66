/*
 * Shows an update prompt described by an UpdateInfoBean carried in the fragment arguments.
 * onCreateView fills the title, summary and buttons, and lets outside touches cancel only
 * non-forced prompts. For a non-forced prompt it also clears the stored update preferences, so the
 * prompt is not offered again. Statistic events record the show, the cancel and the confirm, each
 * tagged with the force value. Through PopupDialog it reports type 2 and returns itself as the
 * fragment.
 */
package app.dialog2;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import util.Logger;
import prefs.UserPreference;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.NoTitleDialogFragment;
import com.baidu.simeji.popupwindow.update.UpdateInfoBean;
import com.baidu.simeji.popupwindow.update.UpdatePopupView;
import com.facemoji.lite.indian.R;

public class UpdateDialog extends NoTitleDialogFragment implements PopupDialog {

    public static PopupDialog newInstance(UpdateInfoBean updateInfoBean) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle bundle = new Bundle();
        // The bean travels as a Parcelable in the arguments, so it is still available when the
        // fragment is recreated.
        bundle.putParcelable("UpdateDialog", updateInfoBean);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            // A fully transparent window background lets the inflated layout draw its own shape.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        // If this is null, the plain layout is returned with no texts or listeners set.
        UpdateInfoBean updateInfoBean = getArguments().getParcelable("UpdateDialog");
        View view = inflater.inflate(R.layout.popup_update, container, false);
        if (updateInfoBean != null) {
            TextView title = view.findViewById(R.id.title);
            TextView summary = view.findViewById(R.id.summary);
            TextView ok = view.findViewById(R.id.dialog_ok);
            TextView cancel = view.findViewById(R.id.dialog_cancel);
            title.setText(updateInfoBean.getTitle());
            summary.setText(updateInfoBean.getSummary());
            ok.setText(updateInfoBean.getOk());
            // Forced updates cannot be dismissed by touching outside the dialog.
            getDialog().setCanceledOnTouchOutside(updateInfoBean.getForce() != UpdateInfoBean.FORCE);

            // The title has already been set above; this branch only hides it when the flag is
            // off.
            if (updateInfoBean.getTitleVisiable()) {
                title.setText(updateInfoBean.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }

            // The cancel button gets text and a listener only when it is flagged visible.
            if (updateInfoBean.getCancleVisiable()) {
                cancel.setText(updateInfoBean.getCancel());
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAllowingStateLoss();
                        StatisticManager2.sendEvent(200237, "skin:" + updateInfoBean.getForce());
                    }
                });
            }

            // Dismisses the dialog first, then opens the update URL.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    UpdatePopupView.openUrl(getContext(), updateInfoBean.getUrl());
                    StatisticManager2.sendEvent(200238, "skin:" + updateInfoBean.getForce());
                }
            });

            // A non-forced prompt clears the show flag and the JSON, so getUpdateInfo returns null
            // afterwards. A forced prompt keeps both and is offered again.
            if (updateInfoBean.getForce() != UpdateInfoBean.FORCE) {
                UserPreference.putBoolean(App.requireInstance(), "key_update_keyboard_show", false);
                UserPreference.putString(App.requireInstance(), "key_update_keyboard_dialog", "");
            }

            // Event 200236 marks the show; 200237 and 200238 mark cancel and confirm.
            StatisticManager2.sendEvent(200236, "skin:" + updateInfoBean.getForce());
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getPopupType() {
        // Type code 2 identifies the update popup.
        return 2;
    }

    @Override
    public void onShow() {
        // Logs only when Logger.enabled is set.
        if (Logger.enabled) Logger.debugTag("UpdateDialog", "升级引导弹窗展示");
    }

    @Override
    public androidx.fragment.app.DialogFragment asFragment() {
        return this;
    }

    @Override
    public String getName() {
        return "UpdateDialog";
    }
}
