/*
 * Builds a SpriteEffect whose uniforms come from this layer, loads it from the resource at
 * config.extraPathAlt, and spawns effect instances at touch points.
 */
package layers2;

import app.theme.effect.ThemeLoader;
import render.layer.LayerConfig;
import render.layer.LayerGroup;
import render.layer.LayerRenderer;
import sprite.Sprite;
import sprite.SpriteEffect;

public class AssetStreamLayer extends LayerRenderer {
    public AssetStreamLayer(ThemeLoader loader, LayerGroup host, LayerConfig config) {
        super(host, config);
        Sprite sprite = new SpriteEffect() {
            @Override
            public boolean usesCustomUniforms() {
                return true;
            }

            @Override
            public void onApplyUniforms() {
                AssetStreamLayer.this.applyUniforms(this);
            }
        };
        // A failed open or load only prints the stack trace, and the sprite is still installed as
        // the layer, unloaded.
        try {
            sprite.load(loader.openResource(config.extraPathAlt, this.getHost().isRecording()));
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }

        this.setLayer(sprite);
    }

    @Override
    public void onTouchPoint(float x, float y) {
        ((SpriteEffect)this.getLayer()).spawn(x, y);
    }
}
