/*
 * Owns one offscreen framebuffer: a color texture plus depth and stencil renderbuffers borrowed
 * from the BufferCache entry of its size. The constructor only records the size and joins the
 * cache entry, while create makes any missing GL object, so it can run again after invalidate
 * zeroes the ids. release gives the entry back, deletes the framebuffer and texture and drops its
 * references; FrameBufferManager.destroyElement calls it. liveCount counts constructed elements
 * not yet released.
 */
package framebuffer;

import static android.opengl.GLES20.GL_COLOR_ATTACHMENT0;
import static android.opengl.GLES20.GL_DEPTH_ATTACHMENT;
import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_FRAMEBUFFER_COMPLETE;
import static android.opengl.GLES20.GL_RENDERBUFFER;
import static android.opengl.GLES20.GL_STENCIL_ATTACHMENT;
import static android.opengl.GLES20.GL_TEXTURE_2D;

import android.opengl.GLES20;

import app.gl.GlUtil;
import render4.TextureManager;
import render5.Texture;

public class FrameBufferElement {
    private   int framebufferId;

    private int width;
    private int height;
    private int byteSize;
    private BufferCache.CacheEntry cacheEntry;
    private Texture texture;
    /**
     * Reported as rfbe in FrameBufferManager.describeState.
     */
    private static int liveCount;

    /**
     * Package-private so that FrameBufferManager.createElement builds elements and counts their
     * bytes; texture id 0 marks the color texture as not yet allocated, which create checks.
     */
    FrameBufferElement(int width, int height){

        this.width = width;
        this.height = height;
        this.byteSize = width*height*4;
        texture = new Texture(0);
        cacheEntry = FrameBufferManager.getBufferCache().obtain(this);
        GlUtil.checkGlErrorWithIntParams("FrameBufferElement",width, height);
        liveCount++;
    }


    public static int getLiveCount() {
        return liveCount;
    }

    /**
     * Each of the three steps checks its own id, so only missing objects are made. The framebuffer
     * gets the entry's depth and stencil ids, which are one renderbuffer in packed mode. An
     * incomplete framebuffer throws a RuntimeException carrying cache and manager state; on
     * success the binding returns to 0.
     */
    public void create() {
        if (cacheEntry != null) {

            cacheEntry.ensureAllocated();

        }
        if (this.texture.getTextureId() == 0) {
            TextureManager.allocateTexture(this.width,this.height,this.texture);
        }
        if (this.framebufferId == 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            framebufferId = ids[0];
            GlUtil.checkGlError("FrameBufferElement");

            GLES20.glBindFramebuffer(GL_FRAMEBUFFER, framebufferId);
            GLES20.glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, this.getTextureId(), 0);
            GLES20.glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, this.cacheEntry.depthId);
            GLES20.glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_STENCIL_ATTACHMENT, GL_RENDERBUFFER, this.cacheEntry.stencilId);
            int status = GLES20.glCheckFramebufferStatus(GL_FRAMEBUFFER);

            if (status != GL_FRAMEBUFFER_COMPLETE) {
                String errorMessage = "FrameBuffer create faild :" + status + "  width:" + this.getWidth() + "  height:" + this.getHeight() + " id:" + this.getFramebufferId() + " texture:" + this.getTextureId() + "\n";
                errorMessage += "bufferCacheDetail:" + this.describeBuffers() + "\n";
                errorMessage += "frameBufferDetail:" + FrameBufferManager.describeState() + "\n";
                GlUtil.checkGlError(errorMessage);
                throw new RuntimeException(errorMessage);
            }
            GLES20.glBindFramebuffer(GL_FRAMEBUFFER, 0);
            GlUtil.checkGlErrorWithParams("FrameBufferElement",this.cacheEntry.depthId,this.cacheEntry.stencilId);
        }
    }
    /**
     * Forgets the framebuffer and texture ids without deleting them, so the next create generates
     * new ones; BufferCache.invalidateAll resets the shared renderbuffer ids separately.
     */
    public void invalidate() {
        this.framebufferId = 0;

        if (this.texture != null) {
            this.texture.setTextureId(0);
        }
    }

    public String describeBuffers() {
        if (this.cacheEntry != null) {

            return "depthId:" + this.cacheEntry.depthId + "  stencilId:" + this.cacheEntry.stencilId + " width:" + this.cacheEntry.width + " height:" + this.cacheEntry.height;
        }
        return "";
    }

    public  int getFramebufferId(){
        return  framebufferId;
    }

    public int getTextureId(){
        return texture.getTextureId();
    }

    public int getByteSize() {
        return this.byteSize;
    }


    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Does nothing once cacheEntry is null, so later calls have no effect. The cache entry is
     * released first; this deletes the shared renderbuffers only if this was the entry's last
     * element.
     */
    void release() {

        if (cacheEntry != null) {

            GlUtil.assertNoGlError("FrameBufferElement");
            FrameBufferManager.getBufferCache().release(this.cacheEntry,this);

            GlUtil.assertNoGlError("FrameBufferElement");
            int[] ids = new int[1];
            ids[0] = this.framebufferId;
            GLES20.glDeleteFramebuffers(1,ids,0);
            GlUtil.checkGlErrorWithIntParams("FrameBufferElement",width,height);
            if (this.texture != null) {
                TextureManager.releaseTexture(this.texture);
            }
            GlUtil.checkGlErrorWithIntParams("FrameBufferElement",width,height);
            this.cacheEntry = null;
            this.framebufferId = 0;
            this.texture = null;
            --liveCount;
        }

    }
}
