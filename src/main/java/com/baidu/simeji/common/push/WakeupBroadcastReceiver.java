/*
 * Handles the app's own broadcasts plus connectivity changes. A notification click opens a target
 * described by a JSON payload. Connectivity changes and any unrecognised action start
 * MessageService once the thread's message queue is idle. A storage-available action refreshes
 * media state. Two guide actions each post a high-priority notification, at most once, that leads
 * into the keyboard setup guide. Each guide branch stores a shown flag in PushPreference before
 * posting, so a repeated broadcast does nothing. The launch helpers are public static so other
 * code can call them, and registerConnectivityReceiver registers an instance at runtime.
 */
package com.baidu.simeji.common.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import notification.NotificationHelper;

import util.WindowFlags;
import util.Logger;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.settings.guide.AgreeGuideActivity;
import com.baidu.simeji.settings.guide.GuidingForUserActivity;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.facemoji.lite.indian.R;

import app.notification.GuideNotification;

import org.json.JSONObject;

import prefs.UserPreference;
import prefs.PushPreference;

public class WakeupBroadcastReceiver extends BroadcastReceiver {
    /**
     * Holds the instance registered by registerConnectivityReceiver. Each call to that method
     * overwrites it.
     */
    private static WakeupBroadcastReceiver registeredReceiver;;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.baidu.simeji.common.push.ACTION.NOTIFICATION_CLICK":
                // Reports the click, with the notification's "id" extra, before trying the payload
                // target. A missing or empty payload still ends at the skin page.
                StatisticManager2.sendEvent(200128, intent.getStringExtra("id"));
                launchFromPayload(context, intent.getStringExtra("extra_notification_data"));
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                scheduleMessageService(context);
                break;
            case "sdcard.available.action":
                ExternalStrageUtil.scheduleMediaStateUpdate();
                break;
            case "com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_CURRENT":
                // Runs only while the stored flag is false and InputMethodUtils does not ask to
                // skip the guide. The flag is written before the notification is built, so this
                // branch will not run again even if posting fails.
                if (!PushPreference.getBoolean(context, "key_guiding_show_not_current", false) && !InputMethodUtils.shouldSkipGuide()) {
                    // Records guide step 2 in the notify count. The not-enabled branch records 1,
                    // together with a timestamp.
                    UserPreference.putInt(context, "enable_current_ime_notify_count", 2);
                    PushPreference.putBoolean(context, "key_guiding_show_not_current", true);
                    StatisticManager2.onEvent(100204);
                    NotificationCompat.Builder ctx = new NotificationCompat.Builder(context, "channel_1");

                    // Both bitmaps are optional. A null decode leaves the big-picture style or the
                    // large icon unset, and the notification still posts.
                    Bitmap picture = BitmapFactory.decodeResource(App.requireInstance().getResources(), R.drawable.notification_big);
                    if (picture != null) {
                        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                        bigStyle.bigPicture(picture);
                        ctx.setStyle(bigStyle);
                    }
                    Bitmap largePic = BitmapFactory.decodeResource(App.requireInstance().getResources(), R.drawable.ic_launcher_keyboard);
                    if (largePic != null) {
                        ctx.setLargeIcon(largePic);
                    }
                    // The notification is dismissed when tapped and uses the default sound,
                    // vibration and lights. It has high priority and public lock-screen
                    // visibility.
                    ctx.setAutoCancel(true);
                    ctx.setDefaults(NotificationCompat.DEFAULT_ALL);
                    ctx.setCategory("recommendation");
                    ctx.setSmallIcon(R.drawable.notification_icon);
                    ctx.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    ctx.setColor(Color.parseColor("#46abdb"));
                    ctx.setPriority(NotificationCompat.PRIORITY_HIGH);
                    // The title and the ticker use the same string, framed by hearts.
                    ctx.setContentTitle("❤" + context.getResources().getString(R.string.notification_step2_title) + "❤");
                    ctx.setContentText(context.getResources().getString(R.string.notification_step2_content));
                    ctx.setTicker("❤" + context.getResources().getString(R.string.notification_step2_title) + "❤");
                    //创建通知点击跳转意图
                    Intent guideIntent = new Intent(context, GuidingForUserActivity.class);
                    // Entry code 16 marks this route into the guide activity. The same code is
                    // passed to GuideNotification below.
                    guideIntent.putExtra("extra_entry", 16);
                    guideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    guideIntent.setPackage(context.getPackageName());
                    // Request code 0 with FLAG_UPDATE_CURRENT means an existing matching pending
                    // intent keeps its identity but takes these extras. The flag goes through
                    // WindowFlags.withExtraFlag before use.
                    PendingIntent guidePending = PendingIntent.getActivity(context, 0, guideIntent, WindowFlags.withExtraFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                    // Swiping the notification away sends the package-scoped cancel broadcast back
                    // to this receiver.
                    PendingIntent btIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.baidu.simeji.common.push.ACTION.NOTIFICATION_CANCEL").setPackage(context.getPackageName()), WindowFlags.withExtraFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                    ctx.setContentIntent(guidePending);
                    ctx.setDeleteIntent(btIntent);
                    // GuideNotification gets the builder before build(), so anything it sets is
                    // part of the notification posted next.
                    GuideNotification.showGuideNotification(context,ctx, 16);
                    // Posts under id 102. The not-enabled guide posts under id 101.
                    NotificationHelper.notifyWithOptions(context, 102, ctx.build(), true);
                }
                break;
            case "com.baidu.simeji.common.push.ACTION.NOTIFICATION_CANCEL":

                // The cancel broadcast is consumed with no work, so it does not fall through to
                // the default branch and start the message service.
                break;
            case "com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_ENABLE":
                // Uses the same once-only guard as the not-current branch, with its own preference
                // flag.
                if (!PushPreference.getBoolean(context, "key_guiding_show_not_enable", false) && !InputMethodUtils.shouldSkipGuide()) {
                    PushPreference.putBoolean(context, "key_guiding_show_not_enable", true);
                    UserPreference.putInt(context, "enable_current_ime_notify_count", 1);
                    // Stores the time this first guide step was shown, alongside count 1.
                    UserPreference.putLong(context, "enable_current_ime_notify_time", System.currentTimeMillis());
                    StatisticManager2.onEvent(100203);

                    NotificationCompat.Builder ctx = new NotificationCompat.Builder(context, "channel_1");

                    Bitmap picture = BitmapFactory.decodeResource(App.requireInstance().getResources(), R.drawable.notification_big);
                    if (picture != null) {
                        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                        bigStyle.bigPicture(picture);
                        ctx.setStyle(bigStyle);
                    }
                    Bitmap largePic = BitmapFactory.decodeResource(App.requireInstance().getResources(), R.drawable.ic_launcher_keyboard);
                    if (largePic != null) {
                        ctx.setLargeIcon(largePic);
                    }
                    ctx.setAutoCancel(true);
                    ctx.setDefaults(NotificationCompat.DEFAULT_ALL);
                    ctx.setCategory("recommendation");
                    ctx.setSmallIcon(R.drawable.notification_icon);
                    ctx.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    ctx.setColor(Color.parseColor("#46abdb"));
                    ctx.setPriority(NotificationCompat.PRIORITY_HIGH);
                    ctx.setContentTitle("\uD83D\uDC95" + context.getResources().getString(R.string.notification_step1_title));
                    ctx.setContentText(context.getResources().getString(R.string.notification_step1_content));
                    ctx.setTicker("\uD83D\uDC95" + context.getResources().getString(R.string.notification_step1_title));
                    //创建通知点击跳转意图
                    Intent guideIntent = new Intent();
                    // The extra chooses the target. Broadcasts flagged as coming from the agree
                    // guide open AgreeGuideActivity, and all others open GuidingForUserActivity.
                    if (intent.getBooleanExtra("extra_is_form_agree_guide", false)) {
                        guideIntent.setClass(context, AgreeGuideActivity.class);
                    } else {
                        guideIntent.setClass(context, GuidingForUserActivity.class);
                    }
                    // Entry code 15 separates this route from the code 16 used by the not-current
                    // notification.
                    guideIntent.putExtra("extra_entry", 15);
                    guideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    guideIntent.setPackage(context.getPackageName());
                    PendingIntent intentPending = PendingIntent.getActivity(context, 0, guideIntent, WindowFlags.withExtraFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                    PendingIntent btIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.baidu.simeji.common.push.ACTION.NOTIFICATION_CANCEL").setPackage(context.getPackageName()), WindowFlags.withExtraFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                    ctx.setContentIntent(intentPending);
                    ctx.setDeleteIntent(btIntent);
                    GuideNotification.showGuideNotification(context,ctx, 15);
                    NotificationHelper.notifyWithOptions(context, 101, ctx.build(), true);
                }
                break;
            default:
                // Any other action this receiver gets starts the message service, the same as a
                // connectivity change.
                scheduleMessageService(context);
                break;
        }
    }

