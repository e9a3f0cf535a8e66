/*
 * Reminds the user to make this keyboard the default input method by opening
 * GuideActivateActivity, at most five times, with gaps that grow. A singleton, created lazily,
 * registers for screen events and for the polled "poll_check_default" callback only while fewer
 * than five reminders have been shown. Each poll runs checkDefault, which checks dialog timing,
 * the stored count, default-IME status and the "key_uu_priority" value, then saves the new count
 * and time and calls showActiveDialog. While the screen is off the intent is queued, and
 * launchPending starts it on the next screen-on after checking the default-IME status again.
 */
package app.guide;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import app.dialog2.DialogManager;
import app.json.events.ActivityStateListener;
import broadcast.ScreenStateReceiver;
import prefs.UserPreference;
import util.Logger;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.common.push.MessageService;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.settings.guide.GuideActivateActivity;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ActivationNotifier implements ActivityStateListener, ScreenStateReceiver.ScreenStateListener {

    private static final String TAG = "e";

    private ActivationNotifier() {

        // The count persists in UserPreference, so once five reminders have been shown a new
        // instance registers no listeners at all.
        int count = UserPreference.getInt(App.requireInstance(), "key_activating_notification_count", 0);
        if (count < NOTIFICATION_MAX) { // 未显示5次激活系统提醒
            long lastTimestamp = UserPreference.getLong(App.requireInstance(), "key_last_activating_notification_time", 0L);

            // Seeds the timestamp on first creation so the first one-day interval counts from now;
            // with 0 the elapsed time would be measured from the epoch and the first poll would
            // show a reminder at once.
            if (lastTimestamp == 0) {
                UserPreference.putLong(App.requireInstance(), "key_last_activating_notification_time", System.currentTimeMillis());
            }

            ScreenStateReceiver.addListener(this);
            MessageService.registerCallback(this, "poll_check_default");
        }
    }

    /**
     * 延迟启动激活页面
     */
    private Queue<Intent> pendingIntents = new ConcurrentLinkedQueue<>();

    /**
     * Starts true; onScreenOff clears it and onScreenOn or onUserPresent sets it again, deciding
     * whether showActiveDialog starts the activity or queues it.
     */
    private boolean foreground = true;

    private static ActivationNotifier instance;

    /**
     * 在未来一段时间内优化提示最多次数
     */
    private static final int NOTIFICATION_MAX = 5;

    /**
     * Takes at most one queued intent per call, so any further intents wait for the next
     * screen-on. If the keyboard has become the default, it drops the intent and unregisters the
     * screen receiver.
     */
    private void launchPending(Context context) {
        Intent intent = pendingIntents.poll();
        if (intent != null) {
            boolean defaultIme = InputMethodUtils.isDefaultIme(context, (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
            int uuPriority = UserPreference.getInt(context, "key_uu_priority", 10);

            if (defaultIme) {
                try {
                    ScreenStateReceiver.unregister(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (uuPriority <= 10) {
                context.startActivity(intent);
            }

        }
    }

    /**
     * The constructor's registration happens on the first call, so reminders start only after some
     * code asks for the instance.
     */
    public static ActivationNotifier getInstance() {
        if (instance == null) {
            instance = new ActivationNotifier();
        }
        return instance;
    }

    private void showActiveDialog(Context context, int count) {
        Logger.debugTag(TAG, "showActiveDialog: " + foreground);
        // The reminder number (1 to 5) goes into the statistic event and the intent extra.
        StatisticManager2.onEventValue(200340, count);
        Intent intent = new Intent(context, GuideActivateActivity.class);
        intent.putExtra("notification_index", count);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With the screen off the intent is queued instead of started, and launchPending runs it
        // on screen-on.
        if (foreground) {
            // Starts the activity only if some activity resolves the intent, which avoids an
            // exception when none does.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } else {
            pendingIntents.add(intent);
        }
    }

    @Override
    public void onScreenOn() {
        foreground = true;
        // Screen-on is the only event that drains the queue; onUserPresent only restores the flag.
        launchPending(App.requireInstance());
    }

    @Override
    public void onScreenOff() {
        foreground = false;
    }

    @Override
    public void onUserPresent() {
        foreground = true;
    }

    @Override
    public void onDefaultCheck() {
        checkDefault(App.requireInstance());
    }

    /**
     * 检查是否需要激活提醒
     */
    public void checkDefault(Context context) {
        // 检查弹出是否合理
        if (!DialogManager.isTimeToShow()) return;

        int activatingNotificationCount = UserPreference.getInt(App.requireInstance(), "key_activating_notification_count", 0);
        Logger.debugTag(TAG, "checkDefault: " + activatingNotificationCount);

        // Once the limit is reached it also drops the polling callback, so later polls stop
        // calling this method.
        if (activatingNotificationCount >= NOTIFICATION_MAX) {
            MessageService.unregisterCallback("poll_check_default");
            return;
        }
        boolean defaultIme = InputMethodUtils.isDefaultIme(context, (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        int uuPriority = UserPreference.getInt(context, "key_uu_priority", 10);

        // A priority above 10 suppresses reminders even when the keyboard is not the default.
        if (!defaultIme && uuPriority <= 10) {
            long lastTimestamp = UserPreference.getLong(context, "key_last_activating_notification_time", 0L);
            long interval;

            long now = System.currentTimeMillis();
            long elapsed = now - lastTimestamp;

            long dayInMills = 24 * 60 * 60 * 1000;
            // The wait is (2 × shown count + 1) days: 0 shown gives 1 day, 1 gives 3, 2 gives 5
            // and 4 gives 9, so the five reminders come 1, 3, 5, 7 and 9 days apart.
            interval = (long) (dayInMills * (2 * activatingNotificationCount + 1.0));

            // The comparison is strict, so a poll landing exactly on the interval shows nothing.
            if (elapsed > interval) {
                activatingNotificationCount++;
                // The count and time are saved before the dialog is shown, so a reminder queued
                // while the screen is off still counts toward the five.
                UserPreference.putInt(context, "key_activating_notification_count", activatingNotificationCount);
                UserPreference.putLong(context, "key_last_activating_notification_time", System.currentTimeMillis());
                showActiveDialog(App.requireInstance(), activatingNotificationCount);
            }
        }

    }
}
