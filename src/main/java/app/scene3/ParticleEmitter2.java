/*
 * Runs particle emissions for one effect layer, driven by the public configuration curves. spawn
 * queues an Emission, reusing one from the pool when possible, and each update advances the live
 * emissions and moves the finished ones back to the pool. On its first update an Emission samples
 * per-emission ranges. It then spawns particles in proportion to rate times elapsed time, using
 * sprites from the ParticleBatch renderer, and hands sprites back as particles expire. Each
 * Particle samples its own start and delta values at activation, then evaluates the curves at its
 * normalized age every frame to move, fade, tint, scale, rotate and animate its sprite. The
 * renderer and the curves read here must be set before the first update, since they are
 * dereferenced without null checks.
 */
package app.scene3;

import android.os.SystemClock;

import particle.EmitterConfig;
import app.particle.MathUtils;
import screen.ScreenMetrics;
import widget.WidgetApp;

import java.util.ArrayList;
import java.util.List;

public class ParticleEmitter2 {
    /**
     * Scratch list so emissions are removed after the loop rather than while indexing it.
     */
    private ArrayList<Emission> finished = new ArrayList<>();
    private ArrayList<Emission> pool = new ArrayList<>();
    private ArrayList<Emission> emissions = new ArrayList<>();
    private ParticleBatch renderer;
    public boolean additiveBlend;
    private int particleCapacity;
    /**
     * Each ValueRange or ValueCurve yields low and high samples plus getScale over normalized
     * time; when isRelative() is false, the code treats the high sample as an absolute target and
     * subtracts the low sample to get a delta.
     */
    public EmitterConfig.ValueRange emitterDuration = null;
    public EmitterConfig.ValueCurve sizeCurve = null;
    public EmitterConfig.ValueRange emissionDuration = null;
    public EmitterConfig.ValueCurve particleLifetime = null;
    public EmitterConfig.ValueCurve emissionRate = null;
    public EmitterConfig.ValueCurve scaleX = null;
    public EmitterConfig.ValueCurve scaleY = null;
    public EmitterConfig.ValueCurve rotation = null;
    public EmitterConfig.ValueCurve spreadRadius = null;
    public EmitterConfig.ValueCurve angle = null;
    public EmitterConfig.ValueCurve velocityX = null;
    public EmitterConfig.ValueCurve velocityY = null;
    public EmitterConfig.ValueCurve opacity = null;
    public EmitterConfig.ColorCurve tint = null;
    public EmitterConfig.ValueRange offsetX = null;
    public EmitterConfig.ValueRange offsetY = null;
    public EmitterConfig.ValueCurve emissionX = null;
    public EmitterConfig.ValueCurve emissionY = null;
    public EmitterConfig.SpawnShape shape = null;
    public List<String> frameNames = null;
    public EmitterConfig.PlayMode playMode = EmitterConfig.PlayMode.single;
    /**
     * When set, emissions are never retired and re-run initialize whenever they go inactive, so
     * they keep emitting.
     */
    public boolean continuous = false;
    private String tag = "ParticleGDXEmitter";
    public ParticleEmitter2(int particleCapacity)
    {
        this.particleCapacity = particleCapacity;
    }

    public void update()
    {
        int i, l = emissions.size();
        for(i = 0; i < l; i++)
        {
            Emission e = emissions.get(i);
            // An emission stays only while active, awaiting its first update, or continuous; the
            // rest move to the pool.
            if(e.active || e.pending || continuous)
                emissions.get(i).update();
            else
                finished.add(e);
        }
        emissions.removeAll(finished);
        pool.addAll(finished);
        finished.clear();
    }

