/*
 * Turns a texture with stretch divs into a recorded draw op. drawNinePatch parses a nine-patch
 * chunk and forwards its x and y divs to addPatch, which calls addPatchOp. addPatchOp fills a
 * pooled PatchData with the colour, alpha, texture and canvas matrix moved to the target's
 * top-left corner, plus a triangle mesh built by buildPatchVertices. The op is wrapped in a pooled
 * Recycler owned by the shared PatchOp, whose prepare later picks a shader and issues one
 * glDrawArrays. The static stop lists and scratch vertices are shared, so each build must finish
 * before the next one starts.
 */
package gfx.assist;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;

import render.cache.RoundRectCache;
import render5.Color4;
import graphics.mesh.Shapes;
import app.ninepatch.NinePatchChunk;
import op.PatchData;
import app2.PerformanceMonitor;
import app.pool.Recycler;
import graphics.ShaderPrograms;
import render.Transformer;
import shader.BaseShaderProgram;
import render3.ChildDrawStep;
import render4.Texture;
import render4.TextureCache;
import ui.tint.TintColorFilter;
import app.gl.view.RenderNode;

import java.util.ArrayList;

public class PatchDrawer {
    /**
     * One handler instance is shared by every recorded patch op.
     */
    private static PatchOp patchOp = new PatchOp();

    /**
     * Scratch corners are reused for each cell: A is top-left, B is top-right, C is bottom-left
     * and D is bottom-right.
     */
    private static PatchVertex tmpVertexA = new PatchVertex();
    private static PatchVertex tmpVertexB = new PatchVertex();
    private static PatchVertex tmpVertexC = new PatchVertex();
    private static PatchVertex tmpVertexD = new PatchVertex();
    /**
     * Texture pixel positions of the cell boundaries, rebuilt on every call. They are the divs,
     * plus 0 and the texture size where the divs do not already include them.
     */
    private static ArrayList<Integer> columnStops = new ArrayList();
    private static ArrayList<Integer> rowStops = new ArrayList();

    /**
     * Packs one vertex as five floats: x, y, z, u, v. The offset counts whole vertices, so vertex
     * 3 starts at float 15. The 20-byte stride and the texture-coordinate offset of 3 used in
     * PatchOp depend on this layout.
     */
    private static void writeVertex(PatchVertex vertex, int offset, float[] vertices) {
        int index = offset * 5;
        vertices[index] = vertex.x;
        vertices[index + 1] = vertex.y;
        vertices[index + 2] = vertex.z;
        vertices[index + 3] = vertex.u;
        vertices[index + 4] = vertex.v;
    }

    public static void drawNinePatch(GLES20RecordingCanvas canvas, Bitmap patchBitmap, byte[] patchData, float left, float top, float right, float bottom, Paint paint) {
        NinePatchChunk chunk = NinePatchChunk.fromBytes(patchData);
        PatchDrawer.addPatch(canvas, TextureCache.get(patchBitmap), chunk.xDivs, chunk.yDivs, left, top, right, bottom, paint);
    }

