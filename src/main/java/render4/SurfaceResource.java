/*
 * Wraps a render node as a texture whose id is the node's layer texture. On creation with a
 * nonzero staging size, it posts a task to the widget manager that draws the node into a popped
 * render queue. Once that queue reports finish, the task draws the display list with the stored
 * callback and renders. A released flag gates each later step; release resets the node and drops
 * it, after which getId reports 0. Finalization hands instances that were never released to
 * ListenerRegistry.
 */
package render4;

import render.Transformer;
import app.listeners.Lifecycle;
import app.listeners.ListenerRegistry;
import app2.GLViewManager;
import widget.WidgetApp;
import render.clip.RenderNode;
import app.gl.view.RenderNode2;

public class SurfaceResource implements Lifecycle, Texture {
    private app.gl.view.RenderNode.Callback listener;
    private RenderNode renderQueue;
    private boolean released = false;
    private RenderNode2 renderer;
    private int width;
    private int height;


    SurfaceResource(RenderNode2 node) {
        renderer = node;
        this.width = renderer.getStagingDisplayList().getWidth();
        this.height = this.renderer.getStagingDisplayList().getHeight();
        // The size is captured once here; a zero width or height means no drawing task is posted.
        if (this.width != 0 && this.height != 0) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (!SurfaceResource.this.released && SurfaceResource.this.renderer.getLayerManager().isReady()) {
                        RenderNode.acquire();
                        SurfaceResource.this.renderer.getLayerManager().flushLayer();
                        SurfaceResource.this.renderer.draw(null);
                        SurfaceResource.this.renderQueue = RenderNode.popCurrent();
                        RenderNode.Listener finishListener = new RenderNode.Listener() {
                            @Override
                            public void onFinish() {
                                // Checked again because release, or an unready layer manager, can
                                // happen between posting the task and the queue finishing.
                                if (!SurfaceResource.this.released && SurfaceResource.this.renderer.getLayerManager().isReady()) {
                                    SurfaceResource.this.renderQueue.init();
                                    // Reads the callback at finish time, so a callback set after
                                    // this draw is not used for it.
                                    SurfaceResource.this.renderer.getDisplayList().draw(SurfaceResource.this.listener);
                                    SurfaceResource.this.renderQueue.render();
                                    // Cleared so the queue is rendered only once.
                                    SurfaceResource.this.renderQueue = null;
                                }
                            }
                        };

                        SurfaceResource.this.renderQueue.setListener(finishListener);
                        RenderNode.deactivateAll();
                    }
                }
            };
            GLViewManager.getInstance().getGlEnvironment();
            WidgetApp.getWidgetManager().post(task);
        }
    }

    public static SurfaceResource create(RenderNode2 node) {
        return new SurfaceResource(node);
    }

    @Override
    public void markUsed() {
        // Flushing needs a live node that has a real layer texture.
        if (!this.released && getId() != 0) {
            this.renderer.getLayerManager().flushLayer();
        }
    }

    @Override
    public final void release() {
        // The flag makes repeated release calls no-ops. renderer is nulled here, which getId and
        // markUsed guard against through the same flag.
        if (!this.released) {
            this.renderer.reset();
            this.renderer = null;
            this.released = true;
        }
    }

    @Override
    public void updateMemory() {}

    @Override
    public void update() {}

    @Override
    protected void finalize() {
        cleanup();
    }

    @Override
    public void setOptions(Transformer options) {}

    public final void cleanup() {
        // Only an instance not yet released is handed to ListenerRegistry.
        if (!this.released) {
            ListenerRegistry.addListener(this);
        }
    }


    public void setListener(app.gl.view.RenderNode.Callback callback) {
        this.listener = callback;

    }


    @Override
    public int getWidth2() {

        return width;
    }

    @Override
    public int getHeight() {

        return height;
    }


    @Override
    public int getId() {
        // A released resource reports 0, the value markUsed treats as having no texture.
        return this.released ? 0 : this.renderer.getLayerManager().getLayerTexture();
    }
}
