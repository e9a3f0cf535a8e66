/*
 * Turns a language key, mostly a locale tag such as "en_US" or "hi", into an integer language id
 * through a table filled once when the class loads; keys not in the table give 0. Plain ids mostly
 * grow in steps of 100 per language, with variants such as "en_GB" and "en_IN" taking the next
 * numbers. Some entries are written in hex with a high flag bit (0x80000000, 0x40000000,
 * 0x20000000 or 0x10000000) over a smaller number. The 0x80000000 ones match what
 * KeyboardLayoutMap.withHighBit produces.
 */
package app.dictionary2;

import java.util.HashMap;
import java.util.Map;

// Maps a language key to its numeric language id; unknown keys give 0
public class LanguageIdMap {

  /**
   * Entries are put in the order written, and HashMap keeps only the last value for a repeated
   * key, so order matters. "th" is put first as 0x80000514 and later as 9000, so
   * getLanguageId("th") returns 9000. Likewise "az_AZ" returns 4400, not 3500.
   */
  private static Map<String, Integer> languageIds;

  static {
    languageIds = new HashMap<String, Integer>();
    languageIds.put("", 0);
    languageIds.put("en_US", 100);
    languageIds.put("en_GB", 101);
    languageIds.put("en_IN", 102);
    languageIds.put("es", 200);
    languageIds.put("es_419", 201);
    languageIds.put("es_US", 202);
    languageIds.put("pt_BR", 300);
    languageIds.put("pt_PT", 301);
    languageIds.put("de", 400);
    languageIds.put("de_CH", 401);
    languageIds.put("fr", 500);
    languageIds.put("fr_CA", 501);
    languageIds.put("it", 600);
    languageIds.put("pl", 700);
    languageIds.put("da", 800);
    languageIds.put("sv", 900);
    languageIds.put("fi", 1000);
    languageIds.put("ru", 1100);
    languageIds.put("ar", 1200);
    languageIds.put("th", 0x80000514);
    languageIds.put("tl_PH", 1400);
    languageIds.put("tr", 1500);
    // Several keys share an id: "in" and "id" both give 1600, and "iw" and "he" both give 6600, so
    // an id does not identify a single key.
    languageIds.put("in", 1600);
    languageIds.put("id", 1600);
    languageIds.put("cs", 1700);
    languageIds.put("hi", 1800);
    // The "-abc" keys carry the 0x40000000 bit, while their base keys, such as "hi" at 1800, do
    // not.
    languageIds.put("hi-abc", 0x40000709);
    languageIds.put("hi-en", 1802);
    languageIds.put("el", 1900);
    languageIds.put("uk", 2000);
    languageIds.put("hu", 2100);
    languageIds.put("vi", 2200);
    languageIds.put("nl", 2300);
    languageIds.put("af", 2301);
    languageIds.put("ro", 2400);
    languageIds.put("bg", 2500);
    languageIds.put("sl", 2600);
    languageIds.put("hr", 2700);
    languageIds.put("nb", 2800);
    languageIds.put("", 2801);
    languageIds.put("ms_MY", 2900);
    languageIds.put("sr", 3000);
    languageIds.put("sr-ru", 3001);
    languageIds.put("kk", 3100);
    languageIds.put("uz", 3200);
    languageIds.put("be_BY", 3300);
    languageIds.put("sk", 3400);
    languageIds.put("az_AZ", 3500);
    languageIds.put("si_LK", 3600);
    languageIds.put("ur", 3700);
    languageIds.put("ur-abc", 0x40000e76);
    languageIds.put("", 3701);
    languageIds.put("bn_IN", 3800);
    languageIds.put("bn-abc", 0x40000ed9);
    languageIds.put("ne_NP", 3900);
    languageIds.put("ne_IN", 3901);
    languageIds.put("jv", 4000);
    languageIds.put("an", 4100);
    languageIds.put("as_IN", 4200);
    languageIds.put("ast", 4300);
    languageIds.put("az_AZ", 4400);
    languageIds.put("ba", 4500);
    languageIds.put("bo", 0x800011f8);
    languageIds.put("br", 4700);
    languageIds.put("brx", 4800);
    languageIds.put("bs", 4900);
    languageIds.put("kok", 5000);
    languageIds.put("kok-ka", 5100);
    languageIds.put("ks", 5200);
    languageIds.put("", 5201);
    languageIds.put("mai", 5300);
    languageIds.put("kn", 5400);
    languageIds.put("kn-abc", 0x40001519);
    languageIds.put("mni_IN", 5500);
    languageIds.put("ml_IN", 5600);
    languageIds.put("ml-abc", 0x400015e1);
    languageIds.put("mk", 5700);
    languageIds.put("mr_IN", 5800);
    languageIds.put("mr-abc", 0x400016a9);
    languageIds.put("mg", 5900);
    languageIds.put("lv", 6000);
    languageIds.put("lt", 6100);
    languageIds.put("lo_LA", 0x80001838);
    languageIds.put("ky", 6300);
    languageIds.put("km_KH", 0x80001900);
    languageIds.put("ka_GE", 6500);
    languageIds.put("iw", 6600);
    languageIds.put("he", 6600);
    languageIds.put("is", 6700);
    languageIds.put("hy", 6800);
    languageIds.put("ca", 6900);
    languageIds.put("ce", 7000);
    languageIds.put("ceb", 7100);
    languageIds.put("doi", 7200);
    languageIds.put("eo", 7300);
    languageIds.put("et_EE", 7400);
    languageIds.put("eu_ES", 7500);
    languageIds.put("fa", 7600);
    languageIds.put("ga", 7700);
    languageIds.put("gl_ES", 7800);
    languageIds.put("gu", 7900);
    languageIds.put("gu-abc", 0x40001edd);
    languageIds.put("my_MM", 0x80001f40);
    languageIds.put("my_ZG", 0x80001f41);
    languageIds.put("or", 8100);
    languageIds.put("pa", 8200);
    languageIds.put("", 8201);
    languageIds.put("sa", 8300);
    languageIds.put("sat", 8400);
    languageIds.put("sd", 8500);
    languageIds.put("sd-ar", 8501);
    languageIds.put("sw", 8600);
    languageIds.put("sq", 8700);
    languageIds.put("ta_IN", 8800);
    languageIds.put("ta-abc", 0x40002261);
    languageIds.put("te_IN", 8900);
    languageIds.put("te-abc", 0x400022c5);
    languageIds.put("th", 9000);
    languageIds.put("tt", 9100);
    languageIds.put("ug_CN", 9200);
    languageIds.put("", 9300);
    languageIds.put("", 9400);
    languageIds.put("ber", 9600);
    languageIds.put("", 9700);
    languageIds.put("", 9800);
    languageIds.put("", 9900);
    languageIds.put("", 10000);
    languageIds.put("", 10100);
    languageIds.put("", 10200);
    languageIds.put("", 10300);
    languageIds.put("", 10400);
    languageIds.put("", 10500);
    languageIds.put("", 10600);
    languageIds.put("", 10700);
    languageIds.put("", 10800);
    languageIds.put("", 10900);
    languageIds.put("", 11000);
    languageIds.put("", 11100);
    languageIds.put("", 11200);
    languageIds.put("", 11300);
    languageIds.put("", 11400);
    languageIds.put("", 11500);
    languageIds.put("", 11700);
    languageIds.put("", 11900);
    languageIds.put("", 12000);
    languageIds.put("", 12100);
    languageIds.put("", 12200);
    languageIds.put("", 12300);
    languageIds.put("", 12400);
    languageIds.put("", 12500);
    languageIds.put("", 12600);
    languageIds.put("", 12700);
    languageIds.put("", 12800);
    languageIds.put("", 12900);
    languageIds.put("", 13000);
    languageIds.put("", 13001);
    languageIds.put("", 13200);
    languageIds.put("", 13300);
    languageIds.put("", 13400);
    languageIds.put("", 13500);
    languageIds.put("", 13600);
    languageIds.put("", 13700);
    languageIds.put("", 13800);
    languageIds.put("", 13900);
    languageIds.put("", 14000);
    languageIds.put("", 14100);
    languageIds.put("", 14200);
    languageIds.put("", 14300);
    languageIds.put("", 14400);
    languageIds.put("", 14500);
    languageIds.put("", 14600);
    languageIds.put("", 14700);
    languageIds.put("", 14800);
    languageIds.put("", 14900);
    languageIds.put("ja_JP", 0x80003a98);
    languageIds.put("ko", 0x80003afc);
    languageIds.put("", 15200);
    languageIds.put("", 15300);
    languageIds.put("", 15400);
    languageIds.put("", 15500);
    languageIds.put("", 15600);
    languageIds.put("", 15700);
    languageIds.put("", 15800);
    languageIds.put("", 15900);
    languageIds.put("", 16000);
    languageIds.put("zh_CN", 0x80003ee4);
    languageIds.put("zh_HK", 0x80003ee7);
    languageIds.put("zh_HK_quick", 0x80003ee8);
    languageIds.put("zh_TW", 0x80003ee6);
    languageIds.put("mni-me", 16200);
    languageIds.put("sat-ol", 16300);
    // These four keys are not locale tags but use the same lookup, with the 0x20000000 and
    // 0x10000000 flags or a plain small value.
    languageIds.put("miniIN", 0x20004e20);
    languageIds.put("EMOJIT", 0x1000006f);
    languageIds.put("superminiIN", 0x20004e21);
    languageIds.put("EMOJIRANKING", 0x00000002);
  }

  /**
   * Lookup is exact and case-sensitive: "en_US" gives 100, "en_us" gives 0, and null gives 0 since
   * no null key is stored. The containsKey check keeps a missing key from unboxing a null Integer.
   * Keys with the 0x80000000 bit, such as "ja_JP", come back as negative ints.
   */
  public static int getLanguageId(String language) {
    if (languageIds.containsKey(language)) {
      return languageIds.get(language);
    }
    return 0;
  }
}
