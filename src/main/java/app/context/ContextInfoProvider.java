package app.context;

import android.os.Build;

import java.util.Locale;

/**
 * The device facts sent along with activity logs: model, system version and locale.
 */
public class ContextInfoProvider {
    private static final ContextInfoProvider INSTANCE = new ContextInfoProvider();

    public static ContextInfoProvider getInstance() {
        return INSTANCE;
    }

    public String getContextInfo() {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT + "|" + Locale.getDefault();
    }
}
