package locale;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Converts between Locale and the app's locale strings, which use the language_COUNTRY form
 * ("en_US", "de"). Language is lower case, country upper case; variants are dropped.
 */
public class LocaleUtils {

    public static String getLocaleString(Locale locale) {
        if (locale == null) {
            return "";
        }
        String language = locale.getLanguage().toLowerCase(Locale.ROOT);
        String country = locale.getCountry().toUpperCase(Locale.ROOT);
        return TextUtils.isEmpty(country) ? language : language + "_" + country;
    }

    public static String localeToString(Locale locale) {
        return getLocaleString(locale);
    }

    public static String toLocaleTag(Locale locale) {
        return getLocaleString(locale);
    }

    public static String getKey(Locale locale) {
        return getLocaleString(locale);
    }

    /** "en_US" or "en-US" to a Locale; null or empty gives null. */
    public static Locale parseLocale(String localeString) {
        if (TextUtils.isEmpty(localeString)) {
            return null;
        }
        String[] parts = localeString.split("[_-]", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /** The same language and country without variant or script, in the app's case. */
    public static Locale normalize(Locale locale) {
        return locale == null ? null : parseLocale(getLocaleString(locale));
    }
}
