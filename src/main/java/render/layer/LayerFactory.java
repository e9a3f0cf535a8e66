/*
 * Turns a LayerConfig into a ready LayerRenderer. createLayer picks the renderer class by
 * config.type. It then equips the renderer's Drawable2 with an optional shader from
 * buildSourceMap, up to three textures from loadTexture, a position, a rotation and a draw mode
 * from parseDrawMode. The group's recording flag is passed to every ThemeLoader call.
 */
package render.layer;

import app.gl.GlUtil;
import app.scene3d.Drawable2;
import app.theme.effect.ThemeLoader;

import layers2.AnimationLayer;
import layers2.AssetStreamLayer;
import layers2.FrameLayer;
import layers2.GravityLayer;
import layers2.GroupLayer;
import layers2.MediaLayer;
import layers2.ParticleLayer;

import render4.RenewableTexture;
import render5.DrawMode;

public class LayerFactory {
    public static LayerRenderer createLayer(LayerGroup group, ThemeLoader loader, LayerConfig config) {
        LayerRenderer renderer;
        // Types 5 and 6, and any type not listed, give no renderer, so createLayer returns null
        // and LayerGroup skips the layer.
        switch (config.type) {
            case 1:
                renderer = new GravityLayer(group, config);
                ((GravityLayer) renderer).getLayer().getOffset().copyFrom(config.transformC);
                break;
            case 8:
                renderer = new GroupLayer(group, config);
                break;
            case 28:
                renderer = new AnimationLayer(group, config);
                break;
            case 3:
                renderer = new ParticleLayer(group, config);
                break;
            case 4:
                renderer = new AssetStreamLayer(loader, group, config);
                break;
            case 7:
                renderer = new FrameLayer(loader, group, config);
                break;
            case 5:
            case 6:
                renderer = null;
                break;
            case 22:
                renderer = new MediaLayer(group, config);
                break;
            default:
                renderer = null;
                break;
        }
        // A renderer whose Drawable2 was never created is dropped as well.
        if (renderer == null || renderer.getLayer() == null) {
            return null;
        }
        Drawable2 layer = renderer.getLayer();
        UniformProgram shaderProgram = buildSourceMap(loader, config, group.isRecording());
        if (shaderProgram != null) {
            layer.setShader(shaderProgram);
        }
        RenewableTexture mask = loadTexture(loader, config.maskPath, group.isRecording());
        if (mask != null) {
            // Without the visible flag, the mask keeps whatever size loadResource gave it.
            if (config.visible) {
                mask.setSizeX(config.lowKey);
                mask.setSizeY(config.highKey);
            }
            layer.setMaskTexture(mask);
        }
        RenewableTexture secondary = loadTexture(loader, config.secondaryPath, group.isRecording());
        if (secondary != null) {
            if (config.bold) {
                secondary.setSizeX(config.lowKeyAlt);
                secondary.setSizeY(config.highKeyAlt);
            }
            layer.setSecondaryTexture(secondary);
        }
        RenewableTexture tertiary = loadTexture(loader, config.tertiaryPath, group.isRecording());
        if (tertiary != null) {
            layer.setTertiaryTexture(tertiary);
        }
        // Config y is flipped, so a transformA of (10, 20, 0) places the layer at (10, -20, 0);
        // LayerRenderer.onTouch negates touch y to match.
        layer.getPosition().copyFrom(config.transformA);
        layer.getPosition().y = -layer.getPosition().y;
        layer.getRotation().copyFrom(config.transformB);
        layer.setDrawMode(parseDrawMode(config));
        renderer.setLayer(layer);
        return renderer;
    }

    public static UniformProgram buildSourceMap(ThemeLoader loader, LayerConfig config, boolean recording) {
        // If either source name is null or empty, no program is built and setShader is never
        // called for this layer.
        if (config.sourceVertex == null || config.sourceVertex.length() <= 0 || config.sourceFile == null || config.sourceFile.length() <= 0) {
            return null;
        }
        GlUtil.logMessage(1, "sourceV=" + config.sourceVertex + ", sourceF=" + config.sourceFile);
        String[] sources = loader.loadShaderSources(config.sourceVertex, config.sourceFile, recording);
        // Index 0 of the loaded pair is the vertex source and index 1 the fragment source, in the
        // order the UniformProgram constructor takes them.
        return new UniformProgram(sources[0], sources[1]);
    }

    public static RenewableTexture loadTexture(ThemeLoader loader, String assetPath, boolean recording) {
        // A null or empty path means the texture slot is unused.
        if (assetPath == null || assetPath.length() <= 0) {
            return null;
        }
        return loader.loadResource(assetPath, recording);
    }

    public static DrawMode parseDrawMode(LayerConfig config) {
        // Only a name equal to "POINTS" yields POINTS; "TRIANGLES" and every unrecognised name
        // yield TRIANGLES. A null shaderName throws at hashCode, so the constructor default must
        // not be cleared.
        String shaderMode = config.shaderName;
        char c = 65535;
        int hash = shaderMode.hashCode();
        if (hash != -1929424669) {
            if (hash == 1972586315 && shaderMode.equals("TRIANGLES")) {
                c = 0;
            }
        } else if (shaderMode.equals("POINTS")) {
            c = 1;
        }
        if (c != 0) {
            return c != 1 ? DrawMode.TRIANGLES : DrawMode.POINTS;
        }
        return DrawMode.TRIANGLES;
    }
}
