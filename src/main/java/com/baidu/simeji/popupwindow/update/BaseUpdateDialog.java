/*
 * A base class for the emoji update dialog view, built from a fixed layout with fixed resource
 * strings. Both buttons end in dismiss, and dismiss calls the subclass's onDismissed hook. Cancel
 * also shows a failure toast. Each time the view is attached, it records in main-process prefs
 * that the dialog was shown and logs a statistic event.
 */
package com.baidu.simeji.popupwindow.update;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import util.ToastHelper;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.facemoji.lite.indian.R;

import prefs.MainProcessPrefs;

public abstract class BaseUpdateDialog extends FrameLayout {
    private View rootView;
    private Context context;

    public BaseUpdateDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflates the layout into this FrameLayout itself. The listener fields are already set
        // here, because field initializers run before the constructor body calls initViews.
        rootView = LayoutInflater.from(context).inflate(R.layout.emoji_update_dialog, this);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView summary = (TextView) rootView.findViewById(R.id.summary);
        TextView ok = (TextView) rootView.findViewById(R.id.dialog_ok);
        TextView cance = (TextView) rootView.findViewById(R.id.dialog_cancel);
        // All of the text comes from resources, not from update data.
        title.setText(R.string.emoji_default_update_title);
        summary.setEllipsize(TextUtils.TruncateAt.END);
        summary.setText(R.string.emoji_default_update_content);
        ok.setText(R.string.emoji_default_update_upgrade);
        ok.setOnClickListener(confirmListener);
        cance.setText(R.string.emoji_default_update_cancel);
        cance.setOnClickListener(cancelListener);
    }

    /**
     * Closes the dialog, then shows the update-failed toast.
     */
    private View.OnClickListener cancelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            ToastHelper.getInstance().showResource(R.string.emoji_default_update_fail_toast);
        }
    };

    private View.OnClickListener confirmListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    protected abstract void onDismissed();

    /**
     * The subclass hook runs first, while the fields still hold their values; the fields are
     * nulled only afterwards.
     */
    public void dismiss() {
        onDismissed();
        cancelListener = null;
        confirmListener = null;
        rootView = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Written on every attach, so the flag becomes true as soon as the dialog is on screen.
        MainProcessPrefs.putBoolean(App.requireInstance(), "key_show_ios_emoji_dialog", true);
        StatisticManager2.onEvent(200251);
    }
}
