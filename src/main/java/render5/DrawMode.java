package render5;

/**
 * How a layer's mesh is drawn: as triangles, or as single points.
 */
public enum DrawMode {
    TRIANGLES,
    POINTS
}
