/*
 * Manages a fixed pool of particle nodes held in a ParticleEffect child. start() applies a preset
 * chosen by the type string and then builds the pool. Each update() moves nodes whose Particle has
 * stopped or finished into readyNodes and, for ordinary emitters, spawns at most one particle per
 * spawn interval. emitOne() pairs the first ready node with a freshly randomized Particle and
 * makes that Particle the node's parent. aliveCount rises in emitOne() and falls when a particle
 * is stopped, and stepEmission() and emitAll() emit on demand for emitters whose update() never
 * spawns.
 */
package particle;

import java.util.ArrayList;

import app.random.RandomHelper;
import app.scene3.ParticleEffect;
import app.scene3.SceneNode;
import app.scene3d.Drawable2;
import app.scene3d.ViewContainer;
import app.script3.ScreenUnits;
import render5.Color4;
import render5.Texture;

public class ParticleEmitter extends ViewContainer {

	private String type;
	private ParticleEffect nodeGroup;
	/**
	 * aliveCount counts particles handed out and not yet stopped; update() spawns only while it is
	 * below maxParticles. spawnTimer counts calls between emissions and is shared by update() and
	 * stepEmission().
	 */
	private int maxParticles, spawnTimer, aliveCount;
	private int spawnInterval, spawnBurst;
	private float spawnChance;
	private int particleLife;
	private float lifeVariance;
	private float velocityXMin, velocityXMax;
	private float velocityYMin, velocityYMax;
	private float velocityZMin, velocityZMax;
	private int fadeInFrames, fadeOutFrames;
	private float width, height, widthVariance, heightVariance;
	/**
	 * square makes each particle's height equal to its randomized width. flipAlternate turns
	 * odd-indexed nodes 180 degrees about Z while they are checked for reuse.
	 */
	private boolean square, flipAlternate;
	private float scaleMin, scaleMax;
	private float finalScaleMin, finalScaleMax;
	private float accelerationX, accelerationXVariance;
	private float accelerationY, accelerationYVariance;
	private float accelerationZ, accelerationZVariance;
	private float spinXMin, spinYMin, spinZMin;
	private float spinXMax, spinYMax, spinZMax;
	private float initialXMin, initialXMax;
	private float initialYMin, initialYMax;
	private float initialZMin, initialZMax;
	private float angleMin, angleMax;
	/**
	 * Nodes free to receive a new particle, taken from the front by emitOne(). queueFreeNodes()
	 * and releaseAll() skip nodes already listed, so no node is queued twice.
	 */
	private ArrayList<SceneNode> readyNodes;
	private boolean started, groupFlag, cullOffscreen;
	/**
	 * boosterMode selects the steering acceleration in createParticle() and the stop-at-origin
	 * ending. Like staticEmitter, it also turns off timed spawning in update().
	 */
	private boolean boosterMode, staticEmitter;
	@SuppressWarnings("unused")
	private float unusedW0, unusedX0;
	private int alphaMin, alphaMax;

	private Color4 startColor, endColor;
	private float kickMin, kickMax;

	/**
	 * Read once when the class loads; every preset sizes and places particles from these values.
	 */
	private static int screenWidth = ScreenUnits.getScreenWidth();
	private static int screenHeight = ScreenUnits.getScreenHeight();

