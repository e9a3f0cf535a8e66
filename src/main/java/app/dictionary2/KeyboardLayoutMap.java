/*
 * Turns a keyboard layout name into an integer id through a fixed table filled once when the class
 * loads, and can mark an id by setting its top bit. Ids run from 1 to 77 in the order the names
 * are written, and getLayoutId falls back to 0 for any name missing from the table.
 */
package app.dictionary2;

import java.util.HashMap;
import java.util.Map;

// Maps a keyboard layout name to its numeric layout id; unknown names give 0
public class KeyboardLayoutMap {

  /**
   * Filled only by the static block and not changed afterwards. The ids are distinct, so each name
   * maps to one id and each id back to one name.
   */
  private static Map<String, Integer> layoutIds;

  static {
    layoutIds = new HashMap<String, Integer>();
    layoutIds.put("", 0);
    layoutIds.put("AZERTY", 1);
    layoutIds.put("Arabic", 2);
    layoutIds.put("Armenian_Phonetic", 3);
    layoutIds.put("Assamese", 4);
    layoutIds.put("Azerbaijani", 5);
    layoutIds.put("Belarusian", 6);
    layoutIds.put("Bengali", 7);
    layoutIds.put("Bengali_Akkhor", 8);
    layoutIds.put("Bengali_Compact", 9);
    layoutIds.put("Bepo", 10);
    layoutIds.put("Bulgarian", 11);
    layoutIds.put("Bulgarian_BDS", 12);
    layoutIds.put("Cangjie", 13);
    layoutIds.put("Chechen", 14);
    layoutIds.put("Colemak", 15);
    layoutIds.put("Dvorak", 16);
    layoutIds.put("East_Slavic", 17);
    layoutIds.put("Farsi", 18);
    layoutIds.put("Full_Key_PinYin", 19);
    layoutIds.put("Georgian", 20);
    layoutIds.put("Greek", 21);
    layoutIds.put("Gujarati_Inscript", 22);
    layoutIds.put("Hebrew", 23);
    layoutIds.put("Hindi", 24);
    layoutIds.put("Hindi_Compact", 25);
    layoutIds.put("Hindi_Inscript", 26);
    layoutIds.put("Hindi_QWERTY", 27);
    layoutIds.put("Kannada", 28);
    layoutIds.put("Kannada_Inscript", 29);
    layoutIds.put("Khmer", 30);
    layoutIds.put("Korean_QWERTY", 31);
    layoutIds.put("Lao", 32);
    layoutIds.put("Macedonian", 33);
    layoutIds.put("Malayalam", 34);
    layoutIds.put("Malayalam_Inscript", 35);
    layoutIds.put("Manipuri", 36);
    layoutIds.put("Marathi", 37);
    layoutIds.put("Marathi_Inscript", 38);
    layoutIds.put("Myanmar", 39);
    layoutIds.put("Myanmar_Zawgyi", 40);
    layoutIds.put("Nepali_Romanized", 41);
    layoutIds.put("Nepali_Traditional", 42);
    layoutIds.put("Oriya_Inscript", 43);
    layoutIds.put("Punjabi_Inscript", 44);
    layoutIds.put("QWERTY", 45);
    layoutIds.put("QWERTY_Danish", 46);
    layoutIds.put("QWERTY_Estonian", 47);
    layoutIds.put("QWERTY_Icelandic", 48);
    layoutIds.put("QWERTY_Norwegian", 49);
    layoutIds.put("QWERTY_Spanish", 50);
    layoutIds.put("QWERTY_Swedish", 51);
    layoutIds.put("QWERTY_Turkish", 52);
    layoutIds.put("QWERTZ", 53);
    layoutIds.put("QWERTZ_Albanian", 54);
    layoutIds.put("QWERTZ_Croatian", 55);
    layoutIds.put("QWERTZ_Extended", 56);
    layoutIds.put("QWERTZ_Serbian", 57);
    layoutIds.put("QWERTZ_Swiss", 58);
    layoutIds.put("QZERTY", 59);
    layoutIds.put("Quick_Cangjie", 60);
    layoutIds.put("Santhali", 61);
    layoutIds.put("Serbian_Cyrillic", 62);
    layoutIds.put("Sindhi_Arabic", 63);
    layoutIds.put("Sinhala", 64);
    layoutIds.put("Tamil", 65);
    layoutIds.put("Tamil_Inscript", 66);
    layoutIds.put("Telugu", 67);
    layoutIds.put("Telugu_Inscript", 68);
    layoutIds.put("Thai", 69);
    layoutIds.put("Tibetan", 70);
    layoutIds.put("Tifinagh", 71);
    layoutIds.put("Tifinagh_Full", 72);
    layoutIds.put("Tifinagh_International", 73);
    layoutIds.put("Ukrainian", 74);
    layoutIds.put("Urdu", 75);
    layoutIds.put("Uyghur", 76);
    layoutIds.put("Zhuyin", 77);
  }

  /**
   * Lookup is exact and case-sensitive: "QWERTY" gives 45 but "qwerty" gives 0, and null gives 0
   * because the map holds no null key. Checking containsKey first keeps a missing name from
   * unboxing a null Integer.
   */
  public static int getLayoutId(String layout) {
    if (layoutIds.containsKey(layout)) {
      return layoutIds.get(layout);
    }
    return 0;
  }

  /**
   * ORs in bit 31, so the result is negative while the low 31 bits keep the id. For example,
   * withHighBit(45) is 0x8000002D, which is -2147483603 as an int. Calling it again on that result
   * returns the same value.
   */
  public static int withHighBit(int i) {
    return i | 0x80000000;
  }
}
