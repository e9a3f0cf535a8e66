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
 * Update prompt with two buttons. Either button sets updateConfirmed, so J0 logs the
 * closed-without-choosing event only when neither was tapped.
 */
public class UpdateDialogFragment extends NoTitleDialogFragment {
    public static final String TAG = "v9.o";

    /**
     * Set by both buttons before f2 is called, so the check in J0 sees it.
     */
    private boolean updateConfirmed = false;

    @Override
    public View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        h2().requestWindowFeature(Window.FEATURE_NO_TITLE);
        h2().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not close it.
        h2().setCanceledOnTouchOutside(false);

        View v = inflater.inflate(R.layout.update_dialog_mybox, container, false);

        v.findViewById(R.id.go_update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateConfirmed = true;
                StatisticManager2.onEvent(100242);
                f2();
                // Updating reuses rateApp, which opens this package's store listing.
                RateDialogFragment.rateApp(H());
            }
        });
        v.findViewById(R.id.try_it_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateConfirmed = true;
                StatisticManager2.onEvent(100243);
                f2();
            }
        });

        return v;
    }

    @Override
    public void J0() {
        super.J0();
        // closed without choosing either button
        if (!updateConfirmed) {
            StatisticManager2.onEvent(100248);
        }
    }
}