	/**
	 * Only stores settings; nothing is built until start() or ensureGroup(). A maxParticles of 0
	 * lets the chosen preset supply its own count.
	 */
	public ParticleEmitter(String type, int maxParticles) {
		super();
		this.type = type;
		this.maxParticles = maxParticles;
		this.spawnInterval = 0;
		this.spawnChance = 1f;

		this.particleLife = 0;
		this.lifeVariance = 0f;
		this.velocityXMin = 0f;
		this.velocityXMax = 0f;
		this.velocityYMin = 0f;
		this.velocityYMax = 0f;
		this.velocityZMin = 0f;
		this.velocityZMax = 0f;
		this.fadeInFrames = 0;
		this.fadeOutFrames = 0;

		this.width = 0f;
		this.height = 0f;
		this.scaleMin = 1f;
		this.scaleMax = 0f;
		this.finalScaleMin = 1f;
		this.finalScaleMax = 0f;

		this.accelerationX = 0f;
		this.accelerationY = 0f;
		this.accelerationZ = 0f;
		this.spinXMin = 0f;
		this.spinYMin = 0f;
		this.spinZMin = 0f;
		this.spinXMax = 0f;
		this.spinYMax = 0f;
		this.spinZMax = 0f;
		this.angleMin = 0f;
		this.angleMax = 0f;

		this.startColor = new Color4(255, 255, 255, 0);
		this.endColor = new Color4(255, 255, 255, 0);

		this.width = 40f;
		this.widthVariance = 0f;
		this.height = 40f;
		this.heightVariance = 0f;
		this.square = false;
		this.flipAlternate = false;
		this.aliveCount = 0;
		this.nodeGroup = null;
		this.initialXMin = 0f;
		this.initialXMax = 0f;
		this.initialYMin = 0f;
		this.initialYMax = 0f;
		this.initialZMin = 0f;
		this.initialZMax = 0f;
		this.alphaMin = 0;
		this.alphaMax = 0;
		this.spawnBurst = 0;

		this.readyNodes = new ArrayList<SceneNode>();
		this.cullOffscreen = true;

		this.groupFlag = false;

		this.staticEmitter = false;
		this.boosterMode = false;

		this.accelerationXVariance = 0f;
		this.accelerationYVariance = 0f;
		this.accelerationZVariance = 0f;
	}

	/**
	 * Creates the node group once, sized to maxParticles. It then hides the group, restarts the
	 * spawn timer and sets every node's alpha to 0 so no stale particle shows.
	 */
	private void createGroup() {

		if (this.nodeGroup == null) {
			this.nodeGroup = new ParticleEffect(maxParticles);
			this.nodeGroup.setGroupFlag(this.groupFlag);
			this.addChild(this.nodeGroup);
		}
		this.nodeGroup.setVisible(Boolean.FALSE);

		this.spawnTimer = 0;
		for (int i = 0; i < maxParticles; i++) {
			nodeGroup.getParticle(i).setAlpha(0);
		}
	}

	/**
	 * Picks the preset by exact type string; any other string leaves the settings as the
	 * constructor and setters left them. Presets overwrite the fields they touch, so setters for
	 * those fields only take effect when called after start().
	 */
	private void applyPreset() {
		if (type.equals("halo")) {
			presetHalo();
		} else if (type.equals("fadinglight_default")) {
			presetFadingLightDefault();
		} else if (type.equals("fadinglight_white")) {
			presetFadingLightWhite();
		} else if (type.equals("fadinglight_blue")) {
			presetFadingLightBlue();
		} else if (type.equals("star")) {
			presetStar();
		} else if (type.equals("heart")) {
			presetHeart();
		} else if (type.equals("dandelion")) {
			presetDandelion();
		} else if (type.equals("emitter")) {
			presetEmitter();
		} else if (type.equals("flowerdropping")) {
			presetFlowerDropping();
		} else if (type.equals("dropping")) {
			presetDropping();
		} else if (type.equals("booster")) {
			presetBooster();
		}
	}

	/**
	 * Particles start past the negative-y edge, spread across twice the screen width, and
	 * accelerate toward positive y. On an 800 by 600 screen, x ranges from -800 to 800 and y from
	 * -450 to -360. Culling is off because they start outside the screen; each alpha is drawn
	 * between 100 and 255.
	 */
	private void presetBooster() {
		if (maxParticles == 0)
			maxParticles = 100;

		this.spawnChance = 1f;
		this.spawnInterval = 0;

		this.particleLife = 1800;

		this.accelerationY = .5f;
		this.accelerationYVariance = .1f;

		this.initialXMin = -screenWidth / 2 * 2;
		this.initialXMax = screenWidth / 2 * 2;
		this.initialYMin = -screenHeight / 2 * 1.5f;
		this.initialYMax = -screenHeight / 2 * 1.2f;

		this.cullOffscreen = false;
		this.boosterMode = true;

		this.square = true;
		this.width = 32f;
		this.widthVariance = .5f;
		this.alphaMin = 100;
		this.alphaMax = 255;
	}

