/*
 * Shows the rate prompt as a dialog fragment and holds rateApp, the routine that sends the user to
 * this app's store page; RateDialogHelper and UpdateDialogFragment call it too. Each of the three
 * buttons logs its own event and dismisses the dialog, and only the rate-now button goes on to the
 * store.
 */
package app.ime.prompt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.NoTitleDialogFragment;
import com.facemoji.lite.indian.R;

import app.torrara.GpAppendWordTool;
import prefs.UserPreference;

public class RateDialogFragment extends NoTitleDialogFragment {
    public static final String TAG = "v9.h";

    public static void rateApp(Context context) {
        // A null context makes the call a no-op, which covers getContext() returning null after
        // dismiss.
        if (context == null) {
            return;
        }
        // The stored count is written as 3 on every non-null call, before knowing whether any
        // store page can open.
        UserPreference.putInt(context, "key_show_default_ime_popup_count", 3);
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setPackage("com.android.vending");
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The market URI is tried first, tied to the Play Store package. If nothing resolves it,
        // the intent is retried as a web URL with the package cleared so any browser can take it.
        // If that fails too, nothing starts.
        if (goToMarket.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(goToMarket);
        } else {
            goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                    + context.getPackageName()));
            goToMarket.setPackage(null);
            if (goToMarket.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(goToMarket);
            }
        }
        // Set on every non-null call, even when neither intent resolved.
        GpAppendWordTool.setGpAppendWord(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not close it, so the buttons are the on-screen way out.
        getDialog().setCanceledOnTouchOutside(false);

        View v = inflater.inflate(R.layout.default_ime_dialog_rate, container, false);

        v.findViewById(R.id.rate_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticManager2.onEvent(100196);
                // The dialog is dismissed before the store opens; rateApp then reads the
                // fragment's context.
                dismiss();
                rateApp(getContext());
            }
        });
        v.findViewById(R.id.no_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticManager2.onEvent(100197);
                dismiss();
            }
        });
        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticManager2.onEvent(100278);
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
