/*
 * Thin front for one GameEngine, created with the given context and host. Each method forwards to
 * the engine, and update maps to refreshScale.
 */
package app.scene;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

import app.validation.TemplateEngine;
import effect.core.ScriptedEffect;
import effect.core.WallpaperEffect;
import script.command.ScriptNode;

public class SceneFacade {
    private GameEngine engine;

    public SceneFacade(Context context, Host host) {
        engine = new GameEngine(context, host);
    }

    public void setParams(HashMap<String, Object> params) {
        engine.setParams(params);
    }

    public boolean load(boolean clearOld) {
        return engine.load(clearOld);
    }

    public void resume() {
        engine.resume();
    }

    public void pause() {
        engine.pause();
    }

    public void destroy() {
        engine.destroy();
    }

    public void update() {
        engine.refreshScale();
    }

    public WallpaperEffect getRootLayer() {
        return engine.getRootLayer();
    }

    public ScriptedEffect getOverlayLayer() {
        return engine.getOverlayLayer();
    }

    public GameEngine getEngine() {
        return engine;
    }

    public TemplateEngine getRegistry() {
        return engine.getRegistry();
    }

    public void setConfig(ScriptNode config) {
        engine.setConfig(config);
    }

    /**
     * Implemented by GameSurface.HostAdapter. ResourceLoader calls loadBitmap in entry mode and
     * release on teardown, and GameEngine reads getPackageName for the theme name.
     */
    public interface Host {
        Bitmap loadBitmap(String pkgName, String name);

        void release();

        String getPackageName();
    }
}
