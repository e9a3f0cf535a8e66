/*
 * Keeps a Bitmap uploaded into its texture state. Each update call uploads it when the texture id
 * is still 0, or re-uploads it when the bitmap's generation id differs from the one stored at the
 * last upload. It then calls onBitmapChanged or onBitmapRecycled respectively. The bitmap's size
 * is copied into width and height whenever a bitmap is set.
 */
package render4;

import android.graphics.Bitmap;

public class BitmapTexture extends RenewableTexture {
    private Bitmap bitmap;
    private int generationId;

    public BitmapTexture(Bitmap bitmap) {
        super(2);
        setBitmap2(bitmap);
    }

    private void setBitmapSize(Bitmap bitmap) {
        setWidth(bitmap.getWidth());
        setHeight(bitmap.getHeight());
    }

    @Override
    public void update() {
        Bitmap bitmap = this.bitmap;
        boolean textureExists = state.getTextureId() != 0;
        if (textureExists == true) {
            if (bitmap != null && bitmap.isRecycled() == false) {
                int currentGenerationId = bitmap.getGenerationId();
                if (currentGenerationId != generationId) {
                    generationId = currentGenerationId;
                    TextureManager.loadBitmap(state, bitmap);
                    onBitmapRecycled();
                }
            }
        } else {
            // Recycled or zero-sized bitmaps are skipped, so the id stays 0 and the next update
            // tries again.
            if (bitmap != null && bitmap.isRecycled() == false && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                setBitmap(bitmap);
                TextureManager.loadBitmap(state, bitmap);
                generationId = bitmap.getGenerationId();
                onBitmapChanged();
            }
        }
    }

    public void onBitmapChanged() {
        //current bitmap is on the texture
    }

    public void onBitmapRecycled() {
        //changed bitmap was uploaded again
    }

    public void setBitmap2(Bitmap bitmap) {
        this.bitmap = bitmap;
        setBitmapSize(bitmap);
    }


}
