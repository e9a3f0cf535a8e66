package app.render;

/**
 * The transform a drawer's mesh is drawn with, as MeshDraw.drawMeshTransformed receives it.
 */
public class MeshTransform {
}
