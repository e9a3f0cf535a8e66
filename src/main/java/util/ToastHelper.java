/*
 * Shows short messages as a regular toast or, on API 33 or later with the app in the background
 * and notifications off, as a snackbar on the keyboard window. showWithInterceptor looks up the
 * input method's decor view only in that case and lets an attached interceptor consume the
 * message. showOnView then picks toast or snackbar. attach supplies the service the snackbar route
 * needs, and release drops it.
 */
package util;

import android.app.Dialog;
import android.app.NotificationManager;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.util.Locale;

import app3.CommonApplication;
import app.util2.DisplayUtils;
import com.google.android.material.snackbar.Snackbar;
import snackbar.SnackbarBuilder;

public class ToastHelper {

    private static volatile ToastHelper instance;

    private Toast toast;
    private CustomToast customToast;

    private InputMethodService inputMethodService;
    private ToastInterceptor interceptor;

    private ToastHelper() {

    }

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    /**
     * Once any CustomToast has been made, it is preferred over the plain toast field.
     */
    private Toast getCurrentToast() {
        return customToast == null ? toast : customToast;
    }

    private void makeToast(final String text, final int duration) {
        toast = CustomToast.makeText(CommonApplication.requireApplication(), text, duration);
        rememberCustomToast(toast);
        getCurrentToast().setText(text);
    }

    private void rememberCustomToast(Toast toast) {
        if (toast instanceof CustomToast) {
            customToast = (CustomToast) toast;
        }
    }

    /**
     * "REL" is the codename of final platform releases, which are matched by SDK_INT instead.
     * Other codenames compare as upper-case strings: "TIRAMISU" against "TIRAMISU" gives 0 and
     * passes, while "S" against it is negative and fails.
     */
    private boolean isVersionAtLeast(String target, String current) {
        if ("REL".equals(current)) {
            return false;
        }
        return current.toUpperCase(Locale.ROOT).compareTo(target.toUpperCase(Locale.ROOT)) >= 0;
    }

    private boolean isTiramisuOrLater() {
        final int sdkInt = Build.VERSION.SDK_INT;
        // && binds before ||, so the codename test applies only to API 32 preview builds; API 33
        // and later pass on the number alone.
        return sdkInt >= Build.VERSION_CODES.TIRAMISU || sdkInt >= Build.VERSION_CODES.S_V2 && isVersionAtLeast("Tiramisu", Build.VERSION.CODENAME);
    }

    /**
     * True only for a background app on API 33 or later whose notifications are disabled; every
     * other case keeps the plain toast.
     */
    private boolean shouldUseCustomToast() {
        if (ForegroundTracker.isAppForeground()) {
            return false;
        }
        if (isTiramisuOrLater()) {
            // Only when notifications are disabled
            return !CommonApplication.requireApplication().getSystemService(NotificationManager.class).areNotificationsEnabled();
        }
        return false;
    }

    private void showToast(final String text, final int duration) {
        makeToast(text, duration);
        getCurrentToast().show();
    }

    public void attach(InputMethodService service, ToastInterceptor interceptor) {
        this.inputMethodService = service;
        this.interceptor = interceptor;
    }

    public Toast createToast(final CharSequence text, final int duration) {
        return CustomToast.makeText(CommonApplication.requireApplication(), text, duration);
    }

    public void showResource(final int resId) {
        showResourceWithDuration(resId, Toast.LENGTH_SHORT);
    }

    public void showResourceWithDuration(final int resId, final int duration) {
        String text = CommonApplication.requireApplication().getResources().getString(resId);
        showWithInterceptor(text, duration);
    }

    public void showOnView(final View view, final String text, final int duration) {
        // With no view to anchor on, or when the toast route is allowed, a plain toast is shown.
        if (view == null || !shouldUseCustomToast()) {
            showToast(text, duration);
            return;
        }

        // Toast durations are mapped to the snackbar's duration values; other values pass through
        int snackbarDuration = duration;

        if (duration == Toast.LENGTH_SHORT) {
            snackbarDuration = Snackbar.LENGTH_SHORT;
        } else if (duration == Toast.LENGTH_LONG) {
            snackbarDuration = Snackbar.LENGTH_LONG;
        }

        // The snackbar is lifted by the screen's shorter side minus 80 dp. If the shorter side is
        // 1080 px and 80 dp converts to 220 px, the bottom offset is 860 px.
        int realSize = Math.min(DisplayUtils.realWidth, DisplayUtils.realHeight);

        int heightBottomOffset = DisplayUtils.dpToPx(CommonApplication.requireApplication(), 80f);

        SnackbarBuilder.make(view, text, snackbarDuration)
                .setDismissible(true)
                .setBottomOffset(realSize - heightBottomOffset)
                .show();
    }

    public void show2(final String text) {
        showWithInterceptor(text, Toast.LENGTH_SHORT);
    }

    public void showWithInterceptor(final String text, final int duration) {
        View view = null;
        // A view is looked up only when the snackbar route applies and the keyboard is showing.
        // Otherwise view stays null and showOnView falls back to a toast.
        if (shouldUseCustomToast() && inputMethodService != null && inputMethodService.isInputViewShown()) {
            Dialog dialog = inputMethodService.getWindow();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    view = window.getDecorView();
                    // A true result means the interceptor has handled the message, so nothing else
                    // is shown.
                    if (interceptor != null && view != null && interceptor.intercept(text, duration)) {
                        return;
                    }
                }
            }
        }
        showOnView(view, text, duration);
    }

    public void release() {
        inputMethodService = null;
        interceptor = null;
    }

    public interface ToastInterceptor {
        boolean intercept(String text, int duration);
    }
}
