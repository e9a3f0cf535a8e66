/*
 * Adds an action button to a caller-supplied notification builder; the button opens the user guide
 * screen and tags the launch with the entry code. Nothing happens when context is null.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.app.NotificationCompat;

import util.WindowFlags;

import com.baidu.simeji.settings.guide.GuidingForUserActivity;
import com.facemoji.lite.indian.R;

public class GuideNotification {

    public static void showGuideNotification(Context context, NotificationCompat.Builder builder, int entry) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // The explicit class and own package keep the intent inside this app.
        intent.setClass(context, GuidingForUserActivity.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra_entry", entry);
        // NEW_TASK lets an activity start from a non-activity context; CLEAR_TOP clears activities
        // above an existing guide screen in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, a repeat call replaces the extras of the
        // one matching pending intent rather than adding another; withExtraFlag may add further
        // flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, WindowFlags.withExtraFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        SpannableStringBuilder ssb = new SpannableStringBuilder(context.getResources().getString(R.string.active_notification_button_text));
        // The label is colored black over its whole length.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The action is left out when the label resource is empty.
        if (!TextUtils.isEmpty(ssb)) {
            builder.addAction(R.drawable.notification_icon, ssb, pendingIntent);
        }
    }
}
