/*
 * Builds and posts notifications on the channel "channel_1". Both show methods follow one path:
 * apply the shared style, fetch up to three optional images through downloadSync into the cache
 * directory, place them on the builder or a custom RemoteViews layout, check the user's
 * notification preference, attach click and cancel broadcasts, then post through notify and
 * postNotification. A failed download or an exception aborts the whole notification. The
 * request-code counter and the channel flag are static state shared by every call.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import util.WindowFlags;
import util.Logger;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.facemoji.lite.indian.R;

import app.network.NetworkUtils;
import app.util2.BitmapUtils;

import prefs.UserPreference;

public class NotificationHelper {

    /**
     * Set after the first channel creation on Android 8+ so later posts skip it; it lasts only for
     * the process.
     */
    private static boolean channelCreated = false;
    /**
     * Shared counter; each show call takes three values, e.g. 1000 for the click intent, 1001 for
     * the cancel intent and 1002 as the notification id.
     */
    private static int requestCode = 1000;

    /**
     * The id must match the "channel_1" both builders use, or Android 8+ does not show the
     * notification; there this channel importance, not the builder priority, sets how intrusive it
     * is.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel createDefaultChannel() {
        String id = "channel_1";
        String name = "channel_name_1";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        final NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.enableLights(true);
        channel.setShowBadge(true);
        return channel;
    }

    /**
     * Auto-cancel removes the notification on tap, DEFAULT_ALL turns on sound, vibration and
     * lights, and the color tints the small icon.
     */
    private static void applyDefaultStyle(NotificationCompat.Builder gestureNotification) {
        gestureNotification.setAutoCancel(true);
        gestureNotification.setDefaults(NotificationCompat.DEFAULT_ALL);
        gestureNotification.setCategory("recommendation");
        gestureNotification.setSmallIcon(R.drawable.notification_icon);
        gestureNotification.setVisibility(Notification.VISIBILITY_PUBLIC);
        gestureNotification.setColor(Color.parseColor("#46abdb"));
    }

    /**
     * Post-increment returns the current value and advances it; distinct request codes keep
     * PendingIntents with the same action apart, which FLAG_UPDATE_CURRENT would otherwise merge,
     * overwriting an earlier notification's extras.
     */
    public static int nextRequestCode() {
        return requestCode++;
    }

    /**
     * Title and content go on the builder, largeIconUrl becomes a big-picture style, iconUrl the
     * large icon, and pictureUrl fills the pic view of the custom layout.
     */
    public static void showNotification(Context context, String notificationId, String title, String content, long time, String largeIconUrl, String iconUrl, String clickContents, String pictureUrl) {

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "channel_1");
        applyDefaultStyle(notification);
        notification.setPriority(NotificationCompat.PRIORITY_HIGH);

        //set layout of notification
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_content);

        // Checking both raw and trimmed values skips null, empty and whitespace-only URLs such as
        // "  ".
        if (!TextUtils.isEmpty(largeIconUrl) && !TextUtils.isEmpty(largeIconUrl.trim())){
            try {
                NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask();
                task.url = largeIconUrl;
                // The cache file is named by the URL's hashCode, so a given URL always maps to the
                // same file and a name may start with a minus sign.
                task.path = ExternalStrageUtil.getCacheDirectory(App.requireInstance()) + "/" + String.valueOf(largeIconUrl.hashCode());
                // A failed download sends event 202024 with the notification id and returns, so
                // nothing is posted; an exception does the same and is also logged.
                if (NetworkUtils.downloadSync(task)) {
                    Bitmap bitmap = BitmapUtils.decodeScaledFile(task.path, -1, -1);
                    // A file that downloads but does not decode is not an error; the notification
                    // goes on without this image.
                    if(bitmap != null){
                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                        style.bigPicture(bitmap);
                        notification.setStyle(style);
                        notification.setWhen(System.currentTimeMillis() + 10 * 1000L);
                    }
                } else {
                    StatisticManager2.sendEvent(202024, notificationId);
                    return;
                }
            } catch (Exception ex) {
                StatisticManager2.sendEvent(202024, notificationId);
                Logger.logStackTrace(ex);
                return;
            }
        }

        if (!TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(iconUrl.trim())){
            try {
                NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask();
                task.url = iconUrl;
                task.path = ExternalStrageUtil.getCacheDirectory(App.requireInstance()) + "/" + String.valueOf(iconUrl.hashCode());
                if (NetworkUtils.downloadSync(task)) {
                    Bitmap bitmap = BitmapUtils.decodeScaledFile(task.path, -1, -1);
                    if(bitmap != null){
                        notification.setLargeIcon(bitmap);
                    }
                } else {
                    StatisticManager2.sendEvent(202024, notificationId);
                    return;
                }
            } catch (Exception ex) {
                StatisticManager2.sendEvent(202024, notificationId);
                Logger.logStackTrace(ex);
                return;
            }
        }

        // Unlike the other two images, this one goes into the custom layout's pic view rather than
        // onto the builder.
        if (!TextUtils.isEmpty(pictureUrl) && !TextUtils.isEmpty(pictureUrl.trim())){
            try {
                NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask();
                task.url = pictureUrl;
                task.path = ExternalStrageUtil.getCacheDirectory(App.requireInstance()) + "/" + String.valueOf(pictureUrl.hashCode());
                if (NetworkUtils.downloadSync(task)) {
                    Bitmap bitmap = BitmapUtils.decodeScaledFile(task.path, -1, -1);
                    if(bitmap != null){
                        expandedView.setImageViewBitmap(R.id.pic, bitmap);
                    }
                } else {
                    StatisticManager2.sendEvent(202024, notificationId);
                    return;
                }
            } catch (Exception ex) {
                StatisticManager2.sendEvent(202024, notificationId);
                Logger.logStackTrace(ex);
                return;
            }
        }

        // Read only after every download succeeded, falling back to the resource default; when
        // false the method returns before event 200491 is sent or anything is posted.
        boolean showNotification = UserPreference.getBoolean(App.requireInstance().getApplicationContext(), "key_show_notification", App.requireInstance().getResources().getBoolean(R.bool.config_default_notification_enabled));
        if (!showNotification) {
            return;
        }
        notification.setContentTitle(title);
        notification.setContentText(content);
        notification.setTicker(title);
        notification.setWhen(time);
        notification.setContent(expandedView);
        // The tap broadcast is limited to the app's own package and carries the notification id
        // and the caller's payload under "extra_notification_data".
        Intent nClick = new Intent("com.baidu.simeji.common.push.ACTION.NOTIFICATION_CLICK");
        nClick.setPackage(App.requireInstance().getPackageName());
        nClick.putExtra("id", notificationId);
        nClick.putExtra("extra_notification_data", clickContents);

        // Reached only once every download and the preference check passed.
        StatisticManager2.sendEvent(200491, notificationId);

        PendingIntent piClick = PendingIntent.getBroadcast(context, nextRequestCode(), nClick, WindowFlags.withExtraFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        // The cancel broadcast has no extras and fires when the user dismisses the notification,
        // via setDeleteIntent below.
        Intent nCancel = new Intent("com.baidu.simeji.common.push.ACTION.NOTIFICATION_CANCEL");
        nCancel.setPackage(App.requireInstance().getPackageName());
        PendingIntent piCancel = PendingIntent.getBroadcast(context, nextRequestCode(), nCancel, WindowFlags.withExtraFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        notification.setContentIntent(piClick);
        notification.setDeleteIntent(piCancel);
        // A third fresh code serves as the notification id, so a new call does not replace an
        // earlier notification.
        notify(context, nextRequestCode(), notification.build());
    }

    public static void notify(Context context, int id, Notification notification) {
        notifyWithOptions(context, id, notification, false);
    }

    public static void notifyWithOptions(Context context, int id, Notification notification, boolean grouping) {
        postNotification(context, id, notification);
    }

    /**
     * Title, summary and their optional colors go on the notification_content_new views; imgUrl
     * becomes a big-picture style, iconUrl fills the icon view and bgUrl the background view.
     */
    public static void showCustomNotification(Context context, String notificationId, String title, final String titleColor,
                                              String summary, final String summaryColor, long time, String imgUrl, String iconUrl, String bgUrl, String clickContents) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "channel_1");

        applyDefaultStyle(notification);
        notification.setPriority(NotificationCompat.PRIORITY_HIGH);

        //set layout for notification
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_content_new);

        // Text is set only on the custom views; the builder gets no content title or text, only
        // the ticker below.
        expandedView.setTextViewText(R.id.title, title);
        // Color.parseColor accepts forms like "#RRGGBB" and throws IllegalArgumentException
        // otherwise, which is not caught here, so nothing is posted.
        if(!TextUtils.isEmpty(titleColor)){
            expandedView.setTextColor(R.id.title, Color.parseColor(titleColor));
        }
        expandedView.setTextViewText(R.id.summary, summary);
        if(!TextUtils.isEmpty(summaryColor)){
            expandedView.setTextColor(R.id.summary, Color.parseColor(summaryColor));
        }

        // Same download rules as in showNotification: blank URLs are skipped, failures send event
        // 202024 and abort, undecodable files are ignored.
        if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(imgUrl.trim())){
            try {
                NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask();
                task.url = imgUrl;
                task.path = ExternalStrageUtil.getCacheDirectory(App.requireInstance()) + "/" + String.valueOf(imgUrl.hashCode());
                if (NetworkUtils.downloadSync(task)) {
                    Bitmap bitmap = BitmapUtils.decodeScaledFile(task.path, -1, -1);
                    if(bitmap != null){
                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                        style.bigPicture(bitmap);
                        notification.setStyle(style);
                        notification.setWhen(System.currentTimeMillis() + 10 * 1000L);
                    }
                } else {
                    StatisticManager2.sendEvent(202024, notificationId);
                    return;
                }
            } catch (Exception ex) {
                StatisticManager2.sendEvent(202024, notificationId);
                Logger.logStackTrace(ex);
                return;
            }
        }

        // The icon goes on the layout's icon view, not the builder's large icon as in
        // showNotification.
        if (!TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(iconUrl.trim())){
            try {
                NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask();
                task.url = iconUrl;
                task.path = ExternalStrageUtil.getCacheDirectory(App.requireInstance()) + "/" + String.valueOf(iconUrl.hashCode());
                if (NetworkUtils.downloadSync(task)) {
                    Bitmap bitmap = BitmapUtils.decodeScaledFile(task.path, -1, -1);
                    if(bitmap != null){
                        expandedView.setImageViewBitmap(R.id.icon, bitmap);
                    }
                } else {
                    StatisticManager2.sendEvent(202024, notificationId);
                    return;
                }
            } catch (Exception ex) {
                StatisticManager2.sendEvent(202024, notificationId);
                Logger.logStackTrace(ex);
                return;
            }
        }

        if (!TextUtils.isEmpty(bgUrl) && !TextUtils.isEmpty(bgUrl.trim())){
            try {
                NetworkUtils.DownloadTask task = new NetworkUtils.DownloadTask();
                task.url = bgUrl;
                task.path = ExternalStrageUtil.getCacheDirectory(App.requireInstance()) + "/" + String.valueOf(bgUrl.hashCode());
                if (NetworkUtils.downloadSync(task)) {
                    Bitmap bitmap = BitmapUtils.decodeScaledFile(task.path, -1, -1);
                    if(bitmap != null){
                        expandedView.setImageViewBitmap(R.id.background, bitmap);
                    }
                } else {
                    StatisticManager2.sendEvent(202024, notificationId);
                    return;
                }
            } catch (Exception ex) {
                StatisticManager2.sendEvent(202024, notificationId);
                Logger.logStackTrace(ex);
                return;
            }
        }

        boolean showNotification = UserPreference.getBoolean(App.requireInstance().getApplicationContext(), "key_show_notification", App.requireInstance().getResources().getBoolean(R.bool.config_default_notification_enabled));
        if (!showNotification) {
            return;
        }
        notification.setTicker(title);
        notification.setWhen(time);
        notification.setContent(expandedView);
        Intent nClick = new Intent("com.baidu.simeji.common.push.ACTION.NOTIFICATION_CLICK");
        nClick.setPackage(App.requireInstance().getPackageName());
        nClick.putExtra("id", notificationId);
        nClick.putExtra("extra_notification_data", clickContents);

        StatisticManager2.sendEvent(200491, notificationId);

        PendingIntent piClick = PendingIntent.getBroadcast(context, nextRequestCode(), nClick, WindowFlags.withExtraFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        Intent nCancel = new Intent("com.baidu.simeji.common.push.ACTION.NOTIFICATION_CANCEL");
        nCancel.setPackage(App.requireInstance().getPackageName());
        PendingIntent piCancel = PendingIntent.getBroadcast(context, nextRequestCode(), nCancel, WindowFlags.withExtraFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        notification.setContentIntent(piClick);
        notification.setDeleteIntent(piCancel);
        notify(context, nextRequestCode(), notification.build());
    }

    /**
     * A null manager posts nothing, and any exception is logged and swallowed, so callers never
     * see a failure.
     */
    private static void postNotification(Context context, int id, Notification notification) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The channel must exist before notify on Android 8+; older versions have no
                // channels, so the flag stays false there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channelCreated) {
                    notificationManager.createNotificationChannel(createDefaultChannel());
                    channelCreated = true;
                }
                notificationManager.notify(id, notification);
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }
}
