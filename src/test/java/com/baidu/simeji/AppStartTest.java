package com.baidu.simeji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import harness.Reflect;
import harness.Views;
import prefs.AppVersionPreference;
import prefs.UserPreference;

/** Jobs 1 and 41: the Application starts in the main process: install record, daily alarm, push service; an upgrade migrates. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainProcessStartRecordsInstallAndSchedulesJobs() {
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper();
        assertEquals(487, UserPreference.getInt(app, "key_install_version_code", 0));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Each start, on the worker pool (also of Apps earlier tests started), cancels the alarm
        // and sets it again.
        Views.waitFor(() -> Shadows.shadowOf(alarms).peekNextScheduledAlarm() != null);
        assertNotNull(Shadows.shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void anUpgradeFromAnOlderVersionRunsItsMigrationOnce() {
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper();
        // The start of an install updated from version 460.
        AppVersionPreference.setPrevVersionCode(app, 460);
        Reflect.callDeclared(app, App.class, "initAppOnStart", new Class<?>[0]);
        assertEquals(460, UserPreference.getInt(app, "key_prev_version_code_new", 0));
        assertEquals(487, AppVersionPreference.getPrevVersionCode(app));
        assertTrue(UserPreference.getBoolean(app, "if_need_show_ccpa_dialog", false));
    }
}
