/*
 * Describes one GL texture: its id and requested mipmap flag live in a TextureParams object. Size,
 * wrap modes and filters are plain fields, defaulting to clamp-to-edge and linear. Every
 * constructed instance registers itself with CacheManager, so creating one affects more than the
 * object itself. getTextureId and getHandle both return the params id.
 */
package render5;

import android.opengl.GLES20;

import cache.CacheManager;
import cache.CacheManager.TextureParams;

public class Texture {
    private final TextureParams params;
    private int width;
    private int height;
    private int wrapS;
    private int wrapT;
    private int minFilter;
    private int magFilter;
    private boolean mipmapped;

    public Texture(int id) {
        this(id, false);
    }

    public Texture(int id, boolean mipmap) {
        this.params = new TextureParams();
        this.wrapS = GLES20.GL_CLAMP_TO_EDGE;
        this.wrapT = GLES20.GL_CLAMP_TO_EDGE;
        this.minFilter = GLES20.GL_LINEAR;
        this.magFilter = GLES20.GL_LINEAR;
        this.mipmapped = false;
        this.params.textureId = id;
        this.params.mipmap = mipmap;
        // The object is handed to CacheManager before setSize or any wrap setter has run.
        CacheManager.addTexture(this);
    }

    public int getTextureId() {
        return this.params.textureId;
    }

    public void setTextureId(int id) {
        this.params.textureId = id;
    }

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public void setWrapS(int wrapS) {
        this.wrapS = wrapS;
    }

    /**
     * Reports the field set to false in the constructor, not params.mipmap, which holds the
     * constructor's mipmap argument.
     */
    public boolean isMipmapped() {
        return this.mipmapped;
    }

    public int getMagFilter() {
        return this.magFilter;
    }

    public void setWrapT(int wrapT) {
        this.wrapT = wrapT;
    }

    public int getMinFilter() {
        return this.minFilter;
    }

    public int getWrapS() {
        return this.wrapS;
    }

    public int getWrapT() {
        return this.wrapT;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getHandle() {
        return this.params.textureId;
    }

    /**
     * GL reserves id 0 for "no texture", so a zero id counts as not created.
     */
    public boolean isCreated() {
        return this.params.textureId != 0;
    }

    public TextureParams getParams() {
        return this.params;
    }
}