	/**
	 * Particles start on the positive-y edge, spread a quarter wider than the screen, and drift
	 * under a small negative y acceleration. They live 600 frames with a life variance of 0.25.
	 */
	private void presetDropping() {
		if (this.maxParticles == 0)
			maxParticles = 25;
		this.spawnChance = 1f;
		this.spawnInterval = 0;

		this.fadeInFrames = 60;
		this.fadeOutFrames = 60;

		this.particleLife = 60 * 10;
		this.lifeVariance = .25f;

		this.accelerationY = -.0125f;

		this.initialYMin = screenHeight / 2;
		this.initialYMax = screenHeight / 2;

		this.initialXMin = -screenWidth / 2 * 1.25f;
		this.initialXMax = screenWidth / 2 * 1.25f;

		this.cullOffscreen = true;

		this.kickMin = .5f;
		this.kickMax = .25f;
	}

	/**
	 * Every particle starts at the same x, a quarter screen-width beyond the negative-x edge. It
	 * moves with positive x and y velocity while acceleration bends it toward positive x and
	 * negative y. Culling is off because particles begin outside the screen.
	 */
	private void presetFlowerDropping() {
		if (maxParticles == 0)
			this.maxParticles = 500;
		this.groupFlag = true;
		this.spawnChance = 1f;
		this.spawnInterval = 0;
		this.startColor.alpha = 0; 
		this.endColor.alpha = 0;

		fadeInFrames = 60;
		fadeOutFrames = 60;

		this.particleLife = 60 * 5;
		this.lifeVariance = .25f;

		this.velocityXMin = 1; 
		this.velocityXMax = 2;

		this.velocityYMin = 1; 
		this.velocityYMax = 2;

		this.accelerationX = .0125f;
		this.accelerationY = -.025f;

		this.width = 128;

		this.square = true;

		this.initialZMin = -100f; 
		this.initialZMax = 100f;

		this.initialYMin = -screenHeight / 2 * .5f;
		this.initialYMax = screenHeight / 2;

		this.initialXMin = -screenWidth / 2 * 1.25f;
		this.initialXMax = -screenWidth / 2 * 1.25f; 

		this.spinXMin = .5f;
		this.spinXMax = 1f;

		this.spinYMin = .5f;
		this.spinYMax = 1f;

		this.cullOffscreen = false;
	}

	/**
	 * A static emitter: update() never spawns, so particles appear only through stepEmission() or
	 * emitAll(). With interval 0 and burst 1, that is one particle per stepEmission() call.
	 */
	private void presetEmitter() {
		if (this.maxParticles == 0)
			maxParticles = 500;
		this.spawnInterval = 0;
		this.spawnChance = 1f;
		
		this.startColor.alpha = 255; 
		this.endColor.alpha = 0;
		
		this.particleLife = 30;
		
		this.spawnBurst = 1;
		this.staticEmitter = true;
	}

	/**
	 * Large square particles, 40% of the screen width before variance (320 on an 800-wide screen).
	 * They are placed anywhere on screen and spawned with a 5% chance per attempt.
	 */
	private void presetHalo() {
		if (this.maxParticles == 0)
			maxParticles = 12;
		this.spawnChance = .05f;
		this.startColor.alpha = 0;
		this.endColor.alpha = 0;
		
		this.particleLife = 60 * 3;
		this.lifeVariance = .3f;

		this.velocityYMin = 0f;
		this.velocityYMax = 1.5f;

		this.initialXMin = -screenWidth / 2f;
		this.initialXMax = screenWidth / 2f;
		this.initialYMin = -screenHeight / 2f;
		this.initialYMax = screenHeight / 2f;

		this.fadeInFrames = 60;
		this.fadeOutFrames = 60;

		this.kickMin = 1f;
		this.kickMax = .75f;

		this.height = (int) (screenWidth * .4f);
		this.width = height;
		
		this.widthVariance = .5f;
		this.heightVariance = .5f;

		this.square = true;
	}

	/**
	 * Reuses the halo settings, then shrinks the particles and zeroes kicks and y speed.
	 * maxParticles is set before presetHalo() runs, so the default of 20 beats the halo's 12.
	 */
	private void presetStar() {
		if (this.maxParticles == 0)
			maxParticles = 20;
		presetHalo();

		this.height = (int) (screenWidth * .06f);
		this.width = height;
		this.kickMin = 0;
		this.kickMax = 0;
		this.velocityYMin = 0;
		this.velocityYMax = 0;
	}

