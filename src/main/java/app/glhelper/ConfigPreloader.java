package app.glhelper;

import java.util.ArrayList;
import java.util.List;

import render.layer.LayerConfig;

/**
 * Notes, as each layer is set up, the image and shader files its config names, so they can be read
 * ahead of the layer's first frame. Each path is listed once.
 */
public final class ConfigPreloader {
    private static final List<String> textures = new ArrayList<>();
    private static final List<String> shaders = new ArrayList<>();

    private ConfigPreloader() {
    }

    public static void preloadTextures(LayerConfig config) {
        add(textures, config.maskPath);
        add(textures, config.secondaryPath);
        add(textures, config.tertiaryPath);
    }

    public static void preloadShaders(LayerConfig config) {
        add(shaders, config.sourceVertex);
        add(shaders, config.sourceFile);
    }

    private static synchronized void add(List<String> list, String path) {
        if (path != null && !path.isEmpty() && !list.contains(path)) {
            list.add(path);
        }
    }
}
