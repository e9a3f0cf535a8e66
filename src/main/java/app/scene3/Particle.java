/*
 * Moves one pooled sprite along a simple ballistic path and fades it out. Each update damps
 * velocity by 0.98, pulls y down by 0.05 and writes the new position to the sprite. It then marks
 * the sprite's bounds dirty so the emitter rewrites that quad. Age and lifetime are counted in
 * update calls, and only setAlive starts a new life.
 */
package app.scene3;

public class Particle {
	protected SceneNode sprite;
	protected final ParticleEmitter emitter;
	protected boolean alive = true;
	protected float age = 0;
	protected float lifetime = 0;
	protected float x = 0;
	protected float y = 0;
	protected float z = 0;
	protected float velocityX = 0;
	protected float velocityY = 0;
	protected float velocityZ = 0;
	protected float fadeStart = 0.8f;

	public Particle(ParticleEmitter emitter, int index, float size) {
		this.emitter = emitter;
		sprite = emitter.getParticle(index);
		// Math.random gives [0,1), so one factor serves all three axes and a particle can come out
		// nearly invisible.
		float scale = (float) Math.random();
		sprite.setScaleX(scale);
		sprite.setScaleY(scale);
		sprite.setScaleZ(scale);
		sprite.setWidth(size);
		sprite.setHeight(size);
		randomizeVelocity();
	}
	
	private void randomizeVelocity(){
		velocityX = emitter.velocityXRange.next();
		velocityY = emitter.velocityYRange.next();
		velocityZ = emitter.velocityZRange.next();
	}

	public void reset() {
		setPosition(0, 0, 0);
	}

	public void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		randomizeVelocity();
		sprite.setX(this.x);
		sprite.setY(this.y);
		sprite.setZ(this.z);
		sprite.setAlpha(255.f);
	}

	public void setTexture(int color) {
		sprite.setAlphaRgba(color);
	}
	
	public void setAlive(boolean alive){
		// Only a real change acts, so reviving a particle that is already alive does not restart
		// its age.
		if(alive!=this.alive){
			sprite.setVisible(alive);
			this.alive = alive;
			if (this.alive) {
				age = 0;
				lifetime = 0 + emitter.lifetime*(0.0625f);
			}
		}
	}

	public boolean update(long currentMillis){
		velocityX *= 0.98f;
		x += velocityX;
		velocityY = (velocityY - 0.05f)*0.98f;
		y += velocityY;
		velocityZ *= 0.98f;
		z += velocityZ;
		
		sprite.setX(x);
		sprite.setY(y);
		sprite.setZ(z);
		updateSprite();

		age++;
		// With fadeStart 0.8 and lifetime 100, age 90 gives p = (0.9-0.8)/0.2 = 0.5 and alpha
		// 127.5. Before age 80, p is negative and alpha stays as set.
		float p = age / lifetime;
		// fade out over the last part of the lifetime
		p = (p - fadeStart) / (1 - fadeStart);
		if (p > 0) {
			sprite.setAlpha((1 - p) * 255);
		}
		
		if (age > lifetime) {
			setAlive(false);
			return false;
		}
		return true;
	}
	
	public boolean isAlive(){
		return alive;
	}
	
	protected void updateSprite(){
		sprite.markBoundsDirty();
	}
}
