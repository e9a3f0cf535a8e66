/*
 * Holds a MeshBuilder's vertex data and an index buffer and copies them into three GL buffer
 * objects. Construction registers the mesh with CacheManager, and reset() zeroes the buffer ids so
 * that the next upload() generates and fills fresh buffers. setData must run before translate,
 * upload or the getters, and upload needs a current GLES20 context.
 */
package graphics.mesh;

import android.opengl.GLES20;

import app.buffer.IndexBuffer;
import cache.CacheManager;
import cache.ContextListener;
import render.Transformer;
import render5.MeshBuilder;
import render5.Vector3;

public class MeshBase implements ContextListener{

	protected float[] scratch = new float[2];

	private MeshBuilder mesh;
	private IndexBuffer indexData;
	
	private int vertexBufferId;
	private int indexBufferId;
	private int normalBufferId;
	private int indexCount;
	private int indexCapacity;
	
	private boolean dirty = false;
	
	private boolean normalsDirty = false;

	public MeshBase(){
		CacheManager.register(this);
	}
	
	public static void addQuad(IndexBuffer buffer, int a, int b, int c, int d){
		// The quad a, b, c, d is split into triangles (a, c, b) and (a, d, c). Indices are cast to
		// short, so any vertex index above 32767 wraps.
		buffer.add((short)a, (short)c, (short)b);
		buffer.add((short)a, (short)d, (short)c);
	}
	
	@Override
	public void reset() {
		vertexBufferId = 0;
		indexBufferId = 0;
		normalBufferId = 0;
	}
	
	public void translate(float x, float y, float z){
		// Only the CPU-side positions change. The shifted data reaches GL on the first upload, or
		// when the buffers are sent again.
		int count = mesh.getPositions().getSize();

		Vector3 vTrans = new Vector3(x,y,z);

		for(int i = 0; i < count; i ++){
			Vector3 p = mesh.getPositions().get(i);
			p.add(vTrans);
			mesh.getPositions().set(i,p);
		}
	}

	public void onContextReady(Transformer trans){
	}

	/** Hands the mesh the transform it is about to be drawn with. */
	public void submit(Transformer trans){
		// Forwards to onContextReady, which does nothing here unless a subclass overrides it.
		onContextReady(trans);
	}

	public void setData(MeshBuilder mesh, IndexBuffer indices){
		this.mesh = mesh;
		this.indexData = indices;
		// The index limit is captured once here, and getIndexCount reports it.
		indexCapacity = indices.getBuffer().limit();
	}
	
	public float[] getScratch(){
		return scratch;
	}
	
	public MeshBuilder getMesh(){
		return mesh;
	}
	
	public int getVertexBufferId(){
		return vertexBufferId;
	}
	
	public int getIndexBufferId(){
		return indexBufferId;
	}
	
	public int getNormalBufferId(){
		return normalBufferId;
	}
	
	public int getIndexCount(){
		return indexCapacity;
	}
	
	public final void upload(){
		// On the first call, each id is generated and its buffer filled right away, because each
		// upload method binds whichever id the field holds at that moment. The res array is reused
		// for all three ids.
		if(vertexBufferId == 0){
			int[] res = new int[1];
			GLES20.glGenBuffers(1,res,0);
			vertexBufferId = res[0];
			this.uploadVertices();
	
			GLES20.glGenBuffers(1,res,0);
			normalBufferId = res[0];
			this.uploadNormals();
	
			GLES20.glGenBuffers(1,res,0);
			indexBufferId = res[0];
			this.uploadIndices();
		}
		
		// When normalsDirty is set, all three buffers are sent again under their existing ids.
		if(this.normalsDirty){
			this.uploadVertices();
			this.uploadNormals();
			this.uploadIndices();
			this.normalsDirty = false;
		}
	}
	
	public void uploadVertices(){
		// Rewinding to position 0 lets glBufferData read from the start. The size is capacity
		// times 4 bytes because the data are floats.
		mesh.getPositions().getBuffer().position(0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vertexBufferId);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,mesh.getPositions().getBuffer().capacity() * 4,mesh.getPositions().getBuffer(),GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
	}
	
	public void uploadNormals(){
		// The buffer tracked as "normals" is filled from the texture coordinates.
		mesh.getTexCoords().getBuffer().position(0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,normalBufferId);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,mesh.getTexCoords().getBuffer().capacity() * 4,mesh.getTexCoords().getBuffer(),GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,0);
	}
	
	public void uploadIndices(){
		this.indexCount = this.indexData.getBuffer().limit();
		this.indexData.getBuffer().position(0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,indexBufferId);
		// Indices are 16-bit shorts, so the byte size is capacity times 2.
		GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER,indexData.getBuffer().capacity() * 2,indexData.getBuffer(),GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,0);
	}
}
