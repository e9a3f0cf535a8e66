/*
 * Builds and owns one scene read from a parsed script tree. The constructor sets up sensors, the
 * render loop, resource loading, the camera and sound, and registers the objects scripts can reach
 * under fixed keys. setParams and setConfig come before load, which either builds the default
 * globe and wall scenes or turns the config node into a background root layer and an optional
 * overlay layer through NodeFactory. refreshScale drives the per-frame update, resume and pause
 * post their layer work to the widget manager, and destroy releases everything in a fixed order.
 */
package app.scene;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.scene.globe.GlobeScene;
import app.scene.globe.WallScene;
import app.scene2.Actor;
import app.scene2.ContainerNode;
import app.scene2.TextureCache;
import app.script3.ObjectFactory;
import app.script3.ScreenUnits;
import app.validation.ScriptState;
import app.validation.TemplateEngine;
import effect.core.EffectGroup;
import effect.core.ScriptedEffect;
import effect.core.WallpaperEffect;
import script.command.ScriptNode;
import sensor.SensorController;
import widget.WidgetApp;

public class GameEngine {
    private WallpaperEffect rootLayer;
    private ScriptedEffect overlayLayer;
    private int lastState;
    private boolean autoSleep;
    private CanvasFunctions themeVariables;
    private TemplateEngine objectRegistry;
    private Context context;
    private int version;
    private Camera camera;
    private RenderLoop renderLoop;
    /**
     * Despite its name, this is the SensorController that is shared with the render loop.
     */
    private SensorController textureManager;
    private Map<String, String> config;
    private ScriptNode pendingConfig;
    private ResourceLoader resourceLoader;
    private boolean forceClip;
    private SoundManager soundManager;

    public GameEngine(Context context, SceneFacade.Host host) {
        lastState = 0;
        this.context = context;
        ScreenUnits.init(context.getResources());
        textureManager = new SensorController(context);
        renderLoop = new RenderLoop(textureManager);
        resourceLoader = new ResourceLoader(host, context);
        themeVariables = new CanvasFunctions();
        camera = new Camera();
        objectRegistry = new TemplateEngine();
        // These keys go into the TemplateEngine registry, which destroy resets.
        objectRegistry.getRegistry().register("ThemeVariable", themeVariables);
        objectRegistry.getRegistry().register("ThemeEvent", renderLoop);
        objectRegistry.getRegistry().register("ObjectFactory", new ObjectFactory(this));
        objectRegistry.getRegistry().register("Camera", camera);
        soundManager = new SoundManager(context);
        objectRegistry.getRegistry().register("SoundManager", soundManager);
    }

    private Actor createNode(ScriptNode child, EffectGroup parent) {
        return NodeFactory.buildTree(this, child, parent);
    }

    /**
     * Boolean.parseBoolean never throws and gives true only for "true" in any letter case. So
     * "yes" or "1" give false rather than the default, and the default applies only when the
     * attribute is absent.
     */
    private boolean parseBool(String attrValue, boolean defaultValue) {
        boolean result = defaultValue;
        if (attrValue != null) {
            try {
                result = Boolean.parseBoolean(attrValue);
            } catch (Exception e) {
                // ignore
            }
        }
        return result;
    }

    /**
     * Reads the attributes before building layers: version, forceClip (which defaults to true only
     * for version 1 or lower) and autoSleep (default false). The first child is the background.
     * The second child is the overlay, but only when exactly two children exist. With a null
     * configNode the existing layers are kept. The result is true when either layer is non-null.
     */
    private boolean applyConfig(ScriptNode configNode) {
        boolean success = true;
        if (configNode != null) {
            parseVersion(configNode.getAttributes().get("version"));
            config = configNode.getAttributes();
            forceClip = parseBool(configNode.getAttributes().get("forceClip"), version <= 1);
            autoSleep = parseBool(configNode.getAttributes().get("autoSleep"), false);
            // get(0) needs at least one child; an empty child list throws
            // IndexOutOfBoundsException.
            ScriptNode bgConfig = configNode.getChildren().get(0);
            // While ScriptState is locked, its runner builds the background, no overlay is built,
            // and the method returns false even if rootLayer was set.
            if (ScriptState.getInstance().isLocked()) {
                rootLayer = ScriptState.getInstance().buildRunner(bgConfig, this);
                return false;
            }
            if (bgConfig != null) {
                rootLayer = buildRoot(bgConfig);
            }

            if (configNode.getChildren().size() == 2) {
                ScriptNode fgConfig = configNode.getChildren().get(1);
                if (fgConfig != null) {
                    overlayLayer = buildLayer(fgConfig);
                }
            }
        }
        success = (rootLayer != null || overlayLayer != null) && success;
        return success;
    }

    private WallpaperEffect buildRoot(ScriptNode config) {
        if (config == null || config.getChildren() == null) return null;
        WallpaperEffect baseLayer = new WallpaperEffect(this);
        baseLayer.attach(config);
        // NodeFactory attaches each child subtree to baseLayer. A root that is a ContainerNode is
        // also passed to setScene, one call per such child, in order.
        for (ScriptNode child : config.getChildren()) {
            if (shouldSkip(child)) continue;

            Actor root = createNode(child, baseLayer);
            if (root instanceof ContainerNode) {
                baseLayer.setScene((ContainerNode) root);
            }
        }
        return baseLayer;
    }

