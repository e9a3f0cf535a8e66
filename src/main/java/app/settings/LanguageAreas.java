/*
 * Maps a region code to the language codes recommended for it, built once from a flat table.
 */
package app.settings;

import util.Logger;

import java.util.HashMap;

public final class LanguageAreas {

    private final static String[] rawLanguages = new String[]{"en_IN", "hi-abc", "hi", "hi-en",
            "bn_IN", "bn-abc", "te_IN", "te-abc",
            "mr_IN", "mr-abc", "ta_IN", "ta-abc",
            "ur", "ur-abc", "gu", "gu-abc", "kn", "kn-abc", "ml_IN", "ml-abc",
            "or", "pa", "as_IN", "mai", "si_LK", "ne_IN",
            "sat", "sat-ol", "ks", "sd-ar", "sd", "doi",
            "kok", "kok-ka", "brx", "mni_IN", "mni-me", "sa"};

    /**
     * Flat list of a region code followed by its language array: even indices hold keys, odd ones
     * hold values.
     */
    private final static Object[] areaPairs = new Object[]{"IN", rawLanguages};

    public static final HashMap<String, String[]> areaLanguages = new HashMap<String, String[]>();

    static {
        for (int i = 0; i < areaPairs.length; i+=2) {
            areaLanguages.put((String)areaPairs[i], (String[])areaPairs[i + 1]);
        }
    }

    private static boolean containsArea(String area){
        return areaLanguages.containsKey(area);
    }

    /**
     * Returns the stored array itself, so changes to it alter the map; an unknown or null area
     * logs an error and yields an empty array.
     */
    public static String[] getLanguages(String area){
        if(containsArea(area)){
            return areaLanguages.get(area);
        }
        Logger.error("Area " + area+" is not supported for language recommend");
        return new String[]{};

    }

}
