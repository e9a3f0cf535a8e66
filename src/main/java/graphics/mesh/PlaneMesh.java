/*
 * Builds a flat sw-by-sh grid over a 100 by 100 area, with (sw+1)(sh+1) vertices, a normal of (0,
 * 0, -1) and a white colour. It then shifts the grid from being centred on the origin so that it
 * spans x 0 to 100 and y -100 to 0.
 */
package graphics.mesh;

import app.buffer.IndexBuffer;
import render5.MeshBuilder;

public class PlaneMesh extends MeshBase{

	private float width = 100;
	private float height = 100;

	public PlaneMesh (int sw, int sh){
		this(sw,sh,false);
	}
	
	public float getWidth(){
		return width;
	}
	
	public float getHeight(){
		return height;
	}
	
	public PlaneMesh (int sw, int sh, boolean white){
		MeshBuilder mesh = new MeshBuilder((sw + 1) * (sh + 1),true,false,white);
		IndexBuffer indices = new IndexBuffer(sw * 2 * sh);
		
		float widthSegment = getWidth() / sw;
		float heightSegment = getHeight() / sh;
		
		float currentX = getWidth()/2f;
		float currentY = getHeight()/2f;
		
		for(int y = 0; y <= sh; y ++){
			for(int x = 0; x <= sw; x ++){
				// X runs from +50 down to -50 as the column index grows, and u runs from 1 down to
				// 0. With sw = 1, column 0 sits at x 50 (100 after the shift) with u = 1.
				mesh.addVertex(0 - (widthSegment * x - currentX)
					, heightSegment * y - currentY, 0
					, 1 - ((float)x/(float)sw)
					, 1 - ((float)y/(float)sh)
					, 0,0,-1
					, 1,1,1,1
				);
			}
		}

		for(int y = 1; y <= sh; y++){
			for(int x = 1; x <= sw; x++){
				// cur is the vertex at (x, y), and prev is the vertex one row earlier. The quad's
				// corners are (x-1, y-1), (x, y-1), (x, y) and (x-1, y).
				int cur = y * (sw + 1) + x;
				int prev = cur - (sw + 1);
				addQuad(
					indices,
					prev - 1,
					prev,
					cur,
					cur - 1
				);
			}
		}
		
		mesh.copy();
		
		this.setData(mesh,indices);
		
		// Shifting by +50 in x and -50 in y moves the grid's corner from (-50, -50) to (0, -100).
		this.translate(width/2,-height/2,0);
	}
}
