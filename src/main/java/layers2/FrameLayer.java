/*
 * Sets up a ParticleBatch whose emitters come from a list parsed from the resource at
 * config.extraPathAlt, with all of their frame images packed into one texture atlas. Construction
 * parses the emitters and registers each frame name of each emitter as an atlas region under the
 * list's directory. It then hands the emitters, the atlas regions and the AtlasTexture to the
 * batch. The atlas image is built later, when the texture asks its provider for a bitmap: each
 * frame is decoded, laid out in a single row and given its UVs, and the builder is passed to the
 * batch again. A blend label chosen from the first emitter is then applied to the config.
 */
package layers2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import app.scene3.ParticleBatch;
import app.scene3.ParticleEmitter2;
import app.theme.effect.ThemeLoader;
import blend.BlendConfig;
import particle.EmitterConfig;
import render.layer.LayerConfig;
import render.layer.LayerGroup;
import render.layer.LayerRenderer;
import render4.CallbackTexture;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class FrameLayer extends LayerRenderer {
    /**
     * A texture whose bitmap is produced on demand from the regions collected in builder, where
     * renderer is the batch that receives the finished atlas.
     */
    public class AtlasTexture extends CallbackTexture {
        private ParticleBatch.TextureAtlas builder;
        private ParticleBatch renderer;

        public AtlasTexture(ParticleBatch batch) {
            this.builder = new ParticleBatch.TextureAtlas();
            this.renderer = batch;
            this.setProvider(new CallbackTexture.BitmapProvider() {
                // Packs all frame bitmaps side by side into one atlas bitmap
                @Override
                public Bitmap getBitmap() {
                    // Two passes run over the same unmodified map. The first decodes each frame,
                    // sums the widths and keeps the tallest height; the second draws the frames
                    // left to right and sets their UVs. For example, frames of 32x32 and 64x48
                    // give a 96x48 atlas, and whichever frame comes second is drawn at x 32.
                    HashMap<String, ParticleBatch.AtlasRegion> regions = AtlasTexture.this.builder.getRegions();
                    int offsetX = 0;
                    InputStream stream = null;
                    int totalWidth = 0;
                    int maxHeight = 0;
                    for(ParticleBatch.AtlasRegion region : regions.values()) {
                        try {
                            stream = FrameLayer.this.loader.openResource(region.path, FrameLayer.this.getHost().isRecording());
                            // A missing resource leaves that region without a bitmap, so the
                            // second pass skips it and it gets no UVs.
                            if(stream != null) {
                                region.bitmap = BitmapFactory.decodeStream(stream);
                                totalWidth += region.bitmap.getWidth();
                                maxHeight = Math.max(maxHeight, region.bitmap.getHeight());
                            }
                        }
                        catch(Exception exception) {
                            exception.printStackTrace();
                        }
                        finally {
                            if(stream != null) {
                                try {
                                    stream.close();
                                }
                                catch(Exception closeException) {
                                    closeException.printStackTrace();
                                }
                            }
                        }
                    }

                    // When nothing was decoded there is no atlas to build, and null is returned.
                    if(totalWidth <= 0 || maxHeight <= 0) {
                        return null;
                    }
                    Bitmap bitmap = Bitmap.createBitmap(totalWidth, maxHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    for(ParticleBatch.AtlasRegion region : regions.values()) {
                        if(region.bitmap != null) {
                            canvas.drawBitmap(region.bitmap, offsetX, 0.0f, null);
                            region.setUvs(region.bitmap.getWidth(), region.bitmap.getHeight(), offsetX, 0, totalWidth, maxHeight);
                            offsetX += region.bitmap.getWidth();
                            // Each source bitmap is freed right after it is copied into the atlas.
                            region.bitmap.recycle();
                            region.bitmap = null;
                        }
                    }

                    AtlasTexture.this.renderer.setAtlas(AtlasTexture.this.builder);
                    return bitmap;
                }
            });
        }

        public ParticleBatch.TextureAtlas getBuilder() {
            return this.builder;
        }

        @Override
        public void update() {
            super.update();
        }
    }

    /**
     * The directory part of config.extraPathAlt, used as the prefix for frame paths.
     */
    private String baseDirectory;
    private AtlasTexture atlas;
    private ThemeLoader loader;

    public FrameLayer(ThemeLoader loader, LayerGroup host, LayerConfig config) {
        super(host, config);
        this.loader = loader;
        // For example, "themes/a/frames.json" gives "themes/a", and a path with no slash gives an
        // empty string. This must be set before initFrames, which builds region paths from it.
        if(config.extraPathAlt.lastIndexOf("/") != -1) {
            this.baseDirectory = config.extraPathAlt.substring(0, config.extraPathAlt.lastIndexOf("/"));
        }
        else {
            this.baseDirectory = "";
        }

        this.setLayer(new ParticleBatch(100, true));
        this.initFrames(config);
    }

    public void addFramesToAtlas(List<ParticleEmitter2> emitters, AtlasTexture atlasTexture) {
        for(int i = 0; i < emitters.size(); ++i) {
            ParticleEmitter2 emitter = emitters.get(i);
            for(int j = 0; j < emitter.frameNames.size(); ++j) {
                // Each frame is registered under its name, with the directory plus the separator
                // as its path prefix.
                atlasTexture.getBuilder().addRegion(emitter.frameNames.get(j), this.baseDirectory + File.separator);
            }
        }
    }

    public void initFrames(LayerConfig config) {
        List<ParticleEmitter2> emitters = this.readFrameList(config.extraPathAlt);
        ParticleBatch batch = (ParticleBatch)this.getLayer();
        // A null list means parsing failed, so the batch only has its pool rebuilt and gets no
        // atlas or emitters.
        if(emitters != null) {
            this.atlas = new AtlasTexture(batch);
            batch.rebuildPool();
            this.addFramesToAtlas(emitters, this.atlas);
            batch.addEmitters(emitters);
            batch.setAtlas(this.atlas.getBuilder()); batch.setTexture(this.atlas);
            // The label GL_ONE,GL_ONE is used only when the first emitter is additive. An empty
            // list or a non-additive first emitter clears the label, and BlendConfig.apply then
            // reads the config.
            if(emitters.size() <= 0) {
                config.label = "";
            }
            else if(emitters.get(0).additiveBlend) {
                config.label = "GL_ONE,GL_ONE";
            }
            else {
                config.label = "";
            }
        }
        else {
            batch.rebuildPool();
            config.label = "";
        }

        BlendConfig.apply(config);
    }

    @Override
    public void onTouchPoint(float x, float y) {
        ((ParticleBatch)this.getLayer()).emitAt(x, y);
    }

    /**
     * Parses the list through the host's settings loader, and any exception is printed and turned
     * into null.
     */
    private List<ParticleEmitter2> readFrameList(String path) {
        try {
            return EmitterConfig.parse(this.getHost().getSettings().openResource(path, this.getHost().isRecording()));
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }
}
