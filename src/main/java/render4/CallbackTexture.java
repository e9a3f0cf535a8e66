/*
 * Fills its texture from a BitmapProvider. While no bitmap is held or the texture is marked dirty,
 * update asks the provider for a bitmap, loads it with the provider's validity flag and then calls
 * reset on the provider. Once a bitmap is held and the texture is not dirty, update uploads it
 * when the id is 0 and re-uploads it when its generation id changes.
 */
package render4;

import android.graphics.Bitmap;

public class CallbackTexture extends RenewableTexture {
    private BitmapProvider provider;
    private boolean dirty = false;
    private int generationId;

    private Bitmap bitmap;

    public CallbackTexture() {
        super(2);
    }

    @Override
    public void update() {
        Bitmap bitmap = this.bitmap;

        if (bitmap == null || dirty == true) {
            // dirty can only be true while a provider is set (see markDirty); without dirty, the
            // provider is asked only while the texture id is still 0.
            if (dirty == true || (getState().getTextureId() == 0 && provider != null)) {
                Bitmap providerBitmap = provider.getBitmap();
                dirty = false;
                // A null bitmap still clears dirty, so the provider is asked again only while the
                // id remains 0.
                if (providerBitmap != null) {
                    setBitmap(providerBitmap);
                    TextureManager.loadBitmapInto(state, providerBitmap, provider.isValid());
                    provider.reset();
                }
            }
        } else {
            boolean textureExists = getState().getTextureId() != 0;
            if (textureExists == true) {
                if (bitmap.isRecycled() == false) {
                    int currentGenerationId = bitmap.getGenerationId();
                    if (currentGenerationId != generationId) {
                        generationId = currentGenerationId;
                        TextureManager.loadBitmap(state, bitmap);
                    }
                }
            } else {
                if (bitmap.isRecycled() == false && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                    setBitmap(bitmap);
                    TextureManager.loadBitmap(state, bitmap);
                    generationId = bitmap.getGenerationId();
                }
            }
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setProvider(BitmapProvider provider) {
        this.provider = provider;
        markDirty();
    }

    /**
     * Forcing dirty false without a provider keeps update from calling a null provider through the
     * dirty path.
     */
    public void markDirty() {
        if (provider != null) {
            dirty = true;
        } else {
            dirty = false;
        }
    }

    public CallbackTexture(BitmapProvider provider) {
        super(2);
        setProvider(provider);
    }

    public static abstract class  BitmapProvider {
        private boolean valid = true;

        public abstract Bitmap getBitmap();
        public void reset() {

        }

        public boolean isValid() {
            return valid;
        }
    }
}