	private void presetFadingLightBlue() {
		presetFadingLightDefault();

	}

	/**
	 * Sets the count before delegating so the default of 1 is kept, then shortens life to 30
	 * frames.
	 */
	private void presetFadingLightWhite() {
		if (this.maxParticles == 0)
			maxParticles = 1;
		presetFadingLightDefault();
		this.particleLife = 30;
	}

	/**
	 * Full-screen particles emitted every 24 updates, each lasting 156 frames: 48 fading in, 60
	 * held and 48 fading out.
	 */
	private void presetFadingLightDefault() {
		if (this.maxParticles == 0)
			maxParticles = 2;
		this.width = screenWidth;
		this.height = screenHeight;
		this.startColor.alpha = 0;
		this.endColor.alpha = 0;
		this.spawnInterval = 24;
		this.particleLife = 156;
		this.fadeInFrames = 48;
		this.fadeOutFrames = 48;
		this.flipAlternate = true;
	}

	private void presetHeart() {
		if (this.maxParticles == 0)
			maxParticles = 15;

		this.angleMin = -15f;
		this.angleMax = 15f;

		this.startColor.alpha = 0;
		this.endColor.alpha = 0;
		
		this.particleLife = 60 * 4;
		this.lifeVariance = .3f;
		this.initialXMin = -screenWidth / 2f;
		this.initialXMax = screenWidth / 2f;
		this.initialYMin = -screenHeight / 2f;
		this.initialYMax = screenHeight / 2f;
		this.velocityXMin = -2f;
		this.velocityXMax = 2f;
		this.velocityYMin = 1f;
		this.velocityYMax = 4f;

		this.fadeInFrames = 30;
		this.fadeOutFrames = 30;
		this.height = (int) (screenWidth * .2f);
		this.width = height;
		this.widthVariance = .75f;
		this.heightVariance = .75f;

		this.square = true;
	}

	/**
	 * Starts particles in the negative-x half of the screen, moving toward positive x with a
	 * random y drift either way.
	 */
	private void presetDandelion() {
		if (this.maxParticles == 0)
			maxParticles = 30;

		this.angleMin = -30f;
		this.angleMax = 30f;

		this.startColor.alpha = 0;
		this.endColor.alpha = 0;

		this.particleLife = 60 * 3;
		this.lifeVariance = .3f;

		this.initialXMin = (-screenWidth / 2f);
		this.initialXMax = 0;
		this.initialYMin = (-screenHeight / 2f);
		this.initialYMax = screenHeight / 2f;

		this.velocityXMin = 1f;
		this.velocityXMax = 4f;
		this.velocityYMin = -1.5f;
		this.velocityYMax = 1.5f;

		this.fadeInFrames = 30;
		this.fadeOutFrames = 30;

		this.height = (int) (screenWidth * .15f);
		this.width = height;
		this.widthVariance = .5f;
		this.heightVariance = .5f;

		this.square = true;
	}

	/**
	 * Walks the whole pool and queues each node that tryReleaseNode() frees; nodes still running
	 * wait for a later update.
	 */
	private void queueFreeNodes() {

		for (int i = 0; i < maxParticles; i++) {
			SceneNode n = this.nodeGroup.getParticle(i);
			if (this.readyNodes.contains(n)) {
				continue;
			}
			if (flipAlternate && i % 2 == 1) {
				n.setRotationZ(180);
			}
			if (tryReleaseNode(n)) {
				readyNodes.add(n);
			}
		}
	}

	/**
	 * Does nothing when no node is free, so callers may ask for more particles than the pool
	 * holds. The Particle becomes the node's parent, which is how tryReleaseNode() finds it later,
	 * and reset() places the node at once.
	 */
	private void emitOne() {
		if (this.readyNodes.size() == 0) {
			return;
		}
		SceneNode n = this.readyNodes.get(0);
		Particle p = createParticle();

		n.setParent(p);
		p.reset();
		this.aliveCount++;
		readyNodes.remove(0);
	}

