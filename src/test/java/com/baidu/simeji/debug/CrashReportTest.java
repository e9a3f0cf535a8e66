package com.baidu.simeji.debug;

import static harness.Views.waitFor;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** Job 41: the start looks the emoji groups the app ships up in the font, with nothing to report. */
    @Test
    public void theStartsEmojiLookUpReadsItsGroups() {
        emoji.EmojiResourceLoader.getInstance().preloadEmojiResources(RuntimeEnvironment.getApplication());
        // The groups are walked last to first: the first group's first emoji is looked up last.
        waitFor(() -> Reflect.callDeclared(null, text.glyph.GlyphSupportCache.class, "getCached", new Class<?>[] {String.class}, "😀") != null);
        assertTrue(FirebaseCrashlytics.getInstance().getRecordedExceptions().stream()
                .noneMatch(e -> String.valueOf(e.getMessage()).contains("emoji_resources")));
    }
}
