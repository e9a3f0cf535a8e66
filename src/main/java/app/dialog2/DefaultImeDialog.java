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
        h2().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ColorDrawable(0) is fully transparent.
        h2().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        h2().setCanceledOnTouchOutside(false);
        // Inflated against container for layout params but not attached; the fragment attaches it.
        View rootView = inflater.inflate(R.layout.default_ime_dialog, container, false);
        rootView.findViewById(R.id.love_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice logs two events before its follow-up.
                StatisticManager2.onEvent(100194);
                StatisticManager2.onEvent(100192);
                f2();
                FragmentActivity activity = getActivity();
                // Follow-up dialogs appear only when the host is SkinIndexActivity; otherwise the
                // choice just logs.
                if (activity != null && activity instanceof SkinIndexActivity) {
                    FragmentManager fragmentManager = ((SkinIndexActivity) activity).getSupportFragmentManager();
                    if (fragmentManager != null) {
                        // The follow-up is added as its own fragment under its own tag.
                        fragmentManager.beginTransaction()
                                .add(new RateDialogFragment(), RateDialogFragment.TAG)
                                .h();
                    }
                }
            }
        });

        rootView.findViewById(R.id.not_cool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager2.onEvent(100195);
                StatisticManager2.onEvent(100193);
                f2();
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof SkinIndexActivity) {
                    FragmentManager fragmentManager = ((SkinIndexActivity) activity).getSupportFragmentManager();
                    if (fragmentManager != null) {
                        fragmentManager.beginTransaction()
                                .add(new FeedbackDialogFragment(), FeedbackDialogFragment.TAG)
                                .h();
                    }
                }
            }
        });

        // Close logs one event and opens no follow-up.
        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager2.onEvent(100292);
                f2();
            }
        });
        return rootView;
    }

    @Override
    public void J0() {
        super.J0();
    }

    @Override
    public int getPopupType() {
        // Type 1 sorts after the CCPA dialog's 0 in DialogManager's queue.
        return 1;
    }

    @Override
    public void onShow() {
        if (Logger.enabled) {
            // Only a debug log here; no statistics event is sent on show.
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
