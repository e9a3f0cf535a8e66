/*
 * Fills the layer with drifting round particles. The emitter count is derived from repeatX and
 * repeatY, colours come from config.indices, and a white dot texture is drawn on demand unless a
 * mask path is set. Each particle sways along a sine around a random base x, moves by speed on y
 * at each update, and fades in and then out over its lifetime. Draw keeps the screen width current
 * for new particles, and pause and resume switch the emit rate between 0 and repeatX.
 */
package layers2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.baidu.facemoji.glframework.theme.Layer;

import app.render.AbstractDrawer;
import app.scene3.TimedParticleEmitter;
import render.RenderFrame;
import render.layer.LayerConfig;
import render.layer.LayerGroup;
import render.layer.LayerRenderer;
import render4.CallbackTexture;
import screen.ScreenMetrics;

public class ParticleLayer extends LayerRenderer {
    class ParticleEmitter extends TimedParticleEmitter {
        class Particle extends app.scene3.Particle {
            private float baseX;
            private float rotationSpeed;
            private double t;

            public Particle(app.scene3.ParticleEmitter emitter, int index, float size) {
                super(emitter, index, size);
                this.t = 0.0;
            }

            @Override
            public void reset() {
                // On respawn, base x is random across the last seen frame width and y is random in
                // [0, 15), held in rotationSpeed. Scale is random in [0.1, 0.4), and alpha starts
                // at 0.
                this.baseX = ((float)(Math.random() * ParticleLayer.this.screenWidth));
                this.rotationSpeed = ((float)(Math.random() * 15.0));
                this.setPosition(this.baseX, this.rotationSpeed, 0.0f);
                float scale = ((float)(Math.random() * 0.3f + 0.1f));
                this.sprite.setScaleX(scale);
                this.sprite.setScaleY(scale);
                this.sprite.setAlpha(0.0f);
            }

            @Override
            public boolean update(long time) {
                // The particle moves one step per call, so speed and the phase step apply per
                // update rather than per unit of time.
                this.x = this.baseX + ((float)(Math.sin(this.t) * ParticleLayer.this.amplitude));
                this.y += ParticleLayer.this.speed;
                this.t += 0.03490658503988659 * ParticleLayer.this.frequency;
                this.sprite.setX(this.x);
                this.sprite.setY(this.y);
                this.sprite.markDirty();
                this.age += 1.0f;
                // Fades in until 70% of the lifetime, then fades out
                float fade = (this.age / this.lifetime - 0.7f) / 0.3f;
                float currentAlpha = this.sprite.getAlpha();
                float alpha;
                if(fade > 0.0f) {
                    alpha = 255.0f * (1.0f - fade);
                }
                else {
                    alpha = 0.07f * (255.0f - currentAlpha) + currentAlpha;
                }

                this.sprite.setAlpha(alpha);
                // age grows by one per update, so lifetime counts updates, and once age passes it
                // the particle is marked dead.
                if(this.age > this.lifetime) {
                    this.setAlive(false);
                    return false;
                }
                return true;
            }
        }

        public ParticleEmitter(int count, float delay, int repeatX, int repeatY) {
            super(count, delay, repeatX, repeatY);
        }

        private Bitmap createDotBitmap() {
            // The side length is particleSize rounded to even pixels, and the white anti-aliased
            // circle is inset from the bitmap edge by a scaled 2 units.
            int size = ScreenMetrics.toEvenPixels(ParticleLayer.this.particleSize);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            float radius = size / 2.0f;
            canvas.drawCircle(radius, radius, radius - ScreenMetrics.scaleMedium(2.0f), paint);
            return bitmap;
        }

        @Override
        public app.scene3.Particle createParticle(int index) {
            return new Particle(this, index, ScreenMetrics.toEvenPixels(ParticleLayer.this.particleSize));
        }

        public void initRenderer() {
            // The provider defers building the dot bitmap until the texture requests it.
            this.setTexture(new CallbackTexture(new CallbackTexture.BitmapProvider() {
                @Override
                public Bitmap getBitmap() {
                    return ParticleEmitter.this.createDotBitmap();
                }
            }));
        }
    }

    private LayerConfig layerConfig;
    private float amplitude;
    private ParticleEmitter particles;
    private float screenWidth;
    private float speed;
    private float frequency;
    private float particleSize;

    public ParticleLayer(LayerGroup host, LayerConfig config) {
        super(host, config);
        this.amplitude = 30.0f;
        this.speed = 0.7f;
        this.frequency = 1.0f;
        // The width default stays in use until the first draw, while the other defaults are
        // replaced by config values just below.
        this.screenWidth = 1080.0f;
        this.particleSize = 40.0f;
        this.layerConfig = config;
        this.amplitude = Layer.getValue(config.config.amplitude);
        this.speed = Layer.getValue(this.layerConfig.config.speed);
        this.frequency = this.layerConfig.config.snakeSpeed;
        this.particleSize = Layer.getValue(this.layerConfig.config.size);
        // For example, repeatX 50 and repeatY 30 give a count of ceil(1.5) = 2.
        this.particles = new ParticleEmitterLayer(this, ((int)Math.ceil(config.repeatX * config.repeatY / 1000.0f)), 0.0f, config.repeatX, config.repeatY);
        this.particles.setColors(config.indices);
        // When a mask path is set, no dot texture is installed here.
        if(config.maskPath == null || config.maskPath.length() == 0) {
            this.particles.initRenderer();
        }

        this.setLayer(this.particles);
    }

    @Override
    public void draw(AbstractDrawer drawer, RenderFrame frame) {
        super.draw(drawer, frame);
        this.screenWidth = frame.width;
    }

    @Override
    public void onPause() {
        this.particles.setEmitRate(0);
    }

    @Override
    public void onResume() {
        this.particles.setEmitRate(this.layerConfig.repeatX);
    }
}
