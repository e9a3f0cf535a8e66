package app.gl.view;

import java.util.ArrayList;

import app.pool.Recycler;

/**
 * The ops a render node recorded for one draw of its view: each op a Recycler whose owner step
 * draws its content. The list knows the size it was recorded at and whether it draws into a layer
 * of its own (when dirty).
 */
public class DisplayList {

    private final ArrayList<Recycler> ops = new ArrayList<>();
    private int width;
    private int height;
    private int level;
    private int depth;
    private boolean dirty;
    private boolean animated = true;
    private boolean hardwareLayer = true;
    private DrawNode preparedFor;

    public static DisplayList obtain(int width, int height) {
        DisplayList list = new DisplayList();
        list.width = width;
        list.height = height;
        list.level = height;
        return list;
    }

    /** A state drawing at the origin of a layer of the given width and height (level). */
    public static DrawNode orthoMatrix(int width, int level) {
        DrawNode node = new DrawNode();
        node.resetMatrix(width, level);
        return node;
    }

    public void add(Recycler op) {
        ops.add(op);
    }

    public int size() {
        return ops.size();
    }

    public Recycler get(int index) {
        return ops.get(index);
    }

    public void set(int index, Recycler op) {
        ops.set(index, op);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLevel() {
        return level;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean isHardwareLayer() {
        return hardwareLayer;
    }

    public void setHardwareLayer(boolean hardwareLayer) {
        this.hardwareLayer = hardwareLayer;
    }

    /** Lets each op prepare itself (upload what it draws with) before the list is drawn. */
    public void prepare() {
        for (int i = 0; i < ops.size(); i++) {
            Recycler op = ops.get(i);
            if (op.owner != null) {
                op.owner.prepare(depth, op.content);
            }
        }
    }

    /** Prepares the ops for a draw in the given state. */
    public void prepare(DrawNode state) {
        preparedFor = state;
        prepare();
    }

    public DrawNode getPreparedState() {
        return preparedFor;
    }

    /** Returns the ops to their pools without touching the render nodes they draw. */
    public void recycleSelf() {
        release();
    }

    /** Returns every op to its pool. */
    public void release() {
        for (int i = 0; i < ops.size(); i++) {
            Recycler.recycle(ops.get(i));
        }
        ops.clear();
        preparedFor = null;
    }
}
