/*
 * Dialog that shows two steps of power-saving instructions, colours each quoted phrase black and
 * finishes its host activity when dismissed. The OK button and the whole content view share one
 * click listener. Callers must set it through setOnOkClickListener before the view is created,
 * because onCreateView is the only place that reads it. After the first layout, the step texts are
 * pinned to their measured line counts.
 */
package app.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.baidu.simeji.components.NoTitleDialogFragment;
import com.facemoji.lite.indian.R;

public class PowerSaveDialog extends NoTitleDialogFragment {
    private View.OnClickListener onOkClickListener;

    private boolean tipShown = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.power_save_dialog, null);
        view.findViewById(R.id.ok).setOnClickListener(onOkClickListener);
        view.setOnClickListener(onOkClickListener);
        final TextView step1View = view.findViewById(R.id.step1);
        final TextView step2View = view.findViewById(R.id.step2);
        view.findViewById(R.id.ok).setOnClickListener(onOkClickListener);
        {
            // Color the quoted parts of the step texts black.
            String step1Str = getResources().getString(R.string.power_save_dialog_step1);
            String step2Str = getResources().getString(R.string.power_save_dialog_step2);
            SpannableStringBuilder ssBuilder1 = new SpannableStringBuilder(step1Str);
            SpannableStringBuilder ssBuilder2 = new SpannableStringBuilder(step2Str);
            // Each span runs from an opening quote through its closing quote inclusive. For the
            // text Open "X" now, the quotes sit at 5 and 7, so the span covers 5 up to 8. A quote
            // at index 0 fails the index > 0 test and is not coloured.
            int index = step1Str.indexOf("\"", 0);
            int lastIndex = step1Str.indexOf("\"", index + 1);
            ForegroundColorSpan foregroundSpan;
            if (index > 0 && lastIndex > 0) {
                foregroundSpan = new ForegroundColorSpan(0xff000000);
                ssBuilder1.setSpan(foregroundSpan, index, lastIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            index = step2Str.indexOf("\"", 0);
            lastIndex = step2Str.indexOf("\"", index + 1);
            if (index > 0 && lastIndex > 0) {
                foregroundSpan = new ForegroundColorSpan(0xff000000);
                ssBuilder2.setSpan(foregroundSpan, index, lastIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Step 2 may hold a second quoted phrase, so the search resumes just past the first
            // closing quote.
            index = step2Str.indexOf("\"", lastIndex + 1);
            lastIndex = step2Str.indexOf("\"", index + 1);
            if (index > 0 && lastIndex > 0) {
                foregroundSpan = new ForegroundColorSpan(0xff000000);
                ssBuilder2.setSpan(foregroundSpan, index, lastIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            step1View.setText(ssBuilder1);
            step2View.setText(ssBuilder2);
        }

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isTipShown()) {
                    setTipShown(true);
                    // setLines fixes each view's height at the line count measured in the first
                    // layout; tipShown makes this run only once, and the listener then removes
                    // itself.
                    step1View.setLines(step1View.getLineCount());
                    step2View.setLines(step2View.getLineCount());
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        return view;
    }

    private boolean isTipShown() {
        return tipShown;
    }

    private void setTipShown(boolean tipShown) {
        this.tipShown = tipShown;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is dropped so the dialog no longer holds it, and the host activity is
        // finished, so dismissing the dialog in any way also closes the activity.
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
