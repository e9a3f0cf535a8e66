/*
 * Loads one emoji-to-file-name map when constructed and serves the lookup helpers that the
 * concrete emoji sources share. If the user preference flag for the downloaded emoji set is on,
 * the map comes from a zip in the app's files directory; otherwise it comes from a bundled asset
 * JSON. On any failure the map is left empty. getMappedDrawable reads the same flag again on each
 * call to decide whether to decode from that zip or from the asset folder. Both decoders cache
 * bitmaps by path in DrawableCache and hand out a fresh Drawable built from the cached constant
 * state.
 */
package app.emoji.loader;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.baidu.simeji.App;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.util2.DrawableCache;
import app.util2.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import emoji.EmojiConvenient;
import prefs.UserPreference;
import text.glyph.GlyphSupportCache;

public abstract class BaseEmojiLoader implements EmojiSource {

    /**
     * Opened only in the downloaded-set branch of loadEmojiMap and reused by getMappedDrawable; it
     * stays null when the flag is off or opening fails.
     */
    protected ZipFile zipFile;

    private int type;

    /**
     * Package name given by the subclass; ThemeEmojiLoader resolves drawable identifiers against
     * it.
     */
    protected String resourcePackage;

    /**
     * Never set by this class; each subclass fills it with its own primary map.
     */
    protected JSONObject emojiNameMap;

    /**
     * Never null once the constructor returns, because loadEmojiMap ends with an empty-map
     * fallback.
     */
    private JSONObject emojiMap;

    public BaseEmojiLoader(int type, String pkg) {
        this.type = type;
        this.resourcePackage = pkg;
        // Runs before any subclass constructor body, so subclass fields are not yet initialised
        // while the map loads.
        loadEmojiMap();
    }

    private void loadEmojiMap() {
        // The flag is read again by getMappedDrawable on each call; if it turns on after
        // construction, zipFile is still null and lookups return null.
        if (UserPreference.getBoolean(App.requireInstance(), "has_download_ios_emoji", false)) {
            String zipFile = DownloadedEmojiLoader.getZipPath("com.example.keyboard.extra");
            try {
                this.zipFile = new ZipFile(zipFile);
                ZipEntry mapEntry = this.zipFile.getEntry("emoji_map.json");
                // This returns before the empty-map fallback below, so the empty map is set
                // here.
                if (mapEntry == null) { emojiMap = new JSONObject(); return; }
                InputStream input = this.zipFile.getInputStream(mapEntry);
                String configContent = FileUtils.readReader(new InputStreamReader(input));
                input.close();
                emojiMap = new JSONObject(configContent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                AssetManager assets = App.requireInstance().getAssets();
                InputStream input;
                if (EmojiConvenient.getInstance().hasDownloadedZip()) {
                    input = assets.open("emoji/emoji_map.json");
                } else {
                    input = assets.open("emoji/emoji_sample_map.json");
                }
                String configContent = FileUtils.readReader(new InputStreamReader(input));
                input.close();
                emojiMap = new JSONObject(configContent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Covers the JSON and IO exceptions above, which leave emojiMap unassigned.
        if (emojiMap == null) {
            emojiMap = new JSONObject();
        }
    }

    protected Drawable loadAssetDrawable(String path) {
        // The cast relies on this cache holding only BitmapDrawable values under these path keys.
        BitmapDrawable bitmapDrawable = (BitmapDrawable)DrawableCache.getDrawable(path);
        if (bitmapDrawable != null) {
            // Each caller gets its own Drawable, so bounds or alpha set by one caller do not
            // change another's copy of the shared bitmap.
            return bitmapDrawable.getConstantState().newDrawable();
        } else {
            try {
                InputStream input = App.requireInstance().getAssets().open(path);
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                bitmapDrawable = new BitmapDrawable(App.requireInstance().getResources(), bitmap);
                // A failed read returns null and caches nothing, so the same path is retried on
                // the next call.
                DrawableCache.putDrawable(path, bitmapDrawable);
                input.close();
                return bitmapDrawable.getConstantState().newDrawable();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isAvailable() {
        // Default for sources that never become usable; each subclass overrides it with its own
        // readiness test.
        return false;
    }


    /**
     * Example: if the map holds "smile.png" for an emoji and the flag is off, the image is decoded
     * from the asset "emojipng/smile.png".
     */
    protected Drawable getMappedDrawable(String emoji) {
        /*
         * Emoji文件名称的映射
         */
        String emojiIconName = emojiMap.optString(emoji);
        // optString yields an empty string for a missing key, so unmapped emoji return null here.
        if (TextUtils.isEmpty(emojiIconName)) return null;
        if (UserPreference.getBoolean(App.requireInstance(), "has_download_ios_emoji", false)) {
            if (zipFile == null) return null;
            return loadZipDrawable(zipFile, emojiIconName);
        }

        return loadAssetDrawable("emojipng/" + emojiIconName);

    }

    protected Drawable loadZipDrawable(ZipFile file, String path) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable)DrawableCache.getDrawable(path);
        if (bitmapDrawable != null) {
            return bitmapDrawable.getConstantState().newDrawable();
        } else {
            try {
                ZipEntry entry = file.getEntry(path);
                // A name the map lists but the zip lacks returns null without touching the cache.
                if (entry == null) return null;

                InputStream input = file.getInputStream(entry);
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                bitmapDrawable = new BitmapDrawable(App.requireInstance().getResources(), bitmap);

                DrawableCache.putDrawable(path, bitmapDrawable);
                input.close();
                return bitmapDrawable.getConstantState().newDrawable();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * True for any emoji the map contains, whether or not the font can draw it.
     */
    protected boolean hasMappedName(String emoji) {
        if (emojiMap == null) return false;
        return emojiMap.has(emoji);
    }

    /**
     * Stricter than hasMappedName: it also requires that the system font has no glyph for the
     * emoji.
     */
    protected boolean hasMappedEmoji(String emoji) {
        if (emojiMap == null) return false;
        return !GlyphSupportCache.hasGlyphs(emoji) && emojiMap.has(emoji);
    }
}
