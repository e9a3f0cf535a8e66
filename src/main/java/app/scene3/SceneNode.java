/*
 * Holds the state of one textured quad: position, rotation in degrees, scale, size, an anchor,
 * four corner points, texture coordinates, color and alpha, plus dirty flags. Setters only store
 * values and raise a flag. The corners are rebuilt by calling updateCorners, applyScale,
 * applyRotation and translateCorners in that order. The last three change the corners in place,
 * and scaling or rotating after translation would act about the wrong origin.
 */
package app.scene3;

import render5.Color4;
import render5.Vector3;
import task.Task2;

public class SceneNode {

    /**
     * Degrees to radians; 90 degrees becomes about 1.5708.
     */
    protected static double DEG_TO_RAD = (Math.PI/180.0);

    public boolean visible = true;
    public int zOrder;
    public int index;
    public int tag;
    public int stateMask;

    protected Vector3 position = new Vector3();
    protected Vector3 rotation = new Vector3();
    protected Vector3 scale = new Vector3(1.0f, 1.0f, 1.0f);

    protected Vector3 anchor = new Vector3();
    protected Vector3 corner0 = new Vector3();
    protected Vector3 corner1 = new Vector3();
    protected Vector3 corner2 = new Vector3();
    protected Vector3 corner3 = new Vector3();

    /**
     * Paired with the corners: u is 1 on corners 0 and 2, which sit on the +x side, and v is 1 on
     * corners 0 and 1, which sit on the -y side. So u follows x and v falls as y rises.
     */
    protected Vector3 uv0 = new Vector3(1.0f, 1.0f, 0.0f);
    protected Vector3 uv1 = new Vector3(0.0f, 1.0f, 0.0f);
    protected Vector3 uv2 = new Vector3(1.0f, 0.0f, 0.0f);
    protected Vector3 uv3 = new Vector3(0.0f, 0.0f, 0.0f);

    /**
     * color starts as opaque white, and alpha starts at 255 as a float kept separate from color's
     * own alpha.
     */
    protected Color4 color = new Color4(255, 255, 255, 255);
    protected float alpha = 255.0f;

    private float width;
    private float height;

    /**
     * vertexDirty backs isDirty, clearDirty and markDirty; changes to size, position, scale,
     * rotation and visibility raise it.
     */
    private boolean vertexDirty = true;
    /**
     * The alpha and color setters raise texCoordDirty, while the uv setters raise colorDirty.
     */
    private boolean texCoordDirty = true;
    private boolean colorDirty = true;
    /**
     * boundsDirty is changed only by its own mark and clear methods.
     */
    private boolean boundsDirty = true;

    private boolean clipped = false;

    private boolean animating = false;

    protected int flags;

    private Task2 parent;

    public boolean isDirty() {
        return vertexDirty;
    }

    public void clearDirty() {
        vertexDirty = false;
    }

    public void markDirty() {
        vertexDirty = true;
    }

    public boolean isBoundsDirty() {
        return boundsDirty;
    }

    public void clearBoundsDirty() {
        boundsDirty = false;
    }

    public void markBoundsDirty() {
        boundsDirty = true;
    }

    public boolean isTexCoordDirty() {
        return texCoordDirty;
    }

    public void clearTexCoordDirty() {
        texCoordDirty = false;
    }

    public void markTexCoordDirty() {
        texCoordDirty = true;
    }

    public boolean isColorDirty() {
        return colorDirty;
    }

    public void clearColorDirty() {
        colorDirty = false;
    }

    protected void markColorDirty() {
        colorDirty = true;
    }

    /**
     * Passes this node to the task's setTarget, so the task and the node refer to each other. A
     * null task throws NullPointerException.
     */
    public void setParent(Task2 child) {
        parent = child;
        parent.setTarget(this);
    }

    public Task2 getParent() {
        return parent;
    }

    public void setAlpha(float a) {
        alpha = a;
        markTexCoordDirty();
    }

    public void setAlphaRgba(int rbga) {
        color.setColor(rbga);
        markTexCoordDirty();
    }

