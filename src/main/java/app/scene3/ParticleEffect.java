/*
 * Draws a fixed pool of sprites as one mesh, with four vertices and one quad per sprite. The
 * sprite fields zOrder, index, tag and stateMask hold that sprite's four vertex indices. The
 * constructor lays out the vertices and faces and creates the sprites. On each update, when the
 * container has children, updateParticles rewrites only what each sprite's dirty flags ask for. It
 * then uploads the changed mesh buffers and calls onUpdated. Subclasses change how quads and
 * bounds are written by overriding updateQuad and updateParticle.
 */
package app.scene3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import app.buffer.DirtyVec2Buffer;
import app.buffer.DirtyVec3Buffer;
import app.buffer.DirtyVec4Buffer;
import app.graphics.DrawUtils;
import app.scene3d.ViewContainer;
import render4.CallbackTexture;
import render5.Color4;
import render5.Vector3;

import java.util.ArrayList;

public class ParticleEffect extends ViewContainer {	
	protected static class RandomRange {
        public float base;
        public float variation;
        public boolean symmetric;
	}
	
	/**
	 * next returns base plus a uniform draw from [0, variation). With symmetric set, the sign
	 * flips half the time, so base 1 and variation 2 give values in [1,3) or (-3,-1].
	 */
	protected static class RandomValue {
		RandomRange range;

		public RandomValue() {
			this(0, 0, false);
		}
		
		public RandomValue(float base, float variation, boolean symmetric) {
		    range = new RandomRange();
			range.base = base;
			range.variation = variation;
			range.symmetric = symmetric;
		}

		public float next() {
			float result = range.base
					+ new Double(Math.random() * range.variation).floatValue();
			if (range.symmetric) {
				boolean r = Math.random() > 0.5;
				return result * (r ? 1f : -1f);
			} else {
				return result;
			}
		}
	}
	
	private String particleName = "Particle";
	protected int particleCount;
	private ArrayList<SceneNode> particles;

	public ParticleEffect(int maxParticles) {
		this(maxParticles, true);
	}

	public ParticleEffect(int maxParticles, boolean hasAlpha) {
		super((maxParticles *2-1)*4, (maxParticles *2-1) * 2, true, true, hasAlpha, true);
		this.particleCount = maxParticles;
		
		particles = new ArrayList<SceneNode>();
		
		// With maxParticles 3 this is a 5 by 1 grid: 6 columns in 2 rows, so 12 vertices, four per
		// particle.
		buildMesh(0, 0, maxParticles*2-1, 1);
	}
	
	private Bitmap createCircleBitmap(){
		Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(16, 16, 16, paint);

		return bitmap;
	}

	// Builds a strip of vertices and one quad per particle (every other cell).
	private void buildMesh(float wSize, float hSize, int wRes, int hRes) {
		// Both sizes are 0 here, so the steps are 0 and every vertex gets the same coordinates.
		// The real corners come later from updateQuad.
		float wTarget = wSize / wRes;
		float hTarget = hSize / hRes;

		float xStart = wSize / 2.0f;
		float yStart = hSize / 2.0f;
		float i, j = 0;

		for (int iy = 0; iy <= hRes; iy++) {
			j = iy * hTarget;
			for (int ix = 0; ix <= wRes; ix++) {
				i = ix * wTarget;
				getMesh().addVertex((Float.valueOf(1.0f)) - (i - xStart),
						j - yStart, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f,
						0.0f, 0.0f, 0.0f);
			}
		}

		int wResP = wRes + 1;
		int iResP = 0;
		int jResP = 0;
		for (int iy = 1; iy <= hRes; iy++) {
			for (int ix = 1; ix <= wRes; ix++) {
				// Only odd columns get a face, so neighbouring particles share no vertices. With 3
				// particles, ix 1, 3 and 5 give faces (0,1,7,6), (2,3,9,8) and (4,5,11,10).
				if(ix % 2 != 0){
					iResP = iy * wResP + ix;
					jResP = iResP - wResP;
					DrawUtils.addFace(this, jResP - 1, jResP, iResP, iResP - 1);
				}
			}
		}
		
		int size = particleCount * 2;
		for (int n = 0; n < particleCount; n++) {
			SceneNode sprite = createSprite();
			sprite.flags = n;
			// These indices must match the faces above. Particle n uses bottom vertices 2n and
			// 2n+1 and top vertices size+2n and size+2n+1, so particle 1 of 3 gets 2, 3, 8 and 9.
			sprite.zOrder = n*2;
			sprite.index = n*2 + 1;
			sprite.tag = n*2 + size;
			sprite.stateMask = n*2 + 1 + size;

			particles.add(sprite);

			writeVertices(sprite);
		}
	}

