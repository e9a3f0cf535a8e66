package blend;

import android.opengl.GLES20;

import render.layer.LayerConfig;

/**
 * Turns a layer's blend label, such as "GL_ONE,GL_ONE", into the source and destination factors it
 * draws with. The factors go to paddingX and paddingY and italic marks the layer as blending its
 * own way; an empty or unreadable label leaves the layer on the shared blending.
 */
public final class BlendConfig {
    private BlendConfig() {
    }

    public static void apply(LayerConfig config) {
        config.italic = false;
        if (config.label == null || config.label.isEmpty()) {
            return;
        }
        String[] names = config.label.split(",");
        if (names.length != 2) {
            return;
        }
        int source = factor(names[0].trim());
        int destination = factor(names[1].trim());
        if (source < 0 || destination < 0) {
            return;
        }
        config.paddingX = source;
        config.paddingY = destination;
        config.italic = true;
    }

    /** The GL blend factor of that name, or -1 for a name that is none. */
    private static int factor(String name) {
        switch (name) {
            case "GL_ZERO": return GLES20.GL_ZERO;
            case "GL_ONE": return GLES20.GL_ONE;
            case "GL_SRC_COLOR": return GLES20.GL_SRC_COLOR;
            case "GL_ONE_MINUS_SRC_COLOR": return GLES20.GL_ONE_MINUS_SRC_COLOR;
            case "GL_SRC_ALPHA": return GLES20.GL_SRC_ALPHA;
            case "GL_ONE_MINUS_SRC_ALPHA": return GLES20.GL_ONE_MINUS_SRC_ALPHA;
            case "GL_DST_ALPHA": return GLES20.GL_DST_ALPHA;
            case "GL_ONE_MINUS_DST_ALPHA": return GLES20.GL_ONE_MINUS_DST_ALPHA;
            case "GL_DST_COLOR": return GLES20.GL_DST_COLOR;
            case "GL_ONE_MINUS_DST_COLOR": return GLES20.GL_ONE_MINUS_DST_COLOR;
            case "GL_SRC_ALPHA_SATURATE": return GLES20.GL_SRC_ALPHA_SATURATE;
            default: return -1;
        }
    }
}
