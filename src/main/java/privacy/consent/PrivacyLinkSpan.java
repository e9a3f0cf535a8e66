package privacy.consent;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import util.ToastHelper;

import com.baidu.simeji.settings.PrivacyActivity;
import com.facemoji.lite.indian.R;

/**
 * Clickable text link that opens a URL and then dismisses the DialogFragment or Dialog hosting it.
 * One particular privacy URL opens the in-app PrivacyActivity. Any other URL goes to whatever
 * activity handles ACTION_VIEW, or a toast appears when none exists. Each constructor sets only
 * one of fragment and dialog, so the other stays null.
 */
public class PrivacyLinkSpan extends ClickableSpan {
    private Context context;
    private DialogFragment fragment;
    private Dialog dialog;
    private String url;

    public PrivacyLinkSpan(String url, DialogFragment fragment, Context context) {
        this.url = url;
        this.fragment = fragment;
        this.context = context;
    }

    public PrivacyLinkSpan(String url, Dialog dialog, Context context) {
        this.url = url;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(@NonNull View widget) {

        // An empty URL or null context returns before the host is dismissed, so the dialog stays
        // open.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (context == null) {
            return;
        }

        if ("https://www.privacy-host.example/page/privacy/googleplay/privacy.html".equals(url)) {
            PrivacyActivity.start(context);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse(url));
            // Checking for a handler first avoids the exception startActivity throws when no app
            // can open the link.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                ToastHelper.getInstance().showResource(R.string.failed_to_open_the_browser);
            }
        }

        // The host is dismissed after the link is handled, including after the failure toast;
        // dismissAllowingStateLoss avoids the exception thrown once the fragment's state is saved.
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
