/*
 * Emoji source backed by a zip stored in the app's files directory, named after the package. The
 * constructor reads emoji_map.json into emojiNameMap, then config.txt for a version number and
 * emoji_color_map.json for the skin-tone config. A missing emoji_map.json stops loading before the
 * other two entries are read. Lookups try this zip first and fall back to the base mapping. The
 * source counts as available only when config.txt declared a version above 1.
 */
package app.emoji.loader;

import android.graphics.drawable.Drawable;

import com.baidu.simeji.App;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.util2.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import emoji.EmojiSkinConfig;

/**
 * the downloaded emoji zip file, one file support:
 * 1. emoji_map.json
 * 2. config.txt
 * 3. emoji_color_map.json
 */
public class DownloadedEmojiLoader extends BaseEmojiLoader {

    /**
     * Shared by all instances and filled lazily; the base constructor can reach getZipPath before
     * this constructor's own check runs.
     */
    private static String filesDir;
    /**
     * Stays 1 (unavailable) unless config.txt supplies a higher version.
     */
    private int configVersion = 1;
    private ZipFile downloadedZip;

    public DownloadedEmojiLoader(int type, String pkg) {
        super(type, pkg);
        if (filesDir == null) filesDir = App.requireInstance().getFilesDir().toString();

        try {
            // A missing or unreadable file throws IOException, which is caught below;
            // downloadedZip then stays null and getZipDrawable returns null.
            downloadedZip = new ZipFile(getZipPath(pkg));
            ZipEntry entry = downloadedZip.getEntry("emoji_map.json");
            if (entry == null) return;
            InputStream input = downloadedZip.getInputStream(entry);
            String configContent = FileUtils.readReader(new InputStreamReader(input));
            input.close();

            emojiNameMap = new JSONObject(configContent);

            ZipEntry configEntry = downloadedZip.getEntry("config.txt");
            if (configEntry != null) {
                input = downloadedZip.getInputStream(configEntry);
                String config = FileUtils.readReader(new InputStreamReader(input));
                input.close();

                JSONObject jsonObject = new JSONObject(config);
                // getInt throws if "version" is absent, and that exception also skips the color
                // map read below.
                configVersion = jsonObject.getInt("version");

            }

            ZipEntry colorMapEntry = downloadedZip.getEntry("emoji_color_map.json");
            if (colorMapEntry != null) {
                input = downloadedZip.getInputStream(colorMapEntry);
                String content = FileUtils.readReader(new InputStreamReader(input));
                input.close();
                EmojiSkinConfig.getInstance().setConfig(new JSONObject(content));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getZipPath(String pkg) {
        if (filesDir == null) filesDir = App.requireInstance().getFilesDir().toString();
        // Example: pkg "p" yields "<filesDir>/p".
        return filesDir + "/" + pkg;
    }

    private Drawable getZipDrawable(String emoji) {
        if (downloadedZip == null) return null;
        if (emojiNameMap == null) return null;
        if (emojiNameMap.has(emoji)) {
            String iconFile = emojiNameMap.optString(emoji);
            // The mapped value is used as the zip entry name as-is, with no folder prefix.
            return loadZipDrawable(downloadedZip, iconFile);
        }
        return null;
    }

    @Override
    public Drawable getDrawable(String emoji) {
        Drawable zipDrawable = getZipDrawable(emoji);
        if (zipDrawable != null) return zipDrawable;
        return getMappedDrawable(emoji);
    }

    @Override
    public boolean hasDrawable(String emoji) {
        // Reports true from the map alone, without checking that the zip holds the entry.
        if (emojiNameMap != null && emojiNameMap.has(emoji)) {
            return true;
        }
        return hasMappedName(emoji);
    }

    @Override
    public boolean isAvailable() {
        return configVersion > 1;
    }
}
