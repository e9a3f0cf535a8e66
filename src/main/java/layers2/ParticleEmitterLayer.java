/*
 * A subclass of ParticleLayer's inner ParticleEmitter, bound to an explicit outer instance, that
 * turns on custom uniforms and has the outer layer apply them.
 */
package layers2;

class ParticleEmitterLayer extends ParticleLayer.ParticleEmitter {
    final ParticleLayer outer;

    ParticleEmitterLayer(ParticleLayer outer, int count, float delay, int repeatX, int repeatY) {
        outer.super(count, delay, repeatX, repeatY);
        this.outer = outer;
    }

    @Override
    public boolean usesCustomUniforms() {
        return true;
    }

    @Override
    public void onApplyUniforms() {
        this.outer.applyUniforms(this);
    }
}
