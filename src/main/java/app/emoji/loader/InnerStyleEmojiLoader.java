/*
 * Built-in emoji source that tries three lookups in order. First a PNG name map from bundled
 * assets, with images from a downloaded PNG zip or the asset folder; then a map inside a
 * separately downloaded skin zip; then the base mapping. For type 0 the constructor starts
 * loadAsync on TaskRunner. That task reloads the asset map and, when the one-color download flag
 * is set, opens the skin zip, passes its color map to EmojiSkinConfig and reads its emoji map.
 * Until the task finishes, lookups see only what the base constructor loaded.
 */
package app.emoji.loader;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import util.Logger;

import com.baidu.simeji.App;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.util2.FileUtils;
import app.util2.IoUtils;

import task.TaskRunner;

import org.json.JSONException;
import org.json.JSONObject;

import emoji.EmojiConvenient;
import emoji.EmojiSkinConfig;
import prefs.UserPreference;

public class InnerStyleEmojiLoader extends BaseEmojiLoader {

    /**
     * Opened at most once, by loadEmojiMapFromAssets, and only when a downloaded zip exists.
     */
    private ZipFile pngZip;

    /**
     * Replaced on each loadAsync run; the previous instance is closed in that run's finally block.
     */
    private ZipFile innerZip;
    private JSONObject innerEmojiMap;

    public InnerStyleEmojiLoader(int type) {
        super(type, "com.example.keyboard");
        if (type == 0) {
            loadAsync();
        }
    }

    private Drawable getPngDrawable(String emoji) {
        if (emojiNameMap == null) return null;
        String emojiIconName = emojiNameMap.optString(emoji);
        if (TextUtils.isEmpty(emojiIconName)) return null;

        // hasDownloadedZip is checked on every call, so the assets are used whenever it reports
        // false, even if pngZip is open.
        if (pngZip != null && EmojiConvenient.getInstance().hasDownloadedZip()) {
            return loadZipDrawable(pngZip, emojiIconName);
        } else {
            return loadAssetDrawable("emojipng/" + emojiIconName);
        }

    }

    @Override
    public Drawable getDrawable(String emoji) {
        Drawable pngDrawable = getPngDrawable(emoji);
        if (pngDrawable != null) return pngDrawable;

        if (innerZip != null && innerEmojiMap != null && innerEmojiMap.has(emoji)) {
            String iconName = innerEmojiMap.optString(emoji);
            Drawable drawable = loadZipDrawable(innerZip, iconName);
            // A name the skin map lists but its zip lacks falls through to the base mapping
            // instead of returning null.
            if (drawable != null) return drawable;
        }
        return getMappedDrawable(emoji);
    }

    @Override
    public boolean hasDrawable(String emoji) {
        if (emojiNameMap != null && emojiNameMap.has(emoji)) {
            return true;
        }
        if (innerZip != null && innerEmojiMap != null && innerEmojiMap.has(emoji)) {
            return true;
        }
        // For type 1, an emoji is claimed only when the system font cannot draw it.
        if (getType() == 1) {
            return hasMappedEmoji(emoji);
        }
        return hasMappedName(emoji);
    }

    @Override
    public boolean isAvailable() {
        // Turns true once the skin zip has been opened, even if reading its entries then failed.
        return getType() == 0 && innerZip != null;
    }

    public void loadAsync() {
        TaskRunner.execute(new Callable<Void>() {
            @Override
            public Void call() {


                // Keeps the previous handle so it can be closed once a new zip replaces it.
                final ZipFile oldFile = innerZip;

                loadEmojiMapFromAssets();

                boolean downloaded = UserPreference.getBoolean(App.requireInstance(), "key_has_download_one_color_zip", false);
                // Without the flag, the task returns before the try block, so innerZip and
                // innerEmojiMap keep their previous values.
                if (!downloaded) return null;

                InputStream input = null;
                try {

                    innerZip = new ZipFile(EmojiSkinConfig.getFilePath("emojiSkin"));

                    ZipEntry mapEntry = innerZip.getEntry("emoji_color_map.json");
                    if (mapEntry != null) {
                        input = innerZip.getInputStream(mapEntry);
                        String content = FileUtils.readReader(new InputStreamReader(input));
                        EmojiSkinConfig.getInstance().setConfig(new JSONObject(content));
                    }

                    // Closes the color map stream before input is reused for the next entry.
                    IoUtils.closeQuietly(input);

                    mapEntry = innerZip.getEntry("emoji_map.json");
                    if (mapEntry != null) {
                        input = innerZip.getInputStream(mapEntry);
                        String content = FileUtils.readReader(new InputStreamReader(input));
                        innerEmojiMap = new JSONObject(content);
                    }
                    IoUtils.closeQuietly(input);

                } catch (JSONException e) {
                    Logger.debugTag("InnerStyle", e.toString());
                } catch (IOException e) {
                    Logger.debugTag("InnerStyle", e.toString());
                } finally {
                    // If the ZipFile constructor threw, innerZip still equals oldFile and nothing
                    // is closed; otherwise the old handle is released.
                    IoUtils.closeQuietly(input);
                    // dispose old
                    if (oldFile != innerZip) IoUtils.closeZipFile(oldFile);
                }

                return null;
            }
        });
    }

    /**
     * Public, and also called from the loadAsync background task, so emojiNameMap may be replaced
     * while lookups run.
     */
    public void loadEmojiMapFromAssets() {
        InputStream input = null;
        try {

            AssetManager assets = App.requireInstance().getAssets();
            if (EmojiConvenient.getInstance().hasDownloadedZip()) {
                // The null check stops a second call from reopening the zip.
                if (pngZip == null) pngZip = new ZipFile(EmojiSkinConfig.getFilePath("emojipng"));
                input = assets.open("emoji/emoji_map.json");
            } else {
                input = assets.open("emoji/emoji_sample_map.json");
            }
            String configContent = FileUtils.readReader(new InputStreamReader(input));
            emojiNameMap = new JSONObject(configContent);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(input);
        }
    }
}
