/*
 * Creates, fills, updates and deletes GLES 2D textures on the current GL context, and reports each
 * created texture's id and size to CacheManager. Empty textures come from a chain of overloads
 * that fill in defaults before createEmptyTexture allocates storage without data. Bitmaps go
 * through loadBitmapInto, which updates a texture in place when the sizes match and otherwise
 * replaces it through uploadBitmap. Uploads that throw are retried with an ARGB_8888 copy of the
 * bitmap, and GL errors are checked around each call with GlUtil.
 */
package render4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import cache.CacheManager;
import widget.WidgetApp;
import app.gl.GlUtil;
import render5.Texture;

/**
 * 纹理管理器
 */
public class TextureManager {
    private static final Lock lock = new Lock();

    /**
     * Defaults to RGBA, without mipmaps and with linear filtering.
     */
    public static int createTexture(int width, int height) {
        return createTextureWithFormat(width, height, GLES20.GL_RGBA, false);
    }
    
    public static int createTextureWithFormat(int width, int height, int format, boolean isMipmap) {
        return createConfiguredTexture(width, height, format, isMipmap, true);
    }    
    
    public static int createConfiguredTexture(int width, int height, int format, boolean isMipmap, boolean filter) {
        return createEmptyTexture(width, height, format, isMipmap, filter);
    }       

