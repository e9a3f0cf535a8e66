/*
 * Shows a privacy-consent screen before the rest of onboarding, or forwards straight to
 * GuidingForUserActivity when BaseActivity.needShowPrivacyGuide() reports that consent is not
 * needed. On the consent path, onCreate defers building the layout to a posted task. It also
 * attaches a tiny GL probe view whose GpuInfoListener records GPU details, and asks for
 * notification permission on API 33 and later. Tapping agree stores a preference flag, turns on
 * default settings and forwards to the guide. While consent is still pending, onStop arms an alarm
 * for a reminder notification one minute later, and an idle task queued in onStart cancels a
 * pending reminder alarm for the ACTION_SHOW_NOTIFICATION_NOT_CURRENT action.
 */
package com.baidu.simeji.settings.guide;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.permission.PermissionUtils;
import prefs.UserPreference;

import util.GLReadyView;
import util.Logger;
import util.ThreadUtils;
import util.ToastHelper;
import util.WindowFlags;

import com.android.inputmethod.latin.utils.InputStatsUtils;
import locale.LocaleUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.components.BaseActivity;
import com.baidu.simeji.settings.PrivacyActivity;
import com.facemoji.lite.indian.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AgreeGuideActivity extends Activity {

    /**
     * Set by registerCloseReceiver and reset to null on unregister. The null check lets onDestroy
     * skip unregistering when setupContent never ran, as after the early forward in onCreate,
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private HomeKeyReceiver closeReceiver;

    /**
     * A static class holding only a WeakReference, so the registered receiver does not keep a
     * destroyed activity reachable. It finishes the activity only for ACTION_CLOSE_SYSTEM_DIALOGS
     * broadcasts whose "reason" extra equals "homekey"; other reasons and a missing reason are
     * ignored.
     */
    public static class HomeKeyReceiver extends BroadcastReceiver {
        WeakReference<AgreeGuideActivity> activityRef;

        HomeKeyReceiver(AgreeGuideActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra("reason");
                    if ("homekey".equals(reason)) {
                        AgreeGuideActivity activity = activityRef.get();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate so the window is created with it. API levels
        // 21 to 27 match neither branch and keep the manifest theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setTheme(R.style.BaseTheme);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setTheme(R.style.MyBoxTheme);
        }
        super.onCreate(savedInstanceState);

        // When consent is no longer needed the method returns here, so no GPU probe, permission
        // request or close receiver is set up.
        if (!BaseActivity.needShowPrivacyGuide()) {
            startGuidingActivity();
            return;
        }

        // 延时设置内容
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // The content is built from a task posted to the decor view, so setContentView
                // runs after onCreate has returned rather than inside it.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        setupContent();
                    }
                });
            }
        });

        // 探测GPU型号
        setupGpuProbe();
        // 请求通知权限
        requestNotificationPermission();
    }

    /**
     * 启动探测GPU的View
     */
    private void setupGpuProbe() {
        // The probe is a 1x1 view pinned to the top-right corner of the decor view. Its renderer
        // draws nothing and RENDERMODE_WHEN_DIRTY avoids continuous redraws. setRenderer must come
        // before setRenderMode, because GLSurfaceView creates its render thread in setRenderer.
        // GpuInfoListener later stores the reported values and removes this view.
        GLReadyView glView = new GLReadyView(this);
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        glView.setLayoutParams(params);
        decorView.addView(glView);

        glView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glView.setGLReadyLister(new GpuInfoListener(this, glView, decorView));
    }

    /**
     * 启动用户引导页面
     */
    private void startGuidingActivity() {
        // finish is reached only after startActivity succeeds. If ActivityNotFoundException is
        // thrown, the error is logged and this screen stays open.
        try {
            Intent intent = new Intent(this, GuidingForUserActivity.class);
            intent.putExtra("extra_entry", 1);
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            Logger.logStackTrace(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final int RC_NOTIFICATIONS = 107;
        // Empty arrays arrive when the request is interrupted, and in that case nothing is
        // recorded.
        if (permissions == null || grantResults == null || permissions.length <= 0 || grantResults.length <= 0) {
            return;
        }
        // Only the first result is examined. The denial flag is stored only when the permission
        // was refused and the system will no longer show a rationale, meaning the user declined
        // further prompts. Request code 107 matches the one used in requestNotificationPermission.
        if (requestCode == RC_NOTIFICATIONS && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            UserPreference.putBoolean(App.requireInstance(), "permission_notification_denied", true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterCloseReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticManager2.onEvent(100837);
        // Batch mode stays on only while the screen is in the foreground; onPause turns it off
        // again.
        StatisticManager2.enableBatchMode();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The idle handler runs once, when the main queue first goes idle, because it returns
        // false. Its PendingIntent uses the same request code, action and package as the
        // NOT_CURRENT reminder armed in onStop. PendingIntent matching ignores extras, so cancel
        // removes that alarm even though this intent carries no extra.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // 取消待发送的通知
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent goIntent = new Intent("com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_CURRENT");
                goIntent.setPackage(getPackageName());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(AgreeGuideActivity.this, 0,
                        goIntent, WindowFlags.withExtraFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                alarmManager.cancel(pendingIntent);
                return false;
            }
        });
    }

    @Override
    protected void onStop() {
        // 根据已提醒次数，一分钟后在通知栏提醒
        if (BaseActivity.needShowPrivacyGuide()) {
            // The stored reminder count picks the branch. A count of 0 arms the NOT_ENABLE
            // reminder. A count of 1 arms the NOT_CURRENT reminder, but only when more than
            // 1800000 ms (30 minutes) have passed since the stored notify time. For example, a
            // reminder 1000000 ms ago is skipped and one 2000000 ms ago is rearmed. Any other
            // count schedules nothing. The one-element array is never read by an inner class.
            final int[] notifyCount = {UserPreference.getInt(this, "enable_current_ime_notify_count", 0)};
            if (notifyCount[0] == 0) {
                Intent intent = new Intent("com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_ENABLE");
                intent.setPackage(getPackageName());
                intent.putExtra("extra_is_form_agree_guide", true);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                        intent, WindowFlags.withExtraFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // Any earlier alarm for the same PendingIntent is cleared before a new one is
                // armed 60000 ms from now. AlarmManager.RTC does not wake the device, so the alarm
                // fires at the next wake-up if the device is asleep.
                alarmManager.cancel(pendingIntent);
                long triggerTime = System.currentTimeMillis() + 60000L;
                alarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent);
            } else if (notifyCount[0] == 1) {
                // 距上次提醒超过半小时才再次提醒
                long notifyTime = UserPreference.getLong(this, "enable_current_ime_notify_time", 0L);
                // A missing notify time defaults to 0, so the elapsed time is huge and a count of
                // 1 with no stored time always schedules the reminder.
                if (System.currentTimeMillis() - notifyTime > 1800000L) {
                    Intent intent = new Intent("com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_CURRENT");
                    intent.setPackage(getPackageName());
                    intent.putExtra("extra_is_form_agree_guide", true);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                            intent, WindowFlags.withExtraFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                    long triggerTime = System.currentTimeMillis() + 60000L;
                    alarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent);
                }
            }
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticManager2.disableBatchMode();
        // The pause path undoes onResume: it turns batching off and refreshes the log settings
        // with false.
        StatisticManager2.refreshLogSettings(false);
    }

    /**
     * 通知栏权限申请
     */
    private void requestNotificationPermission() {
        // The runtime notification permission exists only from API 33 (TIRAMISU). The request is
        // skipped when notifications are already enabled. Its result comes back through
        // onRequestPermissionsResult with code 107.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm.areNotificationsEnabled()) return;

        final int RC_NOTIFICATIONS = 107;
        new PermissionUtils(this).requestPermissions(this, PermissionUtils.notificationPermissions, RC_NOTIFICATIONS);
    }

    /**
     * 隐私协议已同意，开启默认设置
     */
    private void enableDefaultSettings() {
        // Runs only from the agree button. apply() writes the default shared preferences
        // asynchronously, while the share flag goes through UserPreference on the application
        // context.
        PreferenceManager.getDefaultSharedPreferences(AgreeGuideActivity.this).
                edit().
                putBoolean("session_log_switch", true).
                apply();
        // 开启分享状态
        UserPreference.putBoolean(App.requireInstance().getApplicationContext(), "key_share_status_enabled", true);
    }

    /**
     * A link span on the consent text. The privacy-policy URL opens the in-app PrivacyActivity.
     * Any other URL is sent as ACTION_VIEW only when some activity resolves it; otherwise a toast
     * reports that the browser could not be opened. updateDrawState replaces the default link
     * colour with the same translucent black as the body text, keeping the underline.
     */
    private class PrivacyLinkSpan extends ClickableSpan {
        private String url;

        public PrivacyLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            if ("https://www.keyboard.example/page/privacy/googleplay/privacy.html".equals(url)) {
                PrivacyActivity.start(AgreeGuideActivity.this);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    ToastHelper.getInstance().showResource(R.string.failed_to_open_the_browser);
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#8a000000"));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Runs once from the task posted in onCreate. It inflates the layout before registering the
     * close receiver and localising the images, because updateLocalizedTitle looks up views that
     * exist only after setContentView.
     */
    protected void setupContent() {
        hideSystemUi();

        setContentView(R.layout.activity_agree_guide);
        registerCloseReceiver();

        updateLocalizedTitle();

        String agreePrefix = getString(R.string.guide_privacy_1);
        String privacyPolicy = getString(R.string.guide_privacy_2);
        String andText = getString(R.string.guide_privacy_3);
        String termsOfUse = getString(R.string.guide_privacy_4);
        String source = agreePrefix + privacyPolicy + andText + termsOfUse;
        // indexOf returns the first match in the joined text. For example, an 11-character prefix
        // followed by a 14-character policy phrase gives a link span from 11 to 25. If a phrase
        // also occurs in an earlier part, the span lands on that earlier occurrence.
        int indexPrivacy = source.indexOf(privacyPolicy);
        int indexTerms = source.indexOf(termsOfUse);

        SpannableStringBuilder span = new SpannableStringBuilder(source);
        if (indexPrivacy != -1) {
            span.setSpan(new PrivacyLinkSpan("https://www.keyboard.example/page/privacy/googleplay/privacy.html"), indexPrivacy, privacyPolicy.length() + indexPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new TypefaceSpan(getString(R.string.default_font)), indexPrivacy, privacyPolicy.length() + indexPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#8a000000")), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (indexTerms != -1) {
            span.setSpan(new PrivacyLinkSpan("https://www.keyboard.example/page/terms/agreement.html"), indexTerms, termsOfUse.length() + indexTerms, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new TypefaceSpan(getString(R.string.default_font)), indexTerms, termsOfUse.length() + indexTerms, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#8a000000")), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView privacyText = (TextView) findViewById(R.id.privacy_policy_tv);
        privacyText.setText(span);
        // LinkMovementMethod is what makes the ClickableSpan ranges respond to taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(span);

        View confirm = findViewById(R.id.agree_guide_btn);
        // The agreement flag is written before startGuidingActivity finishes this screen, so the
        // consent is stored even if the next screen fails to start.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 同意隐私政策
                UserPreference.putBoolean(App.requireInstance(), "key_use_had_agree_privacy", true);
                StatisticManager2.onEvent(100838);
                enableDefaultSettings();
                startGuidingActivity();
            }
        });
    }

    private void unregisterCloseReceiver() {
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    /**
     * On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
     * sent by other apps are not delivered to it. Calling unregisterCloseReceiver releases it.
     */
    protected void registerCloseReceiver() {
        closeReceiver = new HomeKeyReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    private void updateLocalizedTitle() {
        ImageView title = (ImageView) findViewById(R.id.agree_guide_title);
        ImageView header = (ImageView) findViewById(R.id.agree_guide_content);
        // A null locale leaves the language tag empty, which keeps the header visible and the
        // layout's default title image. Only "es", "pt" and "ru" (matched case-insensitively) hide
        // the header and swap in their own title drawable.
        Locale locale = LocaleUtils.parseLocale(InputStatsUtils.getLocale(App.requireInstance()));
        String languageTag = "";
        if (locale != null) {
            languageTag = locale.getLanguage();
        }
        if (header != null) {
            if (!TextUtils.isEmpty(languageTag) && (languageTag.equalsIgnoreCase("es") ||
                    languageTag.equalsIgnoreCase("pt") ||
                    languageTag.equalsIgnoreCase("ru"))) {
                // 这些语言隐藏内容图片
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
            }
        }
        if (title != null) {
            if (!TextUtils.isEmpty(languageTag) && languageTag.equalsIgnoreCase("es")) {
                title.setImageResource(R.drawable.ic_agree_guide_title_es);
            } else if (!TextUtils.isEmpty(languageTag) && languageTag.equalsIgnoreCase("pt")) {
                title.setImageResource(R.drawable.ic_agree_guide_title_pt);
            } else if (!TextUtils.isEmpty(languageTag) && languageTag.equalsIgnoreCase("ru")) {
                title.setImageResource(R.drawable.ic_agree_guide_title_ru);
            }
        }
    }

    private void hideSystemUi() {
        // Immersive flags are applied only on API 19 to 27. IMMERSIVE_STICKY lets swiped-in status
        // and navigation bars hide again on their own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }
}
