/*
 * Static gate and builder for the rating dialog, working through shared static state. shouldShow
 * checks the flags and stored preferences. createDialog uses up this display and builds the
 * dialog. reset frees the display again. After any createDialog, shouldShow stays false until
 * reset is called.
 */
package rating;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.ime.prompt.RateDialogFragment;
import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;
import com.facemoji.lite.indian.R;

import prefs.UserPreference;

/**
 * The rate-us prompt of the skin home screen. It is offered once per display of the screen, to a
 * user who has applied a skin of their own and has not rated yet (rating stores count 3 under
 * key_show_default_ime_popup_count, as RateDialogFragment.rateApp does), and never while it shows.
 */
public class RatingPrompt {

    /**
     * Set by createDialog and cleared only by reset.
     */
    private static boolean shownThisDisplay;
    /**
     * The last dialog built; its detach listener clears it, so a dialog that is gone no longer
     * blocks shouldShow.
     */
    private static Dialog shown;

    public static void reset() {
        shownThisDisplay = false;
    }

    public static boolean shouldShow() {
        return !shownThisDisplay && (shown == null || !shown.isShowing())
                && UserPreference.getBoolean(App.requireInstance(), "operation_apply_skin_not_default", false)
                && UserPreference.getInt(App.requireInstance(), "key_show_default_ime_popup_count", 0) < 3;
    }

    public static Dialog createDialog(final Activity activity) {
        // Set before anything is built, so even a dialog that is never shown blocks further offers
        // until reset.
        shownThisDisplay = true;
        final Dialog dialog = shown = new Dialog(activity, R.style.dialogNoTitleDialogSessionLog);
        View content = View.inflate(activity, R.layout.default_ime_dialog_rate, null);
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Only clears the field when no newer dialog has replaced this one, so an old
                // dialog's detach cannot free a newer one that is still up.
                if (shown == dialog) {
                    shown = null;
                }
            }
        });
        content.findViewById(R.id.rate_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticManager2.onEvent(100196);
                // Each button logs its own event id and dismisses; only rate_now goes on to
                // rateApp.
                dialog.dismiss();
                RateDialogFragment.rateApp(activity);
            }
        });
        content.findViewById(R.id.no_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticManager2.onEvent(100197);
                dialog.dismiss();
            }
        });
        content.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticManager2.onEvent(100278);
                dialog.dismiss();
            }
        });
        // Touches outside the dialog do not close it; the three buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(content);
        return dialog;
    }
}
