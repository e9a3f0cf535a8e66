/*
 * Asks the user for a reaction with three choices. love_it and not_cool each log two statistic
 * events, dismiss, and then open a follow-up RateDialogFragment or FeedbackDialogFragment
 * respectively. close only logs and dismisses. The follow-up is added through its own fragment
 * transaction, and only when the host is a SkinIndexActivity. It reports popup type 1, so
 * DialogManager shows it after a queued type-0 popup.
 */
package app.dialog2;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import util.Logger;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.NoTitleDialogFragment;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.facemoji.lite.indian.R;
import app.ime.prompt.FeedbackDialogFragment;
import app.ime.prompt.RateDialogFragment;

/**
 * Default ime dialog
 */
public class DefaultImeDialog extends NoTitleDialogFragment implements PopupDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCanceledOnTouchOutside(false);
        // attachToRoot is false because the dialog fragment attaches the returned view itself;
        // container only supplies layout params.
        View rootView = inflater.inflate(R.layout.default_ime_dialog, container, false);
        rootView.findViewById(R.id.love_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager2.onEvent(100194);
                StatisticManager2.onEvent(100192);
                dismissAllowingStateLoss();
                FragmentActivity activity = getActivity();
                // The instanceof test also fails on null, so any other host, or none, just gets no
                // follow-up dialog.
                if (activity != null && activity instanceof SkinIndexActivity) {
                    FragmentManager fragmentManager = ((SkinIndexActivity) activity).getSupportFragmentManager();
                    if (fragmentManager != null) {
                        // Committed allowing state loss under the fragment's TAG, so a click after
                        // the activity saved its state does not throw.
                        fragmentManager.beginTransaction()
                                .add(new RateDialogFragment(), RateDialogFragment.TAG)
                                .commitAllowingStateLoss();
                    }
                }
            }
        });

        rootView.findViewById(R.id.not_cool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager2.onEvent(100195);
                StatisticManager2.onEvent(100193);
                dismissAllowingStateLoss();
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof SkinIndexActivity) {
                    FragmentManager fragmentManager = ((SkinIndexActivity) activity).getSupportFragmentManager();
                    if (fragmentManager != null) {
                        fragmentManager.beginTransaction()
                                .add(new FeedbackDialogFragment(), FeedbackDialogFragment.TAG)
                                .commitAllowingStateLoss();
                    }
                }
            }
        });

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager2.onEvent(100292);
                dismissAllowingStateLoss();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getPopupType() {
        // Type 1 ranks after the type-0 popup in DialogManager's queue.
        return 1;
    }

    @Override
    public void onShow() {
        if (Logger.enabled) {
            Logger.debugTag("DefaultIMEDialog", "评分引导弹窗展示");
        }
    }

    @Override
    public DialogFragment asFragment() {
        return this;
    }

    @Override
    public String getName() {
        return "DefaultIMEDialog";
    }
}
