/*
 * Dialog with an OK button that ignores taps outside it for its first 2000 ms and afterwards lets
 * such taps cancel it. However it is dismissed, it clears its click listener and finishes the host
 * activity. The listener set through setOnOkClickListener is bound in onCreateView, so it must be
 * set before the view is created.
 */
package app.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import util.ThreadUtils;

import com.baidu.simeji.components.NoTitleDialogFragment;
import com.facemoji.lite.indian.R;

public class Voice2SettingDialog extends NoTitleDialogFragment {
    private View.OnClickListener onOkClickListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_voice2setting, null);
        view.findViewById(R.id.ok).setOnClickListener(onOkClickListener);
        view.setOnClickListener(onOkClickListener);

        getDialog().setCanceledOnTouchOutside(false);
        ThreadUtils.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog may already be gone when the delay ends, so a null dialog is skipped.
                if (getDialog() != null) {
                    getDialog().setCanceledOnTouchOutside(true);
                }
            }
        }, 2000L);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        onOkClickListener = null;
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        this.onOkClickListener = listener;
    }
}
