/*
 * Shows a full-screen consent dialog whose text holds a tappable policy link and whose two buttons
 * accept or reject data sharing. createDialog builds a ContentView, wraps it in a Dialog subclass
 * that sends a show event and calls Listener.onShow, and keeps the dialog in dialogRef so that the
 * back key, both buttons and the link can close it through dismissDialog. Accepting stores consent
 * through ShareStatusPrefs, and rejecting shows a toast. Both buttons send a statistics event
 * tagged with source and notify the listener before the dialog closes. The link opens the privacy
 * screen and closes the dialog without recording a choice.
 */
package gdpr;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.dialog.BaseDialogProvider;

import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.settings.PrivacyActivity;
import com.facemoji.lite.indian.R;

import java.lang.ref.SoftReference;

import util.AreaRefresher;
import util.ToastHelper;

public class GdprDialogProvider extends BaseDialogProvider {
    private Context context;
    /**
     * May be null; every callback site checks it first.
     */
    private Listener listener;
    /**
     * Held softly so the provider does not keep the dialog alive; dismissDialog does nothing once it is
     * cleared.
     */
    private SoftReference<Dialog> dialogRef;
    private String source;

    public static String translateKey = "translate";
    public static String searchIconKey = "search_icon";
    public static String searchWebKey = "search_web";
    public static String voiceIconKey = "voice_icon";

    /**
     * @param source   来源的唯一标识，会随着打点信息一同上传
     */
    public GdprDialogProvider(Context context, Listener listener, String source) {
        this.context = context;
        this.listener = listener;
        this.source = source;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public Dialog createDialog() {
        ContentView contentView = new ContentView(context);

        Dialog dialog = new Dialog(context, R.style.dialogNoTitleDialogSessionLog) {
            @Override
            public void onBackPressed() {
                // Back press closes the dialog without calling onAccept or onReject, so no consent
                // is recorded.
                super.onBackPressed();
                dismissDialog();
            }

            @Override
            public void show() {
                // The event and onShow run only after super.show() returns, so a show that throws
                // reports nothing.
                super.show();
                StatisticManager2.sendEvent(200564, source);
                if (listener != null) {
                    listener.onShow();
                }
            }
        };
        // Set before the window is configured, so the click handlers in ContentView can already
        // reach this dialog.
        dialogRef = new SoftReference<>(dialog);


        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // When the context is the input-method class checked here, the dialog borrows the input
        // view's window token; with no input view yet, createDialog returns null and the caller
        // gets no dialog.
        if (context instanceof SimejiIME) {
            View inputView = InputViewSwitcher.getInstance().getInputView();
            if (inputView == null) {
                return null;
            }
            params.token = inputView.getWindowToken();
        }
        // An attached-dialog window type sized to fill the whole screen.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // The window never takes key focus, so key input goes to whatever focusable window is
        // behind it; touches still reach the buttons and the link.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return dialog;
    }

    /**
     * Covers both a dialog that was never created and one whose soft referent has already been
     * cleared.
     */
    private void dismissDialog() {
        if (dialogRef != null && dialogRef.get() != null) {
            dialogRef.get().dismiss();
        }
    }

    /**
     * onShow fires after the window is shown; onAccept and onReject fire from the buttons before
     * the dialog is dismissed.
     */
    public interface Listener {
        void onShow();

        void onReject();

        void onAccept();
    }

    /**
     * 提示用户搜集信息的用户协议弹窗的display内容view
     */
    class ContentView extends FrameLayout implements View.OnClickListener {

        private Context context;

        public ContentView(Context context) {
            super(context);
            this.context = context;
            inflateContent(context);
        }

        private void inflateContent(Context context) {
            // Passing this as the root attaches the layout into this FrameLayout, so the returned
            // view is this layout and findViewById searches it.
            View contentView = LayoutInflater.from(context).inflate(R.layout.gdpr_dialog_continue, this);
            // Listeners are wired before the policy-text check, so both buttons still work when
            // the early return below leaves the layout's own text unstyled.
            contentView.findViewById(R.id.gdprBtnYes).setOnClickListener(this);
            contentView.findViewById(R.id.gdprBtnNo).setOnClickListener(this);

            TextView mTvContent = contentView.findViewById(R.id.gdprTvContent);
            String policyText = context.getString(R.string.gdpr_agreement_policy);
            String content = context.getString(R.string.gdpr_dialog_continue_content);
            // Finds the policy phrase inside the message, e.g. "Privacy Policy" in "Read the
            // Privacy Policy now" gives start 9 and end 23, the range that gets the link and
            // typeface spans.
            int start = content.indexOf(policyText);
            if (start == -1) {
                // When the phrase is missing, a statistics event records the current area and no
                // spans are applied.
                StatisticManager2.sendEvent(200619, "GdprDialogContinue | " + AreaRefresher.getCurrentArea());
                return;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            builder.setSpan(new PolicyLinkSpan("https://www.app-vendor.example/page/privacy/googleplay/privacy.html"),
                    start, start + policyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The colour covers the whole text, while the link and typeface cover only the policy
            // phrase.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#d6000000")),
                    0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new TypefaceSpan(context.getString(R.string.default_font_medium)),
                    start, start + policyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvContent.setText(builder);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
            mTvContent.setText(builder);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gdprBtnNo:
                    StatisticManager2.sendEvent(200566, source);
                    if (listener != null) {
                        listener.onReject();
                    }
                    ToastHelper.getInstance().showResource(R.string.gdpr_reject_agreement_toast);
                    dismissDialog();
                    break;
                case R.id.gdprBtnYes:
                    // onAccept runs before the preference is written, so
                    // ShareStatusPrefs.isShareEnabled() still reads false inside that callback.
                    StatisticManager2.sendEvent(200565, source);
                    if (listener != null) {
                        listener.onAccept();
                    }
                    ShareStatusPrefs.enableShareStatus();
                    dismissDialog();
                    break;
                default:
                    break;
            }
        }

        class PolicyLinkSpan extends ClickableSpan {

            private String url;

            public PolicyLinkSpan(String url) {
                this.url = url;
            }

            @Override
            public void onClick(View widget) {
                // Uses the view's own context to open the privacy screen, then closes the dialog;
                // no listener callback runs.
                PrivacyActivity.startClearTop(ContentView.this.getContext());
                dismissDialog();
            }

        }
    }
}
