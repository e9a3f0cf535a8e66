/*
 * Drives one particle's scene node frame by frame as a task. The emitter fills in settings through
 * the setters, then reset() copies them onto the node returned by getTarget(). Each later
 * execute() moves the node by its velocity, adds acceleration and spin, and steps alpha through
 * fade-in, hold and fade-out until the lifetime ends. The emitter reads finished and stopped to
 * decide when the node can be reused, and stop() marks the particle so its node counts as free.
 */
package particle;

import app.random.RandomHelper;
import app.scene3.SceneNode;
import app.script3.ScreenUnits;
import render5.Color4;
import task.Task2;

public class Particle extends Task2 {

	private float initialX = 0f, initialY = 0f, initialZ = 0f;

	private int frameCount;
	private SceneNode node;
	/**
	 * finished means the particle ended by itself (lifetime over, culled off screen, or reached
	 * the origin); stopped is set only by stop(). Either one makes execute() return at once.
	 */
	private boolean finished, stopped, initialized;
	private boolean paused;

	private float velocityX, velocityY, velocityZ;
	private float accelerationX, accelerationY, accelerationZ;
	private float spinX, spinY, spinZ;

	/*
	 * Behaviour flags.
	 */
	private boolean cullOffscreen = true;
	private boolean stopAtOrigin = false;

	/*
	 * Particle settings.
	 */
	private int width = 30, height = 30, totalFrames = 0;
	private int fadeInFrames, fadeOutFrames;
	private float initialAngle = 0f, initialVelocityX, initialVelocityY, initialVelocityZ;
	private Color4 startColor = new Color4(255, 255, 255, 0);
	private Color4 endColor = new Color4(255, 255, 255, 0);
	private float initialScale = 1f, finalScale = 1f, unusedY = 0f;
	private float kickMin = 0f, kickMax = 0f;

	public Particle() {
		super();
		frameCount = 0;
		unusedY = 0f;
		kickMin = 0f;
		kickMax = 0f;
		totalFrames = 0;
		initialX = 0f;
		initialY = 0f;
		initialZ = 0f;
		initialAngle = 0f;
		initialVelocityX = 0f;
		initialVelocityY = 0f;
		initialVelocityZ = 0f;
		velocityX = initialVelocityX;
		velocityY = initialVelocityY;
		velocityZ = initialVelocityZ;
		accelerationX = 0f;
		accelerationY = 0f;
		accelerationZ = 0f;

		node = getTarget();
		finished = false;
		stopped = false;
		initialized = false;
		paused = false;
	}

	/**
	 * Steps the node's alpha by 255/totalFrames, up for fade-in and down otherwise, so totalFrames
	 * calls cover the whole 0 to 255 range; with 60 frames each call moves alpha by 4.25.
	 */
	private void fadeAlpha(int frame, int totalFrames, boolean fadeIn) {
		float deltaA = 255f / (float) totalFrames;
		if (!fadeIn)
			deltaA = -deltaA;
		float newAlpha = node.getAlpha() + deltaA;
		node.setAlpha(newAlpha);
	}

	/**
	 * Treats the screen as centred on the origin: with a width of 800, any x below -400 or above
	 * 400 is off screen. The halves use integer division.
	 */
	private boolean isOffScreen(float x, float y) {
		int screenWidth = ScreenUnits.getScreenWidth(); 
		int screenHeight = ScreenUnits.getScreenHeight();
		return x < -screenWidth / 2 || x > screenWidth / 2 || y < -screenHeight / 2 || y > screenHeight / 2;
	}

	/**
	 * True when both x and y are within 16 units of zero; z is not consulted.
	 */
	private boolean isNearOrigin(float x, float y, float z) {
		return Math.abs(x) < 16 && Math.abs(y) < 16;
	}

	public void setInitialVelocityZ(float v) {
		this.initialVelocityZ = v;
	}

	public void setKickMax(float kickMax) {
		this.kickMax = kickMax;
	}

	public void setInitialAngle(float a) {
		this.initialAngle = a;
	}

	public void setAccelerationZ(float f) {
		this.accelerationZ = f;
	}

	public void setInitialScale(float s) {
		this.initialScale = s;
	}

	public void setFinalScale(float s) {
		this.finalScale = s;
	}

	public void setInitialZ(float z) {
		this.initialZ = z;
	}

	public void setSpinX(float f) {
		this.spinX = f;
	}

	public void setSpinY(float f) {
		this.spinY = f;

	}

	public void setSpinZ(float f) {
		this.spinZ = f;

	}

