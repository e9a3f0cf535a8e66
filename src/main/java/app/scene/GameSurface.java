/*
 * Hosts at most one SceneFacade for a view. start loads a named theme through ThemeLoader and
 * keeps the scene only on success; after that, onResize, draw, onResume, onPause and destroy
 * forward to it, and they do nothing while no scene is held. onResize renders the root layer, then
 * the overlay layer, then advances the engine. draw runs both layers' render dispatch between
 * TextureCache.beginFrame and trimCache. HostAdapter gives the engine bitmaps and the package name
 * from the loaded theme cache.
 */
package app.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.ViewConfiguration;

import java.util.HashMap;

import app.scene2.TextureCache;
import app.scene3d.TextureLoader;
import app.script3.ProductConfig;
import app.touch.ThemeLoader;
import app.touch.TouchState;

public final class GameSurface {
    private SceneFacade scene;

    public void dispatchTap(int width, int height) {
        if (scene != null && scene.getOverlayLayer() != null) {
            scene.getOverlayLayer().drawFrame(width, height, 0f, 0f, null);
        }
    }

    public void dispatchDrag(int width, int height, float deltaTime) {
        if (scene != null && scene.getRootLayer() != null)
            scene.getRootLayer().render(width, height, deltaTime, null);
    }

    public void onResize(int width, int height, float deltaTime) {
        // The view size goes into static TouchState fields before any layer renders.
        TouchState.TouchData.viewWidth = width;
        TouchState.TouchData.viewHeight = height;
        dispatchDrag(width, height, deltaTime);
        dispatchTap(width, height);
        if (scene != null) scene.update();
    }

    public void onResume() {
        if (scene != null) {
            scene.resume();
        }
    }

    public void onPause() {
        if (scene != null) {
            scene.pause();
        }
    }

    public void destroy() {
        if (scene != null) {
            scene.destroy();
            // Clearing the reference makes isRunning false and turns later calls into no-ops.
            scene = null;
        }
    }

    public SceneFacade getScene() {
        return scene;
    }

    public void start(Context context, String name, boolean useClip) {
        HostAdapter host = new HostAdapter();
        host.setClipEnabled(useClip);
        host.setContext(context);
        TouchState.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        SceneFacade facade = new SceneFacade(context, host);
        facade.getEngine().getResourceLoader().setBaseDir(name, useClip);
        SparseArray<Object> p = ThemeLoader.loadTheme(name, facade, context, useClip);
        // The scene is only kept when the theme could be loaded.
        if (p != null) {
            host.setCache(p);
            // Slot 2 of the theme array holds the entry map used both for resource lookup and for
            // loading sounds. load(false) never falls back to the default scenes when no config
            // was set.
            HashMap<String, Object> entries = (HashMap<String, Object>) p.get(2);
            facade.setParams(entries);
            facade.load(false);
            facade.getEngine().getSoundManager().load(entries);
            this.scene = facade;
        }
    }

    public boolean isRunning() {
        return scene != null;
    }

    public void draw(TextureLoader loader) {
        if (scene != null) {
            TextureCache.beginFrame();
            if (scene.getRootLayer() != null) scene.getRootLayer().dispatchRender(loader);
            if (scene.getOverlayLayer() != null) scene.getOverlayLayer().dispatchRender(loader);
            TextureCache.trimCache();
        }
    }

    public void setRenderMode(int mode) {
        ProductConfig.setProductId(mode);
    }

    /**
     * Serves bitmaps only after setCache. Before that, or after release, loadBitmap returns null;
     * after release, getPackageName returns "default".
     */
    class HostAdapter implements SceneFacade.Host {
        private SparseArray<Object> cache;
        private Context context;

        private boolean clipEnabled = false;

        @Override
        public Bitmap loadBitmap(String pkgName, String name) {
            return cache != null ? ThemeLoader.loadDrawable(context, clipEnabled, pkgName, name, 320, cache) : null;
        }

        @Override
        public void release() {
            context = null;
            cache = null;
        }

        @Override
        public String getPackageName() {
            return context != null ? context.getPackageName() : "default";
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setCache(SparseArray<Object> cache) {
            this.cache = cache;
        }

        public void setClipEnabled(boolean clipEnabled) {
            this.clipEnabled = clipEnabled;
        }
    }
}
