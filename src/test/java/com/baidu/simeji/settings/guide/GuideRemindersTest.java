/*
 * Robolectric tests of the reminders that bring a user back to the guides. The first stops the
 * privacy screen, fires its scheduled alarm, and checks that notification 101 leads back there
 * with extra_entry 15; a second stop soon after must schedule nothing. The second drives
 * ActivationNotifier.checkDefault using the last prompt time and prompt count stored in user
 * preferences. Two days on, it opens the activation screen, whose button goes home; later checks,
 * which the inline comments describe, start nothing.
 */
package com.baidu.simeji.settings.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.simeji.skins.SkinIndexActivity;
import com.facemoji.lite.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import app.dialog2.DialogManager;
import app.guide.ActivationNotifier;
import harness.Views;
import prefs.UserPreference;

/** Job 5: the reminders that bring a user back to the guide, within their limits. */
@RunWith(RobolectricTestRunner.class)
public class GuideRemindersTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The guide's reminder alarm, or null; it is taken as fired. */
    private static ShadowAlarmManager.ScheduledAlarm reminderAlarm(AlarmManager alarms) {
        // If several alarms match, the loop keeps the last matching one in the shadow's list.
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms are matched by the action prefix of their saved PendingIntent, so other
            // alarms the app schedules are passed over.
            if (shadowOf(a.operation).getSavedIntent().getAction().startsWith("com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION")) {
                found = a;
            }
        }
        // Cancelling the alarm means a later call no longer finds it, which the null check after
        // the second stop depends on.
        if (found != null) {
            // A one-shot alarm is gone once it fires.
            alarms.cancel(found.operation);
        }
        return found;
    }

    @Test
    public void leavingThePrivacyGuideRemindsOnceAMinuteLaterNotAgainWithinHalfAnHour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserPreference.putBoolean(app, "key_use_had_agree_privacy", false);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        Robolectric.buildActivity(AgreeGuideActivity.class).setup().pause().stop();
        // Sending the alarm's PendingIntent acts as the alarm firing; if no alarm was scheduled,
        // reminderAlarm returns null and the test fails here.
        reminderAlarm(alarms).operation.send();
        // The notification may appear after the send returns, so the test polls the shadow
        // NotificationManager for id 101.
        Views.waitFor(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101) != null);
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        Intent back = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(AgreeGuideActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(15, back.getIntExtra("extra_entry", 0));

        // A second stop straight after the first, well within half an hour, must leave no new
        // reminder alarm behind.
        Robolectric.buildActivity(AgreeGuideActivity.class).setup().pause().stop();
        assertNull(reminderAlarm(alarms));
    }

    @Test
    public void activationPromptAfterADayLeadsHomeThenWaitsLongerUpToFiveTimes() {
        Application app = RuntimeEnvironment.getApplication();
        UserPreference.putBoolean(app, "key_use_had_agree_privacy", true);
        ActivationNotifier notifier = ActivationNotifier.getInstance();
        // The last activation notification is set two days back, more than the one day the first
        // prompt waits according to the test's name.
        UserPreference.putLong(app, "key_last_activating_notification_time", System.currentTimeMillis() - 2 * DAY);
        // DialogManager's last show time is cleared to 0 before each check in this test.
        DialogManager.saveLastShowTime(0);

        notifier.checkDefault(app);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivateActivity.class.getName(), prompt.getComponent().getClassName());
        ActivityController<GuideActivateActivity> screen = Robolectric.buildActivity(GuideActivateActivity.class, prompt).setup();
        screen.get().findViewById(R.id.active_btn).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(SkinIndexActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("notification_index", 0));

        // The second prompt waits three days; two are not enough.
        DialogManager.saveLastShowTime(0);
        UserPreference.putLong(app, "key_last_activating_notification_time", System.currentTimeMillis() - 2 * DAY);
        notifier.checkDefault(app);
        assertNull(shadowOf(app).getNextStartedActivity());

        // After five prompts there are no more.
        UserPreference.putInt(app, "key_activating_notification_count", 5);
        UserPreference.putLong(app, "key_last_activating_notification_time", System.currentTimeMillis() - 30 * DAY);
        // Thirty days is longer than any wait in this test, so only the count of 5 is left to keep
        // checkDefault from starting a screen.
        notifier.checkDefault(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
