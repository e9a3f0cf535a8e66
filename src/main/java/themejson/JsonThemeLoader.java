package themejson;

import android.text.TextUtils;

import com.baidu.simeji.theme.ThemeResourceLoader;

import java.io.File;

import org.json.JSONArray;

import app.ime.AppState;
import util.JsonLoader;

/**
 * Reads a keyboard json (layout, sounds) for a theme: the theme's own copy first, else
 * basePath/fileName.json from the assets or from disk.
 */
public class JsonThemeLoader {

    public static JSONArray load(ThemeResourceLoader theme, String basePath, boolean isAssets, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        JSONArray own = theme != null ? theme.loadJsonArray(fileName) : null;
        if (own != null || TextUtils.isEmpty(basePath)) {
            return own;
        }
        String path = basePath + File.separator + fileName + ".json";
        return isAssets ? JsonLoader.readJsonFromAssets(AppState.getContext(), path) : JsonLoader.readJsonFromFile(path);
    }
}
