/*
 * Dialog fragment that guides the user to turn a permission on. It picks its image and second hint
 * by whether the permission array equals the storage or audio set, and plays an animated switch
 * image. Permissions come from newInstance, or from the fragment arguments when the field is null
 * after recreation. The OK button and any dismissal both finish the host activity, so closing the
 * dialog also closes that activity. A tap on the content is passed to an optional click listener.
 */
package app.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.NoTitleDialogFragment;
import com.facemoji.lite.indian.R;

import java.util.Arrays;

public class PermissionGuideDialog extends NoTitleDialogFragment {

    private String[] permissions;
    private View.OnClickListener clickListener;
    private ImageView switchImage;
    private ImageView permissionImage;
    private TextView hintTwoView;
    private TextView okButton;

    private void setupGuide(final View contentView) {
        // Arrays.equals compares content and order, so any other array, such as camera or one of
        // two storage entries, matches neither branch and leaves the layout's defaults.
        if (Arrays.equals(permissions, PermissionUtils.storagePermissions)) {
            permissionImage.setImageResource(R.drawable.ic_guide_storage);
            hintTwoView.setText(R.string.dialog_storage_permission_setting_step_2);
        } else if (Arrays.equals(permissions, PermissionUtils.audioPermissions)) {
            permissionImage.setImageResource(R.drawable.ic_guide_voice);
            hintTwoView.setText(R.string.dialog_voice_permission_setting_step_2);
        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The listener receives the content view, which is also the view this handler
                    // is attached to.
                    clickListener.onClick(contentView);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticManager2.sendEvent(200587, permissions[0]);
                // Dismisses and then finishes the host activity directly, in addition to the
                // finish done in onDismiss.
                dismiss();
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        // getDialog() is dereferenced without a check, so this needs the fragment to be shown as a
        // dialog; outside taps then no longer close it.
        getDialog().setCanceledOnTouchOutside(false);
        // load the switch image into its view
        com.bumptech.glide.Glide.with(getContext())
                .load(R.drawable.enable_permission_switch)
                .asGif()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .into(switchImage);
    }

    /**
     * Must run before setupGuide, which uses these view fields.
     */
    private void bindViews(View contentView) {
        switchImage = contentView.findViewById(R.id.guide_permission_switch_iv);
        permissionImage = contentView.findViewById(R.id.permission_iv);
        hintTwoView = contentView.findViewById(R.id.permission_hint_two);
        okButton = contentView.findViewById(R.id.ok);
    }

    /**
     * Permissions are kept in a field and also in the fragment's arguments.
     */
    public static PermissionGuideDialog newInstance(String[] permissions) {
        PermissionGuideDialog frg = new PermissionGuideDialog();
        Bundle args = new Bundle();
        // The arguments survive fragment recreation, while the field set below does not.
        args.putStringArray("permissions", permissions);
        frg.setArguments(args);
        frg.setPermissions(permissions);
        return frg;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_guide_permission, null);
        // Falls back to the arguments only when the field is unset, as after the system recreates
        // the fragment through its no-arg constructor.
        if (permissions == null && getArguments() != null) {
            permissions = getArguments().getStringArray("permissions");
        }
        bindViews(contentView);
        setupGuide(contentView);
        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Drops the listener so the fragment no longer references the caller's listener after
        // closing.
        clickListener = null;
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }
}