    /**
     * Defers starting MessageService until the current thread's message queue is idle, outside
     * onReceive. A null context is ignored.
     */
    private void scheduleMessageService(final Context context) {
        if (context == null) {
            return;
        }
        // The handler runs once, because returning false removes it from the queue after the first
        // idle callback.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                try {
                    Context appCxt = context;
                    Intent service = new Intent(appCxt, MessageService.class);
                    // Any exception from startService is logged here instead of propagating.
                    appCxt.startService(service);
                } catch (Exception e) {
                    Logger.logStackTrace(e);
                }
                return false;
            }
        });
    }

    /**
     * Tries targets in order. For type "activity", it builds an explicit component from "package"
     * (with a default package name) and "target". For type "action", it tries the action intent
     * limited to "package" first, then without the package limit. Each candidate starts only if
     * resolveActivity finds a handler. An empty payload, an unknown type, no handler, malformed
     * JSON or an exception while starting all end at the skin page.
     */
    public static void launchFromPayload(Context context, String payload) {

        // 尝试启动对应的activity
        try {
            if (!TextUtils.isEmpty(payload)) {
                JSONObject jsonObject = new JSONObject(payload);
                String type = jsonObject.optString("type");

                // 要处理type =  activity、 或者type =  action 或者还有其他的
                if ("activity".equals(type)) {
                    // optString returns an empty string for a missing key. A payload without
                    // "target" therefore yields a component that does not resolve, and control
                    // falls back to the skin page.
                    String pkg = jsonObject.optString("package", "com.facemoji.lite.indian");
                    String target = jsonObject.optString("target");
                    String extra = jsonObject.optString("extra");
                    Intent intent = new Intent();
                    intent.setClassName(pkg, target);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("extra", extra);
                    // Entry code 3 is the same code that startSkinIndexActivity sets on its
                    // fallback intent.
                    intent.putExtra("extra_entry", 3);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                        return;
                    }

                } else if ("action".equals(type)) {
                    String pkg = jsonObject.optString("package");
                    String action = jsonObject.optString("action");
                    String data = jsonObject.optString("data");
                    String extra = jsonObject.optString("extra");
                    // Without an action, the "action" type has nothing to start and falls through
                    // to the skin page.
                    if (!TextUtils.isEmpty(action)) {
                        Intent intent = new Intent(action);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (!TextUtils.isEmpty(data)) {
                            intent.setData(Uri.parse(data));
                        }
                        intent.putExtra("extra", extra);

                        // The package-limited copy is tried first. If nothing in that package
                        // handles it, the unlimited intent below may still resolve to another app.
                        if (!TextUtils.isEmpty(pkg)) {
                            Intent pkgIntent = new Intent(intent);
                            pkgIntent.setPackage(pkg);
                            if (pkgIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(pkgIntent);
                                return;
                            }
                        }

                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }

        // 还是失败的话，启动皮肤页
        startSkinIndexActivity(context);
    }

    /**
     * Opens the skin page in a new task and clears any activities above an existing instance of
     * it.
     */
    public static void startSkinIndexActivity(Context context) {
        Intent intent = new Intent(context, SkinIndexActivity.class);
        intent.putExtra("extra_entry", 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * A null context does nothing. The receiver is registered on the application context, so the
     * registration is not tied to the calling component's lifetime. Connectivity broadcasts then
     * reach onReceive, which schedules the message service. Any exception during registration is
     * logged.
     */
    public static void registerConnectivityReceiver(Context context) {
        if (context == null) {
            return;
        }

        try {
            registeredReceiver = new WakeupBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            Context appCxt = context.getApplicationContext();
            appCxt.registerReceiver(registeredReceiver, filter);
        } catch (Exception ex) {
            Logger.logStackTrace(ex);
        }
    }
}
