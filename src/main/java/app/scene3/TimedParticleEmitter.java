/*
 * Emits particles at a steady rate by reviving dead ones from a fixed pool, giving each the next
 * color in turn. On each tick it steps every live particle. The constructor calls reset, which
 * fills the pool through createParticle, so a subclass must override that method before any
 * instance can be built. Once expired, the first tick on which no particle moves runs onFinished,
 * and later ticks stop updating particles.
 */
package app.scene3;

import android.os.SystemClock;

public class TimedParticleEmitter extends ParticleEmitter {
	protected float emitRate = 100f;
	private float emitInterval;
	private int colorIndex = 0;
	private float elapsed = 0;
	private boolean expired = false;
	private long endTime = 0;
	private boolean finished = false;

	public TimedParticleEmitter(int maxParticles, float fade,
			int emitRate, int lifetime) {
		super(maxParticles, true);
		setEmitRate(emitRate);
		setLifetime(lifetime);
		this.emitRate = fade;
		reset();
	}
	
	@Override
	public void tick() {
		super.tick();
		long time = SystemClock.uptimeMillis();
		// An endTime of 0 means there is no deadline.
		if(endTime != 0 && time>endTime){
			expired = true;
		}
		elapsed++;
		// elapsed counts tick calls, and each emission subtracts one interval. With interval
		// 0.625 and elapsed 1, one particle is emitted and 0.375 carries over. When no dead
		// particle is free, the backlog accumulates.
		if (!expired && elapsed > emitInterval) {
			float a = (float) Math.floor(elapsed / emitInterval);
			int cnt = particleList.size();
			// Stops after a revivals or at the end of the pool, whichever comes first.
			for (int n = 0, e = 0; n < cnt && e < a; n++) {
				Particle particle = particleList.get(n);
				if (!particle.isAlive()) {
					e++;
					particle.setAlive(true);
					particle.setTexture(colors[colorIndex%colors.length]);
					colorIndex++;
					elapsed -= emitInterval;
					particle.reset();
				}
			}
		}

		boolean action = false;
		if(!expired || !finished){
			for (Particle particle : particleList) {
				if (particle.isAlive() && particle.update(time)) {
					action = true;
				}
			}
			
			if (expired && !action) {
				finished = true;
				onFinished();
			}else{
				invalidate();
			}
		}
	}
	
	public void onFinished(){
		
	}
	
	public void setEmitRate(int emitRate){
		// The interval is in ticks. Rate 100 gives 1000/100/16 = 0.625, and rate 10 gives 6.25, so
		// one particle every six or seven ticks.
		emitInterval = (1000f/emitRate)/(16);
		elapsed = 0;
	}
	
	public void reset(){
		finished = false;
		int cnt = colors.length;
		// Later resets revive every particle at the origin; a particle that is already alive keeps
		// its age.
		if(particleList.size() == 0){
			for (int i = 0; i < getParticleCount(); i++) {
				Particle particle = createParticle(i);
				particle.setAlive(false);
				particle.setTexture(colors[i%cnt]);
				particleList.add(particle);
			}
		}else{
			for(int i=0,len=particleList.size(); i < len; i++){
				Particle particle = particleList.get(i);
				particle.setAlive(true);
				particle.reset();
				particle.setTexture(colors[i%cnt]);
			}
		}
	}
	
	// Subclasses supply the particles.
	public Particle createParticle(int index){
		throw new NullPointerException();
	}

}