	/**
	 * Draws every per-particle value from the emitter's ranges. Size, life, scale and acceleration
	 * go through randomScale with a variance; velocity, position and angle go through
	 * randomBetween with a minimum and maximum.
	 */
	private Particle createParticle() {

		int width = (int) RandomHelper.randomScale(this.width, this.widthVariance);
		int height = square ? width : (int) RandomHelper.randomScale(this.height, this.heightVariance);

		Particle particle = new Particle();
		particle.setTotalFrames((int) RandomHelper.randomScale(this.particleLife, this.lifeVariance));
		// With an alpha range, the random alpha is written into the shared startColor and fade-in
		// is switched off on the emitter itself. Later particles therefore also skip fading in,
		// and every Particle holds this same Color4 object.
		if (this.alphaMin != this.alphaMax) {
			this.startColor.alpha = (int) RandomHelper.randomBetween(this.alphaMin, this.alphaMax);
			this.fadeInFrames = 0;
		}
		particle.setStartColor(this.startColor);
		particle.setEndColor(this.endColor);

		particle.setInitialScale(RandomHelper.randomScale(this.scaleMin, this.scaleMax));
		particle.setFinalScale(RandomHelper.randomScale(this.finalScaleMin, this.finalScaleMax));
		particle.setInitialVelocityX(RandomHelper.randomBetween(this.velocityXMin, this.velocityXMax));
		particle.setInitialVelocityY(RandomHelper.randomBetween(this.velocityYMin, this.velocityYMax));
		particle.setInitialVelocityZ(RandomHelper.randomBetween(this.velocityZMin, this.velocityZMax));

		particle.setFadeInFrames(this.fadeInFrames);
		particle.setFadeOutFrames(this.fadeOutFrames);

		float _x = RandomHelper.randomBetween(this.initialXMin, this.initialXMax);
		float _y = RandomHelper.randomBetween(this.initialYMin, this.initialYMax);
		float _z = RandomHelper.randomBetween(this.initialZMin, this.initialZMax);

		particle.setInitialX(_x);
		particle.setInitialY(_y);
		particle.setInitialZ(_z);

		particle.setInitialAngle(RandomHelper.randomBetween(this.angleMin, this.angleMax));

		particle.setWidth(width);
		particle.setHeight(height);

		particle.setKickMin(kickMin);
		particle.setKickMax(kickMax);

		float accelerationX, accelerationY, accelerationZ = this.accelerationZ;
		if (this.boosterMode) {
			// Steer the horizontal acceleration towards the vertical centre line.
			accelerationY = RandomHelper.randomScale(this.accelerationY, accelerationYVariance);
			// Example: a y acceleration of 0.5 at x = 300, y = -450 gives 0.5 times 300 / -450,
			// about -0.33. That value is made positive and then negated because x > 0, so it
			// points toward x = 0.
			accelerationX = accelerationY * _x / _y;
			accelerationX = Math.abs(accelerationX);
			if (_x > 0) {
				accelerationX = -accelerationX;
			}
		} else {
			accelerationX = RandomHelper.randomScale(this.accelerationX, this.accelerationXVariance);
			accelerationY = RandomHelper.randomScale(this.accelerationY, this.accelerationYVariance);
			accelerationZ = RandomHelper.randomScale(this.accelerationZ, this.accelerationZVariance);
		}

		particle.setAccelerationX(accelerationX);
		particle.setAccelerationY(accelerationY);
		particle.setAccelerationZ(accelerationZ);

		float randSpinX = RandomHelper.randomScale(this.spinXMin, this.spinXMax);
		float randSpinY = RandomHelper.randomScale(this.spinYMin, this.spinYMax);
		float randSpinZ = RandomHelper.randomScale(this.spinZMin, this.spinZMax);

		// Spin signs follow the emitter's base acceleration on each axis, not the randomized
		// values computed above.
		float spinX = this.accelerationX < 0 ? -randSpinX : randSpinX;
		float spinY = this.accelerationY < 0 ? -randSpinY : randSpinY;
		float spinZ = this.accelerationZ < 0 ? -randSpinZ : randSpinZ;

		particle.setSpinX(spinX);
		particle.setSpinY(spinY);
		particle.setSpinZ(spinZ);
		particle.setCullOffscreen(this.cullOffscreen);
		particle.setStopAtOrigin(boosterMode);
		return particle;
	}

