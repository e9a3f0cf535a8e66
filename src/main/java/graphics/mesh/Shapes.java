/*
 * Holds shared plane meshes that stay null until init() builds them: 1x1, 2x1, 1x2 and 3x3 grids
 * plus a 1x1 plane with flipped V. Every mesh except gridLarge and fadePlane passes white as true.
 */
package graphics.mesh;

public class Shapes{
	public static PlaneMesh unitPlane;
	public static PlaneMesh fadePlane;
	public static PlaneMesh gridLarge;
	public static PlaneMesh gridWide;
	public static PlaneMesh gridTall;
	public static void init(){
		unitPlane = new PlaneMesh(1,1,true);
		gridWide = new PlaneMesh(2, 1, true);
		gridTall = new PlaneMesh(1, 2, true);
		fadePlane = new FadePlaneMesh(1,1);
		gridLarge = new PlaneMesh(3,3);
	}
}
