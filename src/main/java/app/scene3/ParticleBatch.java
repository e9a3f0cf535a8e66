/*
 * Lends a fixed pool of hidden particle scene nodes to attached emitters and renders them in one
 * effect. Each node from the inherited particle storage starts in spritePool. Emitters take nodes
 * through obtainSprite and give them back through writeVertices when a particle expires. tick
 * advances the base effect and, once an atlas is set, every emitter. update draws through the base
 * class, with additive blending when the first emitter asks for it. The nested atlas maps frame
 * names to regions, and each region carries four UV corners that particles copy onto their
 * sprites.
 */
package app.scene3;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import render5.Vector2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParticleBatch extends ParticleEffect {
    private ArrayList<ParticleEmitter2> emitters = new ArrayList<>();
    private TextureAtlas atlas;
    /**
     * Free nodes; obtainSprite takes from the front and returned nodes are appended, so the pool
     * never holds more nodes than were handed out plus those not yet lent.
     */
    private ArrayList<SceneNode> spritePool = new ArrayList<>();
    public ParticleBatch(int particleCount, boolean isStatic) {
        super(particleCount, isStatic);
        // Starts with all particleCount nodes hidden and free, so emitters can draw from the pool
        // as soon as they are added.
        rebuildPool();
    }

    @Override
    public void tick() {
        super.tick();
        int i, l;
        // Emitters are only advanced once an atlas exists, because particles resolve their frames
        // through findRegion, which dereferences atlas.
        if(atlas != null)
        {
            l = emitters.size();
            for(i = 0; i < l; i++)
                emitters.get(i).update();
        }
    }

    /**
     * Returns a sprite to the free pool; Emission.update calls it for each expired particle before
     * that particle clears its reference.
     */
    public void writeVertices(SceneNode sprite)
    {
        spritePool.add(sprite);
    }

    public AtlasRegion findRegion(String name)
    {
        // A name with no region yields null; calling this before setAtlas throws.
        return atlas.getRegion(name);
    }

    /**
     * Detaches and drops every emitter, so they must be added again afterwards, then refills the
     * pool with every node hidden, including any node an emitter still held.
     */
    public void rebuildPool()
    {
        int i, l = emitters.size();
        for (i = 0; i < l; i++) {
            emitters.get(i).setRenderer(null);
        }
        emitters.clear();
        spritePool.clear();
        for (i = 0; i < particleCount; i++){
            SceneNode s = getParticle(i);
            s.setVisible(false);
            spritePool.add(s);
        }
    }

    public void emitAt(float x, float y){
        int i, l = emitters.size();
        for(i = 0; i < l; i++) {
            // Passing false keeps each new emission at exactly (x, y) instead of a random screen
            // point.
            emitters.get(i).spawn(x, y, false);
        }
    }

    /**
     * The parameter shadows the field, so the loop reads the caller's list and each entry goes
     * through addEmitter.
     */
    public void addEmitters(List<ParticleEmitter2> emitters) {
        int i;
        for (i = 0; i < emitters.size(); i++)
            addEmitter(emitters.get(i));
    }

    public void addEmitter(ParticleEmitter2 emitter) {
        emitters.add(emitter);
        // The back-reference lets the emitter's emissions obtain and return sprites and look up
        // atlas regions.
        emitter.setRenderer(this);
    }

    public void setAtlas(TextureAtlas atlas)
    {
        this.atlas = atlas;
    }

    /**
     * Shared by every batch; it holds the source and destination alpha factors read before
     * switching, so they can be restored after drawing.
     */
    private static int[] savedBlend = new int[2];
    @Override
    public void update() {
        // Only the first emitter's additiveBlend flag decides the blend mode for the whole batch.
        if(!emitters.isEmpty() && emitters.get(0).additiveBlend) {
            GLES20.glGetIntegerv(GLES20.GL_BLEND_SRC_ALPHA, savedBlend, 0);
            GLES20.glGetIntegerv(GLES20.GL_BLEND_DST_ALPHA, savedBlend, 1);
            // ONE, ONE adds each fragment onto what is already drawn, so overlapping particles
            // brighten.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        }
        super.update();
        if(!emitters.isEmpty() && emitters.get(0).additiveBlend) {
            GLES20.glBlendFunc(savedBlend[0], savedBlend[1]);
        }
    }

    /**
     * Returns null once every node is lent out, and callers then skip that spawn, so particleCount
     * caps the visible particles across all emitters.
     */
    public SceneNode obtainSprite()
    {
        if(!spritePool.isEmpty())
            return spritePool.remove(0);
        else
            return null;
    }

    public static class TextureAtlas
    {
        private HashMap<String, AtlasRegion> regions = new HashMap<>();
        public HashMap<String, AtlasRegion> getRegions()
        {
            return regions;
        }
        public AtlasRegion getRegion(String name)
        {
            return regions.get(name);
        }

        public void addRegion(String name, String path)
        {
            AtlasRegion region = new AtlasRegion();
            region.name = name;
            // The stored path is the given prefix followed by the name, for example "fx/" and
            // "spark" give "fx/spark".
            region.path = path + region.name;
            regions.put(name, region);
        }
    }

    public static class AtlasRegion
    {
        public Bitmap bitmap;
        public String path;
        public String name;
        /**
         * Four corners are always allocated, so setUvs and showFrame can index 0 to 3 without
         * checks.
         */
        public ArrayList<Vector2> uvs = new ArrayList<>();
        public AtlasRegion()
        {
            int i;
            for(i = 0; i < 4; i++)
            {
                Vector2 vector = new Vector2();
                uvs.add(vector);
            }
        }

        public void setUvs(int rWidth, int rHeight, int rPosX, int rPosY, int bWidth, int bHeight)
        {
            // For a 32x16 region at (64, 0) in a 256x128 bitmap: minX = 64/256 = 0.25, maxX =
            // 96/256 = 0.375, minY = 0, maxY = 16/128 = 0.125.
            float minX = (float)rPosX/(float)bWidth;
            float maxX = (float)(rWidth + rPosX)/(float)bWidth;
            float minY = (float)rPosY/(float)bHeight;
            float maxY = (float)(rHeight + rPosY)/(float)bHeight;

            // Corner order is max/min X alternating, with the maxY pair first; showFrame copies
            // them to setUv0 through setUv3 in this order.
            uvs.get(0).set(maxX, maxY);
            uvs.get(1).set(minX, maxY);
            uvs.get(2).set(maxX, minY);
            uvs.get(3).set(minX, minY);
        }
    }
}
