package cache;

/**
 * A holder of GL objects (buffers, textures) that are lost with the GL context; reset drops its
 * ids so that they are made again in the next context.
 */
public interface ContextListener {
    void reset();
}
