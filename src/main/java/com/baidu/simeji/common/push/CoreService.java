/*
 * Runs as a JobScheduler job service. Starting a job logs the start, calls startMsgService and
 * reports the job finished at once. Stopping a job or receiving a start command both call
 * scheduleJob.
 */
package com.baidu.simeji.common.push;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import util.Logger;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CoreService extends JobService {
    public static final boolean SWITCH = false;

    private int jobId = 0x3359;
    private static final long KEEP_ALIVE_INTERVAL = 4 * 60 * 60 * 1000L;

    private void scheduleJob() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.debugTag("KeepLiveService", "onStartJob");
        startMsgService();
        // Returning false tells JobScheduler no work remains, so onStopJob is not expected for
        // this run.
        return false;
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        scheduleJob();
        // Returning true asks JobScheduler to reschedule a job it stopped early.
        return true;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleJob();
        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT;
    }

    public void startMsgService() {
    }
}