    public void spawn(final float x, final float y, final boolean randomOffset)
    {
        // The emission lists are unsynchronized, so calls from other threads post a Runnable that
        // repeats the call, and the lists are only touched from the thread isMainThread accepts.
        if(WidgetApp.isMainThread()) {
            Emission e;
            if (pool.isEmpty()) {
                // A new Emission preallocates particleCapacity particles, so reuse from the pool
                // avoids that cost.
                e = new Emission();
            } else
                e = pool.remove(0);
            // start only records the point and marks the emission pending; sampling happens on its
            // next update.
            e.start(x, y, randomOffset);
            emissions.add(e);
        }
        else
        {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    spawn(x, y, randomOffset);
                }
            };
            WidgetApp.getWidgetManager().post(r);
        }
    }

    public void setRenderer(ParticleBatch renderer)
    {
        this.renderer = renderer;
    }

    class Emission
    {
        /**
         * Milliseconds; update compares it with uptime differences.
         */
        public float duration = 1f;
        public boolean active = false;
        private ArrayList<Particle> finished = new ArrayList<>();
        private ArrayList<Particle> pool = new ArrayList<>();
        private ArrayList<Particle> particles = new ArrayList<>();
        private float startX = 0;
        private float startY = 0;
        private long startTime = 0;
        private long lastUpdate = 0;
        private long lastEmit = 0;
        /**
         * Set by start and cleared at the end of the next update; that update initializes the
         * emission and spawns at least one particle.
         */
        private boolean pending = false;
        private boolean randomOffset = false;
        /**
         * Spawn rate in particles per second, as a base plus a delta scaled by the rate curve.
         */
        private int spawnCountBase;
        private int spawnCountDelta;
        private int lifetimeBase;
        private int lifetimeDelta;
        private float offsetX;
        private float offsetXDelta;
        private float offsetY;
        private float offsetYDelta;

        public Emission()
        {
            for(int i = 0; i < particleCapacity; i++)
                pool.add(new Particle());
        }

        private void initialize(long time)
        {
            if(randomOffset){
                // Picks a random screen point relative to the centre in density units: with width
                // 1080, centerX 540 and density 3, 0..1080 minus 540 gives -540..540, and dividing
                // by 3 gives -180..180.
                startX = ((float)(Math.random()*ScreenMetrics.screenWidth - (double) ScreenMetrics.centerX)/ ScreenMetrics.rawDensity);
                startY = ((float)(Math.random()*ScreenMetrics.screenHeight - (double) ScreenMetrics.centerY)/ ScreenMetrics.rawDensity);
            }
            active = true;
            // Backdated by 16 ms so the first update sees non-zero elapsed time; at 60 per second
            // that gives round(60 × 0.016) = 1 particle.
            startTime = time - 16;
            lastUpdate = startTime;
            lastEmit = startTime;
            spawnCountBase = (int)emissionRate.newLowValue();
            spawnCountDelta = (int)emissionRate.newHighValue();
            // With low 10 and high 30 not relative, the delta becomes 20, so the rate runs from 10
            // to 30 across the curve.
            if(!emissionRate.isRelative())
                spawnCountDelta -= spawnCountBase;
            duration = emissionDuration.newLowValue();
            // An inactive lifetime curve gives a base of 0, while the delta is still sampled from
            // it.
            lifetimeBase = particleLifetime.active ? (int)particleLifetime.newLowValue() : 0;
            lifetimeDelta = (int)particleLifetime.newHighValue();
            if(!particleLifetime.isRelative())
                lifetimeDelta -= lifetimeBase;

            offsetX = emissionX.newLowValue();
            offsetXDelta = emissionX.newHighValue();
            if(!emissionX.isRelative())
                offsetXDelta -= offsetX;
            offsetY = emissionY.newLowValue();
            offsetYDelta = emissionY.newHighValue();
            if(!emissionY.isRelative())
                offsetYDelta -= offsetY;
        }

        public Emission start(float x, float y, boolean randomOffset)
        {
            startX = x;
            startY = y;
            this.randomOffset = randomOffset;
            pending = true;
            return this;
        }

        public void update()
        {
            long currentTime = SystemClock.uptimeMillis();

            int i, l;

            // && binds tighter than ||, so this reads as: inactive and pending, or inactive and
            // continuous.
            if(!active && pending || !active && continuous)
                initialize(currentTime);

            // Normalized emission progress, for example 500 ms elapsed of a 2000 ms duration gives
            // 0.25.
            float d = (float) (currentTime - startTime)/duration;

            float delta = (currentTime - lastUpdate)/1000f;

            // Rate per second times seconds since the last emit, rounded; base 20, delta 40 and
            // scale 0.5 give 40 per second, and 50 ms gives 2. Because lastEmit only advances when
            // something spawns, low rates accumulate: at 10 per second, 16 ms frames round to 0
            // until about 64 ms gives 1.
            int spawnCount = Math.round((spawnCountBase + spawnCountDelta* emissionRate.getScale(d))*((currentTime - lastEmit)/1000f));

            float eX = offsetX + offsetXDelta*emissionX.getScale(d);
            float eY = offsetY + offsetYDelta*emissionY.getScale(d);
            // These locals shadow the curve fields; they become the spawn-shape width and height
            // passed to activate.
            float emissionX = ScreenMetrics.scaleMedium(eX);
            float emissionY = ScreenMetrics.scaleMedium(eY);

            // Ensures the first update after start emits at least one particle even if the rate
            // rounds to zero.
            if(spawnCount == 0 && pending)
                spawnCount = 1;

            // Sampled once per frame, so all particles spawned in the same frame share one
            // lifetime.
            int lifetime = (int)(lifetimeBase + lifetimeDelta* particleLifetime.getScale(d));

            // New particles appear only within the emission duration, apart from the guaranteed
            // first one.
            if(d < 1f || pending)
            {
                for (i = 0; i < spawnCount; i++) {
                    // A spawn needs both a free Particle here and a free sprite from the batch; if
                    // either runs out, the remaining iterations spawn nothing.
                    if (!pool.isEmpty()) {
                        SceneNode sprite = renderer.obtainSprite();
                        if(sprite != null)
                        {
                            Particle p = pool.remove(0);
                            p.activate(currentTime, lifetime, sprite, startX, startY, emissionX, emissionY);
                            particles.add(p);
                        }
                    }
                }
                if(spawnCount != 0)
                    lastEmit = currentTime;
            }

            l = particles.size();
            for(i = 0; i < l; i++)
            {
                Particle p = particles.get(i);
                if(p.isAlive(currentTime))
                    p.update(currentTime, delta);
                else
                {
                    // The sprite goes back to the batch before deactivate hides it and drops the
                    // reference.
                    renderer.writeVertices(p.getSprite());
                    p.deactivate();
                    finished.add(p);
                }
            }

            particles.removeAll(finished);
            pool.addAll(finished);
            finished.clear();

            lastUpdate = currentTime;

            // The emission ends only once its duration has passed and every particle has expired;
            // the outer update then recycles it unless continuous.
            if(currentTime - startTime > duration)
                if(particles.isEmpty())
                    active = false;
            pending = false;
        }
    }

    class Particle{
        private SceneNode sprite;
        private long startTime = 0;
        public boolean active = false;
        public long lifetime = 1000;
        protected float radiusStart;
        protected float radiusDelta;
        protected float angleStart;
        protected float angleDelta;
        protected float opacityStart;
        protected float opacityDelta;
        protected float velocityXStart;
        protected float velocityXDelta;
        protected float velocityYStart;
        protected float velocityYDelta;
        protected float scaleXStart;
        protected float scaleXDelta;
        protected float scaleYStart;
        protected float scaleYDelta;
        protected float rotationStart;
        protected float rotationDelta;
        /**
         * -1 matches no frame, so the first showFrame after activation always applies UVs.
         */
        private int frameIndex = -1;

        public Particle()
        {

        }

        public SceneNode getSprite(){
            return sprite;
        }

        /**
         * Skips the lookup when the frame is unchanged; the name must exist in the atlas, or
         * region is null and the UV reads throw.
         */
        public void showFrame(int index){
            if(index != frameIndex) {
                ParticleBatch.AtlasRegion region = renderer.findRegion(frameNames.get(index));
                sprite.setUv0(region.uvs.get(0).x, region.uvs.get(0).y);
                sprite.setUv1(region.uvs.get(1).x, region.uvs.get(1).y);
                sprite.setUv2(region.uvs.get(2).x, region.uvs.get(2).y);
                sprite.setUv3(region.uvs.get(3).x, region.uvs.get(3).y);
                frameIndex = index;
            }
        }

        public void update(long currentTime, float delta)
        {
            // Normalized age: 0 at activation, reaching 1 when the lifetime ends.
            float d = (float)(currentTime - startTime)/lifetime;
            // The angle is sampled in degrees and converted for Math.cos and Math.sin.
            float a = (float) Math.toRadians(angleStart + angleDelta*angle.getScale(d));
            if(spreadRadius.active){
                // Radial speed times frame seconds gives this frame's displacement along the
                // angle, and it is added to the current position, so motion accumulates.
                float r = (radiusStart+radiusDelta*spreadRadius.getScale(d))*delta;
                float x = r*(float) Math.cos(a);
                float y = r*(float) Math.sin(a);
                float prevX = sprite.getX();
                sprite.setX(ScreenMetrics.scaleMedium(x)+prevX);
                float prevY = sprite.getY();
                sprite.setY(ScreenMetrics.scaleMedium(y)+prevY);
            }
            // Alpha comes straight from the opacity curve; opacityStart and opacityDelta are not
            // used here.
            float alpha = opacity.getScale(d);
            sprite.setAlpha(alpha*255);
            float[] t = tint.getColor(d);
            // Tint components in 0..1 become 0..255 channels, for example 0.5 gives 127.
            sprite.setAlphaRgba(255, (int) (255*t[0]), (int) (255*t[1]), (int) (255*t[2]));
            if(velocityX.isActive()){
                float vx = velocityX.getScale(d);
                float prevX = sprite.getX();
                // Velocity is in units per second, so multiplying by frame seconds keeps speed
                // independent of frame rate.
                sprite.setX(ScreenMetrics.scaleMedium((velocityXStart + velocityXDelta*vx)*delta) + prevX);
            }
            if(velocityY.isActive()){
                float vy = velocityY.getScale(d);
                float prevY = sprite.getY();
                sprite.setY(ScreenMetrics.scaleMedium((velocityYStart + velocityYDelta*vy)*delta) + prevY);
            }

            // Without an active Y scale, the sprite scales uniformly from the X curve.
            if(scaleY.active){
                float sx = ScreenMetrics.scaleMedium(scaleXStart+scaleXDelta*scaleX.getScale(d));
                float sy = ScreenMetrics.scaleMedium(scaleYStart+scaleYDelta*scaleY.getScale(d));
                sprite.setScale(sx, sy, 1);
            }
            else {
                float size = ScreenMetrics.scaleMedium(scaleXStart + scaleXDelta*scaleX.getScale(d));
                sprite.setScale(size,  size, 1);
            }
            if(rotation.active)
                sprite.setRotationZ(rotationStart+rotationDelta*rotation.getScale(d));
            switch(playMode){
                case animated:
                    // Maps age across the frames: 4 frames at d = 0.6 give index 2, and the clamp
                    // holds d ≥ 1 on the last frame.
                    int i = (int) (d*frameNames.size());
                    i = Math.min(i, frameNames.size() - 1);
                    showFrame(i);
                    break;
            }
        }

        /**
         * width and height are the emission sizes computed in Emission.update; an already active
         * particle ignores the call.
         */
        public void activate(long startTime, long lifetime, SceneNode sprite, float startX, float startY, float width, float height)
        {
            if(!active) {
                this.sprite = sprite;
                sprite.setVisible(false);
                this.sprite.setWidth(1);
                this.sprite.setHeight(1);
                // Resets the colour so a reused sprite does not keep the previous particle's tint.
                this.sprite.setAlphaRgba(0xFFFFFFFF);
                active = true;
                this.startTime = startTime;
                this.lifetime = lifetime;
                frameIndex = -1;
                sprite.setVisible(true);
                if(spreadRadius.active) {
                    this.radiusStart = spreadRadius.newLowValue();
                    this.radiusDelta = spreadRadius.newHighValue();
                    if(!spreadRadius.isRelative())
                        radiusDelta = radiusDelta - radiusStart;
                }
                this.angleStart = angle.newLowValue();
                this.angleDelta = angle.newHighValue();
                if(!angle.isRelative())
                    angleDelta = angleDelta - angleStart;

                this.opacityStart = opacity.newLowValue();
                this.opacityDelta = opacity.newHighValue()-opacityStart;

                if(velocityX.active) {
                    this.velocityXStart = velocityX.newLowValue();
                    this.velocityXDelta = velocityX.newHighValue();
                    if(!velocityX.isRelative())
                        velocityXDelta = velocityXDelta - velocityXStart;
                }

                if(velocityY.active) {
                    this.velocityYStart = velocityY.newLowValue();
                    this.velocityYDelta = velocityY.newHighValue();
                    if(!velocityY.isRelative())
                        velocityYDelta = velocityYDelta - velocityYStart;
                }

                if(offsetX.isActive())
                    sprite.setX(ScreenMetrics.scaleMedium(offsetX.newLowValue())+startX);
                if(offsetY.isActive())
                    sprite.setY(ScreenMetrics.scaleMedium(offsetY.newLowValue())+startY);

                this.scaleXStart = scaleX.newLowValue();
                this.scaleXDelta = scaleX.newHighValue();
                if(!scaleX.isRelative()) {
                    scaleXDelta = scaleXDelta - scaleXStart;
                }
                if(scaleY.active) {
                    scaleYStart = scaleY.newLowValue();
                    scaleYDelta = scaleY.newHighValue();
                    if(!scaleY.isRelative())
                        scaleYDelta = scaleYDelta - scaleYStart;

                    float sx = ScreenMetrics.scaleMedium(scaleXStart+scaleXDelta*scaleX.getScale(0));
                    float sy = ScreenMetrics.scaleMedium(scaleYStart+scaleYDelta*scaleY.getScale(0));
                    sprite.setScale(sx, sy, 1);
                }
                else {
                    float s = ScreenMetrics.scaleMedium(scaleXStart+scaleXDelta*scaleX.getScale(0));
                    sprite.setScale(s, s, 1);
                }
                if(rotation.active) {
                    rotationStart = rotation.newLowValue();
                    rotationDelta = rotation.newHighValue();
                    if(!rotation.isRelative())
                        rotationDelta = rotationDelta - rotationStart;
                    float r = rotationStart+rotationDelta*rotation.getScale(0);
                    sprite.setRotationZ(r);
                }
                else
                    sprite.setRotationZ(0);
                // Pick the start offset inside the spawn shape
                float x = 0;
                float y = 0;
                // Picks the start offset inside the spawn shape; any other shape leaves it at the
                // start point.
                switch(shape.shape) {
                    case ellipse:
                        float rx = width/2;
                        float ry = height/2;
                        // A zero width or height skips the ellipse, leaving the offset at 0.
                        if(rx != 0 && ry != 0){
                            float ratio = rx/ry;
                            float cx, cy;
                            if(!shape.edges)
                                do{
                                    cx = MathUtils.randomFloat(width) - rx;
                                    cy = MathUtils.randomFloat(width) - rx;
                                } while (!((cx*cx + cy*cy) <= (rx*rx)));
                            else{
                                float angle;
                                // Edge mode puts the point on the rim: top draws negative angles,
                                // bottom positive ones, and any other side the full 0 to 360
                                // range.
                                switch(shape.side){
                                    case top:
                                        angle = -MathUtils.randomFloat(179);
                                        break;
                                    case bottom:
                                        angle = MathUtils.randomFloat(179);
                                        break;
                                    default:
                                        angle = MathUtils.randomFloat(360);
                                }

                                float cosX = MathUtils.cos(angle);
                                float sinX = MathUtils.sin(angle);
                                cx = (rx)*cosX;
                                cy = (rx)*sinX;
                            }
                            x += cx;
                            y += cy/ratio;
                        }
                        break;
                    case square:
                        // Uniform over a width by height box centred on the start point.
                        x += MathUtils.randomFloat(width) - width/2;
                        y += MathUtils.randomFloat(height) - height/2;
                        break;
                }
                // Offsets are scaled through scaleMedium like the other distances, then placed
                // relative to the emission start.
                sprite.setPosition(ScreenMetrics.scaleMedium(x) + startX, ScreenMetrics.scaleMedium(y) + startY, 0);
                switch(playMode)
                {
                    case single:
                    case animated:
                        // single and animated both begin on the first frame; random fixes one
                        // frame for the particle's whole life.
                        showFrame(0);
                        break;
                    case random:
                        int i = (int) Math.floor(Math.random() * frameNames.size());
                        showFrame(i);
                        break;
                }
            }
        }

        public boolean isAlive(long currentTime){
            // Alive while less than lifetime milliseconds have passed since activation.
            return startTime + lifetime > currentTime;
        }

        public void deactivate()
        {
            if(active) {
                active = false;
                sprite.setVisible(false);
                // The sprite was already returned to the batch, so this particle must not touch it
                // again.
                sprite = null;
            }
        }
    }
}
