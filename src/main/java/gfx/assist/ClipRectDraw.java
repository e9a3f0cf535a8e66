/*
 * Records rectangular clip operations on a recording canvas and applies them to a node's clip
 * state at draw time. clipRect fills a pooled ClipOp with the rect shifted by the canvas
 * translation and queues it with the shared ClipRectHandler. The handler's draw scales and offsets
 * that rect by the node's clipInfo and narrows the clip through clipTo; its prepare does nothing.
 */
package gfx.assist;

import android.graphics.RectF;
import android.graphics.Region;

import app.gl.view.DrawNode;
import app.pool.Recycler;
import app2.PerformanceMonitor;
import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;
import graphics.ShaderPrograms;
import k4.ClipOp;
import render.Transformer;
import render3.DrawStep;

public class ClipRectDraw {

    private static ClipRectHandler clipHandler = new ClipRectHandler();
    /**
     * Scratch rect reused by every draw, so scaling never alters the ClipOp's stored rect.
     */
    static RectF tempRect = new RectF();
    public static void clipRect(GLES20RecordingCanvas canvas,float left, float top, float right, float bottom, Region.Op op){
        ClipOp clipOp =  ClipOp.create();
        clipOp.mode = op;
        clipOp.rect.set(left,top,right,bottom);
        clipOp.program = ShaderPrograms.colorProgram;
        clipOp.color.setColor(0x22ff0000);
        int offset = canvas.getCanvasMatrix().offset;
        // Only the translation entries 12 and 13 are applied, with y negated; translate (10,20)
        // moves rect (0,0,5,5) to (10,-20,15,-15).
        clipOp.rect.offset(canvas.getCanvasMatrix().values[offset + 12],-canvas.getCanvasMatrix().values[offset + 13]);
        Recycler recycler = Recycler.obtain();
        recycler.content = clipOp;
        recycler.owner = clipHandler;
        canvas.addOp(recycler);
    }
    static class ClipRectHandler implements DrawStep{

        @Override
        public void prepare(int phase, Transformer content) {

        }

        @Override
        public void draw(int phase, Transformer content, DrawNode node) {
            // Nodes with flipY set skip clipping entirely and do not count toward cclipCount.
            if(node.flipY){
                return;
            }
            PerformanceMonitor.cclipCount++;
            ClipOp clipOp = (ClipOp) content;
            tempRect.set(clipOp.rect);
            // All four edges use scaleX, so the rect is scaled uniformly; for example, scaleX 2
            // turns left 10 into 20.
            tempRect.left *=node.clipInfo.scaleX;
            tempRect.top *=node.clipInfo.scaleX;
            tempRect.right *=node.clipInfo.scaleX;
            tempRect.bottom *=node.clipInfo.scaleX;
            // The offset is applied after scaling, so the position is not scaled.
            tempRect.offset(node.clipInfo.position[0],node.clipInfo.position[1]);
            node.clipInfo.clipTo(tempRect);
        }
    }
}
