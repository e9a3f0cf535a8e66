/*
 * A scene-graph node that owns an ordered list of child drawables and draws, prepares and destroys
 * them recursively. draw pushes a matrix, applies its own transform and colour, and draws the
 * children in list order between the onPreChildren and onPostChildren hooks, wrapping each child
 * in the per-child hooks. It then pops the matrix, so each child's transform composes with its
 * parent's. addChild reports through ErrorUtils.fail when the target already has a parent, and the
 * remove methods clear the parent link. Adding or removing children calls invalidate.
 */
package app.scene3d;

import app.gl3.ErrorUtils;
import gl.GLUtils2;

import java.util.ArrayList;

public class ViewContainer extends Drawable2 {

    private ArrayList<Drawable2> children = new ArrayList<Drawable2>();

    private boolean childrenEnabled = true;

    public ViewContainer() {
        // The no-argument form has no geometry or attribute arrays and is unbuffered, acting as a
        // pure grouping node.
        this(0, 0, false, false, false);
        setBuffered(false);
    }

    public ViewContainer(int vertexSize, int indexSize) {
        this(vertexSize, indexSize, true, true, false);
    }

    public ViewContainer(int vertexSize, int indexSize, boolean hasColors,
                  boolean hasNormals, boolean hasTextureCoords) {
        super(vertexSize, indexSize, hasColors, hasNormals, hasTextureCoords);
    }

    public ViewContainer(int vertexSize, int indexSize, boolean hasColors,
                         boolean hasNormals, boolean hasTextureCoords,
                         boolean _cullFace) {
        super(vertexSize, indexSize, hasColors, hasNormals,
                hasTextureCoords, _cullFace);
    }

    public void addChild(Drawable2 object) {
        Drawable2 target = object;
        // A child must be detached first; removeChild or removeChildAt clears the parent link.
        if (target.getParent() != null) {
            ErrorUtils
                    .fail(this, "addChild error , target parent is not null :"
                            + target.getParent());
        }

        children.add(target);
        target.setParent(this);
        invalidate();
    }

    public ArrayList<Drawable2> getChildren() {
        return children;
    }

    public void updateChildren() {
        if (isChildrenEnabled()) {
            ArrayList<Drawable2> objects = children;
            // The size is read once before the loop, so children added during a draw pass are not
            // visited in that pass.
            int count = objects.size();
            for (int i = 0; i < count; i++) {
                Drawable2 obj = objects.get(i);
                if (obj != null) {
                    onChildPreUpdate(obj);
                    obj.draw();
                    onChildPostUpdate(obj);
                }
            }
        }
    }

    public Drawable2 getChild(int idx) {
        return children.get(idx);
    }

    public int getChildCount() {
        return children.size();
    }

    public void onPostChildren() {
    }

    public void onChildPostUpdate(Drawable2 obj) {
    }

    public void onPreChildren() {
    }

    public void onChildPreUpdate(Drawable2 obj) {
    }

    public boolean removeChild(Drawable2 e) {
        // The parent link is cleared only when the child was present, but invalidate runs either
        // way.
        boolean removed = children.remove(e);
        if (removed) {
            e.setParent(null);
        }
        invalidate();
        return removed;
    }

    public Drawable2 removeChildAt(int idx) {
        // ArrayList.remove(int) throws IndexOutOfBoundsException for an index outside 0 to size-1.
        Drawable2 child = children.remove(idx);
        if (child != null) {
            child.setParent(null);
        }
        invalidate();
        return child;
    }

    public boolean isChildrenEnabled() {
        return this.childrenEnabled;
    }

    @Override
    public void prepare(TextureLoader loader) {
        // Prepares this node's own state first, then each child in order; visibility is not
        // checked here.
        super.prepare(loader);
        if (isChildrenEnabled()) {
            ArrayList<Drawable2> objects = children;
            int count = objects.size();
            for (int i = 0; i < count; i++) {
                objects.get(i).prepare(loader);
            }
        }
    }

    @Override
    public void destroy() {
        // Each child is destroyed recursively before the list is emptied and this node's own
        // resources are released.
        for (int i = 0; i < getChildCount(); i++) {
            getChild(i).destroy();
        }
        getChildren().clear();
        super.destroy();
    }

    @Override
    public void draw() {
        if (isVisible()) {
            beforeDraw();
            // The push and pop bracket the transform so that siblings drawn after this node do not
            // inherit it.
            GLUtils2.pushMatrix();
            updateTransform();
            GLUtils2.applyState(getTransform(), getColor());
            onPreChildren();
            updateChildren();
            onPostChildren();
            GLUtils2.popMatrix();
            afterDraw();
        }
    }
}
