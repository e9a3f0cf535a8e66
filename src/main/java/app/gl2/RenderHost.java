/*
 * Owns a GlRenderer that is created by a field initializer when the host is built.
 */
package app.gl2;

public class RenderHost {

    private GlRenderer renderer = new GlRenderer();

    public RenderHost() {

    }

}