	/**
	 * A node is free when it has no parent particle or its particle is stopped. A finished
	 * particle is stopped here and aliveCount lowered, which turns it into a stopped one so later
	 * checks do not count it twice.
	 */
	private boolean tryReleaseNode(SceneNode n) {

		Particle p = (Particle) n.getParent();
		if (p == null) {
			return true;
		}

		if (p.isStopped()) {
			return true;
		}

		if (p.isFinished()) {
			p.stop();
			this.aliveCount--;
			return true;
		}

		return false;
	}

	/**
	 * Recycles nodes through update(), then emits spawnBurst particles whenever the shared timer
	 * reaches spawnInterval; with an interval of 0 that is every call.
	 */
	public void stepEmission() {
		this.update();
		this.spawnTimer++;

		if (this.spawnTimer >= this.spawnInterval) {
			for (int i = 0; i < spawnBurst; i++) {
				emitOne();
			}
			spawnTimer = 0;
		}
	}

	public void setInitialXMin(float f) {
		this.initialXMin = f;
	}

	public void setParticleLife(int life) {
		this.particleLife = life;
	}

	public void setFlipAlternate(boolean flipAlternate) {
		this.flipAlternate = flipAlternate;

	}

	@Override
	public void setTexture(Texture texture) { 
		Drawable2 group = this.nodeGroup;
		if (group != null) {
			group.setTexture(texture);
		} 
	}

	/**
	 * After recycling, tries one emission per pool slot. It stops finding nodes once readyNodes is
	 * empty and does not consult aliveCount.
	 */
	public void emitAll() {
		this.update();

		for (int i = 0; i < this.maxParticles; i++) {
			emitOne();
		}
	}

	public void setInitialXMax(float f) {
		this.initialXMax = f;
	}

	public void setFadeInFrames(int fadeIn) {
		this.fadeInFrames = fadeIn;
	}

	public void setCullOffscreen(boolean b) {
		this.cullOffscreen = b;
	}

	public void attachGroup() {
		// Takes the group out of this container's children; releaseAll(true) uses this to clear
		// the particles away.
		this.removeChild(this.nodeGroup);

	}

	public void setInitialYMin(float f) {
		this.initialYMin = f;

	}

	public void setFadeOutFrames(int fadeOut) {
		this.fadeOutFrames = fadeOut;
	}

	/**
	 * Requires the group to exist already, through start() or ensureGroup().
	 */
	public void setGroupFlag(boolean b) {
		this.groupFlag = b;
		this.nodeGroup.setGroupFlag(b);

	}

	public void setInitialYMax(float f) {
		this.initialYMax = f;

	}

	public void setSpawnBurst(int burst) {
		this.spawnBurst = burst;
	}

	public void setVelocityXMin(float f) {
		this.velocityXMin = f;
	}

	public void setAlphaMin(int alpha) {
		this.alphaMin = alpha;

	}

	public void setVelocityXMax(float f) {
		this.velocityXMax = f;
	}

	public void setAlphaMax(int alpha) {
		this.alphaMax = alpha;
	}

	public void setVelocityYMin(float velocityY) {

		this.velocityYMin = velocityY;
	}

	public void setVelocityYMax(float velocityY) {

		this.velocityYMax = velocityY;
	}

	public void setAngleMin(float angle) {
		this.angleMin = angle;
	}

	public void setAngleMax(float angle) {
		this.angleMax = angle;
	}

	public void setUnusedX0(float f) {
		unusedX0 = f;
	}

