/*
 * Uploads a user id with its credentials to the user-upload endpoint and records failed attempts
 * so they can be retried. uploadUserInfoAsync sends the current id with empty credentials on a
 * background thread. Once that finishes, it deletes the local record directory and calls
 * resetUserId. uploadUser stores the last failed id, token and bduss in preferences, and
 * uploadLastUser replays them.
 */
package util;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.NetworkUtils;
import app.locale.SubtypeManager;
import prefs.UserPreference;
import app.util2.FileMd5;
import app.util2.FileUtils;
import app.sampling.LocalRecordHelper;
import app3.ApiUrls;

public class UserAccountSync {

    private static final String TAG = "f";

    static void runDefaultTasks() {
        initDefaults();
    }

    static void clearSession() {
        clearPrefs();
    }

    public static void uploadUserInfoAsync() {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                // getOrCreateUserId runs here, before the resetUserId call in the last
                // continuation, so the upload uses the id held before that reset.
                UserAccountSync.uploadUser(UserPreference.getOrCreateUserId(App.requireInstance()), "", "");
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                // This UI-thread step does nothing. Bolts continueWith runs after the previous
                // task whether or not it failed, so the cleanup step still follows the upload
                // attempt.
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                // Cleanup order: the record directory is deleted first, then the user id is reset.
                runDefaultTasks();
                clearSession();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    private static void initDefaults() {
        FileUtils.deletePath(LocalRecordHelper.recordDir);
    }

    private static void clearPrefs() {
        UserPreference.resetUserId(App.requireInstance());
    }

    public static void uploadLastUser() {
        // An empty value means no failed upload is pending, since a successful uploadUser clears
        // this key.
        String uuid = UserPreference.getString(App.requireInstance().getApplicationContext(), "key_last_user_id", "");
        if (!TextUtils.isEmpty(uuid)) {
            String accessToken = UserPreference.getString(App.requireInstance().getApplicationContext(), "key_last_access_token", "");
            String bduss = UserPreference.getString(App.requireInstance().getApplicationContext(), "key_last_bduss", "");
            uploadUser(uuid, accessToken, bduss);
        }
    }

    public static void uploadUser(String uuid, String accessToken, String bduss) {
        boolean bSuccess = false;

        // An empty id returns before anything is written, so stored retry values stay untouched.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }

        try {
            // Without a connection no request is made and bSuccess stays false, so this attempt's
            // values are recorded for a later retry.
            if (NetworkUtils.isNetworkConnected(App.requireInstance())) {
                long time = System.currentTimeMillis();

                StringBuffer buffer = new StringBuffer();
                buffer.append("access_token=").append(accessToken).append("&bduss=").append(bduss).append("&uuid=").append(uuid).append("&time=").append(time);
                // The signature hashes the token, bduss, uuid and millisecond timestamp, in
                // exactly this order, with a fixed suffix appended. The same time value is sent as
                // a parameter below, so both must come from the one reading.
                String sign = FileMd5.hashString(buffer.toString() + "YOUR_SIGN_SALT");

                Map<String, String> params = new HashMap<>();
                params.put("access_token", accessToken);
                params.put("bduss", bduss);
                params.put("uuid", uuid);
                params.put("time", String.valueOf(time));
                params.put("sign", sign);
                params.put("device", "android");
                params.put("system_version", Build.VERSION.SDK_INT + "");
                params.put("app_version", "487");
                params.put("lang", SubtypeManager.getSystemLanguage());
                params.put("country", Locale.getDefault().getCountry());
                params.put("channel", App.requireInstance().getChannel());

                String postUrl = ApiUrls.USER_UPLOAD_URL;

                Logger.debugTag(TAG, "url:" + postUrl);

                String result = NetworkUtils.postParams(postUrl, params);

                if (!TextUtils.isEmpty(result)) {
                    Logger.debugTag(TAG, "result:" + result);

                    JSONObject json = new JSONObject(result);
                    // optInt returns 0 when errno is missing or not numeric, so any JSON object
                    // reply without an error code counts as success. A reply that is not JSON
                    // throws JSONException and counts as failure.
                    if (json.optInt("errno") == 0) {
                        bSuccess = true;
                        if (Logger.enabled) {
                            Logger.debugTag(TAG, "request success");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (!bSuccess && Logger.enabled) {
            Logger.debugTag(TAG, "request fail and record uuid :" + uuid);
        }

        // On success the three keys are emptied. On failure they take this attempt's values,
        // overwriting any earlier failed attempt, so only the latest one is retried.
        UserPreference.putString(App.requireInstance().getApplicationContext(), "key_last_access_token", bSuccess ? "" : accessToken);
        UserPreference.putString(App.requireInstance().getApplicationContext(), "key_last_bduss", bSuccess ? "" : bduss);
        UserPreference.putString(App.requireInstance().getApplicationContext(), "key_last_user_id", bSuccess ? "" : uuid);
    }
}