    public static void drawNinePatch(GLES20RecordingCanvas canvas, Bitmap patchBitmap, byte[] patchData, Rect rect, Paint paint) {
        drawNinePatch(canvas, patchBitmap, patchData, rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    public static void drawNinePatch(GLES20RecordingCanvas canvas, Bitmap patchBitmap, byte[] patchData, RectF rect, Paint paint) {
        drawNinePatch(canvas, patchBitmap, patchData, rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    public static void addPatchOp(GLES20RecordingCanvas canvas, Texture patchTexture, Texture colorTexture, int[] xDivs, int[] yDivs, float left, float top, float right, float bottom, Paint paint) {

        float alpha;
        // Passes an upper bound on the number of cells, since the stops built later add at most
        // two entries to the divs. For example, two x divs and two y divs give 3 * 3 = 9.
        PatchData content = PatchData.create((xDivs.length + 1) * (yDivs.length + 1));
        content.colorTexture = colorTexture;
        if (paint != null) {
            ColorFilter filter = paint.getColorFilter();
            // A tint colour filter takes priority: its colour is stored, and useColorFilter can
            // later select the alpha-mask shader.
            if (filter != null && (filter instanceof TintColorFilter)) {
                content.color.setColor(((TintColorFilter) filter).getColor());
                content.alpha = 1.0f;
                content.useColorFilter = true;
            } else {
                // Without a tint filter, the paint colour is kept only for round-rect textures or
                // when a colour texture is given.
                if (patchTexture instanceof RoundRectCache.RoundRectTexture || content.colorTexture != null) {
                    content.color.setColor(paint.getColor());
                }
                content.alpha = 1.0f;
            }
        } else {
            content.alpha = 1.0f;
        }
        // Whatever the branches above set, alpha ends up as the paint alpha divided by 255, or 1
        // without a paint; for example, 128 gives about 0.502.
        if (paint != null) {
            alpha = paint.getAlpha() / 255.0f;
        } else {
            alpha = 1.0f;
        }
        content.alpha = alpha;
        float width = right - left;
        float height = bottom - top;
        content.target = Shapes.gridLarge;
        content.texture = patchTexture;
        float[] transform = canvas.getCanvasMatrix().values;
        // Copies the 16 floats of the current canvas matrix, then moves the origin to (left,
        // -top). The y value is negated because the mesh below grows downward as negative y.
        System.arraycopy(transform, canvas.getCanvasMatrix().offset, content.baseMatrix, 0, 16);
        Matrix.translateM(content.baseMatrix, 0, left, -top, 0.0f);
        Recycler recycle = Recycler.obtain();
        recycle.content = content;
        recycle.owner = patchOp;
        content.width = width;
        content.height = height;
        // Width is taken from getWidth2 and height from getHeight, and the mesh spans width by
        // height from the moved origin.
        PatchDrawer.buildPatchVertices(content, xDivs, yDivs, patchTexture.getWidth2(), patchTexture.getHeight(), width, height);
        // The op is appended only after the vertices are built and uploaded.
        canvas.addOp(recycle);
    }

    public static void addPatch(GLES20RecordingCanvas canvas, Texture texture, int[] xDivs, int[] yDivs, float left, float top, float right, float bottom, Paint paint) {
        PatchDrawer.addPatchOp(canvas, texture, null, xDivs, yDivs, left, top, right, bottom, paint);
    }

    // Emits two triangles (six vertices) for every cell between neighbouring stops.
    private static void buildPatchVertices(PatchData patchData, int[] xDivs, int[] yDivs, int texWidth, int texHeight, float drawWidth, float drawHeight) {
        // The divs must be non-empty and paired as stretch start and end, because xDivs[0],
        // xDivs[1] and the last entry are read directly.
        columnStops.clear();
        rowStops.clear();

        boolean stretchX = true;
        // A first div other than 0 adds a fixed band starting at 0, so the first column is fixed
        // and stretchX starts as false. For example, xDivs {4,6} on width 10 gives stops 0, 4, 6,
        // 10.
        if (xDivs[0] != 0) {
            columnStops.add(Integer.valueOf(0));
            stretchX = false;
        }
        for (int i = 0; i < xDivs.length; i++) {
            columnStops.add(Integer.valueOf(xDivs[i]));
        }
        if (xDivs[xDivs.length - 1] != texWidth) {
            columnStops.add(Integer.valueOf(texWidth));
        }

        boolean stretchY = true;
        if (yDivs[0] != 0) {
            rowStops.add(Integer.valueOf(0));
            stretchY = false;
        }
        for (int i = 0; i < yDivs.length; i++) {
            rowStops.add(Integer.valueOf(yDivs[i]));
        }
        if (yDivs[yDivs.length - 1] != texHeight) {
            rowStops.add(Integer.valueOf(texHeight));
        }

        int colCount = columnStops.size();
        int stretchColCount = colCount - 1;
        int rowCount = rowStops.size();
        int stretchRowCount = rowCount - 1;
        float scaleX = 1.0f;
        float textureWidth = (float) texWidth;
        float extraWidth = drawWidth - textureWidth;
        float scaleY = 1.0f;
        float textureHeight = (float) texHeight;
        float extraHeight = drawHeight - textureHeight;

        // A target smaller than the texture scales every band by the same ratio and hands out no
        // extra space; for example, 5 drawn over 10 texels gives scaleX 0.5.
        if (extraWidth < 0.0f) {
            scaleX = drawWidth / ((float) texWidth);
            extraWidth = 0.0f;
        }

        if (extraHeight < 0.0f) {
            scaleY = drawHeight / ((float) texHeight);
            extraHeight = 0.0f;
        }

        int index = 0;
        float totalStretchWidth = 0.0f;
        // Sums the width of each div pair; for example, {4,6} gives 2.
        while (index < xDivs.length / 2) {
            int pairStart = index * 2;
            totalStretchWidth += (float) (xDivs[pairStart + 1] - xDivs[pairStart]);
            index++;
        }
        index = 0;
        float totalStretchHeight = 0.0f;
        while (index < yDivs.length / 2) {
            int pairStart = index * 2;
            totalStretchHeight += (float) (yDivs[pairStart + 1] - yDivs[pairStart]);
            index++;
        }
        // Stretch bands are multiplied by this factor so that together they absorb all the extra
        // space. For example, 2 stretch texels with 10 extra give (2 + 10) / 2 = 6, so that band
        // draws 12 wide.
        float scaleFactorX = (totalStretchWidth + extraWidth) / totalStretchWidth;
        float scaleFactorY = (totalStretchHeight + extraHeight) / totalStretchHeight;
        float lastY = 0.0f;
        // Bottom edge of the first row: the stretched band height when the divs start at 0,
        // otherwise the fixed height up to the first div.
        float currentY = stretchY ? ((float) (yDivs[1] - yDivs[0])) * scaleFactorY : (float) yDivs[0];
        currentY *= scaleY;
        int vertexIndex = 0;
        int row = 0;
        boolean firstStretchX = stretchX;
        while (row < stretchRowCount) {
            int nextRow = row + 1;
            int v0 = rowStops.get(row).intValue();
            int v1 = rowStops.get(nextRow).intValue();
            // A one-texel band collapses to a single texel coordinate. Bands in the first half of
            // the stops use their leading stop; later bands use their trailing stop.
            if (v1 - v0 == 1) {
                v0 = row < rowStops.size() / 2 ? rowStops.get(row).intValue() : rowStops.get(nextRow).intValue();
                v1 = v0;
            }
            float lastX = 0.0f;
            // The column flag is reset for each row because the inner loop toggles it.
            stretchX = firstStretchX;
            float currentX = stretchX ? ((float) (xDivs[1] - xDivs[0])) * scaleFactorX : (float) xDivs[0];
            currentX *= scaleX;
            int j = 0;
            while (j < stretchColCount) {
                int u0 = columnStops.get(j).intValue();
                int u1 = columnStops.get(j + 1).intValue();
                if (u1 - u0 == 1) {
                    u0 = j < columnStops.size() / 2 ? columnStops.get(j).intValue() : columnStops.get(j + 1).intValue();
                    u1 = u0;
                }
                // Dividing by textureWidth and textureHeight makes u and v run from 0 to 1.
                tmpVertexA.u = ((float) u0) / textureWidth;
                tmpVertexA.v = ((float) v0) / textureHeight;
                tmpVertexA.x = lastX;
                tmpVertexA.y = -lastY;
                tmpVertexB.u = ((float) u1) / textureWidth;
                tmpVertexB.v = ((float) v0) / textureHeight;
                tmpVertexB.x = currentX;
                tmpVertexB.y = -lastY;
                tmpVertexC.u = ((float) u0) / textureWidth;
                tmpVertexC.v = ((float) v1) / textureHeight;
                tmpVertexC.x = lastX;
                tmpVertexC.y = -currentY;
                tmpVertexD.u = ((float) u1) / textureWidth;
                tmpVertexD.v = ((float) v1) / textureHeight;
                tmpVertexD.x = currentX;
                tmpVertexD.y = -currentY;
                float nextX = currentX;
                // Looks ahead to the next column's width. A column after a fixed one is stretched,
                // and the reverse, so the flag flips each step. For example, stops 0, 4, 6, 10
                // drawn 20 wide with factor 6 give x edges 0, 4, 16, 20.
                if (j != stretchColCount - 1) {
                    float dx = (float) (columnStops.get(j + 2).intValue() - columnStops.get(j + 1).intValue());
                    if (!stretchX) {
                        dx *= scaleFactorX;
                    }
                    nextX += dx * scaleX;
                    stretchX = !stretchX;
                }
                // Writes triangles C-B-A and C-D-B. With y pointing up, both are
                // counter-clockwise.
                PatchDrawer.writeVertex(tmpVertexC, vertexIndex, patchData.vertices);
                PatchDrawer.writeVertex(tmpVertexB, vertexIndex + 1, patchData.vertices);
                PatchDrawer.writeVertex(tmpVertexA, vertexIndex + 2, patchData.vertices);
                PatchDrawer.writeVertex(tmpVertexC, vertexIndex + 3, patchData.vertices);
                PatchDrawer.writeVertex(tmpVertexD, vertexIndex + 4, patchData.vertices);
                PatchDrawer.writeVertex(tmpVertexB, vertexIndex + 5, patchData.vertices);
                vertexIndex += 6;
                lastX = currentX;
                currentX = nextX;
                j++;
            }
            lastY = currentY;
            // Unless this is the last row, moves the bottom edge down by the next row's height and
            // flips the row flag, as the column loop does.
            if (row != rowCount - 2) {
                currentY += (stretchY ? ((float) (rowStops.get(row + 2).intValue() - rowStops.get(nextRow).intValue())) : ((float) (rowStops.get(row + 2).intValue() - rowStops.get(nextRow).intValue())) * scaleFactorY) * scaleY;
                stretchY = !stretchY;
            }
            row = nextRow;
        }
        // Uploads the filled array. The count is cells times six; for example, 3 by 3 cells give
        // 54 vertices.
        patchData.upload();
        patchData.vertexCount = stretchColCount * stretchRowCount * 6;
    }

    static class PatchVertex {
        public float u;
        public float v;
        public float x;
        public float y;
        /**
         * Never assigned here, so z keeps its default of 0.
         */
        public float z;

        PatchVertex() {
        }

    }

    static class PatchOp extends ChildDrawStep {
        PatchOp() {
        }

        @Override
        public void prepare(int phase, Transformer data) {
            PatchData patchData = (PatchData)data;
            // Draws only when the data is dirty and the phase flag is not set. All GL work for a
            // patch happens here, after beginPass and finish and before endPass.
            if (patchData.dirty && !RenderNode.hasFlag(phase)) {
                beginPass(patchData);
                finish(patchData);
                Color4 color = patchData.color;
                // For a tinted colour, the colour is scaled by rotation. A colour texture selects
                // the fill program and binds that texture to unit 1. Otherwise, useColorFilter
                // chooses the alpha-mask program over the colour-texture program.
                if (color.hasTint()) {
                    color.applyScale(patchData.rotation);

                    if (patchData.colorTexture != null) {
                        patchData.program = ShaderPrograms.fillProgram;
                        patchData.program.draw();
                        ShaderPrograms.fillProgram.bindColorSampler();
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, patchData.colorTexture.getId());
                    } else {
                        BaseShaderProgram program;
                        if (patchData.useColorFilter) {
                            program = ShaderPrograms.alphaMaskProgram;
                        } else {
                            program = ShaderPrograms.colorTextureProgram;
                        }

                        patchData.program = program;
                        patchData.program.draw();
                    }

                    patchData.program.setColorArray(color.scaledRgba);
                } else if (patchData.rotation == 1.0f) {
                    patchData.program = ShaderPrograms.textureProgram;
                    patchData.program.draw();
                } else {
                    patchData.program = ShaderPrograms.alphaProgram;
                    patchData.program.draw();
                    patchData.program.setAlpha(patchData.rotation);
                }


                applyCullFace(patchData);
                GLES20.glUniformMatrix4fv(patchData.program.mvpUniform, 1, false, patchData.transformMatrix, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, patchData.texture.getId());
                // Both attributes read the same buffer with a 20-byte stride of five floats.
                // Position starts at float 0 with three components, and texture coordinates start
                // at float 3 with two, matching writeVertex.
                patchData.vertexData.position(0);
                GLES20.glVertexAttribPointer(patchData.program.positionAttrib, 3, GLES20.GL_FLOAT, false, 20, patchData.vertexData);
                GLES20.glEnableVertexAttribArray(patchData.program.positionAttrib);
                patchData.vertexData.position(3);
                GLES20.glVertexAttribPointer(patchData.program.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 20, patchData.vertexData);
                GLES20.glEnableVertexAttribArray(patchData.program.texCoordAttrib);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, patchData.vertexCount);
                PerformanceMonitor.countDrawCommand("AssistPatch", patchData.texture.getId(), patchData.texture.getWidth2(), patchData.texture.getHeight());
                PerformanceMonitor.countEvent("AssistPatch");
                // Unbinds the element array buffer and disables both attributes, so they are not
                // left enabled for later draws.
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                GLES20.glDisableVertexAttribArray(patchData.program.positionAttrib);
                GLES20.glDisableVertexAttribArray(patchData.program.texCoordAttrib);
                endPass(patchData);

            }
        }
    }
}
