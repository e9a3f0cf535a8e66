/*
 * Keeps a pair of framebuffer elements sized to a blurred region and runs BlurRenderer's two-pass
 * blur into them. Both draw methods recreate the pair whenever the offset or size differs from the
 * last call, then blur into blurTarget using scratchTarget as the intermediate. getTextureId and
 * getBlurTarget expose the result. release and releaseTargets destroy both elements.
 */
package gfx.blur;

import app.shader.BlurProgram;
import app.listeners.Lifecycle;
import app.listeners.ListenerRegistry;
import framebuffer.FrameBufferElement;
import framebuffer.FrameBufferManager;
import graphics.GraphicsRegistry;

public class BlurPass implements Lifecycle {
    private FrameBufferElement blurTarget;
    private FrameBufferElement scratchTarget;
    private int offsetX = 0;
    private int offsetY = 0;
    private int width = 0;
    private int height = 0;
    private int version = 0;

    /**
     * The old elements are destroyed before new ones are created. The offset is stored only for
     * the change check and is not passed to the renderer.
     */
    private void resize(int newOffsetX, int newOffsetY, int newWidth, int newHeight) {
        releaseTargets();
        this.offsetX = newOffsetX;
        this.offsetY = newOffsetY;
        this.width = newWidth;
        this.height = newHeight;
        blurTarget = FrameBufferManager.createElement(newWidth, newHeight);
        scratchTarget = FrameBufferManager.createElement(width, height);
    }

    /**
     * Returns 0 before the first resize or after the targets are released.
     */
    public int getTextureId() {
        FrameBufferElement target = blurTarget;
        return (target != null) ? target.getTextureId() : 0;
    }

    public void draw(int sourceTexture, int newOffsetX, int newOffsetY, int newWidth, int newHeight) {
        // The fields start at 0, so the first call with a non-zero size allocates the targets.
        if (offsetX != newOffsetX || offsetY != newOffsetY || width != newWidth || height != newHeight) {
            resize(newOffsetX, newOffsetY, newWidth, newHeight);
        }
        BlurRenderer.blur(GraphicsRegistry.textureLoader, GraphicsRegistry.programCache, sourceTexture, blurTarget, scratchTarget, width, height);
    }

    @Override
    public void release() {
        releaseTargets();
    }

    /**
     * Same as draw, but with caller-supplied programs for the first and second pass.
     */
    public void drawPasses(BlurProgram firstPass, BlurProgram secondPass,
                           int sourceTexture, int newOffsetX, int newOffsetY, int newWidth, int newHeight) {
        if (offsetX != newOffsetX || offsetY != newOffsetY || width != newWidth || height != newHeight) {
            resize(newOffsetX, newOffsetY, newWidth, newHeight);
        }
        BlurRenderer.blur(firstPass, secondPass, sourceTexture, blurTarget, scratchTarget, width, height);
    }

    public FrameBufferElement getBlurTarget() {
        return blurTarget;
    }

    @Override
    protected void finalize() {
        // Instead of destroying the framebuffers itself, finalize hands the instance to
        // ListenerRegistry.addListener.
        ListenerRegistry.addListener(this);
    }

    /**
     * Each field is set to null after its element is destroyed, so repeat calls, and release after
     * releaseTargets, do nothing.
     */
    public void releaseTargets() {
        FrameBufferElement blur = blurTarget;
        if (blur != null) {
            FrameBufferManager.destroyElement(blur);
            blurTarget = null;
        }

        FrameBufferElement scratch = scratchTarget;
        if (scratch != null) {
            FrameBufferManager.destroyElement(scratch);
            scratchTarget = null;
        }
    }
}
