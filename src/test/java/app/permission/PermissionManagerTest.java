/*
 * Runs the singleton permission manager's RECORD_AUDIO check twice on the Robolectric application,
 * once before and once after the shadow grants the permission, and expects onDenied and then
 * onGranted; a second case checks that the static allGranted helper refuses empty results.
 */
package app.permission;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Job 6: a permission check reports denial until the permission is granted, then grant. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionManagerTest {

    @Test
    public void checkReportsDenialThenGrant() {
        Application app = RuntimeEnvironment.getApplication();
        // Each callback appends here, so the list's size and order show which branch each check
        // took.
        final List<String> results = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted() {
                results.add("granted");
            }

            @Override
            public void onDenied() {
                results.add("denied");
            }
        };
        String[] audio = {Manifest.permission.RECORD_AUDIO};

        PermissionManager.getInstance().checkPermission(app, callback, audio);
        // The shadow application grants the permission between the two checks, so only the second
        // check sees it.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionManager.getInstance().checkPermission(app, callback, audio);

        assertEquals(2, results.size());
        assertEquals("denied", results.get(0));
        assertEquals("granted", results.get(1));
    }

    @Test
    public void emptyGrantResultCountsAsRefused() {
        // An interrupted system request hands back empty arrays: that is no grant.
        assertEquals(false, PermissionManager.allGranted());
        // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED; one denied entry
        // makes the whole result refused.
        assertEquals(true, PermissionManager.allGranted(0, 0));
        assertEquals(false, PermissionManager.allGranted(0, -1));
    }
}
