/*
 * Holds one GL view's recorded draw commands and transform properties, and replays them as a node
 * in a tree of render nodes. Recording runs beginRecording, then canvas drawing, then
 * endRecording, which parks the result as the staging list. draw or drawFlat later commits that
 * list as the display list, retaining the child nodes that its LayerOps reference and releasing
 * the children of the old list. Setters write to properties. When properties are flagged
 * layoutDirty, draw copies them into stagingProperties, which the display list is drawn with and
 * which parent nodes sort children by. Bounds, pivot, rotation, scale and translation setters also
 * flag the cached Matrix so updateMatrix rebuilds it on its next call.
 */
package app.gl.view;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;
import com.baidu.facemoji.glframework.viewsystem.view.GLView;
import com.baidu.facemoji.glframework.viewsystem.view.GLViewGroup;
import com.baidu.facemoji.glframework.viewsystem.view.HardwareCanvas;
import com.baidu.facemoji.glframework.viewsystem.view.callbacks.HardwareDrawCallback;
import com.baidu.facemoji.glframework.viewsystem.widget.GLImageView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextView;
import com.baidu.facemoji.glframework.viewsystem.widget.GLTextViewExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import e4.MatrixUtils;
import app.pool.Recycler;
import op.LayerOp;
import render.clip.RenderNode;
import app.gl3.ObjectPool;

public class RenderNode2 {

    /**
     * Static scratch shared by every instance; its contents matter only within a single
     * updateMatrix call.
     */
    static float[] tempMatrix = new float[16];

    /**
     * Scratch buffer passed to MatrixUtils.rotate.
     */
    static float[] tempVertices = new float[32];

    /**
     * Chosen by computeType. Only DISPLAY_VIEW changes drawing, by enabling layer sorting.
     */
    public static final int DISPLAY_LIST = 0;
    public static final int DISPLAY_VIEW = 1;
    public static final int DISPLAY_IMAGE = 2;
    public static final int DISPLAY_TEXT = 3;

    /**
     * Static buffers reused by each sortLayers call and emptied at its end.
     */
    private static ArrayList<SortItem> sortBuffer = new ArrayList<>();
    private static ArrayList<Integer> indexBuffer = new ArrayList<>();
    private static ZOrderComparator zComparator = new ZOrderComparator();

    static class SortItemPool extends ObjectPool {
        @Override
        public Object create() {
            return createItem();
        }

        public SortItem createItem() {
            return new SortItem();
        }
    }

    /**
     * Pooled pairing of a display-list entry with its sort key.
     */
    static class SortItem {

        private static SortItemPool pool = new SortItemPool();

        public static void recycle(SortItem obj) {
            // Clearing before pooling keeps a recycled item from holding on to an old entry.
            obj.clear();
            pool.release(obj);
        }

        public static SortItem obtain() {
            return (SortItem) pool.acquire();
        }

        public float zValue;
        public Recycler entry;

        public void clear() {
            entry = null;
            zValue = 0;
        }
    }

    static class ZOrderComparator implements Comparator<SortItem> {
        @Override
        public int compare(SortItem e0, SortItem e1) {
            // Descending order: keys 0.2, 0.9, 0.5 sort as 0.9, 0.5, 0.2. Ties return 0, and
            // Collections.sort is stable, so equal keys keep list order.
            if (e0.zValue > e1.zValue)
                return -1;
            if (e0.zValue < e1.zValue)
                return 1;
            return 0;
        }
    }

    /**
     * A copy of properties used for drawing. It is refreshed from properties only when properties
     * are layoutDirty.
     */
    protected DrawNode stagingProperties;
    /**
     * Written by every setter and read by every getter.
     */
    protected DrawNode properties;

    /**
     * Set by endRecording. While it is set, discardRecording drops the staging list.
     */
    private boolean recording;
    /**
     * Count of parent display lists that reference this node through a LayerOp.
     */
    private int pendingCount;

    private int nodeType;

    /**
     * True while a staging list waits to be committed. It also lets releaseRecursive free the
     * current display list.
     */
    private boolean pendingUpdate = false;
    private app.gl.view.RenderNode stagingList;
    private app.gl.view.RenderNode displayList;
    private boolean destroyed;

