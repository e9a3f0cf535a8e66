/*
 * Base for drawers that prepare and draw a RenderFrame, which subclasses implement. It holds three
 * flags, for skipping clipping, forcing clipping and forcing a matrix update, which callers set
 * and read through paired accessors; all start false. The final prepareTexture hands each non-null
 * texture to RenderNode.addUpdate.
 */
package app.render;

import app.scene3d.TextureLoader;
import render.clip.RenderNode;
import render.RenderFrame;
import render4.Texture;

public abstract class AbstractDrawer implements TextureLoader {
    private boolean mSkipClip;
    private boolean mForceClip = false;
    private boolean mForceUpdateMatrix;

    public abstract void draw(RenderFrame renderFrame);

    public abstract void prepare(RenderFrame renderFrame);

    @Override
    public final void prepareTexture(Texture texture) {
        if (texture != null) {
            RenderNode.addUpdate(texture);
        }
    }

    public void setSkipClip(boolean skipClip) {
        this.mSkipClip = skipClip;
    }

    public boolean skipClip() {
        return this.mSkipClip;
    }

    public void setForceClipEnabled(boolean forceClip) {
        this.mForceClip = forceClip;
    }

    public boolean forceClip() {
        return this.mForceClip;
    }

    public boolean forceUpdateMatrix() {
        return this.mForceUpdateMatrix;
    }

    public void setForceUpdateMatrix(boolean forceUpdateMatrix) {
        this.mForceUpdateMatrix = forceUpdateMatrix;
    }
}
