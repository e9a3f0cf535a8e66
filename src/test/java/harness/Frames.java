package harness;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;
import com.baidu.simeji.theme.GLThemeManager;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.gl.view.DrawNode;
import app.gl.view.GLBaseSurfaceView;
import app.gl.view.RenderNode;
import app.pool.Recycler;
import app2.GLViewManager;
import layers.LayerManager;
import render.RenderFrame;
import render.layer.LayerGroup;
import render.layer.LayerRenderer;

/**
 * The phone's display in the start: while something animates, each shown window is drawn at the
 * display's rate as the clock moves (a frame posted on the main looper every 1/60 s): its Android
 * views onto a canvas of its size, and the GL keyboard in it as its renderer plays a frame on the
 * phone (recorded on the GL recording canvas, then each op placed and drawn, as the tests'
 * layers.EffectSkin.frame does). A window is drawn when it changed since its last frame; the
 * keyboard's GL effect layers run on every frame while they show. A settle (a command, a step of
 * a wait) gets at most {@link #CAP} frames, so long waits stay quick.
 */
final class Frames {
    /** Frames drawn at most between two settles: half a second of animation. */
    static final int CAP = 30;
    /** Frames with nothing to draw before the display stops asking for more. */
    private static final int GRACE = 3;

    private final Session session;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The display's frame time (1/60 s). */
    private final double period;
    private final Map<View, Canvas> canvases = new IdentityHashMap<>();
    /** The frames each GL effect layer drew, in the order they first ran. */
    private final Map<LayerRenderer, int[]> layerFrames = new LinkedHashMap<>();
    private boolean scheduled;
    /** When the next frame is due. */
    private double next;
    private int frames;
    private int quiet;
    private boolean retried;
    private String failed;