    private ScriptedEffect buildLayer(ScriptNode config) {
        ScriptedEffect layer = new ScriptedEffect(this);
        layer.initialize(config);
        for (ScriptNode n : config.getChildren()) {
            if (shouldSkip(n)) continue;

            Actor root = createNode(n, layer);
            if (root instanceof ContainerNode) {
                layer.setScene((ContainerNode) root);
            }
        }
        return layer;
    }

    private boolean shouldSkip(ScriptNode child) {
        return false;
    }

    /**
     * A missing or non-numeric version falls back to 1. A value above 1 also switches
     * ResourceLoader into file mode: for example "2" gives version 2, and forceClip then defaults
     * to false.
     */
    private void parseVersion(String versionStr) {
        if (versionStr == null) {
            version = 1;
        } else {
            try {
                version = Integer.parseInt(versionStr);
            } catch (Exception e) {
                version = 1;
            }
        }
        resourceLoader.setLevel(version);
    }

    public void setParams(HashMap<String, Object> params) {
        resourceLoader.setEntries(params);
    }

    public void setConfig(ScriptNode config) {
        pendingConfig = config;
    }

    /**
     * With no pending config and clearOld true, the default GlobeScene overlay and WallScene root
     * replace the layers and the method returns true. With no config and clearOld false,
     * applyConfig(null) only reports whether layers already exist.
     */
    public boolean load(boolean clearOld) {
        ScriptNode config = pendingConfig;
        if (config == null && clearOld) {
            overlayLayer = new GlobeScene(this);
            rootLayer = new WallScene(this);
            return true;
        }
        return applyConfig(config);
    }

    public boolean isAutoSleep() {
        return autoSleep;
    }

    public void refreshScale() {
        // The update runs at most once per distinct WidgetApp frame count. lastState starts at 0,
        // so a count of 0 triggers nothing. Render loop listeners run before the camera rebuilds
        // its matrices.
        final int state = WidgetApp.getFrameCount();
        if (state != lastState) {
            lastState = state;
            renderLoop.update();
            camera.updateMatrices();
        }
    }

    public void resume() {
        if (WidgetApp.getWidgetManager() != null) {
            // The layers are captured now, so the posted task acts on the layers present at call
            // time even if a later load or destroy replaces the fields. The sensor controller
            // resumes at once on the calling thread; without a widget manager it is the only thing
            // that resumes.
            final EffectGroup root = rootLayer;
            final EffectGroup overlay = overlayLayer;
            WidgetApp.getWidgetManager().post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (root != null) {
                                root.resumeChildren();
                            }
                            if (overlay != null) {
                                overlay.resumeChildren();
                            }
                            renderLoop.onResume();
                        }
                    });
        }
        textureManager.resume();
    }

    /**
     * Works like resume: the layers and the render loop's state listeners pause in the posted
     * task, while the sensor controller pauses at once.
     */
    public void pause() {
        if (WidgetApp.getWidgetManager() != null) {
            final EffectGroup root = rootLayer;
            final EffectGroup overlay = overlayLayer;
            WidgetApp.getWidgetManager().post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (root != null) {
                                root.pauseChildren();
                            }
                            if (overlay != null) {
                                overlay.pauseChildren();
                            }
                            renderLoop.onPause();
                        }
                    });
        }
        textureManager.pause();
    }

    public void destroy() {
        resourceLoader.release();
        textureManager.stop();
        renderLoop.clearAll();
        final EffectGroup root = rootLayer;
        final EffectGroup overlay = overlayLayer;
        // The fields are cleared before the layers are destroyed, so the getters return null from
        // here on. The destroy calls run on the widget manager when one exists, and inline
        // otherwise.
        overlayLayer = null;
        rootLayer = null;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (root != null) {
                    root.destroy();
                }
                if (overlay != null) {
                    overlay.destroy();
                }
            }
        };
        if (WidgetApp.getWidgetManager() != null) {
            WidgetApp.getWidgetManager().post(r);
        } else {
            r.run();
        }
        // With a widget manager these releases can run before the posted layer teardown does.
        objectRegistry.reset();
        soundManager.release();
        TextureCache.trimCache();
    }

    public boolean isForceClip() {
        return forceClip;
    }

    public ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    public RenderLoop getRenderLoop() {
        return renderLoop;
    }

    public CanvasFunctions getThemeVariables() {
        return themeVariables;
    }

    public Camera getCamera() {
        return camera;
    }

    public WallpaperEffect getRootLayer() {
        return rootLayer;
    }

    public ScriptedEffect getOverlayLayer() {
        return overlayLayer;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TemplateEngine getRegistry() {
        return objectRegistry;
    }

    public String getThemeName() {
        // Returns "default" once ResourceLoader.release has dropped the host.
        return resourceLoader.getHost() != null ? resourceLoader.getHost().getPackageName() : "default";
    }
}
