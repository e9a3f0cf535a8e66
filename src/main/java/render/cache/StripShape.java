package render.cache;

/** The strips of a gradient shape; GradientDraw.drawGradientShape receives one. */
public class StripShape {
}
