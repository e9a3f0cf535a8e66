/*
 * Places a plane mesh inside the frame according to its config. offsetY serves as the plane width
 * and offsetX as its height, with -1 meaning fill the frame. The drawMode bits choose the
 * horizontal and vertical alignment, offset by transformA, and the position is recomputed on every
 * draw after the base draw.
 */
package layers2;

import android.graphics.Bitmap;

import app.render.AbstractDrawer;
import app.scene3d.Drawable2;
import app.scene3d.PlaneMesh;
import render.RenderFrame;
import render.layer.LayerConfig;
import render.layer.LayerGroup;
import render.layer.LayerRenderer;

public class GravityLayer extends LayerRenderer {
    public GravityLayer(LayerGroup host, LayerConfig config) {
        super(host, config);
        Drawable2 plane = this.createCanvasLayer(config.offsetY, config.offsetX, config.gridX, config.gridY);
        // Shifts the plane by half its width along x and by half its height towards negative y.
        plane.moveBy(config.offsetY / 2.0f, 0.0f, 0.0f);
        plane.moveBy(0.0f, -config.offsetX / 2.0f, 0.0f);
        this.setLayer(plane);
    }

    private void applyHeight(float height) {
        PlaneMesh mesh = (PlaneMesh)this.getLayer();
        // The shift runs only when the height changes, not on every draw.
        if(mesh.getHeight() != height) {
            mesh.setHeight(height);
            mesh.moveBy(0.0f, -height / 2.0f, 0.0f);
        }
    }

    private void applyWidth(float width) {
        PlaneMesh mesh = (PlaneMesh)this.getLayer();
        if(mesh.getWidth() != width) {
            mesh.setWidth(width);
            mesh.moveBy(width / 2.0f, 0.0f, 0.0f);
        }
    }

    @Override
    public void draw(AbstractDrawer drawer, RenderFrame frame) {
        super.draw(drawer, frame);
        PlaneMesh mesh = (PlaneMesh)this.getLayer();
        // A width or height of -1 tracks the frame size and resets that coordinate to 0 before
        // alignment.
        if(this.getConfig().offsetY == -1.0f) {
            this.applyWidth(frame.width);
            mesh.getPosition().x = 0.0f;
        }

        if(this.getConfig().offsetX == -1.0f) {
            this.applyHeight(frame.height);
            mesh.getPosition().y = 0.0f;
        }

        // Horizontal and vertical gravity bits
        int horizontal = this.getConfig().drawMode & 7;
        int vertical = this.getConfig().drawMode & 0x70;
        // Horizontal value 1 centres the plane, 3 uses transformA.x alone, and 5 uses frame width
        // minus plane width plus transformA.x. For example, a frame width of 1080, plane width 200
        // and transformA.x 10 with value 1 gives x 450.
        if(horizontal == 1) {
            mesh.getPosition().x = frame.width / 2.0f - this.getConfig().offsetY / 2.0f + this.getConfig().transformA.x;
        }
        else if(horizontal == 3) {
            mesh.getPosition().x = this.getConfig().transformA.x + 0.0f;
        }
        else if(horizontal == 5) {
            mesh.getPosition().x = frame.width - this.getConfig().offsetY + this.getConfig().transformA.x;
        }

        // Vertical value 16 centres the plane, so a frame height of 800 and plane height 100 give
        // y -350 before transformA.y is added. Value 0x30 uses transformA.y alone, 80 places the
        // plane at minus the frame height plus the plane height, and each branch ends the method.
        if(vertical == 16) {
            mesh.getPosition().y = -frame.height / 2.0f + this.getConfig().offsetX / 2.0f + this.getConfig().transformA.y;
            return;
        }
        if(vertical == 0x30) {
            mesh.getPosition().y = this.getConfig().transformA.y;
            return;
        }
        if(vertical == 80) {
            mesh.getPosition().y = -frame.height + this.getConfig().offsetX + this.getConfig().transformA.y;
        }
    }

    public PlaneMesh createCanvasLayer(float width, float height, int gridX, int gridY) {
        return new PlaneMesh(width, height, gridX, gridY) {
            @Override
            public boolean usesCustomUniforms() {
                return true;
            }

            @Override
            public void onApplyUniforms() {
                GravityLayer.this.applyUniforms(this);
            }
        };
    }

    public void setBitmap(Bitmap bitmap) {
        this.getLayer().setBitmap(bitmap);
    }
}