    /**
     * Generates a texture and uploads the whole bitmap. It then applies the min and mag filters,
     * the wrap modes and the mipmap setting read from the handler, and unbinds before returning.
     */
    private static int uploadBitmap(Bitmap bitmap, Texture handler) {
        int[] iArray = new int[1];
        int textureId;

        GlUtil.assertNoGlError("TextureManager");
        GLES20.glGenTextures(1, iArray, 0);
        textureId = iArray[0];
        GlUtil.assertNoGlError("TextureManager");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GlUtil.assertNoGlError("TextureManager");

        try {
            // An RGB_565 bitmap with an odd width is sent straight to the fallback by throwing.
            if (bitmap.getConfig() == Bitmap.Config.RGB_565 && bitmap.getWidth() % 2 == 1) {
                throw new RuntimeException("opengl not support odd textures");
            }
            GLUtils.texImage2D(3553, 0, bitmap, 0);
            GlUtil.assertNoGlError("TextureManager");
        } catch (Exception e) {
            // fall back to an ARGB_8888 copy of the bitmap
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas comicCanvas = new Canvas(result);
            comicCanvas.drawBitmap(bitmap, 0, 0, null);  
            GLUtils.texImage2D(3553, 0, result, 0); 
            // The copy is recycled right after the upload, since GL keeps its own copy of the
            // pixels.
            result.recycle();
            GlUtil.assertNoGlError("TextureManager");
        }

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, handler.getMinFilter());
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, handler.getMagFilter());
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, handler.getWrapS());
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, handler.getWrapT());
        // Mipmaps are built from the level-0 image just uploaded, so this must follow the upload.
        if (handler.isMipmapped()) {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtil.assertNoGlError("TextureManager");

        // Tracked with the bitmap's size, which is also the size of the fallback copy.
        CacheManager.trackTexture(textureId, bitmap.getWidth(), bitmap.getHeight());
        return textureId;

    }

    
    public static void releaseAllTextures() {
      CacheManager.clearAll();
    }

    public static void deleteTexture(int textureId) {
        GlUtil.assertNoGlError("TextureManager");
        int[] textures = new int[]{textureId};
        GLES20.glDeleteTextures(1, textures, 0);
        GlUtil.assertNoGlError("TextureManager");
    }

    /**
     * Allocates an RGBA texture of the given size and records its id and size on the texture
     * object.
     */
    public static void allocateTexture(int width, int height, Texture texture) {
        int textureId = createTexture(width, height);
        texture.setTextureId(textureId);
        texture.setSize(width, height);
    }


    /**
     * Writes the bitmap into an existing texture at offset (x, y) without reallocating storage. On
     * fallback, the GL error message includes whether the id is still a texture and the bitmap's
     * config, or the text null when it has none.
     */
    public static void uploadSubBitmap(int textureId, Bitmap bitmap, int x, int y) {
      GlUtil.assertNoGlError("TextureManager");
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
      GlUtil.assertNoGlError("TextureManager");
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
      GlUtil.assertNoGlError("TextureManager");

      try {
        GLUtils.texSubImage2D(3553, 0, x, y, bitmap);
        GlUtil.assertNoGlError("TextureManager");
      } catch (Exception e) {
        boolean isValid = GLES20.glIsTexture(textureId);
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas comicCanvas = new Canvas(result);
        comicCanvas.drawBitmap(bitmap, 0, 0, null);
        GLUtils.texSubImage2D(3553, 0, x, y, result);
        result.recycle();
        
        String e1 = "null";
        if (bitmap.getConfig() != null) {
          e1 = bitmap.getConfig().toString();
        }

        GlUtil.assertNoGlError("TextureManager isValid:" + isValid + "Bitmap format :" + e1 + "   width:"
            + bitmap.getWidth() + "   height:" + bitmap.getHeight());
      }

      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }


    /**
     * Only on the main thread is the texture untracked, deleted and its id and size reset to 0; a
     * zero id means nothing is held. On other threads the texture is left untouched and only
     * CacheManager.flushDeferred is called.
     */
    public static void releaseTexture(Texture autoHandler) {
        if (WidgetApp.isMainThread()) {
          if (autoHandler.getTextureId() != 0) {
              CacheManager.untrackTexture(autoHandler.getTextureId(), autoHandler.getWidth(), autoHandler.getHeight());
              deleteTexture(autoHandler.getTextureId());
              autoHandler.setTextureId(0);
              autoHandler.setSize(0, 0);
          }          
        } else {
          CacheManager.flushDeferred();
        }

    }

    public static void loadBitmap(Texture texture, Bitmap bitmap) {
      loadBitmapInto(texture, bitmap, false);
    }
    
    public static void loadBitmapInto(Texture texture, Bitmap bitmap, boolean recycle) {
      // A recycled bitmap is ignored entirely, including the recycle and event flush below.
      if (bitmap.isRecycled()) {
        return;
      }
      
      if (texture != null) {
        // Example: a 64x64 texture loaded with a 64x64 bitmap is rewritten in place. With a 64x32
        // bitmap, the old texture is released and a new one is uploaded.
        if ((texture.getTextureId() != 0)
            && (texture.getWidth() == bitmap.getWidth())
            && (texture.getHeight() == bitmap.getHeight())) {
          // same size: update the existing texture in place
          uploadSubBitmap(texture.getTextureId(), bitmap, 0, 0);
        } else {
          if (texture.getTextureId() != 0) {
            releaseTexture(texture);
          }
          int textureId = uploadBitmap(bitmap, texture);
          
          texture.setTextureId(textureId);
          texture.setSize(bitmap.getWidth(), bitmap.getHeight());
        }
  
        // Size is recorded after both branches, so the texture reports the bitmap's size either
        // way.
        texture.setSize(bitmap.getWidth(), bitmap.getHeight());
      }
      // Recycling waits until after the upload, by which point GL has copied the pixels.
      if (recycle) {
        bitmap.recycle();
      }
      // Flushed after each load of a bitmap that was not already recycled, even when the texture
      // is null.
      WidgetApp.getEventForwarder().flush();
    }

    
    /**
     * Allocates a width-by-height texture of the given format with no pixel data. Its contents
     * stay undefined until written, for example by uploadSubBitmap.
     */
    public static int createEmptyTexture(int width, int height, int format, boolean isMipmap, boolean filter) {
        GlUtil.assertNoGlError("TextureManager");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GlUtil.assertNoGlError("TextureManager");
        int textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GlUtil.assertNoGlError("TextureManager");
        // Linear filtering is used when mipmaps or filtering are requested, and nearest otherwise.
        // With mipmaps, the min filter also blends between levels. Example: isMipmap false and
        // filter false gives nearest for both filters.
        int filterSup = (isMipmap || filter) ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
        if (isMipmap) {
          GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
              GLES20.GL_LINEAR_MIPMAP_LINEAR);
        } else {
          GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
              filterSup);
        }
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
            filterSup);
        // Texture coordinates are clamped at the edges in both directions.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE);
        GlUtil.assertNoGlError("TextureManager");
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0,
            format, GLES20.GL_UNSIGNED_BYTE, null);
        GlUtil.assertNoGlError("TextureManager");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtil.assertNoGlError("TextureManager");

        // Tracked with the requested size, since no bitmap is involved.
        CacheManager.trackTexture(textureId, width, height);
        return textureId;
    }
    

    public static class Lock {}
}
