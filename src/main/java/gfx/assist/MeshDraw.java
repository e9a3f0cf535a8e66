/*
 * Records drawing by an AbstractDrawer into a pooled RenderFrame and replays it at render time. At
 * record time the frame gets the drawer's flags, the canvas size and a copy of the canvas matrix
 * as its base matrix. It is then queued with the shared MeshOp. MeshOp.draw resets the frame, runs
 * the viewport clip test and, when needed, recomputes the transform. MeshOp.prepare then lets the
 * drawer prepare and draw inside a pass, but only when the frame is dirty.
 */
package gfx.assist;

import android.opengl.Matrix;

import app.bounds.ViewportClipper;
import app.gl.GlUtil;
import app.gl.view.DrawNode;
import app.pool.Recycler;
import app.render.AbstractDrawer;
import app.render.MeshTransform;
import app2.PerformanceMonitor;
import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;
import render.RenderFrame;
import render.Transformer;
import render3.CullFaceStep;

public class MeshDraw {

    private static MeshOp meshHandler = new MeshOp();

    public static void drawMesh(GLES20RecordingCanvas canvas, AbstractDrawer drawer){
        RenderFrame renderFrame = RenderFrame.create();
        applyMeshState(canvas, renderFrame, drawer);
        renderFrame.drawer = drawer;
        // Copies 16 floats starting at the matrix offset, so later canvas transforms do not change
        // this frame's base matrix.
        System.arraycopy(canvas.getCanvasMatrix().values,canvas.getCanvasMatrix().offset,renderFrame.baseMatrix,0,16);
        Recycler recycler = Recycler.obtain();
        recycler.content = renderFrame;
        recycler.owner = meshHandler;
        canvas.addOp(recycler);
    }

    public static void drawMeshTransformed(GLES20RecordingCanvas canvas, AbstractDrawer drawer,MeshTransform meshTransform){
        RenderFrame renderFrame = RenderFrame.create();
        applyMeshState(canvas, renderFrame, drawer);
        renderFrame.drawer = drawer;
        System.arraycopy(canvas.getCanvasMatrix().values,canvas.getCanvasMatrix().offset,renderFrame.baseMatrix,0,16);
        Recycler recycler = Recycler.obtain();
        recycler.content = renderFrame;
        recycler.owner = meshHandler;
        canvas.addOp(recycler);
    }

    /**
     * Takes the force-update, skip-clip and force-clip flags from the drawer and the size from the
     * canvas.
     */
    private static void applyMeshState(GLES20RecordingCanvas canvas,RenderFrame renderFrame, AbstractDrawer drawer){
        renderFrame.forceUpdate = drawer.forceUpdateMatrix();
        renderFrame.skipClip = drawer.skipClip();
        renderFrame.width = canvas.getWidth();
        renderFrame.height = canvas.getHeight();
        renderFrame.forceClip = drawer.forceClip();
    }


    static class MeshOp extends CullFaceStep {


        @Override
        public void prepare(int phase, Transformer content) {
            RenderFrame renderFrame = (RenderFrame) content;
            if(content.dirty){
                beginPass(renderFrame);
                // GL error checks placed before and after the drawer calls separate errors left by
                // earlier steps from errors the drawer causes.
                GlUtil.assertNoGlError("AssistColorShape");
                // The drawer's prepare runs before its draw, each receiving the same frame.
                renderFrame.drawer.prepare(renderFrame);
                renderFrame.drawer.draw(renderFrame);
                GlUtil.assertNoGlError("AssistColorShape");
                endPass(renderFrame);
            }
        }


        @Override
        public void draw(int phase, Transformer content, DrawNode node) {
            RenderFrame renderFrame = (RenderFrame) content;
            // Resets the frame before the clip test, so state from the previous frame does not
            // carry over.
            renderFrame.reset();

            // the result decides whether this frame is drawn
            renderFrame.dirty = ViewportClipper.applyClipWithPadding(renderFrame,node);
            if(renderFrame.dirty){
                // The transform is recomputed only if the node moved, the frame's matrix is stale,
                // or the drawer forces it; otherwise the previous transformMatrix is reused.
                if(node.transformed || renderFrame.matrixDirty || renderFrame.forceUpdate){
                    Matrix.multiplyMM(renderFrame.transformMatrix,0,node.worldMatrix,0,renderFrame.baseMatrix,0);
                    renderFrame.matrixDirty = false;
                    PerformanceMonitor.countVMatrix();
                }
                renderFrame.setPhase(phase);
                if(node.drawable){
                    renderFrame.clipping = true;
                }else{
                    // 不可绘制的 node,不执行 clip操作
                    renderFrame.clipping = false;
                }

            }else{
                // Marks the matrix stale while the frame is clipped out, so the next frame that
                // passes the clip test recomputes it even if the node did not move.
                renderFrame.matrixDirty = true;
            }
        }
    }
}
