/*
 * Maps locale strings to the string resource id used as share content. A static initializer fills
 * one HashMap when the class loads, and no code in the class writes to it after that. Lookup is an
 * exact string match with no fallback, so 'es_MX' finds nothing even though 'es' is present.
 * getShareContentRes unboxes the stored Integer and cannot return a value for a missing key, so
 * callers ask hasShareContent first.
 */
package candidate.holder;

import com.facemoji.lite.indian.R;

import java.util.HashMap;
import java.util.Map;

public class LocaleShareContent {

    /**
     * Keys are the literal locale strings and mix underscore forms such as 'en_US' with hyphen
     * forms such as 'sr-ru'. Each key matches only as written, case included.
     */
    private static Map<String, Integer> stringIds = new HashMap<>();

    static {
        // With the empty-string key, a caller that passes "" gets the default content instead of
        // no match.
        stringIds.put("", R.string.setting_share_content_default);
        stringIds.put("en_US", R.string.setting_share_content_default);
        stringIds.put("en_GB", R.string.setting_share_content_default);
        stringIds.put("en_IN", R.string.setting_share_content_default);

        // Regional variants are listed one by one because lookup never strips a region. 'es_US'
        // needs its own entry to reach the same id as 'es'.
        stringIds.put("es", R.string.setting_share_content_es);
        stringIds.put("es_419", R.string.setting_share_content_es);
        stringIds.put("es_US", R.string.setting_share_content_es);

        // Unlike the Spanish group, the two Portuguese regions map to different ids, and a bare
        // 'pt' has no entry at all.
        stringIds.put("pt_BR", R.string.setting_share_content_pt_br);
        stringIds.put("pt_PT", R.string.setting_share_content_pt);

        stringIds.put("de", R.string.setting_share_content_de);
        stringIds.put("de_CH", R.string.setting_share_content_de);

        stringIds.put("fr", R.string.setting_share_content_fr);
        stringIds.put("fr_CA", R.string.setting_share_content_fr);

        stringIds.put("it", R.string.setting_share_content_it);
        stringIds.put("pl", R.string.setting_share_content_pl);
        // Many languages map to the default id. For these, hasShareContent still returns true, so
        // a true result does not mean a language-specific id exists.
        stringIds.put("da", R.string.setting_share_content_default);
        stringIds.put("sv", R.string.setting_share_content_default);
        stringIds.put("fi", R.string.setting_share_content_default);
        stringIds.put("ru", R.string.setting_share_content_ru);
        stringIds.put("ar", R.string.setting_share_content_ar);
        stringIds.put("th", R.string.setting_share_content_th);
        stringIds.put("tl_PH", R.string.setting_share_content_default);
        stringIds.put("tr", R.string.setting_share_content_tr);
        stringIds.put("in", R.string.setting_share_content_default);
        stringIds.put("cs", R.string.setting_share_content_default);

        // Keys that share a prefix can map differently: 'hi' and 'hi-abc' map to one id, while
        // 'hi-en' maps to the default.
        stringIds.put("hi", R.string.setting_share_content_id);
        stringIds.put("hi-abc", R.string.setting_share_content_id);
        stringIds.put("hi-en", R.string.setting_share_content_default);

        stringIds.put("el", R.string.setting_share_content_default);
        stringIds.put("uk", R.string.setting_share_content_uk);
        stringIds.put("hu", R.string.setting_share_content_default);
        stringIds.put("vi", R.string.setting_share_content_vi);
        stringIds.put("nl", R.string.setting_share_content_default);
        stringIds.put("af", R.string.setting_share_content_default);
        stringIds.put("ro", R.string.setting_share_content_default);
        stringIds.put("bg", R.string.setting_share_content_default);
        stringIds.put("sl", R.string.setting_share_content_default);
        stringIds.put("hr", R.string.setting_share_content_default);
        stringIds.put("nb", R.string.setting_share_content_default);
        stringIds.put("ms_MY", R.string.setting_share_content_ms);
        stringIds.put("sr", R.string.setting_share_content_default);
        stringIds.put("sr-ru", R.string.setting_share_content_default);
        stringIds.put("kk", R.string.setting_share_content_default);
        stringIds.put("uz", R.string.setting_share_content_default);
        stringIds.put("be_BY", R.string.setting_share_content_default);
        stringIds.put("sk", R.string.setting_share_content_default);
        stringIds.put("az_AZ", R.string.setting_share_content_default);
        stringIds.put("si_LK", R.string.setting_share_content_default);
        stringIds.put("ur", R.string.setting_share_content_default);
        stringIds.put("bn_IN", R.string.setting_share_content_default);
        stringIds.put("ne_NP", R.string.setting_share_content_default);
        stringIds.put("ne_IN", R.string.setting_share_content_default);
        stringIds.put("jv", R.string.setting_share_content_default);
        stringIds.put("an", R.string.setting_share_content_default);
        stringIds.put("as_IN", R.string.setting_share_content_default);
        stringIds.put("ast", R.string.setting_share_content_default);
        // 'az_AZ' is also put earlier in this block. A second put on a HashMap replaces the
        // earlier value, and the id is the same, so the map keeps one entry with unchanged
        // content.
        stringIds.put("az_AZ", R.string.setting_share_content_default);
        stringIds.put("ba", R.string.setting_share_content_default);
        stringIds.put("bo", R.string.setting_share_content_default);
        stringIds.put("br", R.string.setting_share_content_default);
        stringIds.put("brx", R.string.setting_share_content_default);
        stringIds.put("bs", R.string.setting_share_content_default);
        stringIds.put("kok", R.string.setting_share_content_default);
        stringIds.put("kok-ka", R.string.setting_share_content_default);
        stringIds.put("ks", R.string.setting_share_content_default);
        stringIds.put("mai", R.string.setting_share_content_default);
        stringIds.put("kn", R.string.setting_share_content_default);
        stringIds.put("mni_IN", R.string.setting_share_content_default);
        stringIds.put("ml_IN", R.string.setting_share_content_default);
        stringIds.put("mk", R.string.setting_share_content_default);
        stringIds.put("mr_IN", R.string.setting_share_content_default);
        stringIds.put("mg", R.string.setting_share_content_default);
        stringIds.put("lv", R.string.setting_share_content_default);
        stringIds.put("lt", R.string.setting_share_content_default);
        stringIds.put("lo_LA", R.string.setting_share_content_default);
        stringIds.put("ky", R.string.setting_share_content_default);
        stringIds.put("km_KH", R.string.setting_share_content_default);
        stringIds.put("ka_GE", R.string.setting_share_content_default);
        stringIds.put("iw", R.string.setting_share_content_default);
        stringIds.put("is", R.string.setting_share_content_default);
        stringIds.put("hy", R.string.setting_share_content_default);
        stringIds.put("ca", R.string.setting_share_content_default);
        stringIds.put("ce", R.string.setting_share_content_default);
        stringIds.put("ceb", R.string.setting_share_content_default);
        stringIds.put("doi", R.string.setting_share_content_default);
        stringIds.put("eo", R.string.setting_share_content_default);
        stringIds.put("et_EE", R.string.setting_share_content_default);
        stringIds.put("eu_ES", R.string.setting_share_content_default);
        stringIds.put("fa", R.string.setting_share_content_default);
        stringIds.put("ga", R.string.setting_share_content_default);
        stringIds.put("gl_ES", R.string.setting_share_content_default);
        stringIds.put("gu", R.string.setting_share_content_default);
        stringIds.put("my_MM", R.string.setting_share_content_default);
        stringIds.put("or", R.string.setting_share_content_default);
        stringIds.put("pa", R.string.setting_share_content_default);
        stringIds.put("sa", R.string.setting_share_content_default);
        stringIds.put("sat", R.string.setting_share_content_default);
        stringIds.put("sd", R.string.setting_share_content_default);
        stringIds.put("sd-ar", R.string.setting_share_content_default);
        stringIds.put("sw", R.string.setting_share_content_default);
        stringIds.put("sq", R.string.setting_share_content_default);
        stringIds.put("ta_IN", R.string.setting_share_content_default);
        stringIds.put("te_IN", R.string.setting_share_content_default);
        // 'th' is also put earlier with the same id, so this put leaves the map's contents as they
        // were.
        stringIds.put("th", R.string.setting_share_content_th);
        stringIds.put("tt", R.string.setting_share_content_default);
        stringIds.put("ug_CN", R.string.setting_share_content_default);
        stringIds.put("mni-me", R.string.setting_share_content_default);
        stringIds.put("sat-ol", R.string.setting_share_content_default);
    }

    /**
     * Returns true only for an exact key match. A null locale returns false because no null key is
     * stored, and 'en' returns false because only 'en_US', 'en_GB' and 'en_IN' are present.
     */
    public static boolean hasShareContent(String locale) {
        return stringIds.containsKey(locale);
    }

    /**
     * The map holds Integer values, so the result is auto-unboxed to int. For an absent locale
     * such as 'en', get returns null and the unboxing throws NullPointerException, which makes a
     * prior hasShareContent check a precondition.
     */
    public static int getShareContentRes(String locale) {
        return stringIds.get(locale);
    }
}
