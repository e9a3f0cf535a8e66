package layers;

import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.simeji.theme.GLThemeManager;
import com.baidu.simeji.theme.ThemeManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import app.gl.view.RenderNode;
import app.pool.Recycler;
import app.theme.ThemeFileResolver;
import app.theme.effect.ThemeLoader;
import app2.GLViewManager;
import harness.Session;
import harness.Views;
import widget.WidgetApp;

/**
 * Test helper: a custom skin whose files (under a test resource folder) carry effect layers in
 * gl_res, stored where skins are kept and switched in as the keyboard switches a skin; and the
 * frames of the keyboard's GL layer views, played as the GL renderer plays them.
 */
public final class EffectSkin {
    private EffectSkin() {
    }

    /** Stores the skin's files as the downloaded custom skin {@code id} and applies its effect layers. */
    public static ThemeLoader apply(Session s, String resourceDir, String id) throws Exception {
        Path from = Paths.get(EffectSkin.class.getResource(resourceDir).toURI());
        Path to = Paths.get(ThemeFileResolver.getGalleryLocalDir() + id);
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The keyboard's start switches to the stored theme on a worker: that switch settles first.
        Views.waitFor(() -> ThemeManager.getInstance().getTheme() != null);
        // The stored skin switched in as the keyboard does, which applies its effect layers.
        ThemeManager.getInstance().setThemeType(5);
        ThemeManager.getInstance().setThemeId(id);
        ThemeManager.getInstance().resetTheme(s.ime.get());
        Views.waitFor(() -> GLThemeManager.getInstance().getThemeEngine() != null);
        return GLThemeManager.getInstance().getThemeEngine();
    }

    /** The keyboard's GL view with this id. */
    public static GLView view(int id) {
        return GLViewManager.getInstance().getViewRoot().getView().findViewById(id);
    }

    /**
     * One frame of a GL view as the renderer plays it: the view records its draw, then each
     * recorded op is placed (draw pass) and drawn (prepare pass) on this, the render thread.
     */
    public static void frame(GLView view) {
        WidgetApp.markFrame();
        GLES20RecordingCanvas canvas = GLES20RecordingCanvas.obtain(null);
        canvas.setViewport(view.getWidth(), view.getHeight());
        canvas.onPreDraw(null);
        view.draw(canvas);
        RenderNode ops = canvas.finishRecording();
        canvas.recycle();
        // In a render pass, whose textures are uploaded as it ends, as the start plays a frame
        // (harness.Frames).
        render.clip.RenderNode.recycleLive();
        render.clip.RenderNode.acquire();
        for (Recycler op : ops) {
            op.owner.draw(0, op.content, RenderNode.orthoMatrix(view.getWidth(), view.getHeight()));
            op.owner.prepare(0, op.content);
        }
        render.clip.RenderNode pass = render.clip.RenderNode.popCurrent();
        render.clip.RenderNode.deactivateAll();
        render.clip.RenderNode.recycle(pass);
    }
}
