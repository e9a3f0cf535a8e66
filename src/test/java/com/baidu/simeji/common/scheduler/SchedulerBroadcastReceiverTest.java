/*
 * Calls SchedulerBroadcastReceiver directly with its alarm action and checks the run time it
 * records in MainProcessPrefs. The second test checks that stored failed upload addresses which
 * fail again on retry are all kept.
 */
package com.baidu.simeji.common.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.MainProcessPrefs;
import prefs.UserPreference;
import util.SchedulerTasks;

/** Job 3: the daily alarm runs the due jobs once and records the time; a second alarm is skipped. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerBroadcastReceiverTest {
    @Test
    public void dueJobsRunOnceAndTimeIsRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        new SchedulerBroadcastReceiver().onReceive(app, new Intent("NetworkUtils.AlarmReceiver"));
        long first = MainProcessPrefs.getLong(app, "scheduler_job_execute_time", 0L);
        assertTrue(first > 0);
        // A second alarm right after the first must leave the recorded time unchanged, which shows
        // its run was skipped.
        new SchedulerBroadcastReceiver().onReceive(app, new Intent("NetworkUtils.AlarmReceiver"));
        assertEquals(first, MainProcessPrefs.getLong(app, "scheduler_job_execute_time", 0L));
    }

    @Test
    public void failedUploadsThatStillFailAreAllKept() {
        Application app = RuntimeEnvironment.getApplication();
        // The two addresses are joined by '|' and point at port 1 on loopback, where nothing is
        // expected to answer, so each retry fails; the exact-string check also shows that their
        // order is kept.
        String failed = "http://127.0.0.1:1/upload?id=12|http://127.0.0.1:1/upload?id=1";
        UserPreference.putString(app, "key_ranking_custom_upload_failed", failed);
        SchedulerTasks.retryFailedUploads();
        assertEquals(failed, UserPreference.getString(app, "key_ranking_custom_upload_failed", ""));
    }
}
