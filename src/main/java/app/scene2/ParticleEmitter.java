package app.scene2;

import app.scene.GameEngine;

/**
 * The scene actor a script makes with "Particle2D": it holds a particle.ParticleEmitter of the
 * given preset type and size as its node, and scripts reach it through Actor.call.
 */
public class ParticleEmitter extends Actor {
    private final particle.ParticleEmitter emitter;

    public ParticleEmitter(GameEngine app, String type, int maxParticles) {
        super(app, new particle.ParticleEmitter(type, maxParticles));
        this.emitter = (particle.ParticleEmitter) getNode();
    }

    /**
     * Applies the emitter's preset and builds its particle group, so it emits from the next frame.
     */
    public void initialize() {
        this.emitter.start();
    }
}
