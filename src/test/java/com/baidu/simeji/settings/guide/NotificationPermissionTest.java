/*
 * Robolectric test of the notification permission flow. With notifications off and no consent
 * stored, the privacy screen must request POST_NOTIFICATIONS with request code 107. A denial
 * passed to its result callback must be stored as permission_notification_denied. Once the
 * permission is granted, a newly built SkinIndexActivity must request no permission at all.
 */
package com.baidu.simeji.settings.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.simeji.skins.SkinIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import prefs.UserPreference;

/**
 * Job 6: with notifications off, the first run's privacy guide asks for POST_NOTIFICATIONS and
 * records a permanent denial; once granted, the home screen asks no more.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionTest {

    @Test
    public void privacyGuideAsksAndRecordsADenialTheHomeScreenAsksNoMoreOnceGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Notifications are switched off in the shadow NotificationManager, the condition under
        // which the guide is expected to ask.
        Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        UserPreference.putBoolean(app, "key_use_had_agree_privacy", false);
        AgreeGuideActivity guide = Robolectric.buildActivity(AgreeGuideActivity.class).setup().get();
        // The request may come from queued main-looper work, so the looper is idled before the
        // request is read.
        ShadowLooper.idleMainLooper();

        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(guide).getLastRequestedPermission();
        String[] notifications = {Manifest.permission.POST_NOTIFICATIONS};
        assertEquals(notifications[0], asked.requestedPermissions[0]);
        // The result below reuses code 107, so the screen receives it as the answer to this
        // request.
        assertEquals(107, asked.requestCode);
        // "Don't ask again": no rationale is left, so the denial is recorded.
        guide.onRequestPermissionsResult(107, notifications, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(UserPreference.getBoolean(app, "permission_notification_denied", false));

        // The permission is granted on the application's shadow, so the home screen built next
        // finds it already held.
        Shadows.shadowOf(app).grantPermissions(notifications);
        SkinIndexActivity home = Robolectric.buildActivity(SkinIndexActivity.class).setup().get();
        // A null value means the home screen made no permission request of any kind.
        assertNull(Shadows.shadowOf(home).getLastRequestedPermission());
    }
}
