/*
 * Holds every server address as a public static string, all derived from one base by setBaseUrl.
 * The static initializer runs it once at class load, and callers may run it again to repoint every
 * field together.
 */
package app3;

/**
 * The addresses of the app's servers. One setting gives the base address: the system property
 * "app.api.base" (read when this class loads), or setBaseUrl at run time. The default is this
 * machine's loopback, where the replacement server in stubs/ answers.
 */
public class ApiUrls {
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/";

    /** The user report's (UU) address, where the statistics configs' app key points. */
    public static String APP_KEY;
    /**
     * Always set to the same string as APP_KEY.
     */
    public static String STATISTIC_APP_KEY;

    public static String BASE_URL;
    /**
     * Same value as BASE_URL, which always ends with a slash.
     */
    public static String baseUrl;
    public static String HOST;
    public static String STATISTIC_UPLOAD_URL;
    public static String UPLOAD_URL;
    public static String USER_UPLOAD_URL;
    public static String SUG_REPORT_URL;
    public static String FEEDBACK_URL;
    public static String WEB_SEARCH_SUG_URL;
    public static String REGION_URL;
    public static String VOICE_CONFIG_URL;
    public static String TRANSLATE_URL;
    public static String TRANSLATE_LANG_LIST_URL;
    public static String EMOJI_TRANSLATE_URL;
    public static String PREDICT_CONFIG_URL;
    public static String WEB_SEARCH_PRESET_URL;
    public static String GIF_SEARCH_SUG_URL;
    public static String GIF_SEARCH_PRESET_URL;
    public static String SKIN_LIST_URL;
    public static String SKIN_ZIP_URL;
    public static String ONE_ZIP_URL;
    public static String CUSTOM_SKIN_URL;
    public static String EGGS_POPUP_URL;
    public static String EGGS_DATA_URL;
    public static String GIF_LIST_URL;
    public static String GIF_SEARCH_URL;
    public static String GIF_TRENDING_URL;
    public static String GIF_REMOTE_URL;
    public static String GIF_REPORT_URL;

    static {
        // Runs once when the class loads; setting the property afterwards changes nothing until
        // setBaseUrl is called again.
        setBaseUrl(System.getProperty("app.api.base", DEFAULT_BASE_URL));
    }

    /** Points every address at base (e.g. "http://127.0.0.1:8765/"). */
    public static synchronized void setBaseUrl(String base) {
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        BASE_URL = base;
        baseUrl = base;
        HOST = base.replaceFirst("^[a-z]+://", "").replaceFirst("/.*$", "");
        STATISTIC_UPLOAD_URL = base + "statistic/upload?product=keyboard";
        UPLOAD_URL = base + "log/upload?product=keyboard";
        USER_UPLOAD_URL = base + "user/upload";
        APP_KEY = base + "statistic/uu";
        STATISTIC_APP_KEY = APP_KEY;
        SUG_REPORT_URL = base + "suggest/report";
        FEEDBACK_URL = base + "feedback/submit";
        // The %s and %d placeholders are left for the caller to fill in order, e.g. with
        // String.format.
        WEB_SEARCH_SUG_URL = base + "search/web_sug?hl=%s&q=%s";
        REGION_URL = base + "smallapp/ip/androidI18n/getRegion";
        VOICE_CONFIG_URL = base + "voice/config";
        TRANSLATE_URL = base + "translate";
        TRANSLATE_LANG_LIST_URL = base + "translate/languages";
        EMOJI_TRANSLATE_URL = base + "emoji/translate";
        PREDICT_CONFIG_URL = base + "sticker/predict_config";
        // Ends with "?" so query parameters can be appended directly.
        WEB_SEARCH_PRESET_URL = base + "search/web_preset?";
        GIF_SEARCH_SUG_URL = base + "search/gif_sug?q=%s&limit=%d&id=%s";
        GIF_SEARCH_PRESET_URL = base + "search/gif_preset";
        SKIN_LIST_URL = base + "skin/list";
        SKIN_ZIP_URL = base + "emoji/skin_zip";
        ONE_ZIP_URL = base + "emoji/one_zip";
        CUSTOM_SKIN_URL = base + "skin/custom";
        // Like the web search preset, this ends with "?" ready for appended parameters.
        EGGS_POPUP_URL = base + "eggs/popup?";
        EGGS_DATA_URL = base + "eggs/data";
        GIF_LIST_URL = base + "gif/list";
        GIF_SEARCH_URL = base + "gif/search";
        GIF_TRENDING_URL = base + "gif/trending";
        GIF_REMOTE_URL = base + "gif/remote";
        GIF_REPORT_URL = base + "gif/report";
    }

    /**
     * Returns the slash-terminated base last set by setBaseUrl.
     */
    public static String getBaseUrl() {
        return BASE_URL;
    }
}
