package com.baidu.simeji.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.debug.DebugFlags;
import app.debug.MonkeyBarrier;
import app.util2.ErrorReporter;
import app3.CommonApplication;

/** Job 7: a caught error reaches the crash-reporting stand-in; the debug receiver switches its flag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashAndDebugTest {

    @Test
    public void caughtErrorIsReportedAndDebugReceiverSetsBarrier() {
        IllegalStateException error = new IllegalStateException("boom");
        ErrorReporter.report(error);
        assertTrue(FirebaseCrashlytics.getInstance().getRecordedExceptions().contains(error));

        DebugFlags.enabled = true;
        CommonApplication.init(RuntimeEnvironment.getApplication());
        new DebugReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.baidu.simeji.debug.action.SET_MONKEY_BARRIER").putExtra("extra_barrier", "container"));
        assertEquals(2, MonkeyBarrier.getBarrier());
    }
}