	private void writeVertices(SceneNode sprite){
		float u0,v0,u1,v1,u2,v2,u3,v3;

		// isClipped swaps u between corners 0 and 1 and between corners 2 and 3. isAnimating swaps
		// the v of corners 0 and 1 with that of corners 2 and 3.
		if(sprite.isClipped()){
			u0 = sprite.uv1.x;
			u1 = sprite.uv0.x;
			u2 = sprite.uv3.x;
			u3 = sprite.uv2.x;
		}else{
			u0 = sprite.uv0.x;
			u1 = sprite.uv1.x;
			u2 = sprite.uv2.x;
			u3 = sprite.uv3.x;
		}
		
		if(sprite.isAnimating()){
			v0 = sprite.uv2.y;
			v1 = sprite.uv3.y;
			v2 = sprite.uv0.y;
			v3 = sprite.uv1.y;
		}else{
			v0 = sprite.uv0.y;
			v1 = sprite.uv1.y;
			v2 = sprite.uv2.y;
			v3 = sprite.uv3.y;
		}

		getMesh().getTexCoords().set(sprite.zOrder, u0, v0);
		getMesh().getTexCoords().set(sprite.index, u1, v1);
		getMesh().getTexCoords().set(sprite.tag, u2, v2);
		getMesh().getTexCoords().set(sprite.stateMask, u3, v3);
		sprite.clearColorDirty();
	}
	
	private void writeColors(SceneNode sprite){
		// Meshes without a color buffer skip this, and the sprite's flag stays set.
		if (getMesh().hasColors()) {
			Color4 color = sprite.color;
			// Color is premultiplied by alpha. Sprite alpha 127.5 with alphaScale 1 and redScale
			// 0.5 gives a = 0.5 and r = 0.25, written to all four vertices.
			float a = color.alphaScale * sprite.alpha / 255.0f, r = color.redScale * a, g = color.greenScale * a, b = color.blueScale * a;

			getMesh().getColors().set(sprite.zOrder, r, g, b, a);
			getMesh().getColors().set(sprite.index, r, g, b, a);
			getMesh().getColors().set(sprite.tag, r, g, b, a);
			getMesh().getColors().set(sprite.stateMask, r, g, b, a);
			sprite.clearTexCoordDirty();
		}
	}
	
	protected void updateParticle(SceneNode sprite){
		sprite.clearBoundsDirty();
	}
	
	/**
	 * A texture chosen beforehand is kept. Otherwise a callback texture is installed that draws a
	 * 32 by 32 white anti-aliased disc when asked for its bitmap.
	 */
	public void ensureTexture(){
		if(getTexture()==null){
			setTexture(new CallbackTexture(new CallbackTexture.BitmapProvider() {
				
				@Override
				public Bitmap getBitmap() {
					return createCircleBitmap();
				}
			}));
		}
	}
	
	protected void updateQuad(SceneNode sprite){
		// Hidden sprites are not removed from the mesh; their four corners collapse to the origin,
		// giving a quad of zero area.
		if (sprite.isVisible()) {
			sprite.updateCorners();
			sprite.applyScale();
			sprite.applyRotation();
			sprite.translateCorners();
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
	}
	
	public SceneNode getParticle(int index) {
		return particles.get(index);
	}
	
	public SceneNode createSprite(){
		return new SceneNode();
	}
	
	protected void updateParticles(){
		for (int n = 0; n < particleCount; n++) {
			SceneNode sprite = particles.get(n);
			// Flags are checked in a fixed order for each sprite. Each writer clears the flag that
			// triggered it, so the sprite is skipped until it changes again.
			if (sprite.isTexCoordDirty()) {
				writeColors(sprite);
			}
			
			if (sprite.isColorDirty()) {
				writeVertices(sprite);
			}
			
			if (sprite.isDirty()) {
				updateQuad(sprite);
			}
			
			if(sprite.isBoundsDirty()){
				updateParticle(sprite);
			}
			
			if(sprite.getParent()!=null){
				sprite.getParent().invalidate();
			}
		}
		
		// Buffers are checked one by one, so only those reporting dirty are uploaded, and only
		// once the mesh is ready. The color buffer can be absent, hence the null test.
		if (((DirtyVec3Buffer) getMesh().getPositions()).uploadIfDirty()) {
			if (isMeshReady()) {
				uploadPositions();
			}
		}

		if (((DirtyVec3Buffer) getMesh().getNormals()).uploadIfDirty()) {
			if (isMeshReady()) {
				uploadNormals();
			}
		}

		if (((DirtyVec2Buffer) getMesh().getTexCoords()).uploadIfDirty()) {
			if (isMeshReady()) {
				uploadTexCoords();
			}
		}

		DirtyVec4Buffer colors = (DirtyVec4Buffer) getMesh().getColors();
		if (colors != null && colors.uploadIfDirty()) {
			if (isMeshReady()) {
				uploadColors();
			}
		}
		onUpdated();
	}
	
	public void onUpdated(){
		
	}
	
	public int getParticleCount(){
		return particleCount;
	}

	@Override
	public void update() {
		// With no children, nothing is rewritten or uploaded this frame.
		if (getChildCount() > 0) {
			updateParticles();
			super.update();
		}
	}
}
