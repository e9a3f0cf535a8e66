/*
 * Shows a popup that touches outside it cannot cancel, with a body text that gets two tappable
 * links. One PrivacyLinkSpan sits over the privacy-policy phrase and one over the terms-of-use
 * phrase. Tapping the confirm button or anywhere on the root layout logs the same statistic event
 * and dismisses. As a PopupDialog it reports type 0, the lowest, so DialogManager's priority queue
 * polls it before the others, and onShow logs the display event.
 */
package app.dialog2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import util.Logger;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.NoTitleDialogFragment;
import com.facemoji.lite.indian.R;
import privacy.consent.PrivacyLinkSpan;

public class CcpaDialog extends NoTitleDialogFragment implements PopupDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(R.layout.dialog_ccpa, null);

        FrameLayout rootLayout = rootView.findViewById(R.id.root_layout);

        TextView ccpaDialogTitle = rootView.findViewById(R.id.ccpa_dialog_title_tv);
        ccpaDialogTitle.setText(R.string.ccpa_dialog_title);

        TextView ccpaDialogContent = rootView.findViewById(R.id.ccpa_dialog_content_v);
        // Plain text is set first, so the content still shows, unstyled and without links, when
        // either phrase is missing from it.
        ccpaDialogContent.setText(R.string.ccpa_dialog_content);

        String privacyPolicy = getString(R.string.ccpa_dialog_privacy_policy);
        String termsOfUse = getString(R.string.ccpa_dialog_terms_of_use);

        String content = getString(R.string.ccpa_dialog_content);
        // Phrases are found by indexOf on the localized content, so only the first occurrence of
        // each is linked; a translation that rewords either phrase yields -1.
        int privacyIndex = content.indexOf(privacyPolicy);
        int termsOfUseIndex = content.indexOf(termsOfUse);
        // A missing privacy or terms phrase skips all spans, including the privacy ones.
        if (privacyIndex != -1 && termsOfUseIndex != -1) {
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(content);
            // Each link covers [index, index + phrase length) with exclusive flags. For example, a
            // 14-character phrase found at 40 covers characters 40 through 53; the typeface span
            // below uses the same range.
            spanBuilder.setSpan(new PrivacyLinkSpan("https://www.sample-app.example/page/privacy/googleplay/privacy.html", CcpaDialog.this, getActivity()), privacyIndex, (privacyIndex + privacyPolicy.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(new TypefaceSpan(getString(R.string.default_font_medium)), privacyIndex, (privacyIndex + privacyPolicy.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanBuilder.setSpan(new PrivacyLinkSpan("https://www.sample-app.example/page/terms/app_agreement.html", CcpaDialog.this, getActivity()), termsOfUseIndex, (termsOfUseIndex + termsOfUse.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(new TypefaceSpan(getString(R.string.default_font_medium)), termsOfUseIndex, (termsOfUseIndex + termsOfUse.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan contentColorSpan = new ForegroundColorSpan(Color.parseColor("#d6000000"));
            // The color span covers the whole text, from 0 to its length, including both link
            // ranges.
            spanBuilder.setSpan(contentColorSpan, 0, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ccpaDialogContent.setText(spanBuilder);
            // Without LinkMovementMethod, taps on the text would not reach the click handlers of
            // the link spans.
            ccpaDialogContent.setMovementMethod(LinkMovementMethod.getInstance());
        }

        TextView getItTv = rootView.findViewById(R.id.ccpa_dialog_get_it_v);
        getItTv.setText(R.string.ccpa_dialog_get_it);
        getItTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager2.onEvent(100982);
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
                // host activity has saved its state.
                dismissAllowingStateLoss();
            }
        });


        // Taps on the root layout behave exactly like the button: same event, same dismissal.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager2.onEvent(100982);
                dismissAllowingStateLoss();
            }
        });

        return rootView;
    }

    @Override
    public int getPopupType() {
        // The lowest type, so DialogManager's comparator puts this popup ahead of the others in
        // its queue.
        return 0;
    }

    @Override
    public void onShow() {
        if (Logger.enabled) {
            Logger.debugTag("CCPADialog", "CCPA引导弹窗展示");
        }
        StatisticManager2.onEvent(100981);
    }

    @Override
    public DialogFragment asFragment() {
        return this;
    }

    @Override
    public String getName() {
        return "CCPADialog";
    }
}
