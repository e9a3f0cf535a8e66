/*
 * Pooled per-node wrapper that ties a RenderNode2 to a list of child Recycler entries and drives a
 * two-step frame. prepare derives the flip, drawable flag, world matrix, visibility and total
 * opacity from the parent DrawNode. draw then uses the flags prepare set to resume, fill and
 * render the node's layer through renderNode.layerManager, so prepare must run first in each
 * frame. obtain takes a node from a static pool and gives it the next index, while release returns
 * it after recycling its children. orthoMatrix fills one shared static DrawNode, so each call
 * overwrites the previous result.
 */
package app.gl.view;

import android.opengl.Matrix;

import app.gl3.ObjectPool;
import app.listeners.Lifecycle;
import app.listeners.ListenerRegistry;
import app.pool.Recycler;
import app2.PerformanceMonitor;
import gfx.assist.AssistBitmap;
import gl.GLUtils2;
import e4.MatrixUtils;
import screen.ScreenMetrics;

import java.util.ArrayList;

public class RenderNode extends ArrayList<Recycler> implements Lifecycle {
    private static NodePool POOL = new NodePool();
    /**
     * Increments on every obtain and is never reset, so each obtained node gets a higher index
     * than the one before.
     */
    private static int nextId = 0;
    private static ArrayList<Object> allNodes = new ArrayList<>();
    /**
     * Shared result object for orthoMatrix; callers must finish with one result before calling
     * again.
     */
    private static DrawNode matrixHolder = new DrawNode();

    /**
     * Guards release so that a second call does not recycle the children or return the node to the
     * pool twice.
     */
    private boolean released = false;
    private RenderNode2 renderNode;
    private int index;
    /**
     * Both flags are written by prepare and read by draw.
     */
    private boolean dirty, visible;
    /**
     * Passed to each child's prepare in draw; clearChildren resets it to 0.
     */
    private int depth = 0;
    private int width;
    private int height;
    private boolean animated;

    /**
     * Only NodePool can construct nodes, so displayListCount counts allocations, not obtain calls.
     */
    private RenderNode() {
        PerformanceMonitor.displayListCount++;
    }

    public static RenderNode obtain(RenderNode2 renderNode) {
        RenderNode node = (RenderNode) POOL.acquire();
        // Clears the flag left by a previous release so the reused node can be released again.
        node.released = false;
        node.setRenderNode(renderNode);
        node.setIndex(nextId);
        nextId++;
        return node;
    }

    /**
     * Builds a matrix that shifts content up to sit at the bottom of the screen. For example,
     * screenHeight 1920 and height 600 give level 1320, a translation of -1320 in y, and the clip
     * rect (0, 1320, width, 1920) with position (0, 1320) and unit scale.
     */
    public static DrawNode orthoMatrix(int width, int height) {
        float[] orthoMatrix = matrixHolder.worldMatrix;
        Matrix.setIdentityM(orthoMatrix, 0);
        int level = (ScreenMetrics.screenHeight - height);
        MatrixUtils.translate(orthoMatrix, 0, -level, 0);
        Matrix.multiplyMM(orthoMatrix, 0, GLUtils2.identity, 0, orthoMatrix, 0);
        matrixHolder.clipInfo.setClipRect(0, level, width, level + height);

        matrixHolder.clipInfo.position[0] = 0;
        matrixHolder.clipInfo.position[1] = level;

        matrixHolder.clipInfo.scaleX = 1;
        matrixHolder.clipInfo.scaleY = 1;
        return matrixHolder;
    }

    public static boolean hasFlag(int flags)
    {
        // Tests the bit with value 2: flags 6 gives true and flags 5 gives false.
        return (flags & 2) == 2;
    }

    private static boolean releaseToPool(RenderNode node) {
        // Returns the negation of the pool's result; release ignores this return value.
        return !POOL.release(node);
    }

    private void setRenderNode(RenderNode2 renderNode) {
        this.renderNode = renderNode;
    }

    /**
     * With a parent, the world matrix becomes parent world × local, but only when something above
     * or at this node changed. Without a parent, it is GLUtils2.identity × local and is recomputed
     * on every call. The counter is skipped when the early return is taken.
     */
    private void applyParentTransform(DrawNode parent) {
        DrawNode state = renderNode.stagingProperties;
        if (parent != null) {
            // Setting transformed here lets the next child see parent.transformed, so a change at
            // any ancestor forces every descendant to recompute in the same prepare pass; a
            // changed parent object counts as a change too.
            if (parent.transformed || state.transformed || state.parent != parent) {
                state.transformed = true;
                state.parent = parent;
                float[] mat = parent.worldMatrix;
                Matrix.multiplyMM(state.worldMatrix, 0, mat, 0, state.localMatrix, 0);
                state.scrollX = 0;
                state.scrollY = 0;
            } else {
                state.transformed = false;
                return;
            }
        } else {
            state.transformed = false;
            float[] identity = GLUtils2.identity;
            float[] mat4 = state.worldMatrix;
            Matrix.multiplyMM(mat4, 0, identity, 0, state.localMatrix, 0);
        }

        PerformanceMonitor.countMatrix();

    }