    public void setAlphaRgba(int r, int g, int b, int a) {
        color.setArgbComponents(r, g, b, a);
        markTexCoordDirty();
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Only marks the node dirty; the corners keep their old values until updateCorners runs.
     */
    public void setWidth(float w) {
        width = w;
        markDirty();
    }

    public float getWidth() {
        return width;
    }

    public void setHeight(float h) {
        height = h;
        markDirty();
    }

    public float getHeight() {
        return height;
    }

    public void updateCorners() {
        // Width 100 and height 40 with anchor (0,0) give corner0 (50,-20), corner1 (-50,-20),
        // corner2 (50,20) and corner3 (-50,20).
        float hw = getWidth() / 2.0f;
        float hh = getHeight() / 2.0f;
        // corners lie half a width and half a height around the anchor
        corner0.x = anchor.x + hw;
        corner0.y = anchor.y - hh;
        corner0.z = 0.0f;
        corner1.x = anchor.x - hw;
        corner1.y = anchor.y - hh;
        corner1.z = 0.0f;
        corner2.x = anchor.x + hw;
        corner2.y = anchor.y + hh;
        corner2.z = 0.0f;
        corner3.x = anchor.x - hw;
        corner3.y = anchor.y + hh;
        corner3.z = 0.0f;
    }

    public void setUv0(float u, float v) {
        uv0.x = u;
        uv0.y = v;
        markColorDirty();
    }

    public void setUv1(float u, float v) {
        uv1.x = u;
        uv1.y = v;
        markColorDirty();
    }

    public void setUv2(float u, float v) {
        uv2.x = u;
        uv2.y = v;
        markColorDirty();
    }

    public void setUv3(float u, float v) {
        uv3.x = u;
        uv3.y = v;
        markColorDirty();
    }

    public void setPosition(float x, float y, float z) {
        position.set(x, y, z);
        markDirty();
    }

    public void setX(float x) {
        position.x = x;
        markDirty();
    }

    public void setY(float y) {
        position.y = y;
        markDirty();
    }

    public float getX() {
        return position.x;
    }

    public float getY() {
        return position.y;
    }

    public void setZ(float z) {
        position.z = z;
        markDirty();
    }

    public float getZ() {
        return position.z;
    }

    public void setScale(float x, float y, float z) {
        scale.set(x, y, z);
        markDirty();
    }

    public void setScaleX(float x) {
        scale.x = x;
        markDirty();
    }

    public void setScaleY(float y) {
        scale.y = y;
        markDirty();
    }

    public void setScaleZ(float z) {
        scale.z = z;
        markDirty();
    }

    public float getScaleX() {
        return scale.x;
    }

    public float getScaleY() {
        return scale.y;
    }

    /**
     * Scales x and y in place, and scale.z is not applied. It is skipped when both factors are
     * exactly 1. Calling it twice without updateCorners compounds the factor.
     */
    public void applyScale() {
        if(getScaleX() != 1.0f || getScaleY() != 1.0f) {
            // The anchor offset is scaled as well: anchor x 10 with width 100 puts corner0.x at
            // 60, and scaleX 2 moves it to 120.
            corner0.x = corner0.x * scale.x;
            corner1.x = corner1.x * scale.x;
            corner2.x = corner2.x * scale.x;
            corner3.x = corner3.x * scale.x;

            corner0.y = corner0.y * scale.y;
            corner1.y = corner1.y * scale.y;
            corner2.y = corner2.y * scale.y;
            corner3.y = corner3.y * scale.y;

        }
    }

    public void translateCorners() {
        // Adds position to every corner. It must come after scaling and rotation, and running it
        // twice adds the position twice.
        corner0.add(position);
        corner1.add(position);
        corner2.add(position);
        corner3.add(position);
    }

    public void setRotationX(float x) {
        rotation.x = x;
        markDirty();
    }

    public void setRotationY(float y) {
        rotation.y = y;
        markDirty();
    }

    public void setRotationZ(float z) {
        rotation.z = z;
        markDirty();
    }

    public float getRotationX() {
        return rotation.x;
    }

    public float getRotationY() {
        return rotation.y;
    }

    public float getRotationZ() {
        return rotation.z;
    }

    public void applyRotation() {
        // Angles are stored in degrees and converted here on each call.
        float rx = (float)(rotation.x * DEG_TO_RAD);
        float ry = (float)(rotation.y * DEG_TO_RAD);
        float rz = (float)(rotation.z * DEG_TO_RAD);

        // Rotations act about the corner-space origin in X, Y, Z order, and an axis whose angle is
        // zero is skipped.
        if (rx != 0.0f) {
            corner0.rotateX(rx);
            corner1.rotateX(rx);
            corner2.rotateX(rx);
            corner3.rotateX(rx);
        }
        if (ry != 0.0f) {
            corner0.rotateY(ry);
            corner1.rotateY(ry);
            corner2.rotateY(ry);
            corner3.rotateY(ry);
        }

        if (rz != 0.0f) {
            corner0.rotateZ(rz);
            corner1.rotateZ(rz);
            corner2.rotateZ(rz);
            corner3.rotateZ(rz);
        }
    }

    public boolean isClipped() {
        return clipped;
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        // Marks the node dirty only on a real change, so setting the same value leaves the flags
        // as they are.
        if(visible != this.visible) {
            this.visible = visible;
            markDirty();
        }
    }
}