    private String debugName;
    private GLView hostView;

    /**
     * Set by the geometry setters and cleared when updateMatrix rebuilds transform.
     */
    private boolean dirtyMatrix;
    private Matrix transform;
    protected LayerController layerManager;

    private boolean projectionReceiver;

    private RenderNode2(String name, GLView host) {
        nodeType = 0;
        pendingUpdate = false;
        dirtyMatrix = false;
        transform = new Matrix();
        projectionReceiver = false;
        nodeType = computeType(host);
        pendingCount = 0;
        destroyed = false;
        debugName = name;
        this.stagingProperties = new DrawNode();
        this.properties = new DrawNode();
        // Each node owns one LayerController that points back to it.
        this.layerManager = new LayerController(this);
    }

    private int computeType(GLView host) {
        // The group check comes first. Anything not matched is DISPLAY_LIST; for example, a
        // GLImageView gives DISPLAY_IMAGE.
        if (host instanceof GLViewGroup) {
            return DISPLAY_VIEW;
        } else if (host instanceof GLImageView) {
            return DISPLAY_IMAGE;
        } else if (host instanceof GLTextView || host instanceof GLTextViewExt) {
            return DISPLAY_TEXT;
        } else {
            return DISPLAY_LIST;
        }
    }

    public static RenderNode2 create(String name, GLView host) {
        return new RenderNode2(name, host);
    }

    /**
     * 结束录制，并将录制结果设为暂存显示列表
     */
    public void endRecording(HardwareCanvas canvas) {
        // Only the GLES20RecordingCanvas that beginRecording hands out can be finished here.
        if (!(canvas instanceof GLES20RecordingCanvas)) {
            throw new IllegalArgumentException("Passed an invalid canvas to end!");
        }
        GLES20RecordingCanvas ircanvas = (GLES20RecordingCanvas) canvas;
        // onPostDraw runs before finishRecording so the recorded list is complete.
        ircanvas.onPostDraw();
        app.gl.view.RenderNode displayList = ircanvas.finishRecording();

        // Replaces any staging list that was never committed, releasing it.
        setStagingList(displayList);

        // 标记图层为脏
        layerManager.markDirty();

        // The canvas is recycled once its list is taken out, so the caller must not use it again.
        ircanvas.recycle();

        recording = true;
        // Clearing the host means getHostView returns the host only between beginRecording and
        // endRecording.
        hostView = null;
    }

    public void discardRecording() {
        if (recording) {
            setStagingList(null);
            recording = false;
        }

    }

    /**
     * 将渲染命令设为暂存列表
     */
    private void setStagingList(app.gl.view.RenderNode displayList) {
        // pendingUpdate is set even for null. After discardRecording, the next commit therefore
        // releases the display list and leaves it null.
        pendingUpdate = true;
        if (stagingList != null) {
            stagingList.release();
        }
        stagingList = displayList;
    }

    public void setDrawCallback(HardwareDrawCallback callback) {
        properties.drawCallback = callback;
        properties.invalidateLayout();
    }

