/*
 * Loads a theme's JSON configuration from app assets or the file system and decrypts it when it
 * starts with a fixed header. The config is parsed eagerly into themeConfig and lazily into a raw
 * model that is used only to rebuild JSON. applyEffectTheme and applyGlideTheme graft another
 * loader's layers in, prefix their config paths with that loader's directory, and hand this loader
 * to the LayerManager. openResource resolves each resource path against the theme, effect or glide
 * directory, keeps it inside that directory and decrypts it like the config. init must run before
 * anything that uses the LayerManager.
 */
package app.theme.effect;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.facemoji.glframework.theme.Layer;
import com.baidu.facemoji.glframework.theme.LayerList;
import com.baidu.facemoji.glframework.theme.LayerRaw;
import com.baidu.facemoji.glframework.theme.Theme3DConfig;
import com.baidu.facemoji.glframework.theme.Theme3DConfigRaw;
import com.baidu.facemoji.glframework.theme.ThemeLayerViewConfig;
import com.baidu.facemoji.glframework.theme.ThemeLayerViewConfigRaw;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import env.GLEnvironment;
import app.gl.GlUtil;
import app2.GLViewManager;
import layers.LayerManager;
import render4.RenewableTexture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ThemeLoader {
    private final String cipherKey = "Ujb1RkjiRhozMkkJVhE4Qf==";
    private final String configFileName = "theme_config.json";
    private Context context;
    private boolean loaded;
    /**
     * True when themeDir names a folder inside the app's assets rather than a file-system path.
     */
    private boolean fromAssets;
    private String themeDir;
    /**
     * Built during field initialisation with this, when context and themeDir are still null.
     */
    private final TextureCache resourceManager = new TextureCache(this);
    /**
     * Directories of the glide and effect themes last applied; openResource matches paths against
     * them to pick a base directory.
     */
    private String glideDir;
    private String effectDir;
    private Theme3DConfig themeConfig;
    /**
     * Decrypted config text, kept so getRawConfig can parse it later.
     */
    private String configJson;
    /**
     * Built lazily by getRawConfig and then modified in place by the JSON-building methods.
     */
    private Theme3DConfigRaw rawConfig;
    /**
     * When true, openResource reads from external storage instead of the theme directory.
     */
    private boolean useExternalStorage = false;
    /**
     * Null until init runs.
     */
    private LayerManager themeResources;

    public ThemeLoader(Context context, String themeDir, boolean fromAssets) {
        this.context = context;
        this.themeDir = themeDir;
        this.fromAssets = fromAssets;
        byte[] content = null;
        // A null or empty themeDir skips reading, so parseConfig receives null and produces an
        // empty config.
        if (themeDir != null && !themeDir.equals("")) {
            String configFilePath = themeDir + File.separator + "theme_config.json";
            if (fromAssets) {
                content = readAssetBytes(context, configFilePath);
            } else {
                content = readFileBytes(configFilePath);
            }
        }
        parseConfig(content);
    }

    /**
     * Returns null if the asset cannot be opened. The buffer is sized from available() and filled
     * with a single read call.
     */
    public static byte[] readAssetBytes(Context context, String configFile) {
        AssetManager assetManager = context.getAssets();
        byte[] result = null;
        InputStream is = null;

        try {
            is = assetManager.open(configFile);
            int size = is.available();
            result = new byte[size];
            is.read(result);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }

        }

        return result;
    }

    public static byte[] readFileBytes(String configFile) {
        File file = new File(configFile);
        byte[] result = null;
        FileInputStream is = null;

        try {
            // A missing file returns null directly; the finally block still runs but has no stream
            // to close.
            if (!file.exists()) {
                return null;
            }

            is = new FileInputStream(configFile);
            int size = is.available();
            result = new byte[size];
            is.read(result);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }

        }

        return result;
    }

    // Reads four bytes as a little-endian int.
    public static int bytesToInt(byte[] bytes) {
        // For {0x10, 0, 0, 0} the result is 16. The & 255 masks stop sign extension, so {0xFF, 0,
        // 0, 0} gives 255 rather than -1.
        return bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | (bytes[3] & 255) << 24;
    }

    // Encrypted content: 8-byte magic header, 4-byte plain length, then the encrypted payload.
    private byte[] maybeDecrypt(byte[] rawContent) {
        // Input of 12 bytes or fewer, or without the header, is returned unchanged, so unencrypted
        // files pass straight through.
        if (rawContent != null && rawContent.length > 12 && this.hasMagicHeader(rawContent)) {
            ContentDecryptor decryptor = new ContentDecryptor();

            try {
                int originalLength = this.readPayloadLength(rawContent);
                byte[] finalContent = new byte[originalLength];
                // The payload after byte 12 becomes a String in the platform charset. The key
                // passed is decoded from the same literal that cipherKey holds.
                byte[] tempFinal = decryptor.decrypt(new String(StringDecoder.decode("Ujb1RkjiRhozMkkJVhE4Qf==", 34)), new String(rawContent, 12, rawContent.length - 12));
                // Trims the decrypted bytes to the stored length; for example, a stored length of
                // 16 keeps the first 16 bytes. A null or shorter result makes arraycopy throw, and
                // the catch then returns the original bytes undecrypted.
                System.arraycopy(tempFinal, 0, finalContent, 0, originalLength);
                return finalContent;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rawContent;
    }

    private FileInputStream openExternalFile(String fileName) throws FileNotFoundException {
        // Resolves fileName against the external storage root and throws FileNotFoundException if
        // the file is absent.
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        return new FileInputStream(file.getAbsolutePath());
    }

    private Theme3DConfigRaw getRawConfig() {
        // Parsed once with a plain Gson and no LayerListDeserializer, then cached. Changes made by
        // setBackgroundColorMap and the *LayersJson methods therefore accumulate across calls.
        if (this.rawConfig == null) {
            if (this.configJson != null && !this.configJson.equals("")) {
                Gson gson = new Gson();
                this.rawConfig = gson.fromJson(this.configJson, Theme3DConfigRaw.class);
            } else {
                // An empty or missing config yields an empty raw model instead of null, so callers
                // can set views on it.
                this.rawConfig = new Theme3DConfigRaw();
            }
        }

        return this.rawConfig;
    }

    private int readPayloadLength(byte[] content) {
        byte[] lengthBytes = new byte[4];
        // Bytes 8 to 11 hold the plaintext length, read little-endian.
        System.arraycopy(content, 8, lengthBytes, 0, 4);
        return bytesToInt(lengthBytes);
    }

    private void parseConfig(byte[] content) {
        // Anything shorter than 12 bytes is treated as no config, including a short plain JSON
        // such as "{}".
        if (content == null || content.length < 12) {
            themeConfig = new Theme3DConfig();
            return;
        }

        try {
            content = this.maybeDecrypt(content);
            // configJson is assigned before parseTheme runs. If parsing throws, getRawConfig can
            // still use the text while themeConfig falls back to an empty config.
            configJson = new String(content);
            parseTheme(configJson);
        } catch (Exception e) {
            this.themeConfig = new Theme3DConfig();
        }

    }

    private boolean hasMagicHeader(byte[] content) {
        // Compares the first eight bytes with a fixed signature. The caller must first make sure
        // the array is long enough, as maybeDecrypt does with its length check.
        return content[0] == 80 && content[1] == 75 && content[2] == 3 && content[3] == 4 && content[4] == 31 && content[5] == 38 && content[6] == 20 && content[7] == 75;
    }

    private void parseTheme(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Registering the adapter routes every LayerList field in Theme3DConfig through
        // LayerListDeserializer; parse errors propagate to parseConfig.
        gsonBuilder.registerTypeAdapter(LayerList.class, new LayerListDeserializer());
        Gson gson = gsonBuilder.create();
        this.themeConfig = gson.fromJson(json, Theme3DConfig.class);
    }

    /**
     * Copies loader's raw glide layers into this loader's cached raw config and returns the
     * serialised result. The cached config keeps the change afterwards.
     */
    public String glideLayersJson(ThemeLoader loader) {
        Gson gson = new Gson();
        Theme3DConfigRaw configRaw = this.getRawConfig();
        if (loader.themeConfig != null && loader.themeConfig.glideView != null) {
            if (configRaw.glideView == null) {
                configRaw.glideView = new ThemeLayerViewConfigRaw();
            }

            configRaw.glideView.layers = loader.getRawConfig().glideView.layers;
        }

        return gson.toJson(configRaw);
    }

    public InputStream openResource(String filePath, boolean fromAssets) throws IOException {
        InputStream inputStream = null;
        if (!TextUtils.isEmpty(filePath) && this.context != null) {
            if (this.useExternalStorage) {
                // External storage paths go under keyboard/ and skip both the directory check and
                // decryption.
                return this.openExternalFile("keyboard/" + filePath);
            }

            String failedPath = "";
            InputStream stream = null;
            try {
                String baseDir = this.themeDir;
                // Paths that contain effectDir, and failing that glideDir, are taken as already
                // resolved and checked against that directory; any other path is joined onto
                // themeDir. For example, with themeDir "t" and effectDir "e", "e/a.png" stays as
                // it is and is checked under "e", while "b.png" becomes "t/b.png" and is checked
                // under "t".
                if (this.effectDir == null || this.effectDir.equals("") || !filePath.contains(this.effectDir)) {
                    if (this.glideDir == null || this.glideDir.equals("") || !filePath.contains(this.glideDir)) {
                        filePath = (new File(this.themeDir, filePath)).getPath();
                    } else {
                        baseDir = this.glideDir;
                    }
                } else {
                    baseDir = this.effectDir;
                }
                // Recorded after resolution so the log shows the path that was actually opened.
                failedPath = filePath;
                // When the chosen base directory is empty, the containment check is skipped.
                if (!TextUtils.isEmpty(baseDir) && !isWithinDir(baseDir, filePath)) {
                    throw new IOException("Resource path outside of theme directory");
                }

                if (fromAssets) {
                    stream = this.context.getAssets().open(filePath);
                } else {
                    stream = new FileInputStream(filePath);
                }

                // The whole stream is buffered because maybeDecrypt needs the complete bytes to
                // read the header and length.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int count;
                while ((count = stream.read(chunk)) != -1) {
                    buffer.write(chunk, 0, count);
                }
                byte[] bytes = buffer.toByteArray();
                bytes = this.maybeDecrypt(bytes);
                inputStream = new ByteArrayInputStream(bytes);
            } catch (Exception e) {
                GlUtil.logMessage(-1, "path=" + failedPath + ", msg=" + e.getLocalizedMessage());
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }

            return inputStream;
        } else {
            return null;
        }
    }

    private static boolean isWithinDir(String baseDir, String path) throws IOException {
        // Both sides are canonicalised, so ".." segments are resolved before the prefix test.
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Appending the separator keeps base /a/theme from accepting /a/theme2/x. The base
        // directory itself also counts as inside.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Changes only the first background layer in the raw config. themeConfig is left untouched, so
     * the change appears only in JSON built from the raw config.
     */
    public void setBackgroundColorMap(String colorMap) {
        ThemeLayerViewConfigRaw backgroundView = this.getRawConfig().backgroundView;
        if (backgroundView == null) {
            return;
        }

        if (backgroundView.layers != null && backgroundView.layers.length != 0) {
            LayerRaw layerRaw = backgroundView.layers[0];
            layerRaw.colorMap = colorMap;
        }
    }

    /**
     * Tries this loader's context first and then the GLViewManager context, both with themeDir +
     * "/" + pngName; returns null if both fail.
     */
    public AssetFileDescriptor openAssetFd(String pngName) {
        if (!TextUtils.isEmpty(pngName) && this.context != null) {
            AssetFileDescriptor afd = null;

            try {
                afd = this.context.getAssets().openFd(this.themeDir + "/" + pngName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (afd != null) {
                return afd;
            } else {
                try {
                    return GLViewManager.getInstance().getContext().getAssets().openFd(this.themeDir + "/" + pngName);
                } catch (Exception e) {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    public ThemeLayerViewConfig getBackgroundView() {
        return this.themeConfig.backgroundView;
    }

    public Context getContext() {
        return this.context;
    }

    public ThemeLayerViewConfig getEffectView() {
        return this.themeConfig.effectView;
    }

    public LayerManager getResources() {
        return this.themeResources;
    }

    public ThemeLayerViewConfig getGlideView() {
        return this.themeConfig.glideView;
    }

    /**
     * Both shaders go through openResource, so they get the same path resolution and decryption.
     * The result is {vertex, fragment}, or null when either path is empty or reading throws.
     */
    public String[] loadShaderSources(String shaderV, String shaderF, boolean fromAssets) {
        if (shaderV != null && shaderV.length() > 0 && shaderF != null && shaderF.length() > 0) {
            try {
                GlUtil.logMessage(3, "shaderV=" + shaderV + ", shaderF=" + shaderF);
                InputStream iTextV = this.openResource(shaderV, fromAssets);
                String textureV = GlUtil.readStream(iTextV);
                InputStream iTextF = this.openResource(shaderF, fromAssets);
                String textureF = GlUtil.readStream(iTextF);
                return new String[]{textureV, textureF};
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public ThemeLayerViewConfig getSuggestionView() {
        return this.themeConfig.suggestionView;
    }

    public String getThemeDir() {
        return this.themeDir;
    }

    /**
     * Creates themeResources, so it must run before getResources, applyEffectTheme or
     * applyGlideTheme.
     */
    public void init(boolean loaded) {
        GLEnvironment.init();
        this.loaded = loaded;
        themeResources = new LayerManager(context,this);
    }

    public boolean isFromAssets() {
        return this.fromAssets;
    }

    public boolean isUsingExternalStorage() {
        return this.useExternalStorage;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void applyEffectTheme(ThemeLoader effectLoader) {
        if (effectLoader != null && effectLoader.getEffectView() != null) {
            this.effectDir = effectLoader.getThemeDir();
            Gson gson = new Gson();
            String layerViewJson = gson.toJson(effectLoader.getEffectView());
            // The Gson round trip builds a separate copy of effectLoader's layers, so the path
            // rewriting below leaves effectLoader's own config unchanged.
            ThemeLayerViewConfig layerViewConfig = gson.fromJson(layerViewJson, ThemeLayerViewConfig.class);

            for (Layer layerConfig : layerViewConfig.layers.lists) {
                // For example, effectDir "fx" and config "snow.json" give "fx/snow.json", which
                // openResource later matches through its effectDir branch.
                layerConfig.config = String.format("%s/%s", this.effectDir, layerConfig.config);
                layerConfig.parse();
                layerConfig.getEoinfo().extraPathAlt = layerConfig.config;
            }

            if (this.themeConfig.effectView == null) {
                this.themeConfig.effectView = new ThemeLayerViewConfig();
            }

            // The contents of the existing list are replaced, keeping the same list object.
            this.themeConfig.effectView.layers.lists.clear();
            this.themeConfig.effectView.layers.lists.addAll(layerViewConfig.layers.lists);
            // Hands this loader to the LayerManager as the primary source, with the effect theme's
            // asset flag.
            this.getResources().setPrimaryLayers(this, effectLoader.fromAssets);
            ThemeEffectHolder.getInstance().onPause();
        } else {
            // Without an effect view, the effect is removed and the primary layers are reset with
            // fromAssets false.
            this.themeConfig.effectView = null;
            this.getResources().setPrimaryLayers(this, false);
            ThemeEffectHolder.getInstance().onPause();
        }
    }

    /**
     * Does the same work as applyEffectTheme, but for the glide view, using glideDir and the
     * secondary layers.
     */
    public void applyGlideTheme(ThemeLoader effectLoader) {
        if (effectLoader != null && effectLoader.getGlideView() != null) {
            this.glideDir = effectLoader.getThemeDir();
            Gson gson = new Gson();
            String layerViewJson = gson.toJson(effectLoader.getGlideView());
            ThemeLayerViewConfig layerViewConfig = gson.fromJson(layerViewJson, ThemeLayerViewConfig.class);

            for (Layer layerConfig : layerViewConfig.layers.lists) {
                layerConfig.config = String.format("%s/%s", this.glideDir, layerConfig.config);
                layerConfig.parse();
                layerConfig.getEoinfo().extraPathAlt = layerConfig.config;
            }

            if (this.themeConfig.glideView == null) {
                this.themeConfig.glideView = new ThemeLayerViewConfig();
            }

            this.themeConfig.glideView.layers.lists.clear();
            this.themeConfig.glideView.layers.lists.addAll(layerViewConfig.layers.lists);
            this.getResources().setSecondaryLayers(this, effectLoader.fromAssets);
            ThemeEffectHolder.getInstance().onPause();
        } else {
            this.themeConfig.glideView = null;
            this.getResources().setSecondaryLayers(this, false);
            ThemeEffectHolder.getInstance().onPause();
        }
    }

    public RenewableTexture loadResource(String filePath, boolean fromAssets) {
        // Delegates to the TextureCache that was built with this loader.
        return this.resourceManager.getBitmap(filePath, fromAssets);
    }

    public String mergeLayersJson(ThemeLoader effectLoader, ThemeLoader glideLoader) {
        Gson gson = new Gson();
        Theme3DConfigRaw configRaw = this.getRawConfig();
        // If either source has layers, both raw views are created, so the JSON may contain an
        // empty view for the one that is missing.
        if (effectLoader.themeConfig != null && effectLoader.themeConfig.effectView != null || glideLoader.themeConfig != null && glideLoader.themeConfig.glideView != null) {
            if (configRaw.effectView == null) {
                configRaw.effectView = new ThemeLayerViewConfigRaw();
            }

            if (configRaw.glideView == null) {
                configRaw.glideView = new ThemeLayerViewConfigRaw();
            }

            if (effectLoader.themeConfig != null && effectLoader.themeConfig.effectView != null) {
                configRaw.effectView.layers = effectLoader.getRawConfig().effectView.layers;
            }
            if (glideLoader.themeConfig != null && glideLoader.themeConfig.glideView != null) {
                configRaw.glideView.layers = glideLoader.getRawConfig().glideView.layers;
            }
        }

        return gson.toJson(configRaw);
    }

    /**
     * Does the same as glideLayersJson, but for the effect view.
     */
    public String effectLayersJson(ThemeLoader loader) {
        Gson gson = new Gson();
        Theme3DConfigRaw configRaw = this.getRawConfig();
        if (loader.themeConfig != null && loader.themeConfig.effectView != null) {
            if (configRaw.effectView == null) {
                configRaw.effectView = new ThemeLayerViewConfigRaw();
            }

            configRaw.effectView.layers = loader.getRawConfig().effectView.layers;
        }

        return gson.toJson(configRaw);
    }
}
