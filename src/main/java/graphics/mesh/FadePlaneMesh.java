/*
 * Builds the same grid as PlaneMesh and then flips every vertex's V texture coordinate to 1 - v,
 * so the texture appears upside down.
 */
package graphics.mesh;

public class FadePlaneMesh extends PlaneMesh{

	public FadePlaneMesh(int sw, int sh){
		super(sw,sh);
		int count = this.getMesh().getPositions().getSize();
		for(int i = 0; i < count; i++){
			this.getMesh().getTexCoords().setY(i,1f - this.getMesh().getTexCoords().getY(i));
		}
	}

}
