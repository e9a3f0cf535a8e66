/*
 * Dialog fragment that asks the user to grant a permission in the app's system settings page. Its
 * banner, title and hint are chosen by whether the permission array is the storage or audio set.
 * Close just dismisses. Confirm dismisses, opens the app details settings, and one second later
 * launches PermissionGuideActivity with the whole array under "permissionGroup" if the first
 * permission is still not granted. Each button press sends a statistic event tagged with the first
 * permission.
 */
package app.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import util.ThreadUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.NoTitleDialogFragment;
import com.baidu.simeji.permission.PermissionGuideActivity;
import com.facemoji.lite.indian.R;

import java.util.Arrays;

public class PermissionSettingDialog extends NoTitleDialogFragment {

    /**
     * Set through newInstance, which also writes it to the fragment's arguments.
     */
    private String[] permissions;
    private ImageView bannerImage;
    private TextView titleView;
    private TextView hintView;

    /**
     * One listener serves both buttons by switching on the clicked view's id; other ids are
     * ignored.
     */
    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.permission_intro_close:
                dismiss();
                StatisticManager2.sendEvent(200641, permissions[0]);
                break;
            case R.id.permission_intro_got_it:
                dismiss();
                StatisticManager2.sendEvent(200639, permissions[0]);
                // The delayed check below runs after the dismissal, so it uses the application
                // context rather than the fragment.
                final Context context = App.requireInstance();
                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" URI selects this app's own details page.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // The check runs 1000 ms later on the main thread whether or not the user has left
                // settings; if the permission is still missing, the guide activity opens over the
                // settings page.
                ThreadUtils.runOnMainThreadDelayed(() -> {
                    if (!new PermissionUtils(context).hasPermission(context, permissions[0])) {
                        // not granted
                        Intent permissionIntent = new Intent(context, PermissionGuideActivity.class);
                        // NEW_TASK is required when starting an activity from the application
                        // context, which is not an activity.
                        permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        permissionIntent.putExtra("permissionGroup", permissions);
                        context.startActivity(permissionIntent);
                    }
                }, 1000l);
                break;
            default:
                break;
        }
    };


    private void bindContent() {
        // An exact match is required, so any other array, such as camera, leaves the layout's
        // default banner and texts.
        if (Arrays.equals(permissions, PermissionUtils.storagePermissions)) {
            bannerImage.setImageResource(R.drawable.ic_storage_permission_banner);
            titleView.setText(R.string.dialog_storage_permission_title);
            hintView.setText(R.string.dialog_storage_permission_setting_content);
        } else if (Arrays.equals(permissions, PermissionUtils.audioPermissions)) {
            bannerImage.setImageResource(R.drawable.ic_voice_permission_banner);
            titleView.setText(R.string.dialog_voice_permission_title);
            hintView.setText(R.string.dialog_voice_permission_setting_content);
        }
    }

    private void bindViews(View contentView) {
        bannerImage = contentView.findViewById(R.id.header);
        titleView = contentView.findViewById(R.id.permission_intro_title);
        hintView = contentView.findViewById(R.id.permission_intro_hint);
        contentView.findViewById(R.id.permission_intro_close).setOnClickListener(clickListener);
        contentView.findViewById(R.id.permission_intro_got_it).setOnClickListener(clickListener);
        // getDialog can be null, for example when the fragment is not shown as a dialog, so the
        // outside-touch setting is guarded.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    public static PermissionSettingDialog newInstance(String[] permissions) {
        PermissionSettingDialog dialog = new PermissionSettingDialog();
        dialog.permissions = permissions;
        Bundle args = new Bundle();
        args.putStringArray("permissions", permissions);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The field is null after the system recreates the fragment; the arguments written in
        // newInstance refill it.
        if (permissions == null && getArguments() != null) {
            permissions = getArguments().getStringArray("permissions");
        }
        View contentView = inflater.inflate(R.layout.dialog_open_setting_permission, null);
        bindViews(contentView);
        bindContent();
        return contentView;
    }
}
