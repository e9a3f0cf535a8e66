package app.ime.prompt;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.NoTitleDialogFragment;
import com.facemoji.lite.indian.R;

/**
 * Update prompt with two buttons. Either button sets updateConfirmed, so onDestroy logs the
 * closed-without-choosing event only when neither was tapped.
 */
public class UpdateDialogFragment extends NoTitleDialogFragment {
    public static final String TAG = "v9.o";

    /**
     * Set by both buttons before dismiss is called, so the check in onDestroy sees it.
     */
    private boolean updateConfirmed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);

        View v = inflater.inflate(R.layout.update_dialog_mybox, container, false);

        v.findViewById(R.id.go_update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateConfirmed = true;
                StatisticManager2.onEvent(100242);
                dismiss();
                // Updating reuses rateApp, which opens this package's store listing.
                RateDialogFragment.rateApp(getContext());
            }
        });
        v.findViewById(R.id.try_it_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateConfirmed = true;
                StatisticManager2.onEvent(100243);
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // closed without choosing either button
        if (!updateConfirmed) {
            StatisticManager2.onEvent(100248);
        }
    }
}