    private final Runnable vsync = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            boolean drew = frame();
            if (!drew && quiet == 0 && !retried) {
                // What drew last frame may be about to ask again from its own thread: it gets a moment.
                retried = true;
                Session.sleep(1);
                scheduled = main.postAtTime(this, SystemClock.uptimeMillis());
                return;
            }
            retried = false;
            quiet = drew ? 0 : quiet + 1;
            frames++;
            if (quiet < GRACE && frames < CAP) schedule();
        }
    };

    Frames(Session session) {
        this.session = session;
        android.view.Display display = ((android.view.WindowManager) session.app.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
        float rate = display.getRefreshRate();
        period = 1000.0 / (rate > 0 ? rate : 60);
    }

    /** After a command or a step of a wait: what changed is drawn, and frames follow while it animates. */
    void settle() {
        frames = 0;
        if (scheduled) return;
        next = SystemClock.uptimeMillis();
        if (frame()) {
            quiet = 0;
            schedule();
        }
    }

    /** The next frame, a display's frame after the last (an invalidation may have moved the clock on since). */
    private void schedule() {
        next = Math.max(SystemClock.uptimeMillis(), next + period);
        scheduled = main.postAtTime(vsync, (long) Math.ceil(next));
    }

    /** One frame: each shown window that changed (or whose GL effect layers run) is drawn; true where one was. */
    private boolean frame() {
        Phone.sense(session.app);
        boolean drew = false;
        GLViewManager gl = GLViewManager.getInstance();
        View surface = gl == null ? null : gl.getSurfaceView();
        for (View w : new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews())) {
            if (!session.shown(w) || w.getWidth() <= 0 || w.getHeight() <= 0) continue;
            boolean hostsGl = surface != null && surface.isShown() && surface.getRootView() == w;
            Canvas canvas = canvases.get(w);
            boolean same = canvas != null && canvas.getWidth() == w.getWidth() && canvas.getHeight() == w.getHeight();
            // The GL surface draws each frame while its effect layers run.
            if (same && !w.isDirty() && !(hostsGl && !running().isEmpty())) continue;
            draw(w, hostsGl ? (GLBaseSurfaceView) surface : null);
            drew = true;
        }
        canvases.keySet().retainAll(WindowManagerGlobal.getInstance().getWindowViews());
        return drew;
    }

    /** Draws the window as the phone draws a frame of it, the GL surface in it (where given) through the GL frame. */
    private void draw(View w, GLBaseSurfaceView surface) {
        Canvas canvas = canvases.get(w);
        if (canvas == null || canvas.getWidth() != w.getWidth() || canvas.getHeight() != w.getHeight()) {
            canvas = new Canvas(Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888));
            canvases.put(w, canvas);
        }
        GLBaseSurfaceView.Renderer own = surface == null ? null
                : (GLBaseSurfaceView.Renderer) Reflect.declaredField(surface, GLBaseSurfaceView.class, "renderer");
        if (own != null) surface.setRenderer(c -> glFrame(surface, own));
        try {
            // The frame's time, which view animations read while they draw.
            Object info = Reflect.declaredField(w, View.class, "mAttachInfo");
            if (info != null) setField(info, "mDrawingTime", SystemClock.uptimeMillis());
            int save = canvas.save();
            w.draw(canvas);
            canvas.restoreToCount(save);
        } catch (RuntimeException e) {
            String what = Device.title(w) + ": " + e;
            if (!what.equals(failed)) session.out.println("frame failed: " + what);
            failed = what;
        } finally {
            if (own != null) surface.setRenderer(own);
        }
    }

    /** A frame of the GL surface as the GL renderer plays it: the tree records its draw, then each op is placed and drawn. */
    private void glFrame(View surface, GLBaseSurfaceView.Renderer renderer) {
        GLES20RecordingCanvas canvas = GLES20RecordingCanvas.obtain(null);
        canvas.setViewport(surface.getWidth(), surface.getHeight());
        canvas.onPreDraw(null);
        renderer.onDrawFrame(canvas);
        RenderNode ops = canvas.finishRecording();
        canvas.recycle();
        Map<Object, LayerGroup> drawers = new IdentityHashMap<>();
        for (LayerGroup g : running()) {
            drawers.put(Reflect.declaredField(g, LayerGroup.class, "renderer"), g);
            if (g instanceof layers.GestureLayer) drawers.put(Reflect.declaredField(g, layers.GestureLayer.class, "drawCallback"), g);
        }
        DrawNode screen = RenderNode.orthoMatrix(surface.getWidth(), surface.getHeight());
        List<LayerGroup> drew = new ArrayList<>();
        // The frame's render pass, as the app's GL renderer holds one (SurfaceResource), in which
        // the drawers ready their textures, uploaded as it ends (the GL calls of the start's phone
        // do nothing, so no pixels go anywhere, but the upload runs as on a phone).
        render.clip.RenderNode.recycleLive();
        render.clip.RenderNode.acquire();
        for (Recycler op : ops) {
            op.owner.draw(0, op.content, screen);
            op.owner.prepare(0, op.content);
            LayerGroup g = op.content instanceof RenderFrame ? drawers.get(((RenderFrame) op.content).drawer) : null;
            if (g != null && op.content.dirty && !drew.contains(g)) drew.add(g);
        }
        render.clip.RenderNode pass = render.clip.RenderNode.popCurrent();
        render.clip.RenderNode.deactivateAll();
        render.clip.RenderNode.recycle(pass);
        for (LayerGroup g : drew) {
            for (LayerRenderer l : g.getLayers()) layerFrames.computeIfAbsent(l, k -> new int[1])[0]++;
        }
    }

    /** The keyboard's GL effect layer groups that run: active, with layers, of the skin applied. */
    private static List<LayerGroup> running() {
        List<LayerGroup> groups = new ArrayList<>();
        LayerManager manager = manager();
        if (manager == null) return groups;
        @SuppressWarnings("unchecked")
        List<LayerGroup> all = (List<LayerGroup>) Reflect.declaredField(manager, LayerManager.class, "layerGroups");
        for (LayerGroup g : all) {
            if ((Boolean) Reflect.declaredField(g, LayerGroup.class, "active") && !g.getLayers().isEmpty()) groups.add(g);
        }
        return groups;
    }

    private static LayerManager manager() {
        GLThemeManager themes = GLThemeManager.getInstance();
        return themes == null || themes.getThemeEngine() == null ? null : themes.getThemeEngine().getResources();
    }

    /** "keyboard": the GL effect layers that run, each with the view that shows it, the frames it drew and its particles. */
    void printLayers() {
        LayerManager manager = manager();
        View surface = GLViewManager.getInstance() == null ? null : GLViewManager.getInstance().getSurfaceView();
        // They run while the keyboard shows them.
        if (manager == null || surface == null || !surface.isShown() || !session.shown(surface.getRootView())) return;
        Map<LayerGroup, String> where = new LinkedHashMap<>();
        where.put((LayerGroup) Reflect.declaredField(manager, LayerManager.class, "mainLayer"), "background (kbd_gltheme_layer)");
        where.put((LayerGroup) Reflect.declaredField(manager, LayerManager.class, "primaryGroup"), "tap effect (kbd_gltap_effect_layer)");
        where.put((LayerGroup) Reflect.declaredField(manager, LayerManager.class, "secondaryGroup"), "slide (kbd_gltap_slide_layer)");
        where.put((LayerGroup) Reflect.declaredField(manager, LayerManager.class, "backLayer"), "behind the suggestions (kbd_glsug_layer)");
        for (LayerGroup g : running()) {
            for (LayerRenderer l : g.getLayers()) {
                int[] n = layerFrames.get(l);
                String name = l.getName() == null || l.getName().isEmpty() ? "" : " \"" + l.getName() + "\"";
                session.out.println("effect layer" + name + (l.getLayer() == null ? "" : " " + Session.name(l.getLayer().getClass()))
                        + " in " + where.getOrDefault(g, "a group") + ": " + (n == null ? 0 : n[0]) + " frames" + particles(l.getLayer()) + script(l.getLayer()));
            }
        }
    }

    /** ", N particles shown" for a particle layer. */
    private static String particles(Object layer) {
        if (!(layer instanceof app.scene3.ParticleBatch)) return "";
        app.scene3.ParticleBatch batch = (app.scene3.ParticleBatch) layer;
        int shown = 0;
        for (int i = 0; i < batch.getParticleCount(); i++) {
            if (batch.getParticle(i).visible) shown++;
        }
        return ", particles shown: " + shown;
    }

    /** ", script: NAME=VALUE …, nodes: NAME (CLASS "MESH") at X,Y,Z …" for a scene layer: the globals its script environment holds, by name, and its nodes. */
    private static String script(Object layer) {
        if (!(layer instanceof render2.GlOverlayRenderer)) return "";
        Object surface = Reflect.declaredField(layer, render2.GlOverlayRenderer.class, "glHelper");
        app.scene.SceneFacade scene = surface == null ? null : ((app.scene.GameSurface) surface).getScene();
        if (scene == null || scene.getEngine() == null || scene.getEngine().getRegistry() == null) return "";
        @SuppressWarnings("unchecked")
        Map<String, app.script.ScriptValue> globals = (Map<String, app.script.ScriptValue>) Reflect.declaredField(
                scene.getEngine().getRegistry(), app.validation.TemplateEngine.class, "globals");
        List<String> shown = new ArrayList<>();
        for (Map.Entry<String, app.script.ScriptValue> e : new java.util.TreeMap<>(globals).entrySet()) {
            app.script.ScriptValue v = e.getValue();
            Object value = v.type == 0 ? (Object) v.floatValue : v.type == 1 ? (Object) v.boolValue : v.type == 2 ? (Object) (int) v.floatValue
                    : v.type == 4 ? "\"" + v.stringValue + "\"" : v.type == 8 ? (Object) v.longValue : "(type " + v.type + ")";
            shown.add(e.getKey() + "=" + value);
        }
        // Then the nodes its layers built, each by its name (its class and mesh) with its position.
        List<String> nodes = new ArrayList<>();
        for (effect.core.EffectGroup group : new effect.core.EffectGroup[] {scene.getRootLayer(), scene.getOverlayLayer()}) {
            if (group == null) continue;
            for (Object o : (List<?>) Reflect.declaredField(group, effect.core.EffectGroup.class, "children")) {
                app.scene2.Actor node = (app.scene2.Actor) o;
                render5.Vector3 p = node.getPosition();
                String mesh = node.getNode() == null || node.getNode().getName() == null ? "" : " \"" + node.getNode().getName() + "\"";
                nodes.add(Reflect.declaredField(o, app.scene2.Actor.class, "scriptName") + " (" + Session.name(o.getClass()) + mesh + ") at " + p.x + "," + p.y + "," + p.z);
            }
        }
        return ", script: " + String.join(" ", shown) + (nodes.isEmpty() ? "" : ", nodes: " + String.join(" ", nodes));
    }

    private static void setField(Object target, String name, Object value) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
