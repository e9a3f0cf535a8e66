/*
 * Initializes shader programs first, then GraphicsRegistry's blur and mix programs.
 */
package graphics;

public class GraphicsBootstrap {
	public static void initializeAll() {
		ShaderPrograms.initPrograms();
		GraphicsRegistry.initialize();
	}
}
