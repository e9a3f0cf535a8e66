/*
 * Walks the storage-permission flow from the image picker to the guide screen under Robolectric,
 * reading permission requests and started intents from shadows instead of launching real
 * activities. The picker is built and its request answered as denied; its button opens the
 * settings dialog, whose confirm button starts the system app-details page. After the main looper
 * is advanced by a second, the next started intent is PermissionGuideActivity, which is then built
 * from that intent so its dialog can be checked and closed. The order matters because
 * getNextStartedActivity hands back the started intents one at a time.
 */
package com.baidu.simeji.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.baidu.simeji.skins.customskin.imagepickerold.ImagePickerActivity;
import com.facemoji.lite.indian.R;

import app.permission.PermissionUtils;
import harness.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Arrays;

import prefs.UserPreference;

/**
 * Job 6: the image picker asks for storage and records a permanent denial; its button then shows
 * the settings dialog, which opens the app's settings page and, while the permission is still
 * missing, PermissionGuideActivity with its guide.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideActivityTest {

    @Test
    public void permanentDenialLeadsThroughTheSettingsToTheGuide() {
        Application app = RuntimeEnvironment.getApplication();
        String[] storage = PermissionUtils.storagePermissions;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                ImagePickerActivity.createIntent(0)).setup().get();
        // The request is made after setup, so the test waits until the shadow has recorded one,
        // then checks its request code matches the 105 the result is delivered with below.
        Views.waitFor(() -> Shadows.shadowOf(picker).getLastRequestedPermission() != null);
        assertEquals(105, Shadows.shadowOf(picker).getLastRequestedPermission().requestCode);
        // Drops the intents the picker started while opening, so the next getNextStartedActivity
        // returns the one the settings dialog starts.
        Shadows.shadowOf(app).clearNextStartedActivities();

        // Denied with "don't ask again": no rationale is left, so the picker records it.
        int[] denied = new int[storage.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        picker.onRequestPermissionsResult(105, storage, denied);
        // The permanent denial is stored under no_storage_permission_warning, and the picker shows
        // its permission view.
        assertTrue(UserPreference.getBoolean(app, "no_storage_permission_warning", false));
        View permissionView = picker.findViewById(R.id.image_picker_permission_view);
        assertEquals(View.VISIBLE, permissionView.getVisibility());

        picker.findViewById(R.id.btn_permission_open).performClick();
        // The dialog fragment is added through the fragment manager, which commits later, hence
        // the wait on its tag.
        Views.waitFor(() -> picker.getSupportFragmentManager().findFragmentByTag("PermissionSettingDialogFragment") != null);
        DialogFragment settings = (DialogFragment) picker.getSupportFragmentManager()
                .findFragmentByTag("PermissionSettingDialogFragment");
        settings.getView().findViewById(R.id.permission_intro_got_it).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Shadows.shadowOf(app).getNextStartedActivity().getAction());
        // Runs main-looper work posted up to a second ahead; the guide intent is only found after
        // this.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        Intent guide = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionGuideActivity.class.getName(), guide.getComponent().getClassName());
        // Built from the captured intent so the guide starts the way the app started it.
        PermissionGuideActivity activity = Robolectric.buildActivity(PermissionGuideActivity.class, guide).setup().get();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PermissionGuideDialog");
        // The guide's switch picture, a GIF Glide loads, shows.
        android.widget.ImageView sw = dialog.getView().findViewById(R.id.guide_permission_switch_iv);
        // Glide decodes the GIF off the main thread, so the wait holds until the image view has a
        // drawable and a laid-out width.
        Views.waitFor(() -> sw.getDrawable() != null && sw.getWidth() > 0);
        dialog.getView().findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
    }
}
