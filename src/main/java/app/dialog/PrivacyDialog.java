package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.baidu.simeji.App;
import com.baidu.simeji.common.statistic.StatisticManager2;

import gdpr.GdprDialogProvider;
import prefs.UserPreference;

/**
 * Asks users of an earlier install who never agreed to the privacy policy, over the keyboard, with
 * the consent dialog; agreeing records the same flag the onboarding guide sets.
 */
public class PrivacyDialog extends BaseDialogProvider {

    private final Context context;

    public PrivacyDialog(Context context) {
        this.context = context;
    }

    @Override
    public Dialog createDialog() {
        return new GdprDialogProvider(context, new GdprDialogProvider.Listener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onReject() {
            }

            @Override
            public void onAccept() {
                UserPreference.putBoolean(App.requireInstance(), "key_use_had_agree_privacy", true);
                StatisticManager2.onEvent(100838);
            }
        }, "privacy_dialog").createDialog();
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
