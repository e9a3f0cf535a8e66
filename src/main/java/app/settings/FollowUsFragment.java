/*
 * Shows social follow links in a NoTitleDialogFragment, using getContext for receivers, package
 * lookup and toasts. onCreateView inflates and caches the layout, onActivityCreated makes each
 * direct child a click target, and onClick maps the tapped child to a stat event and a URL opened
 * through an app chooser. The close receiver exists only between onStart and onStop.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.NoTitleDialogFragment;
import com.facemoji.lite.indian.R;

/**
 * Follow-links dialog. It calls dismiss when the system closes dialogs for home, recents, lock or
 * assist.
 */
public class FollowUsFragment extends NoTitleDialogFragment implements View.OnClickListener {
    /**
     * Created anew on each onStart; onDestroyView nulls it.
     */
    private CloseReceiver closeReceiver;
    private View followUsView;

    public FollowUsFragment() {

    }

    private void registerCloseReceiver(Context context) {
        closeReceiver = new CloseReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver to
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(closeReceiver, filter);
        }
    }

    private void unregisterCloseReceiver(Context context) {
        // Skips unregistering when onStart never created a receiver.
        if (closeReceiver != null) {
            context.unregisterReceiver(closeReceiver);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only when no cached view remains from an earlier call.
        if (followUsView == null) {
            followUsView = inflater.inflate(R.layout.fragment_dialog_follow_us, container);
        }
        return followUsView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view forces a fresh inflate if the view is recreated.
        followUsView = null;
        closeReceiver = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the two calls must stay paired.
        registerCloseReceiver(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses getContext as onStart did, so the receiver is unregistered from the context it was
        // registered with.
        unregisterCloseReceiver(getContext());
    }

    @Override
    public void onClick(View v) {
        int statisticId = 0;
        String followUrl = null;
        // Each known child id sets a stat id and a URL; any other id leaves the URL null and the
        // tap is ignored.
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

            // The chooser is started and the dialog dismissed only if some app can handle the view
            // intent; otherwise a toast is shown and the dialog stays open.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                Intent chooser = Intent.createChooser(intent, getString(R.string.follow_us_choose_app));
                startActivity(chooser);
                dismiss();
            } else {
                Toast.makeText(getContext(), R.string.failed_to_open_the_browser, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on onCreateView having already run; the cast assumes the layout root is a
        // ViewGroup.
        ViewGroup view = (ViewGroup) this.followUsView;

        int childCount = view.getChildCount();
        // Wires direct children only, so nested views get no listener from here.
        for (int index = 0; index < childCount; index++) {
            View child = view.getChildAt(index);
            child.setOnClickListener(this);
        }
    }

    static class CloseReceiver extends BroadcastReceiver {

        /**
         * The fragment to dismiss, set once in the constructor.
         */
        private FollowUsFragment fragment;

        public CloseReceiver(FollowUsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each of the four reasons leads to dismiss. Other reasons, or none, are ignored.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    if (fragment != null) {
                        fragment.dismiss();
                    }
                } else if ("recentapps".equals(reason)) {
                    if (fragment != null) {
                        fragment.dismiss();
                    }
                } else if ("lock".equals(reason)) {
                    if (fragment != null) {
                        fragment.dismiss();
                    }
                } else if ("assist".equals(reason)) {
                    if (fragment != null) {
                        fragment.dismiss();
                    }
                }
            }
        }
    }
}
