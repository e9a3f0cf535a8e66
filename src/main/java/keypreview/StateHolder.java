package keypreview;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The texts of the keyboards of the current subtype: keyboard XML may name a string resource as
 * "!text/name" (a key label or more keys that differ by language); load picks the locale the
 * resources are read in.
 */
public class StateHolder implements StringResolver {
    private static final String PREFIX_TEXT = "!text/";

    private Resources resources;
    private String packageName;
    private Locale locale = Locale.ROOT;
    private String[] layouts;

    public void load(Locale locale, String[] layouts, Context context) {
        this.locale = locale != null ? locale : Locale.ROOT;
        this.layouts = layouts;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
    }

    public Locale getLocale() {
        return locale;
    }

    /** The mixed-input layouts of the subtype, or null. */
    public String[] getLayouts() {
        return layouts;
    }

    @Override
    public String resolveText(String text) {
        if (TextUtils.isEmpty(text) || !text.startsWith(PREFIX_TEXT) || resources == null) {
            return text;
        }
        final String name = text.substring(PREFIX_TEXT.length());
        final int id = resources.getIdentifier(name, "string", packageName);
        return id == 0 ? text : resources.getString(id);
    }
}