	/**
	 * Runs once per frame. The first call after reset() only re-applies reset() and marks the
	 * particle initialized, so motion starts on the following call.
	 */
	@Override
	public void execute() {

		if (paused)
			return;
		if (finished || stopped)
			return;

		if (!initialized) {
			reset();
			initialized = true;
			return;
		}

		this.node = getTarget();
		// Leaving the screen ends the particle at once with alpha 0, before any motion is applied
		// this frame.
		if (cullOffscreen) {
			float _x = node.getX();
			float _y = this.node.getY();
			if (isOffScreen(_x, _y)) {
				finished = true;
				this.node.setAlpha(0);
				this.frameCount = 0;
				return;
			}
		}

		// When kicks are on (kickMin non-zero), every 60th frame has a 50% chance of replacing
		// velocityX with a fresh random value. Its sign is flipped when the node is at or beyond
		// its starting x.
		if (kickMin != 0 && frameCount % 60 == 0) {
			if (RandomHelper.randomChance(0.5f)) {
				this.velocityX = RandomHelper.randomScale(kickMin, kickMax);
				if (node.getX() >= initialX) {
					velocityX = -velocityX;
				}
			}
		}

		this.velocityX += this.accelerationX;
		this.velocityY += this.accelerationY;
		this.velocityZ += this.accelerationZ;

		if (spinX != 0) {
			float rx = this.node.getRotationX();
			// An angle above 360 is brought down by 360 before the spin is added, so 361 with a
			// spin of 2 becomes 3.
			if (rx > 360f) {
				rx -= 360f;
			}
			this.node.setRotationX(rx + spinX);
		}
		if (spinY != 0) {
			float ry = this.node.getRotationY();
			if (ry > 360f) {
				ry -= 360f;
			}
			this.node.setRotationY(ry + spinY);
		}
		if (spinZ != 0) {
			float rz = this.node.getRotationZ();
			if (rz > 360f) {
				rz -= 360f;
			}
			this.node.setRotationZ(rz + spinZ);
		}
		// Update the node coordinates.
		this.node.setX(this.node.getX() + velocityX);
		this.node.setY(this.node.getY() + velocityY);
		this.node.setZ(this.node.getZ() + velocityZ);

		boolean fadeIn;
		int totalFrames, fullFrames, totalFadeIn, totalFadeOut;

		// Without stopAtOrigin the lifetime splits into fade-in, hold and fade-out. With 600
		// frames, 60 in and 60 out, fullFrames is 480: frames 0 to 59 raise alpha, 60 to 539 leave
		// it, 540 to 599 lower it, and frame 600 finishes with alpha 0.
		if (!stopAtOrigin) {
			totalFrames = this.totalFrames;
			totalFadeIn = this.fadeInFrames;
			totalFadeOut = this.fadeOutFrames;
			fullFrames = totalFrames - (totalFadeIn + totalFadeOut);
			if (frameCount < totalFadeIn) {
				fadeIn = true;
				fadeAlpha(totalFadeIn - frameCount, totalFadeIn, fadeIn);
			} else if (frameCount < totalFadeIn || frameCount >= totalFadeIn + fullFrames) {

				if (frameCount < totalFrames) {
					fadeIn = false;
					fadeAlpha(frameCount - fullFrames - totalFadeIn, totalFadeOut, fadeIn);
				} else {
					this.finished = true;
					this.node.setAlpha(0);
				}

			}
			frameCount++;
			return;
		}

		// With stopAtOrigin there is no fading and no lifetime; the particle keeps moving until it
		// is within 16 units of the origin in x and y, then finishes with alpha 0.
		if (!isNearOrigin(this.node.getX(), this.node.getY(), this.node.getZ())) {
			frameCount++;
			return;
		}

		this.finished = true;
		this.node.setAlpha(0);
		this.frameCount = 0;
	}

	public void setInitialX(float X) {

		this.initialX = X;
	}

	public void setTotalFrames(int totalFrames) {

		this.totalFrames = totalFrames;
	}

	public void setStartColor(Color4 colorA) {
		this.startColor = colorA;
	}

	public void setCullOffscreen(boolean b) {
		this.cullOffscreen = b;
	}

	public void setInitialY(float Y) {
		this.initialY = Y;
	}

	public void setWidth(int width) {

		this.width = width;
	}

	public void setEndColor(Color4 colorB) {
		this.endColor = colorB;
	}

	public void setStopAtOrigin(boolean b) {
		this.stopAtOrigin = b;
	}

	/**
	 * Applies the stored settings to the target node: size, rotation (X and Y zeroed, Z set to
	 * initialAngle), start position and velocity, alpha from startColor and a uniform
	 * initialScale. It also clears every state flag, including initialized, which is why the next
	 * execute() calls it again.
	 */
	public void reset() {
		this.node = getTarget();
		this.node.setWidth(this.width);
		this.node.setHeight(this.height);

		this.node.setRotationX(0f);
		this.node.setRotationY(0f);
		this.node.setRotationZ(0f);
		this.node.setRotationZ(this.initialAngle);

		this.velocityX = initialVelocityX;
		this.velocityY = initialVelocityY;
		this.velocityZ = initialVelocityZ;
		this.node.setX(initialX);
		this.node.setY(initialY);
		this.node.setZ(initialZ);
		node.setAlpha(startColor.alpha);
		this.node.setScaleX(initialScale);
		this.node.setScaleY(initialScale);
		this.node.setScaleZ(initialScale);
		this.frameCount = 0;
		this.finished = false;
		this.stopped = false;
		this.initialized = false;
	}

	public void setKickMin(float kickMin) {
		this.kickMin = kickMin;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Hides the node and marks the particle stopped rather than finished, so the emitter can reuse
	 * the node without counting it as alive.
	 */
	public void stop() {
		this.node.setAlpha(0);
		this.frameCount = 0;
		this.stopped = true;
		this.finished = false;
	}

	public void setAccelerationX(float f) {
		this.accelerationX = f;
	}

	public void setFadeInFrames(int frames) {
		this.fadeInFrames = frames;
	}

	public void setAccelerationY(float f) {
		this.accelerationY = f;

	}

	public void setFadeOutFrames(int frames) {
		this.fadeOutFrames = frames;

	}

	public boolean isFinished() {
		return finished;
	}

	public void setInitialVelocityX(float v) {
		this.initialVelocityX = v;

	}

	public boolean isStopped() {
		return stopped;
	}

	public void setInitialVelocityY(float v) {
		this.initialVelocityY = v;
	}

}
