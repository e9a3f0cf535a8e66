/*
 * Maps locale tags to the string resource for the share text. A static HashMap is filled once when
 * the class loads and is then read by two lookups. hasLocaleStrings tests whether a tag has an
 * entry, and getLocaleStringId returns that entry's id. Call hasLocaleStrings first, because
 * getLocaleStringId cannot handle a missing tag. Matching is exact on the whole tag, with no
 * fallback from a regional tag to its language, so "es_MX" is unknown even though "es" is present.
 */
package app.share;

import com.facemoji.lite.indian.R;

import java.util.HashMap;
import java.util.Map;

public class ShareTextResources {
    /**
     * Keys mix language-only tags ("de"), underscore regional tags ("pt_BR") and hyphenated tags
     * ("hi-abc", "sr-ru"). A caller must pass the same spelling, because "sr_ru" or "pt-BR" finds
     * nothing.
     */
    private static Map<String, Integer> localeStringIds;

    static {
        localeStringIds = new HashMap<>();
        localeStringIds.put("", R.string.custom_area_share_me_default);
        // Tags mapped to custom_area_share_me_default still count as known, so hasLocaleStrings
        // returns true for them.
        localeStringIds.put("en_US", R.string.custom_area_share_me_default);
        localeStringIds.put("en_GB", R.string.custom_area_share_me_default);
        localeStringIds.put("en_IN", R.string.custom_area_share_me_default);
        // Regional variants can share one resource. "es", "es_419" and "es_US" all resolve to the
        // same Spanish id, so getLocaleStringId("es_US") and getLocaleStringId("es") return equal
        // ints.
        localeStringIds.put("es", R.string.custom_area_share_me_es);
        localeStringIds.put("es_419", R.string.custom_area_share_me_es);
        localeStringIds.put("es_US", R.string.custom_area_share_me_es);
        // Portuguese is split by region: "pt_BR" and "pt_PT" point at two different resources. A
        // bare "pt" has no entry at all.
        localeStringIds.put("pt_BR", R.string.custom_area_share_me_pt_br);
        localeStringIds.put("pt_PT", R.string.custom_area_share_me_pt);
        localeStringIds.put("de", R.string.custom_area_share_me_de);
        localeStringIds.put("de_CH", R.string.custom_area_share_me_de);
        // "fr" and "fr_CA" share one id. Any other French region, such as "fr_BE", fails the exact
        // match.
        localeStringIds.put("fr", R.string.custom_area_share_me_fr);
        localeStringIds.put("fr_CA", R.string.custom_area_share_me_fr);
        localeStringIds.put("it", R.string.custom_area_share_me_it);
        localeStringIds.put("pl", R.string.custom_area_share_me_pl);
        localeStringIds.put("da", R.string.custom_area_share_me_default);
        localeStringIds.put("sv", R.string.custom_area_share_me_default);
        localeStringIds.put("fi", R.string.custom_area_share_me_default);
        localeStringIds.put("ru", R.string.custom_area_share_me_ru);
        localeStringIds.put("ar", R.string.custom_area_share_me_ar);
        localeStringIds.put("th", R.string.custom_area_share_me_th);
        localeStringIds.put("tl_PH", R.string.custom_area_share_me_default);
        localeStringIds.put("tr", R.string.custom_area_share_me_tr);
        localeStringIds.put("in", R.string.custom_area_share_me_default);
        localeStringIds.put("cs", R.string.custom_area_share_me_default);
        localeStringIds.put("hi", R.string.custom_area_share_me_id);
        localeStringIds.put("hi-abc", R.string.custom_area_share_me_id);
        localeStringIds.put("hi-en", R.string.custom_area_share_me_default);
        localeStringIds.put("el", R.string.custom_area_share_me_default);
        localeStringIds.put("uk", R.string.custom_area_share_me_uk);
        localeStringIds.put("hu", R.string.custom_area_share_me_default);
        localeStringIds.put("vi", R.string.custom_area_share_me_vi);
        localeStringIds.put("nl", R.string.custom_area_share_me_default);
        localeStringIds.put("af", R.string.custom_area_share_me_default);
        localeStringIds.put("ro", R.string.custom_area_share_me_default);
        localeStringIds.put("bg", R.string.custom_area_share_me_default);
        localeStringIds.put("sl", R.string.custom_area_share_me_default);
        localeStringIds.put("hr", R.string.custom_area_share_me_default);
        localeStringIds.put("nb", R.string.custom_area_share_me_default);
        localeStringIds.put("ms_MY", R.string.custom_area_share_me_ms);
        localeStringIds.put("sr", R.string.custom_area_share_me_default);
        localeStringIds.put("sr-ru", R.string.custom_area_share_me_default);
        localeStringIds.put("kk", R.string.custom_area_share_me_default);
        localeStringIds.put("uz", R.string.custom_area_share_me_default);
        localeStringIds.put("be_BY", R.string.custom_area_share_me_default);
        localeStringIds.put("sk", R.string.custom_area_share_me_default);
        localeStringIds.put("az_AZ", R.string.custom_area_share_me_default);
        localeStringIds.put("si_LK", R.string.custom_area_share_me_default);
        localeStringIds.put("ur", R.string.custom_area_share_me_default);
        localeStringIds.put("bn_IN", R.string.custom_area_share_me_default);
        localeStringIds.put("ne_NP", R.string.custom_area_share_me_default);
        localeStringIds.put("ne_IN", R.string.custom_area_share_me_default);
        localeStringIds.put("jv", R.string.custom_area_share_me_default);
        localeStringIds.put("an", R.string.custom_area_share_me_default);
        localeStringIds.put("as_IN", R.string.custom_area_share_me_default);
        localeStringIds.put("ast", R.string.custom_area_share_me_default);
        // "az_AZ" is put a second time. HashMap.put replaces the earlier value for an equal key,
        // and both values are the same id, so the table is unchanged.
        localeStringIds.put("az_AZ", R.string.custom_area_share_me_default);
        localeStringIds.put("ba", R.string.custom_area_share_me_default);
        localeStringIds.put("bo", R.string.custom_area_share_me_default);
        localeStringIds.put("br", R.string.custom_area_share_me_default);
        localeStringIds.put("brx", R.string.custom_area_share_me_default);
        localeStringIds.put("bs", R.string.custom_area_share_me_default);
        localeStringIds.put("kok", R.string.custom_area_share_me_default);
        localeStringIds.put("kok-ka", R.string.custom_area_share_me_default);
        localeStringIds.put("ks", R.string.custom_area_share_me_default);
        localeStringIds.put("mai", R.string.custom_area_share_me_default);
        localeStringIds.put("kn", R.string.custom_area_share_me_default);
        localeStringIds.put("mni_IN", R.string.custom_area_share_me_default);
        localeStringIds.put("ml_IN", R.string.custom_area_share_me_default);
        localeStringIds.put("mk", R.string.custom_area_share_me_default);
        localeStringIds.put("mr_IN", R.string.custom_area_share_me_default);
        localeStringIds.put("mg", R.string.custom_area_share_me_default);
        localeStringIds.put("lv", R.string.custom_area_share_me_default);
        localeStringIds.put("lt", R.string.custom_area_share_me_default);
        localeStringIds.put("lo_LA", R.string.custom_area_share_me_default);
        localeStringIds.put("ky", R.string.custom_area_share_me_default);
        localeStringIds.put("km_KH", R.string.custom_area_share_me_default);
        localeStringIds.put("ka_GE", R.string.custom_area_share_me_default);
        localeStringIds.put("iw", R.string.custom_area_share_me_default);
        localeStringIds.put("is", R.string.custom_area_share_me_default);
        localeStringIds.put("hy", R.string.custom_area_share_me_default);
        localeStringIds.put("ca", R.string.custom_area_share_me_default);
        localeStringIds.put("ce", R.string.custom_area_share_me_default);
        localeStringIds.put("ceb", R.string.custom_area_share_me_default);
        localeStringIds.put("doi", R.string.custom_area_share_me_default);
        localeStringIds.put("eo", R.string.custom_area_share_me_default);
        localeStringIds.put("et_EE", R.string.custom_area_share_me_default);
        localeStringIds.put("eu_ES", R.string.custom_area_share_me_default);
        localeStringIds.put("fa", R.string.custom_area_share_me_default);
        localeStringIds.put("ga", R.string.custom_area_share_me_default);
        localeStringIds.put("gl_ES", R.string.custom_area_share_me_default);
        localeStringIds.put("gu", R.string.custom_area_share_me_default);
        localeStringIds.put("my_MM", R.string.custom_area_share_me_default);
        localeStringIds.put("or", R.string.custom_area_share_me_default);
        localeStringIds.put("pa", R.string.custom_area_share_me_default);
        localeStringIds.put("sa", R.string.custom_area_share_me_default);
        localeStringIds.put("sat", R.string.custom_area_share_me_default);
        localeStringIds.put("sd", R.string.custom_area_share_me_default);
        localeStringIds.put("sd-ar", R.string.custom_area_share_me_default);
        localeStringIds.put("sw", R.string.custom_area_share_me_default);
        localeStringIds.put("sq", R.string.custom_area_share_me_default);
        localeStringIds.put("ta_IN", R.string.custom_area_share_me_default);
        localeStringIds.put("te_IN", R.string.custom_area_share_me_default);
        // "th" is also put twice with the same id. As with "az_AZ", the second put leaves the
        // mapping as it was.
        localeStringIds.put("th", R.string.custom_area_share_me_th);
        localeStringIds.put("tt", R.string.custom_area_share_me_default);
        localeStringIds.put("ug_CN", R.string.custom_area_share_me_default);
        localeStringIds.put("mni-me", R.string.custom_area_share_me_default);
        localeStringIds.put("sat-ol", R.string.custom_area_share_me_default);
    }

    /**
     * containsKey on a HashMap accepts null and returns false for it, since no null key is ever
     * put. A null tag is therefore reported as unknown rather than throwing.
     */
    public static boolean hasLocaleStrings(String locale) {
        if (localeStringIds.containsKey(locale)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The map stores boxed Integers. For a tag with no entry, get returns null, and unboxing it to
     * int throws NullPointerException, so an unknown tag must be filtered out by hasLocaleStrings
     * first. Example: getLocaleStringId("fr_CA") returns the "fr" resource id, while
     * getLocaleStringId("fr_BE") throws.
     */
    public static int getLocaleStringId(String locale) {
        return localeStringIds.get(locale);
    }
}
