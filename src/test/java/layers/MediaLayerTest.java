/*
 * Builds a video layer from a config whose two offsets are -1, draws it once into a 1080 by 830
 * frame, and checks where the layer's position lands.
 */
package layers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.render.AbstractDrawer;
import app.theme.effect.ThemeLoader;
import layers2.MediaLayer;
import render.RenderFrame;
import render.layer.LayerConfig;
import render.layer.LayerGroup;

/** A skin's video layer that fills the keyboard (its size -1). */
@RunWith(RobolectricTestRunner.class)
public class MediaLayerTest {

    @Test
    public void fillingVideoIsCentredInTheFrame() {
        // The layer is built on the render thread, as the keyboard's GL window builds it.
        env.GLEnvironment.init();
        LayerConfig config = new LayerConfig();
        config.type = 22;
        config.offsetY = -1f;
        config.offsetX = -1f;
        // The group gets a fresh ThemeLoader on the test application; the layer is built against
        // that group.
        LayerGroup group = new LayerGroup(null, new ThemeLoader(RuntimeEnvironment.getApplication(), null, false), null, false);
        MediaLayer layer = new MediaLayer(group, config);
        RenderFrame frame = RenderFrame.create();
        frame.width = 1080;
        frame.height = 830;

        // Both passes of this drawer are empty, so only the layer's own placement during draw is
        // under test.
        layer.draw(new AbstractDrawer() {
            @Override
            public void draw(RenderFrame info) {
            }

            @Override
            public void prepare(RenderFrame info) {
            }
        }, frame);
        // Half of 1080 is 540 across and half of 830 is 415, given as -415 on y.
        assertEquals(540f, layer.getLayer().getPosition().x, 0f);
        assertEquals(-415f, layer.getLayer().getPosition().y, 0f);
    }
}
