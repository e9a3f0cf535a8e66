package com.baidu.simeji.debug;

import static harness.Views.waitFor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import harness.Reflect;
import util.CrashReporter;

/** Job 46: once the app's start has set crash reporting up, a crash in the app reaches the report. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void anUncaughtCrashIsReported() {
        // App.onCreate sets crash reporting up on a worker.
        waitFor(() -> (Boolean) Reflect.declaredField(null, CrashReporter.class, "initialized"));
        IllegalStateException crash = new IllegalStateException("a crash in the app");

        new Thread(() -> {
            throw crash;
        }, "worker").start();

        waitFor(() -> FirebaseCrashlytics.getInstance().getRecordedExceptions().contains(crash));
    }
}