    public boolean setScaleZ(float scalez) {
        properties.scale.z = scalez;
        properties.invalidate();
        dirtyMatrix = true;
        return true;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean setPivotX(float pivotx) {
        properties.pivot.x = pivotx;
        properties.clipping = true;
        properties.invalidate();
        dirtyMatrix = true;
        return true;
    }

    public boolean isIdentity() {
        DrawNode state = properties;
        // Checks translation, the rotation angles, and scale. Pivot and bounds are
        // ignored.
        return state.origin.x == 0 && state.origin.y == 0 && state.origin.z == 0 && state.rotationAngles.x == 0
                && state.rotationAngles.y == 0 && state.rotationAngles.z == 0 && state.scale.x == 1 && state.scale.y == 1
                && state.scale.z == 1;
    }

    public void setHasOverlappingRendering(boolean hasOverlappingRendering) {
        properties.inverted = hasOverlappingRendering;
        properties.invalidateLayout();
    }

    public boolean setPivotY(float pivoty) {
        properties.pivot.y = pivoty;
        properties.clipping = true;
        properties.invalidate();
        dirtyMatrix = true;
        return true;
    }

    /**
     * properties is null after reset or finalize; the message includes the destroyed flag to tell
     * which.
     */
    public boolean setLeftTopRightBottom(int left, int top, int right, int bottom) {
        DrawNode state = properties;
        if (state == null) {
            throw new RuntimeException("RenderNode StagingProperties is null :" + destroyed);
        }
        state.bounds.left = left;
        state.bounds.top = top;
        state.bounds.right = right;
        state.bounds.bottom = bottom;
        properties.invalidate();
        dirtyMatrix = true;
        return true;
    }

    public void markPropertiesChanged() {
        // Consumed by the next syncPropertiesWithReset, which marks stagingProperties as
        // transformed for that one draw.
        properties.pendingDraw = true;
    }

    public boolean setCachePaint(Paint paint) {
        return true;
    }

    public boolean setPivotZ(float pivotz) {
        properties.pivot.z = pivotz;
        properties.clipping = true;
        properties.invalidate();
        dirtyMatrix = true;
        return true;
    }

    public boolean setClipRect(Rect vr) {
        return true;
    }

    public float getTranslationX() {
        return properties.origin.x;
    }

    public LayerController getLayerManager() {
        return layerManager;
    }

    public float getTranslationY() {
        return properties.origin.y;
    }

    public void setRotationX(float x) {
        DrawNode state = properties;
        // Rotations are stored in rotationAngles, the vector updateMatrix rotates by.
        state.rotationAngles.x = x;
        state.invalidate();
        dirtyMatrix = true;
    }

    public float getAlpha() {
        return properties.alpha;
    }

    public void getInvertedMatrix(Matrix transform) {
        // The forward transform is written into the argument, then inverted in place. If the
        // matrix cannot be inverted, Matrix.invert leaves the argument holding the forward
        // transform.
        updateMatrix(transform);
        transform.invert(transform);
    }

    public boolean isClipToOutline() {
        return properties.clipToOutline;
    }

    public float getTranslationZ() {
        return properties.origin.z;
    }

    public float getRotationZ() {
        return properties.rotationAngles.z;
    }

    /**
     * 提交暂存数据并绘制显示列表
     */
    public void draw(DrawNode state) {
        // Commit comes first so that layout uses the width and height of the list just committed.
        commitStaging();
        syncPropertiesWithReset();
        drawDisplayList(displayList, state);
    }

    public float getRotationX() {
        return properties.rotationAngles.x;
    }

    /**
     * 提交暂存数据并以统一深度绘制显示列表
     */
    public void drawFlat(DrawNode state) {
        // Same commit as draw, but uses syncProperties, which forces opacity to 1 and calls
        // resetMatrix, and then draws every op at depth 0.
        commitStaging();
        syncProperties();
        drawDisplayListFlat(displayList, state);
    }

    public boolean setLayerType(int type) {
        DrawNode p = properties;
        // Returns true only on a real change. The value lands in blendMode, where 2 makes
        // LayerController.hasTransform true.
        if (p.blendMode != type) {
            p.blendMode = type;
            p.invalidateLayout();
            return true;
        }
        return false;
    }

    public float getRotationY() {
        return properties.rotationAngles.y;
    }

    public boolean setProjectionReceiver(boolean shouldDraw) {
        projectionReceiver = shouldDraw;
        return true;
    }

    public GLView getHostView() {
        return hostView;
    }

    public void setRotationY(float y) {
        DrawNode state = properties;
        state.rotationAngles.y = y;
        state.invalidate();
        dirtyMatrix = true;
    }

    public void setClipToOutline(boolean clipToOutline) {
        properties.clipToOutline = clipToOutline;
        properties.invalidateLayout();
    }

    public boolean setLeft(int left) {
        properties.bounds.left = left;
        properties.invalidate();
        dirtyMatrix = true;
        return true;
    }

    public boolean setAnimationMatrix(Matrix matrix) {
        // The animation matrix is stored as a 16-float array; passing null clears it.
        properties.clipMatrix = (matrix == null) ? null : MatrixUtils.toArray(matrix, new float[16]);
        properties.invalidateLayout();
        properties.invalidate();
        return true;
    }

    /**
     * 提交暂存的显示列表，并增加其子节点的引用计数
     */
    private void commitStaging() {
        // Children of the new list are retained before the old list's children are released. A
        // child in both lists goes from count n to n+1 and back to n, instead of hitting 0 and
        // being freed.
        if (pendingUpdate) {
            pendingUpdate = false;
            if (stagingList != null) {
                for (int i = 0; i < stagingList.size(); i++) {
                    Recycler op = stagingList.get(i);
                    if (op.content instanceof LayerOp) {
                        LayerOp layerOp = (LayerOp) op.content;
                        if (layerOp.renderNode != null) {
                            layerOp.renderNode.retain();
                        }
                    }
                }
            }
            releaseDisplayList();
            displayList = stagingList;
            stagingList = null;

        }
    }

    private void retain() {
        pendingCount++;
    }

    private void release() {
        // Reaching 0 or below frees this node's subtree. Extra releases are not guarded against
        // going negative.
        pendingCount--;
        if (pendingCount <= 0) {
            releaseRecursive();
        }
    }

    public final void releaseRecursive() {
        // Recurses into every LayerOp child without changing the children's counts. This node's
        // own display list is freed only while a newer staging list is pending.
        if (displayList != null) {
            for (int i = 0; i < displayList.size(); i++) {
                Recycler op = displayList.get(i);
                if (op.content instanceof LayerOp) {
                    LayerOp layerOp = (LayerOp) op.content;
                    if (layerOp.renderNode != null) {
                        layerOp.renderNode.releaseRecursive();
                    }
                }
            }
            if (pendingUpdate) {
                releaseDisplayList();
            }
        }
    }

    public void setTranslationX(float x) {
        DrawNode state = properties;
        state.origin.x = x;
        state.invalidate();
        dirtyMatrix = true;
    }

    public boolean setTop(int top) {
        properties.bounds.top = top;
        properties.invalidate();
        dirtyMatrix = true;
        return true;
    }

    private void syncPropertiesWithReset() {
        // transformed is true for exactly one draw after markPropertiesChanged.
        stagingProperties.transformed = false;
        if (properties.pendingDraw) {
            properties.pendingDraw = false;
            stagingProperties.transformed = true;
        }
        if (properties.layoutDirty) {
            stagingProperties.copyFrom(properties);
            // The matrix is recomputed only when a display list exists, because its width and
            // height are the inputs.
            if ((this.displayList != null) && (properties.matrixDirty)) {
                stagingProperties.updateMatrix(displayList.getWidth(), displayList.getHeight());
                properties.matrixDirty = false;
            }

            properties.layoutDirty = false;
        }
    }

    private void syncProperties() {
        // Unlike syncPropertiesWithReset, this leaves pendingDraw untouched and forces opacity,
        // where setOpacity stores opacity, to 1.
        stagingProperties.transformed = false;
        if (properties.layoutDirty) {
            stagingProperties.copyFrom(properties);
            stagingProperties.opacity = 1.0f;
            if ((this.displayList != null) && (properties.matrixDirty)) {
                // Uses resetMatrix rather than updateMatrix, so the flat path builds its own
                // matrix from the list size.
                stagingProperties.resetMatrix(displayList.getWidth(), displayList.getHeight());
                properties.matrixDirty = false;
            }
            properties.layoutDirty = false;
        }
    }

    public boolean setStaticMatrix(Matrix matrix) {
        return true;
    }

    public boolean setClipToPadding(boolean padding) {
        return true;
    }

    public boolean setStaticAlpha(boolean alpha) {
        return true;
    }

    public float getScaleX() {
        return properties.scale.x;
    }

    public float getScaleY() {
        return properties.scale.y;
    }

    public app.gl.view.RenderNode getDisplayList() {
        return this.displayList;
    }

    public float getScaleZ() {
        return properties.scale.z;
    }

    public void setTranslationY(float y) {
        properties.origin.y = y;
        properties.invalidate();
        dirtyMatrix = true;
    }

    public float getLeft() {
        return properties.bounds.left;
    }

    public float getTop() {
        return properties.bounds.top;
    }

    public float getRight() {
        return properties.bounds.right;
    }

    public app.gl.view.RenderNode getStagingDisplayList() {
        return stagingList;
    }

    @Override
    protected void finalize() {
        destroyed = true;
        if (displayList != null) {
            displayList.recycleSelf();
            displayList = null;
        }
        if (stagingList != null) {
            stagingList.recycleSelf();
            stagingList = null;
        }

        if (properties != null) {
            properties.reset();
            properties = null;
        }
        if (stagingProperties != null) {
            stagingProperties.reset();
            stagingProperties = null;
        }
    }

    public float getBottom() {
        return properties.bounds.bottom;
    }

    public void setScrollX(float x) {
        // The scroll X value is kept in depth, which LayerController reads to choose between a
        // flat draw and a Transition.
        properties.depth = x;
        properties.invalidateLayout();
    }

    public float getPivotX() {
        return properties.pivot.x;
    }

    public boolean setBottom(int bottom) {
        properties.bounds.bottom = bottom;
        properties.invalidate();
        dirtyMatrix = true;
        return true;
    }

    public float getPivotY() {
        return properties.pivot.y;
    }

    public boolean setRight(int right) {
        properties.bounds.right = right;
        properties.invalidate();
        dirtyMatrix = true;
        return true;
    }

    public DrawNode getStagingProperties() {
        return stagingProperties;
    }

    public float getPivotZ() {
        return properties.pivot.z;
    }

    public void setScrollY(float y) {
        // The scroll Y value is kept in rotation, which makes LayerController use a PooledRenderer
        // when nonzero.
        properties.rotation = y;
        properties.invalidateLayout();
    }

    public boolean isValid() {
        // updateMatrix uses this to choose between the stored pivot and the centre of the bounds.
        return properties.isClipping();
    }

    public boolean offsetLeftAndRight(int offset) {
        // Both edges move together, so the width is unchanged.
        properties.bounds.left += offset;
        properties.bounds.right += offset;
        properties.invalidate();
        dirtyMatrix = true;
        return true;
    }

    public float getElevation() {
        return 0;
    }

    public void flushDraw() {
        // Commits and draws with a null state passed to the display list's prepare.
        draw(null);
    }

    public boolean isProjectionReceiver() {
        return projectionReceiver;
    }

    public void setScrollZ(float z) {
        // The scroll Z and scroll W values go to translateX and translateY, and their getters read
        // the same fields.
        properties.translateX = z;
        properties.invalidateLayout();
    }

    public boolean offsetTopAndBottom(int offset) {
        properties.bounds.top += offset;
        properties.bounds.bottom += offset;
        properties.invalidate();
        dirtyMatrix = true;
        return true;
    }

    public float getScrollX() {
        return properties.depth;
    }

    public void setScrollW(float w) {
        properties.translateY = w;
        properties.invalidateLayout();
    }

    public float getScrollY() {
        return properties.rotation;
    }

    public boolean setOpacity(float alpha) {
        // Only values above 1 are clamped. The value is kept in opacity, which the flat draw path
        // resets to 1.
        if (alpha > 1)
            alpha = 1;
        properties.opacity = alpha;
        properties.invalidateLayout();
        return true;
    }

    public float getScrollZ() {
        return properties.translateX;
    }

    public boolean setTranslationZ(float translationZ) {
        properties.origin.z = translationZ;
        properties.invalidate();
        dirtyMatrix = true;
        return true;
    }

    public HardwareCanvas beginRecording(GLView host, int width, int height) {
        hostView = host;
        HardwareCanvas canvas = GLES20RecordingCanvas.obtain(this);
        // Forcing layoutDirty makes the next draw copy properties into stagingProperties even if
        // no setter ran.
        properties.layoutDirty = true;
        ((GLES20RecordingCanvas) canvas).setViewport(width, height);
        canvas.onPreDraw(null);
        return canvas;
    }

    public float getScrollW() {
        return properties.translateY;
    }

    public boolean setAlpha(float alpha) {
        properties.alpha = alpha;
        properties.invalidateLayout();
        return true;
    }

    public void reset() {
        // Afterwards properties and transform are null, so setters, getters and updateMatrix fail
        // until a new node is created. layerManager is released but kept.
        pendingCount = 0;
        if (stagingProperties != null) {
            stagingProperties.reset();
            stagingProperties = null;
        }
        if (properties != null) {
            properties.reset();
            properties = null;
        }
        layerManager.release();
        debugName = "";
        nodeType = 0;

        if (displayList != null) {
            displayList.release();
            displayList = null;
        }

        if (stagingList != null) {
            stagingList.release();
            stagingList = null;
        }

        transform = null;
    }

    public int getUniqueId() {
        // The id shares storage with backgroundColor.
        return properties.backgroundColor;
    }

    public void setRotationZ(float z) {
        DrawNode state = properties;
        state.rotationAngles.z = z;
        state.invalidate();
        dirtyMatrix = true;
    }

    public boolean setScaleX(float x) {
        properties.scale.x = x;
        properties.invalidate();
        dirtyMatrix = true;
        return true;
    }

    public void setUniqueId(int layoutId) {
        properties.backgroundColor = layoutId;
        properties.invalidateLayout();
    }

    public boolean hasOverlappingRendering() {
        return properties.inverted;
    }

    public void updateMatrix(Matrix transformMatrix) {
        // Rebuilt only when a bounds, pivot, rotation, scale or translation setter has flagged
        // it. Otherwise the cached transform is copied out.
        if (dirtyMatrix) {
            float deltaWidth = getRight() - getLeft();
            float deltaHeight = getBottom() - getTop();
            // Without a valid pivot, the centre of the bounds is used: bounds 0,0,100,40 give px
            // 50, py 20 and pz 0.
            float px = isValid() ? getPivotX() : deltaWidth / 2.0f;
            float py = isValid() ? getPivotY() : deltaHeight / 2.0f;

            // pz is premultiplied by scale.z. For example, pivot.z 10 with scale.z 2 gives a
            // forward move of 20 and a back move of -10 after the scale.
            float pz = (isValid() ? properties.pivot.z : 0) * properties.scale.z;

            android.opengl.Matrix.setIdentityM(tempMatrix, 0);

            // Y方向取反后平移
            float[] mat = tempMatrix;
            MatrixUtils.translate(mat, properties.origin.x, -properties.origin.y, properties.origin.z);

            // 以Pivot为中心进行旋转和缩放
            MatrixUtils.translate(mat, px, -py, pz);
            MatrixUtils.rotate(mat, tempVertices, properties.rotationAngles);
            MatrixUtils.scale(mat, properties.scale.x, properties.scale.y, properties.scale.z);
            MatrixUtils.translate(mat, -px, py, -pz / properties.scale.z);
            // 将变换矩阵写回
            MatrixUtils.copyToMatrix(mat, transform);
            dirtyMatrix = false;
        }

        // The cached transform is copied into the caller's matrix whether or not it was rebuilt.
        transformMatrix.set(transform);
    }

    public boolean setScaleY(float y) {
        properties.scale.y = y;
        properties.invalidate();
        dirtyMatrix = true;
        return true;
    }

    /**
     * 按子节点的alpha值降序重排显示列表中的图层命令，其他命令位置不变
     */
    private void sortLayers(app.gl.view.RenderNode displayList) {
        // Only layer ops with a non-null child node take part, and their slot indices are
        // recorded. For example, slots 1, 3 and 4 with child alphas 0.3, 1.0 and 0.6 end up
        // holding the ops with alphas 1.0, 0.6 and 0.3.
        for (int i = 0; i < displayList.size(); i++) {
            Recycler op = displayList.get(i);
            if (op.content instanceof LayerOp) {
                LayerOp layerOp = (LayerOp) op.content;
                if (layerOp.renderNode != null) {
                    SortItem si = SortItem.obtain();
                    si.entry = op;
                    si.zValue = layerOp.renderNode.getStagingProperties().alpha;
                    sortBuffer.add(si);
                    indexBuffer.add(i);
                }
            }
        }
        Collections.sort(sortBuffer, zComparator);
        for (int i = 0; i < indexBuffer.size(); i++) {
            int index = indexBuffer.get(i);
            SortItem v = sortBuffer.get(i);
            displayList.set(index, v.entry);
            SortItem.recycle(v);
        }
        sortBuffer.clear();
        indexBuffer.clear();
    }

    /**
     * 将显示列表的渲染命令执行
     * 
     * ◦ 透明度作为Z轴次序的标记，进行排序
     * 
     */
    private void drawDisplayList(app.gl.view.RenderNode displayList, DrawNode state) {
        if (displayList == null)
            return;
        // prepare runs before the visibility check, so it is called even when nothing is drawn.
        displayList.prepare(state);
        // Nothing is drawn unless the list is visible and animated. Sorting applies only
        // to view groups whose clip-to-outline flag is set in stagingProperties.
        if (displayList.isVisible() && displayList.isAnimated()) {
            if (nodeType == DISPLAY_VIEW && getStagingProperties().clipToOutline) {
                sortLayers(displayList);
            }
            // A dirty list draws into an ortho state sized to the list, inside an acquire and
            // popCurrent pair whose renderer goes to the layer manager. isDirty must report the
            // same value at each check so that the pair stays matched.
            DrawNode targetState = displayList.isDirty() ? app.gl.view.RenderNode.orthoMatrix(displayList.getWidth(),
                    displayList.getHeight()) : stagingProperties;

            if (displayList.isDirty()) {
                RenderNode.acquire();
            }
            int depth = displayList.getDepth();

            for (int i = 0; i < displayList.size(); i++) {
                Recycler op = displayList.get(i);
                // Each op is drawn by its owner at the list's depth.
                op.owner.draw(depth, op.content, targetState);
            }

            if (displayList.isDirty()) {
                RenderNode renderer = RenderNode.popCurrent();
                layerManager.setRenderer(renderer);
            }
        }
    }

    /**
     * 将显示列表的渲染命令执行
     * 
     * ◦ 目标状态标记为已变换，所有命令以深度0绘制
     * 
     */
    private void drawDisplayListFlat(app.gl.view.RenderNode displayList, DrawNode state) {
        if (displayList == null)
            return;
        displayList.prepare(state);
        if (displayList.isVisible() && displayList.isAnimated()) {
            if (nodeType == DISPLAY_VIEW && getStagingProperties().clipToOutline) {
                sortLayers(displayList);
            }
            DrawNode targetState = displayList.isDirty() ? app.gl.view.RenderNode.orthoMatrix(displayList.getWidth(),
                    displayList.getHeight()) : stagingProperties;
            // When the list is not dirty, targetState is stagingProperties itself, so the flag
            // stays set until the next sync clears it.
            targetState.transformed = true;

            if (displayList.isDirty()) {
                RenderNode.acquire();
            }

            for (int i = 0; i < displayList.size(); i++) {
                Recycler op = displayList.get(i);
                op.owner.draw(0, op.content, targetState);
            }

            if (displayList.isDirty()) {
                RenderNode renderer = RenderNode.popCurrent();
                layerManager.setRenderer(renderer);
            }
        }
    }

    /**
     * 释放当前显示列表，并减少其子节点的引用计数
     */
    private void releaseDisplayList() {
        if (displayList != null) {
            for (int i = 0; i < displayList.size(); i++) {
                Recycler op = displayList.get(i);
                if (op.content instanceof LayerOp) {
                    LayerOp layerOp = (LayerOp) op.content;
                    if (layerOp.renderNode != null) {
                        // Each child loses one reference, which can trigger its releaseRecursive
                        // before the list itself is released and dropped.
                        layerOp.renderNode.release();
                    }
                }
            }
            displayList.release();
            displayList = null;
        }
    }
}
