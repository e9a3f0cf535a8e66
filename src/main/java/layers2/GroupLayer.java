/*
 * Holds child layers built from config.children by LayerFactory and drives them as one unit. Draw,
 * touch, pause and resume are forwarded to each child. Render draws all children inside one matrix
 * push, rotated about the frame centre by the container's eased z rotation.
 */
package layers2;

import android.view.MotionEvent;

import app.render.AbstractDrawer;
import app.scene3d.ViewContainer;
import gl.GLUtils2;
import render.RenderFrame;
import render.layer.LayerConfig;
import render.layer.LayerFactory;
import render.layer.LayerGroup;
import render.layer.LayerRenderer;

import java.util.ArrayList;

public class GroupLayer extends LayerRenderer {
    private ArrayList<LayerRenderer> children;
    private float frameHeight;
    private float scrollOffset;
    private float frameWidth;

    public GroupLayer(LayerGroup host, LayerConfig config) {
        super(host, config);
        this.children = new ArrayList<>();
        this.setLayer(new ViewContainer());
        for(int i = 0; i < config.children.size(); ++i) {
            this.addLayerFromConfig(config.children.get(i));
        }
    }

    public void addChild(LayerRenderer child) {
        // Null results from the factory are dropped, so the loops need no null checks.
        if(child != null) {
            this.children.add(child);
        }
    }

    public void addLayerFromConfig(LayerConfig childConfig) {
        this.addChild(LayerFactory.createLayer(this.getHost(), this.getHost().getSettings(), childConfig));
    }

    @Override
    public void draw(AbstractDrawer drawer, RenderFrame frame) {
        // The frame size is stored here for render, which uses it as the rotation centre.
        this.frameWidth = frame.width;
        this.frameHeight = frame.height;
        // Eases the rotation towards scrollOffset
        this.getLayer().getRotation().z += (this.scrollOffset - this.getLayer().getRotation().z) * 0.3f;
        super.draw(drawer, frame);
        for(int i = 0; i < this.children.size(); ++i) {
            this.children.get(i).draw(drawer, frame);
        }
    }

    @Override
    public void onPause() {
        // Pause and resume go only to the children, not to the base class.
        for(int i = 0; i < this.children.size(); ++i) {
            this.children.get(i).onPause();
        }
    }

    @Override
    public void onResume() {
        for(int i = 0; i < this.children.size(); ++i) {
            this.children.get(i).onResume();
        }
    }

    @Override
    public void onTouch(MotionEvent event, boolean subTouch) {
        super.onTouch(event, subTouch);
        for(int i = 0; i < this.children.size(); ++i) {
            this.children.get(i).onTouch(event, subTouch);
        }
    }

    @Override
    public void render() {
        // The push and pop keep the rotation from carrying over to layers rendered after this
        // group, and the container's blend function is set once for all children.
        GLUtils2.pushMatrix();
        // Rotate around the centre of the frame
        GLUtils2.translate(this.frameWidth / 2.0f, -this.frameHeight / 2.0f, 0.0f);
        this.getLayer().applyRotation();
        GLUtils2.translate(-this.frameWidth / 2.0f, this.frameHeight / 2.0f, 0.0f);
        GLUtils2.setBlendFunc(this.getLayer().getBlendSrc(), this.getLayer().getBlendDst());
        for(int i = 0; i < this.children.size(); ++i) {
            this.children.get(i).render();
        }

        GLUtils2.popMatrix();
    }
}
