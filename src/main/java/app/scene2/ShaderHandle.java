/*
 * Caches compiled shader programs keyed by engine and the two shader resource names. obtain scans
 * the cache for a matching handle and otherwise builds a new one, reading both sources through the
 * engine's resource loader, and adds it to the cache.
 */
package app.scene2;

import app.gl3.WeakHashSet;
import app.scene.GameEngine;
import shader.ShaderProgram;

import java.util.Iterator;

public class ShaderHandle {

    private static WeakHashSet cache = new WeakHashSet();
    private String vertexName;
    private String fragmentName;
    private ShaderProgram program;
    private GameEngine app;

    public ShaderHandle(GameEngine app, String vertexName, String fragmentName) {
        this.app = app;
        this.vertexName = vertexName;
        this.fragmentName = fragmentName;
        program = new ShaderProgram(app.getResourceLoader().readText(vertexName), app.getResourceLoader().readText(fragmentName));
    }

    /**
     * Linear scan that skips null entries; the first match wins.
     */
    public static ShaderHandle obtain(GameEngine app, String vname, String fname) {
        Iterator it = cache.iterator();
        while (it.hasNext()) {
            ShaderHandle shaderProg = (ShaderHandle) it.next();
            if (shaderProg != null) {
                if (shaderProg.matches(app, vname, fname)) {
                    return shaderProg;
                }
            }
        }
        ShaderHandle shaderProg = new ShaderHandle(app, vname, fname);
        cache.add(shaderProg);
        return shaderProg;
    }

    public ShaderProgram getProgram() {
        return program;
    }

    public boolean matches(GameEngine app, String vertexName, String fragmentName) {
        // The engine is compared by identity and the names by equals.
        if (this.app != app) return false;
        return this.vertexName.equals(vertexName) && this.fragmentName.equals(fragmentName);
    }
}
