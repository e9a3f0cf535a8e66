/*
 * Builds the power-save notice shown inside the keyboard, once for standard Android views and once
 * for the GL view system, with the same layout roles and behavior. Each builder inflates its
 * layout without attaching it, tints the message text and error image from the current theme, and
 * wires the check button. Pressing the button fills it with the theme, and releasing or cancelling
 * restores the outline. A release also logs an event and sends the user to the
 * battery-optimization settings. Two static queries report whether the app is exempt from battery
 * optimization and whether the system is in power-save mode.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.widget.GLButton;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextViewExt;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.baidu.simeji.settings.PowerSaveActivity;
import com.baidu.simeji.theme.ThemeConfig;
import com.baidu.simeji.theme.ThemeManager;
import com.facemoji.lite.indian.R;

public class PowerSaveViews {

    public static View createPowerSaveView(final LayoutInflater inflater, final ViewGroup group) {
        // Declared final because the touch listener and the delayed runnable start activities with
        // it after this method returns.
        final  Context context = group.getContext();
        // With attachToRoot false, the group only supplies layout parameters; the caller must add
        // the returned view to a parent.
        View view = inflater.inflate(R.layout.layout_power_save, group, false);
        TextView textView = (TextView) view.findViewById(R.id.text);
        ImageView image = (ImageView) view.findViewById(R.id.page_error);
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        // Without a current theme, the text and image keep the colors from the layout.
        if (theme != null) {
            int color = theme.getThemeColor("convenient", "gif_search_hint_color");
            textView.setTextColor(color);
            image.setColorFilter(color);
        }
        Button btn = (Button) view.findViewById(R.id.check);
        // The outline style is applied up front, so the button starts in the same state that a
        // release restores.
        ThemeViewUtils.applyThemeOutlineOnly(btn);
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Button btn = (Button) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The pressed state shows the filled theme; a release or a cancelled
                        // gesture restores the outline.
                        ThemeViewUtils.applyThemeToTextView(btn);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ThemeViewUtils.applyThemeOutlineOnly(btn);
                        break;
                    case MotionEvent.ACTION_UP:
                        ThemeViewUtils.applyThemeOutlineOnly(btn);
                        StatisticManager2.onEvent(100325);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the group's
                        // context is not an activity.
                        Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // resolveActivity returns null when no installed activity handles this
                        // action. The intent is started only when it can resolve; otherwise the
                        // user sees a toast instead.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                            // Created without a looper argument, the Handler posts to the looper
                            // of the thread delivering the touch. Half a second after the settings
                            // screen opens, PowerSaveActivity is started with CLEAR_TASK, which
                            // clears the task it would join before launching it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, PowerSaveActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    context.startActivity(intent);
                                }
                            }, 500);
                        } else {
                            Toast.makeText(context, R.string.toast_enable_inputmethod, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs after the styling changes.
                return false;
            }
        });
        return view;
    }

    public static GLView createGLPowerSaveView(final com.baidu.facemoji.glframework.viewsystem.view.LayoutInflater inflater, final GLViewGroup group) {
        final  Context context = group.getContext();
        // Follows the same flow as createPowerSaveView but uses the GL layout, GL widgets and GL
        // theme helpers, and shows ToastHelper instead of a platform toast when the settings
        // screen cannot be resolved.
        GLView view = inflater.inflate(R.layout.gl_layout_power_save, group, false);
        GLTextViewExt textView = (GLTextView) view.findViewById(R.id.text);
        GLImageView image = (GLImageView) view.findViewById(R.id.page_error);
        ThemeConfig theme = ThemeManager.getInstance().getTheme();
        if (theme != null) {
            int color = theme.getThemeColor("convenient", "gif_search_hint_color");
            textView.setTextColor(color);
            image.setColorFilter(color);
        }
        GLButton btn = (GLButton) view.findViewById(R.id.check);
        ThemeViewUtils.applyThemeOutlineOnlyGL(btn);
        btn.setOnTouchListener(new GLView.OnTouchListener() {
            @Override
            public boolean onTouch(GLView v, MotionEvent event) {
                GLButton btn = (GLButton) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ThemeViewUtils.applyThemeToGLTextView(btn);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ThemeViewUtils.applyThemeOutlineOnlyGL(btn);
                        break;
                    case MotionEvent.ACTION_UP:
                        ThemeViewUtils.applyThemeOutlineOnlyGL(btn);
                        StatisticManager2.onEvent(100325);
                        Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, PowerSaveActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    context.startActivity(intent);
                                }
                            }, 500);
                        } else {
                            ToastHelper.getInstance().showResource(R.string.toast_enable_inputmethod);
                        }
                        break;
                }
                return false;
            }
        });
        return view;
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // The exemption query exists only from API 23; older versions report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return false;
    }

    public static boolean isPowerSaveMode(Context context) {
        // Power-save mode can only be queried from API 21; earlier versions report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isPowerSaveMode();
        }
        return false;
    }
}
