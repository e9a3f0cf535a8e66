/*
 * A base class for a popup view that shows an UpdateInfoBean, with an optional title and cancel
 * button. OK opens the bean's URL, falling back to the Play Store when it is empty. Cancel goes
 * through dismiss, and both buttons log an event tagged "keyboard:" plus the forced value. The
 * subclass decides what closing means through onDismissed. onDisplayed clears the saved update
 * prefs unless the update is forced.
 */
package com.baidu.simeji.popupwindow.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.facemoji.lite.indian.R;

import prefs.UserPreference;

public abstract class UpdatePopupView extends FrameLayout {
    private View rootView;
    private Context context;
    private UpdateInfoBean info;

    public UpdatePopupView(Context context, UpdateInfoBean info) {
        super(context);
        this.context = context;
        this.info = info;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.popup_update, this);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView summary = (TextView) rootView.findViewById(R.id.summary);
        // The summary takes 4 to 6 lines, and anything longer is cut off with an ellipsis at the
        // end.
        summary.setMinLines(4);
        summary.setMaxLines(6);
        summary.setEllipsize(TextUtils.TruncateAt.END);
        TextView ok = (TextView) rootView.findViewById(R.id.dialog_ok);
        TextView cance = (TextView) rootView.findViewById(R.id.dialog_cancel);
        summary.setText(info.getSummary());
        ok.setText(info.getOk());
        // With an empty title, the layout's own title text is left as it is.
        if (info.getTitleVisiable()) {
            title.setText(info.getTitle());
        }
        // Without cancel text, the cancel view gets no click listener.
        if (info.getCancleVisiable()) {
            cance.setText(info.getCancel());
            cance.setOnClickListener(cancelListener);
        }
        ok.setOnClickListener(okListener);
    }

    private OnClickListener cancelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            // Logs the forced flag, for example "keyboard:1" for a forced update.
            StatisticManager2.sendEvent(200237, "keyboard:" + info.getForce());
        }
    };

    private OnClickListener okListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Calls onDismissed directly rather than dismiss, so the listener fields are not
            // cleared.
            onDismissed();
            openUrl(context, info.getUrl());
            StatisticManager2.sendEvent(200238, "keyboard:" + info.getForce());
        }
    };

    /**
     * Tries the Play Store app first. If that throws, it falls back to the web store page with no
     * package set and starts it only if some activity can handle it.
     */
    private static void openMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setPackage("com.android.vending");
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (Exception e) {
            goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            goToMarket.setPackage(null);
            if (goToMarket.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(goToMarket);
            }
        }
    }

    /**
     * Does nothing for a null context. An empty or null URL opens the store page for this app; any
     * other URL opens in a browser.
     */
    public static void openUrl(Context context, String url) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            openMarket(context);
        } else {
            openBrowser(context, url);
        }

    }

    private static void openBrowser(Context context, String url) {
        Intent goToBrowser = new Intent(Intent.ACTION_VIEW);
        goToBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goToBrowser.setData(Uri.parse(url));
        // If no activity can handle the URL, the exception is dropped and nothing opens.
        try {
            context.startActivity(goToBrowser);
        } catch (Exception e) {
        }
    }

    protected abstract void onDismissed();

    public void dismiss() {
        onDismissed();
        cancelListener = null;
        okListener = null;
        rootView = null;
    }

    public void onDisplayed() {
        // For a non-forced update, this clears the flag and JSON that optUpdateBean saved. A
        // forced update leaves them in place.
        if (info.getForce() != UpdateInfoBean.FORCE) {
            UserPreference.putBoolean(context, "key_update_keyboard_show", false);
            UserPreference.putString(context, "key_update_keyboard_dialog", "");
        }
        StatisticManager2.sendEvent(200236, "keyboard:" + info.getForce());
    }
}
