/*
 * Shows a feedback prompt as a dialog fragment with an untitled, transparent window that ignores
 * taps outside it. Each of its three buttons logs its own statistic event and dismisses the
 * dialog. Only the send button then goes on to start a feedback email through FeedbackActivity.
 */
package app.ime.prompt;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.NoTitleDialogFragment;
import com.baidu.simeji.settings.FeedbackActivity;
import com.facemoji.lite.indian.R;

import app.util2.ViewUtils;

public class FeedbackDialogFragment extends NoTitleDialogFragment {
    public static final String TAG = "v9.d";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Window features have to be requested before the dialog gets its content, and the
        // fragment sets that content after onCreateView returns, so this runs first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background replaces the default dialog frame, so only the inflated layout
        // draws.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the three buttons close the prompt, because a tap outside the window does nothing.
        getDialog().setCanceledOnTouchOutside(false);

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // dialog itself.
        View root = inflater.inflate(R.layout.default_ime_dialog_feedback, container, false);
        // The event is logged before dismiss() runs; getContext() is passed to sendFeedbackEmail after that.
        root.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager2.onEvent(100198);
                dismiss();
                FeedbackActivity.sendFeedbackEmail(getContext());
            }
        });

        root.findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager2.onEvent(100199);
                dismiss();
            }
        });

        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager2.onEvent(100279);
                dismiss();
            }
        });

        ViewUtils.autoScaleText((TextView) root.findViewById(R.id.send_feedback_btn));

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
