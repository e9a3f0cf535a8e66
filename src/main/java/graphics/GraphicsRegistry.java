/*
 * Holds one instance each of the Gaussian blur, horizontal blur, vertical blur and mix program
 * classes in static fields, which stay null until initialize runs.
 */
package graphics;

import app.shader.GaussianBlurProgram;
import app.shader.HorizontalBlurProgram;
import app.shader.MixProgram;
import app.shader.VerticalBlurProgram;

public class GraphicsRegistry {
	public static MixProgram bufferPool;
	public static GaussianBlurProgram renderer;
	public static HorizontalBlurProgram textureLoader;
	public static VerticalBlurProgram programCache;

	public static void initialize() {
		renderer = new GaussianBlurProgram();
		bufferPool = new MixProgram();
		textureLoader = new HorizontalBlurProgram();
		programCache = new VerticalBlurProgram();
	}
}
