package com.baidu.simeji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import harness.Views;
import prefs.UserPreference;

/** Job 1: the Application starts in the main process: install record, daily alarm, push service. */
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
}
