/*
 * Holds the settings Particle reads from its emitter: per-axis velocity ranges, a color list and a
 * lifetime. Particle scales that lifetime by 0.0625 into update calls, so the default 3000 gives
 * 187.5. The particle list is filled by subclasses.
 */
package app.scene3;

import android.graphics.Color;

import java.util.ArrayList;

public class ParticleEmitter extends ParticleEffect3D {
	protected final RandomValue velocityXRange = new RandomValue();
	protected final RandomValue velocityYRange = new RandomValue();
	protected final RandomValue velocityZRange = new RandomValue();
	protected int[] colors = {Color.WHITE};
	protected int lifetime = 3000;
	protected ArrayList<Particle> particleList = new ArrayList();
	/** Whether the emitter starts over once its particles are spent; emitters begin not looping. */
	protected boolean looping;

	public ParticleEmitter(int maxCount, boolean alpha) {
		super(maxCount, alpha);
		setLooping(false);
	}
	
	public void setLooping(boolean looping){
		this.looping = looping;
	}

	public void setColors(int[] colors){
		this.colors = colors;
	}
	
	public void setLifetime(int lifetime){
		// Zero or negative values are ignored, and the previous lifetime stays.
		if(lifetime > 0){
			this.lifetime = lifetime;
		}
	}
}
