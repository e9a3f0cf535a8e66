/*
 * Sends a user's feedback text and contact, together with a user id, device model, OS release and
 * formatted install time, as form parameters to the feedback endpoint, and returns the response
 * text from NetworkUtils.postParams.
 */
package feedback;

import app3.ApiUrls;

import app.network.NetworkUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import util.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import prefs.UserPreference;

public class FeedbackSender {

    /**
     * Formats the app's first install time as yyyy-MM-dd HH:mm:ss in the default locale. It
     * returns null after logging the stack trace when the package lookup fails.
     */
    private static String formatInstallTime(Context context) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            long firstInstallTime = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).firstInstallTime;
            return dateFormat.format(new Date(firstInstallTime));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logStackTrace(e);
            return null;
        }
    }

    public static String submitFeedback(Context context, String content, String contact) {
        Map<String, String> params = new HashMap<>();
        params.put("skin_id", UserPreference.getOrCreateUserId(context));
        params.put("product", "9");
        params.put("version", "2.5.6");
        params.put("channel", "");
        // May store null when the install time is unavailable, because HashMap accepts null
        // values.
        params.put("InstallTime", formatInstallTime(context));
        params.put("contact", contact);
        params.put("content", content);
        params.put("language", "0");
        params.put("category", "147");
        params.put("device_type", Build.DEVICE);
        params.put("system_version", Build.VERSION.RELEASE);

        // The result is whatever postParams returns for the feedback URL and these parameters.
        return NetworkUtils.postParams(ApiUrls.FEEDBACK_URL, params);
    }
}