    public void addChild(Recycler child) {
        add(child);
    }

    /**
     * Passing a null callback also lets layerManager.render run for a dirty node that has no
     * drawCallback.
     */
    public void drawNow() {
        draw(null);
    }

    @Override
    public void onDestroy() {
        release();
    }

    /**
     * Clears the layer animator even when the node is not visible. For a visible node the order
     * is: resume the layer if it is dirty and animated; let each child prepare at this depth;
     * dispose the layer between the callback's beforeChildren and afterChildren calls; then either
     * hand the layer texture to drawCallback or render the layer directly.
     */
    public void draw(Callback callback) {
        RenderNode2 renderNode = this.renderNode;
        renderNode.layerManager.clearAnimator(renderNode.stagingProperties);
        if (visible) {
            if (dirty && animated) {
                renderNode.layerManager.resume();
                if (callback != null)
                    callback.beforeLayer(width, height);
            }

            if (animated) {
                for (int i = 0; i < size(); i++) {
                    Recycler recycler = get(i);
                    // Each child's owner prepares its own content with this node's depth.
                    recycler.owner.prepare(depth, recycler.content);
                }

                if (dirty) {
                    if (callback != null) {
                        callback.beforeChildren(width, height);
                        renderNode.layerManager.dispose();
                        callback.afterChildren(width, height);
                    } else {
                        renderNode.layerManager.dispose();
                    }
                }
            }

            if (dirty) {
                DrawNode state = renderNode.stagingProperties;
                if (state.drawCallback != null) {
                    int textureId = renderNode.layerManager.getLayerTexture();
                    state = renderNode.stagingProperties;
                    state.drawCallback.onHardwareDraw(state, textureId, width, height);
                    PerformanceMonitor.countDrawCommand(AssistBitmap.tag, textureId, width, height);
                } else {
                    // With a callback present and no drawCallback, nothing is rendered here; the
                    // callback's hooks are the only output.
                    if (callback == null)
                        renderNode.layerManager.render(state, animated);
                }
            }
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public int getDepth() {
        return depth;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Computes the clip bounds from the parent and this node's size into clipInfo, and reports
     * whether they intersect.
     */
    public boolean applyStencil(DrawNode parent) {
        DrawNode state = renderNode.stagingProperties;
        state.clipInfo.computeBounds(state, parent, width, height);
        return state.clipInfo.intersects;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean prepare(DrawNode parent) {
        DrawNode state = renderNode.stagingProperties;

        // The flip is inherited: it is true if the parent is flipped or this node reports
        // isInvertedOrDirty.
        state.flipY = parent == null ? state.isInvertedOrDirty() : parent.flipY || state.isInvertedOrDirty();

        if (parent == null)
            state.drawable = state.isDirty();
        else
            state.drawable = parent.drawable || state.isDirty();

        applyParentTransform(parent);

        // Flipped nodes skip the clip test and always count as visible.
        this.visible = state.flipY ? true : applyStencil(parent);

        if (visible) {
            this.animated = true;
            // Assignment inside the condition: dirty holds the result of hasTransform. A dirty
            // node is animated only once its layer is ready, and its layer is resized to the
            // current width and height.
            if (this.dirty = LayerController.hasTransform(state)) {
                animated = renderNode.layerManager.isReady();
                renderNode.layerManager.updateLayer(width, height, state);
            }

            // Opacity multiplies down the tree, for example a parent at 0.5 and a node at 0.8 give
            // 0.4. A root node gets 1 whatever its own opacity is.
            if (parent != null)
                state.totalOpacity = parent.totalOpacity * state.opacity;
            else
                state.totalOpacity = 1;
        }

        return visible;
    }

    /**
     * Sets renderNode to null, so prepare and draw must not be called after release because both
     * dereference it.
     */
    public void release() {
        if (!released) {
            released = true;
            this.renderNode = null;
            clearChildren();
            releaseToPool(this);
        }
    }

    /**
     * Resets each child's content before returning its Recycler, then empties the list and resets
     * depth to 0.
     */
    public void clearChildren() {
        Recycler recycler;
        for (int i = 0; i < size(); i++) {
            recycler = get(i);
            recycler.content.reset();
            Recycler.recycle(recycler);
        }

        clear();
        depth =0;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * This size feeds the clip test, the layer update and the callback arguments.
     */
    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public void recycleSelf() {
        ListenerRegistry.addListener(this);
    }

    public static class Callback {
        /**
         * Each default method throws a NullPointerException, so any Callback passed to draw must
         * override every hook that draw can reach.
         */
        public void beforeLayer(int width, int height) {
            throw null;
        }

        public void beforeChildren(int width, int height) {
            throw null;
        }

        public void afterChildren(int width, int height) {
            throw null;
        }
    }

    /**
     * Supplies new RenderNode instances through the private constructor for POOL.
     */
    static class NodePool extends ObjectPool {
        @Override
        public Object create() {
            return createNode();
        }

        public RenderNode createNode() {
            return new RenderNode();
        }
    }
}