	public void setInitialZMin(float f) {
		this.initialZMin = f;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setInitialZMax(float f) {
		this.initialZMax = f;
	}

	public void setVelocityZMin(float velocity) {
		this.velocityZMin = velocity;
	}

	public void setWidthVariance(float variance) {
		this.widthVariance = variance;
	}

	public void setVelocityZMax(float velocity) { 
		this.velocityZMax = velocity;
	}

	public void setSpinXMin(float f) {
		this.spinXMin = f;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setSpinYMin(float f) {
		this.spinYMin = f;
	}

	/**
	 * Always updates the container first, but nothing else happens until start() has run.
	 * Recycling comes before spawning so nodes freed this frame can be reused at once.
	 */
	@Override
	public void update() {
		super.update();
		if (!started)
			return;

		queueFreeNodes();
		// Unless this is a static emitter or a booster, release new
		// particles over time.
		if (!this.staticEmitter && !boosterMode) {
			boolean shouldEmit = false;
			// The timer is reset before the increment, so with spawnInterval 24 a spawn attempt
			// comes every 24 updates, and with 0 every update. The chance is drawn only while
			// below maxParticles.
			if (this.spawnTimer >= this.spawnInterval) {
				spawnTimer = 0;

				if (this.aliveCount < this.maxParticles) {
					shouldEmit = RandomHelper.randomChance(this.spawnChance);
				}
			}
			this.spawnTimer++;
			if (shouldEmit) {
				emitOne();
			}
		}

	}

	public void setSpinZMin(float f) {
		this.spinZMin = f;
	}

	public void setHeightVariance(float variance) {
		this.heightVariance = variance;
	}

	public void setSpinXMax(float f) {
		this.spinXMax = f;
	}

	public void setSpinYMax(float f) {
		this.spinYMax = f;

	}

	public void setScaleMin(float scale) {
		this.scaleMin = scale;
	}

	public void setSpinZMax(float f) {
		this.spinZMax = f;

	}

	/**
	 * The preset runs before the group is built because it may fill in maxParticles, which sizes
	 * the group and bounds every loop over it.
	 */
	public void start() {
		this.started = true;
		this.applyPreset();
		this.createGroup();

	}

	public void setScaleMax(float scale) {
		this.scaleMax = scale;
	}

	public void setSpawnChance(float chance) {
		this.spawnChance = chance;

	}

	public void setFinalScaleMin(float scale) {
		this.finalScaleMin = scale;
	}

	/**
	 * Only lowers a non-zero count: 20 set to 10 becomes 10, 20 set to 30 stays 20, and 0 stays 0
	 * so the preset default applies. Lowering it after start() shortens the loops but not the
	 * group.
	 */
	public void setMaxParticles(int intParticles) {
		if (this.maxParticles != 0 && intParticles < this.maxParticles) {
			this.maxParticles = intParticles;
		}
	}

	public void setFinalScaleMax(float scale) {
		this.finalScaleMax = scale;
	}

	public void setType(String type) {
		this.type = type;

	}

	public void setEndColor(Color4 color) {
		this.endColor = color;
	}

	/**
	 * Queues every node not already in readyNodes and stops its particle if still running,
	 * lowering aliveCount for each one stopped. With clear set, the group is then taken out of
	 * this container.
	 */
	public void releaseAll(boolean clear) {
		for (int i = 0; i < maxParticles; i++) {
			SceneNode c = this.nodeGroup.getParticle(i);
			if (this.readyNodes.contains(c)) {
				continue;
			}
			this.readyNodes.add(c);
			Particle p = (Particle) c.getParent();
			if (!p.isStopped()) {
				p.stop();
				aliveCount--;
			}
		}
		if (clear)
			attachGroup();
	}

	public void setAccelerationX(float accelX) {
		this.accelerationX = accelX;
	}

	/**
	 * Creates the group if start() has not, and copies this container's texture to it when the
	 * group has none yet.
	 */
	public void ensureGroup() {
		if (this.nodeGroup == null) {
			this.nodeGroup = new ParticleEffect(maxParticles);
			this.nodeGroup.setGroupFlag(this.groupFlag);
			this.addChild(nodeGroup);
		}
		if (this.nodeGroup.getTexture() == null && this.getTexture() != null) {
			this.nodeGroup.setTexture(this.getTexture());
		}

	}

	public void setAccelerationY(float accelY) {
		this.accelerationY = accelY;
	}

	public void setLifeVariance(float life) {
		this.lifeVariance = life; 
	}

	public void setAccelerationZ(float accelZ) {
		this.accelerationZ = accelZ;
	}

	public void setSpawnInterval(int spawnInterval) {
		this.spawnInterval = spawnInterval;
	}

	public void setKickMin(float kickMin) {
		this.kickMin = kickMin;
	}

	public void setStartColor(Color4 color) {
		this.startColor = color;
	}

	public void setKickMax(float kickMax) {
		this.kickMax = kickMax;
	}

	@Override
	public void setLayer(int menuLayer) {
		// Only the group's layer is set; with no group the call does nothing.
		if (this.nodeGroup != null)
			this.nodeGroup.setLayer(menuLayer);

	}

	public void setSquare(boolean square) {
		this.square = square;
	}

	public void setUnusedW0(float w) {
		this.unusedW0 = w;
	}
}
