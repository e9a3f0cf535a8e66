package app.theme.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;

import app.gl.GlUtil;
import render4.BitmapTexture;
import render4.RenewableTexture;

/**
 * A theme's textures by file path: each image is read through its ThemeLoader once and kept.
 */
public class TextureCache {
    private final ThemeLoader loader;
    private final HashMap<String, RenewableTexture> textures = new HashMap<>();

    public TextureCache(ThemeLoader loader) {
        this.loader = loader;
    }

    /** Null when the file can't be read or decoded. */
    public synchronized RenewableTexture getBitmap(String filePath, boolean fromAssets) {
        RenewableTexture texture = textures.get(filePath);
        if (texture != null) {
            return texture;
        }
        try (InputStream stream = loader.openResource(filePath, fromAssets)) {
            Bitmap bitmap = stream == null ? null : BitmapFactory.decodeStream(stream);
            if (bitmap == null) {
                return null;
            }
            texture = new BitmapTexture(bitmap);
            textures.put(filePath, texture);
            return texture;
        } catch (Exception e) {
            GlUtil.logMessage(-1, "path=" + filePath + ", msg=" + e.getLocalizedMessage());
            return null;
        }
    }
}
