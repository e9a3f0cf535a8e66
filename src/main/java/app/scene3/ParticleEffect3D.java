/*
 * Builds particle quads whose vertex positions hold only each corner's offset from the sprite's
 * centre. The sprite's own position goes into the normal attribute of all four of its vertices.
 * This mode is on while the shader is the default sprite shader, which the constructor installs.
 * With any other shader, both overrides fall back to the parent's behaviour.
 */
package app.scene3;

import render5.Vector3;
import shader.BaseShaderProgram;

public class ParticleEffect3D extends ParticleEffect {
	private String effectName = "Particle3DEffect";
	
	private boolean use3D = true;
	
	public ParticleEffect3D(int cnt, boolean trans) {
		super(cnt, trans);
		
		initRenderer();
	}
	
	private void initRenderer(){
		setShader(SpriteShaders.getDefaultShader());
	}
	
	@Override
	protected void updateParticle(SceneNode sprite){
		if(use3D){
			getNormalBuffer().set(sprite.zOrder, sprite.position);
			getNormalBuffer().set(sprite.index, sprite.position);
			getNormalBuffer().set(sprite.tag, sprite.position);
			getNormalBuffer().set(sprite.stateMask, sprite.position);
			sprite.clearBoundsDirty();
		}else{
			super.updateParticle(sprite);
		}
	}
	
	@Override
	protected void updateQuad(SceneNode sprite){
		if(use3D){
			if (sprite.isVisible()) {
				// Corners are rebuilt from size each time instead of transformed. Width 16 gives x
				// = ±8, and scale 0.5 brings that to ±4. Only x and y are scaled, and rotation is
				// not applied.
				float hw = sprite.getWidth() / 2, hh = sprite.getHeight() / 2;
				Vector3 corner0 = sprite.corner0;
				corner0.x = hw;
				corner0.y = -hh;
				corner0.z = 0;

				Vector3 corner1 = sprite.corner1;
				corner1.x = -hw;
				corner1.y = -hh;
				corner1.z = 0;

				Vector3 corner2 = sprite.corner2;
				corner2.x = hw;
				corner2.y = hh;
				corner2.z = 0;

				Vector3 corner3 = sprite.corner3;
				corner3.x = -hw;
				corner3.y = hh;
				corner3.z = 0;

				if (sprite.getScaleX() != 1 || sprite.getScaleY() != 1) {
					Vector3 scale = sprite.scale;
					corner0.x = corner0.x * scale.x;
					corner1.x *=  scale.x;
					corner2.x *= scale.x;
					corner3.x *= scale.x;
					
					corner0.y *= scale.y;
					corner1.y *=  scale.y;
					corner2.y *= scale.y;
					corner3.y *= scale.y;
				}
			} else {
				Vector3 corner0 = sprite.corner0;
				Vector3 corner1 = sprite.corner1;
				Vector3 corner2 = sprite.corner2;
				Vector3 corner3 = sprite.corner3;

				corner0.x = 0;
				corner1.x = 0;
				corner2.x = 0;
				corner3.x = 0;
				corner0.y = 0;
				corner1.y = 0;
				corner2.y = 0;
				corner3.y = 0;
				corner0.z = 0;
				corner1.z = 0;
				corner2.z = 0;
				corner3.z = 0;
			}
			
			getPositionBuffer().set(sprite.zOrder, sprite.corner0);
			getPositionBuffer().set(sprite.index, sprite.corner1);
			getPositionBuffer().set(sprite.tag, sprite.corner2);
			getPositionBuffer().set(sprite.stateMask, sprite.corner3);
	
			sprite.clearDirty();
		}else{
			super.updateQuad(sprite);
		}
	}
	
	@Override
	public void setShader(BaseShaderProgram shader){
		super.setShader(shader);
		// This is a reference comparison, so any other shader object turns the mode off until the
		// default one is set again.
		use3D = shader==SpriteShaders.getDefaultShader();
	}
}
