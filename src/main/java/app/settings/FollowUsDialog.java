/*
 * Shows social follow links in a dialog: each direct child of the inflated layout becomes
 * clickable, and a tap on a known child logs a stat event, opens its link through an app chooser
 * and closes the dialog. onCreateView inflates and caches the view and onActivityCreated then
 * wires its children, so it depends on that view already existing. While started, a broadcast
 * receiver closes the dialog when the system asks dialogs to close. It also logs the outcome of
 * permission requests with code 105 or 0.
 */
package app.settings;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.facemoji.lite.indian.R;

public class FollowUsDialog extends DialogFragment implements View.OnClickListener {

    private DialogCloseReceiver closeReceiver;
    private View followUsView;

    public FollowUsDialog() {
        // Applies the no-title style before the dialog window is created.
        setStyle(STYLE_NORMAL, R.style.NoTitleDialog);
    }

    private void registerCloseReceiver(Context context) {
        closeReceiver = new DialogCloseReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The overload with an export flag exists only from API 33; marking the receiver not
        // exported keeps other apps from delivering to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(closeReceiver, filter);
        }
    }

    private void unregisterCloseReceiver(Context context) {
        // Null before the first onStart; the field is cleared only in onDestroyView.
        if (closeReceiver != null) {
            context.unregisterReceiver(closeReceiver);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewGroup view = (ViewGroup) this.followUsView;

        // Only direct children are wired, and each child id is matched in onClick.
        int childCount = view.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = view.getChildAt(index);
            child.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids outside the four cases leave the URL null, so such a tap does nothing.
        int statisticId = 0;
        String followUrl = null;
        switch (v.getId()) {
            case R.id.ll_follow_fb:
                statisticId = 200266;
                followUrl = "https://www.facebook.com/examplepage/";
                break;
            case R.id.ll_follow_twitter:
                statisticId = 200267;
                followUrl = "https://twitter.com/examplepage";
                break;
            case R.id.ll_follow_ins:
                statisticId = 200268;
                followUrl = "https://www.instagram.com/examplepage/";
                break;
            case R.id.ll_follow_youtube:
                statisticId = 200269;
                followUrl = "https://www.youtube.com/channel/EXAMPLE_CHANNEL/videos";
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(followUrl)) {
            StatisticManager2.onEvent(statisticId);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(followUrl));

            // resolveActivity tells whether any app can view the URL; only then is the chooser
            // started and the dialog dismissed, otherwise a toast reports failure and the dialog
            // stays.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                Intent chooser = Intent.createChooser(intent, getString(R.string.follow_us_choose_app));
                startActivity(chooser);
                dismiss();
            } else {
                Toast.makeText(getActivity(), R.string.failed_to_open_the_browser, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the cached view while it exists; onDestroyView clears it so a recreated view is
        // inflated afresh.
        if (followUsView == null) {
            followUsView = inflater.inflate(R.layout.fragment_dialog_follow_us, container);
        }
        return followUsView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.logDestroy(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping both references lets the next onCreateView and onStart build new ones.
        followUsView = null;
        closeReceiver = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty or missing arrays return early, so index 0 below is always present.
        if (permissions == null || grantResults == null || permissions.length <= 0 || grantResults.length <= 0) {
            return;
        }
        if (requestCode != 105 && requestCode != 0) {
            return;
        }
        // Only the first permission's result is reported, with one event id for granted and
        // another for denied.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            StatisticManager2.sendEvent(200635, permissions[0]);
        } else {
            StatisticManager2.sendEvent(200651, permissions[0]);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on start and unregistered on stop, so the receiver lives only while the
        // dialog is visible.
        registerCloseReceiver(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterCloseReceiver(getActivity());
    }

    static class DialogCloseReceiver extends BroadcastReceiver {

        /**
         * The dialog to dismiss, set once in the constructor.
         */
        private FollowUsDialog dialog;

        public DialogCloseReceiver(FollowUsDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismisses for the reasons homekey, recentapps, lock and assist; other reasons or a
            // missing extra are ignored.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else if ("recentapps".equals(reason)) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else if ("lock".equals(reason)) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else if ("assist".equals(reason)) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        }
    }
}
