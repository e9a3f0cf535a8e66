/*
 * Records textured-quad draws onto a GLES20RecordingCanvas and later executes them with GLES20.
 * Each recording method builds a pooled DrawCommand (texture, optional second texture, paint alpha
 * or tint colour, optional sub-rectangle texture coordinates and a model matrix derived from the
 * canvas matrix). It wraps the command in a pooled Recycler whose owner is the shared
 * BitmapDrawHandler, then adds it to the canvas. BitmapDrawHandler.prepare, called with that
 * command, picks a shader program from the tint, filter and alpha state, binds the texture and
 * mesh buffers and issues glDrawElements. drawTextureDirect and drawRenderNode draw immediately
 * instead of recording. The static matrix, drawMatrix and texCoords arrays are scratch state
 * shared by every call, so these methods have to run one at a time on the GL thread.
 */
package gfx.assist;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;

import app.buffer.DirtyVec2Buffer;
import app.gl.view.DrawNode;
import app.gl.view.RenderNode;
import app.pool.Recycler;
import shader.BaseShaderProgram;
import app.gl3.MatrixHelper;
import com.baidu.facemoji.glframework.viewsystem.view.GLES20RecordingCanvas;
import gl.GLUtils2;
import e4.MatrixUtils;
import graphics.ShaderPrograms;
import graphics.mesh.MeshBase;
import graphics.mesh.Shapes;
import java.nio.Buffer;
import app2.PerformanceMonitor;
import render.Transformer;
import render.cache.TextCache;
import render5.Color4;
import render.command.DrawCommand;
import render3.ChildDrawStep;
import render4.BitmapTexture;
import render4.RenewableTexture;
import render4.SurfaceResource;
import render4.Texture;
import render4.TextureCache;
import ui.tint.TintColorFilter;

public class AssistBitmap {
    /**
     * Passed as the label to PerformanceMonitor.countDrawCommand after each glDrawElements in
     * drawQuadDebug and in the handler.
     */
    public static String tag = "AssistBitmap";
    public static final String DEFAULT = "AssistBitmapDefault";
    /**
     * One handler instance is the owner of every Recycler this class enqueues. It declares no
     * fields, so all per-draw state travels in the DrawCommand.
     */
    private static BitmapDrawHandler bitmapHandler = new BitmapDrawHandler();
    /**
     * Four vec2 entries, one per quad corner, overwritten by the handler on every draw whose
     * command has customTexCoords set.
     */
    private static DirtyVec2Buffer texCoords = new DirtyVec2Buffer(4);
    /**
     * Scratch array that receives the Android Matrix converted by drawBitmapMatrix.
     */
    private static float[] matrix = new float[16];
    /**
     * Scratch MVP matrix rebuilt from scratch on each call to drawTextureDirect and
     * drawRenderNode.
     */
    private static float[] drawMatrix = new float[16];

    private static BitmapTexture toTexture(Bitmap bitmap) {
        return TextureCache.get(bitmap);
    }

    /**
     * Draws at once with the plain texture program rather than recording an operation on a canvas.
     */
    public static void drawTexture(int textureId, float pixelWidth, float pixelHeight, int translateX, int translateY) {
        drawTextureDirect(ShaderPrograms.textureProgram, textureId, pixelWidth, pixelHeight, translateX, translateY);
    }

    /**
     * offsetX, offsetY, textureWidth and textureHeight pick a region of the texture in pixels and
     * turn into UVs in enqueueDraw. left, top, right and bottom go to
     * MatrixHelper.computeDefaultMatrix.
     */
    public static void drawBitmap(GLES20RecordingCanvas canvas, Bitmap bitmap, float offsetX, float offsetY, float textureWidth,
                                  float textureHeight, float left, float top, float right, float bottom, Paint paint) {
        enqueueDraw(canvas, toTexture(bitmap), null, offsetX, offsetY, textureWidth, textureHeight, left, top, right, bottom, paint);
    }

    /**
     * The second texture is read by the handler only on the tint or colour-filter path, where it
     * switches to fillProgram and is bound to texture unit 1.
     */
    public static void drawBitmapPair(GLES20RecordingCanvas canvas, Bitmap bitmap, Bitmap secondBitmap,
                                      float offsetX, float offsetY, float textureWidth, float textureHeight,
                                      float left, float top, float right, float bottom, Paint paint) {
        enqueueDraw(canvas, toTexture(bitmap), toTexture(secondBitmap), offsetX, offsetY, textureWidth, textureHeight, left, top, right, bottom, paint);
    }

    /**
     * Places the whole texture at (0, 0) with its own width and height, then premultiplies that
     * model matrix by the given transform. No alpha, tint or custom UVs are set, so the command
     * keeps the defaults from DrawCommand.create.
     */
    public static void drawBitmapMatrix(GLES20RecordingCanvas canvas, Bitmap bitmap, Matrix transform, Paint paint) {
        RenewableTexture texture = toTexture(bitmap);
        DrawCommand command = DrawCommand.create();
        command.texture = texture;
        MatrixUtils.copyToFloats(transform, matrix);
        MatrixHelper.computeDefaultMatrix(canvas.getCanvasMatrix().values, canvas.getCanvasMatrix().offset, command, 0.0f, 0.0f, texture.getWidth2(), texture.getHeight());
        float[] modelMatrix = command.modelMatrix;
        // A separate result array is needed because android.opengl.Matrix.multiplyMM gives
        // undefined results when the result overlaps an input. The product is then copied back
        // into the command's own modelMatrix.
        float[] product = new float[16];
        android.opengl.Matrix.multiplyMM(product, 0, matrix, 0, modelMatrix, 0);
        System.arraycopy(product, 0, modelMatrix, 0, 16);
        Recycler recycler = Recycler.obtain();
        recycler.content = command;
        recycler.owner = bitmapHandler;
        canvas.addOp(recycler);
    }

    public static void drawTextureRect(GLES20RecordingCanvas canvas, Texture texture, float offsetX, float offsetY,
                                       float textureWidth, float textureHeight, float left, float top, float right, float bottom, Paint paint) {
        enqueueDraw(canvas, texture, null, offsetX, offsetY, textureWidth, textureHeight, left, top, right, bottom, paint);
    }

    public static void drawTexturePair(GLES20RecordingCanvas canvas, Texture texture, Texture secondTexture,
                                       float offsetX, float offsetY, float textureWidth, float textureHeight,
                                       float left, float top, float right, float bottom, Paint paint) {
        enqueueDraw(canvas, texture, secondTexture, offsetX, offsetY, textureWidth, textureHeight, left, top, right, bottom, paint);
    }

    /**
     * Uses the mesh's own geometry: createOp copies the canvas matrix unchanged and computes no
     * bounds-based placement.
     */
    public static void drawMesh(GLES20RecordingCanvas canvas, Texture texture, MeshBase mesh) {
        DrawCommand command = createOp(canvas, texture, mesh);
        Recycler recycler = Recycler.obtain();
        recycler.content = command;
        recycler.owner = bitmapHandler;
        canvas.addOp(recycler);
    }

    /**
     * Setting tinted sends the handler down its first branch (fadeColorProgram with per-vertex
     * colours). That branch is tested before any tint or alpha branch.
     */
    public static void drawMeshTinted(GLES20RecordingCanvas canvas, Texture texture, MeshBase mesh, int tint) {
        DrawCommand command = createOp(canvas, texture, mesh);
        command.color.setColor(tint);
        command.tinted = true;
        Recycler recycler = Recycler.obtain();
        recycler.content = command;
        recycler.owner = bitmapHandler;
        canvas.addOp(recycler);
    }

    /**
     * Immediate draw of the unit plane scaled to pixelWidth by pixelHeight. For example, if the
     * unit plane were 2 wide, pixelWidth 300 would give scaleX 150. The caller's translateY is
     * negated before translating.
     */
    public static void drawTextureDirect(BaseShaderProgram program, int textureId, float pixelWidth, float pixelHeight, int translateX, int translateY) {
        android.opengl.Matrix.setIdentityM(drawMatrix, 0);
        // Identity times GLUtils2.baseMatrix leaves drawMatrix equal to baseMatrix, which acts as
        // a copy without aliasing the shared base.
        android.opengl.Matrix.multiplyMM(drawMatrix, 0, GLUtils2.baseMatrix, 0, drawMatrix, 0);
        program.draw();
        // Culling is switched on and left on after the method returns.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        float scaleX = pixelWidth / Shapes.unitPlane.getWidth();
        float scaleY = pixelHeight / Shapes.unitPlane.getHeight();
        MeshBase mesh = Shapes.unitPlane;
        mesh.upload();
        // The translation comes before the scale, so it is in unscaled units and the scale acts
        // only on the plane's vertices.
        android.opengl.Matrix.translateM(drawMatrix, 0, (float) translateX, -((float) translateY), 0.0f);
        android.opengl.Matrix.scaleM(drawMatrix, 0, scaleX, scaleY, 1.0f);
        GLES20.glUniformMatrix4fv(program.mvpUniform, 1, false, drawMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getVertexBufferId());
        GLES20.glEnableVertexAttribArray(program.positionAttrib);
        GLES20.glVertexAttribPointer(program.positionAttrib, 3, GLES20.GL_FLOAT, false, 0, 0);
        // glVertexAttribPointer records the buffer bound at call time, so unbinding right after
        // does not detach the attribute.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // The mesh's "normal" buffer supplies the two-component texture coordinates.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getNormalBufferId());
        GLES20.glVertexAttribPointer(program.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(program.texCoordAttrib);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.getIndexBufferId());
        // The index buffer holds 16-bit indices, so one mesh can address at most 65536 vertices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glDisableVertexAttribArray(program.positionAttrib);
        GLES20.glDisableVertexAttribArray(program.texCoordAttrib);
    }

    /**
     * Assumes the caller has already activated the program, uploaded the mesh and set the MVP
     * uniform. It only binds the texture and buffers, draws, counts the draw, and then resets the
     * attribute and buffer state.
     */
    private static void drawQuadDebug(BaseShaderProgram program, int textureId, MeshBase mesh, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getVertexBufferId());
        GLES20.glEnableVertexAttribArray(program.positionAttrib);
        GLES20.glVertexAttribPointer(program.positionAttrib, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.getNormalBufferId());
        GLES20.glVertexAttribPointer(program.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(program.texCoordAttrib);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.getIndexBufferId());
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0);
        PerformanceMonitor.countDrawCommand(tag, textureId, width, height);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glDisableVertexAttribArray(program.positionAttrib);
        GLES20.glDisableVertexAttribArray(program.texCoordAttrib);
    }

    /**
     * node.totalOpacity serves as alpha here: 1.0 selects the plain texture program, and any other value
     * selects the alpha program with that value.
     */
    public static void drawRenderNode(DrawNode node, int textureId, int width, int height) {
        float scaleX = node.totalOpacity;
        BaseShaderProgram program;
        if (scaleX == 1.0f) {
            program = ShaderPrograms.textureProgram;
            program.draw();
        } else {
            program = ShaderPrograms.alphaProgram;
            program.draw();
            program.setAlpha(scaleX);
        }
        // The node decides the cull state rather than the fixed glEnable used in
        // drawTextureDirect.
        node.applyCullFace();
        float unitScaleX = (float) width / Shapes.unitPlane.getWidth();
        float unitScaleY = (float) height / Shapes.unitPlane.getHeight();
        // The world matrix is copied so that the translate and scale below change only the scratch
        // matrix, not the node.
        System.arraycopy(node.worldMatrix, 0, drawMatrix, 0, 16);
        MeshBase mesh = Shapes.fadePlane;
        mesh.upload();
        android.opengl.Matrix.translateM(drawMatrix, 0, 0.0f, 0.0f, 0.0f);
        android.opengl.Matrix.scaleM(drawMatrix, 0, unitScaleX, unitScaleY, 1.0f);
        GLES20.glUniformMatrix4fv(program.mvpUniform, 1, false, drawMatrix, 0);
        drawQuadDebug(program, textureId, mesh, width, height);
    }

    /**
     * Paint handling has three cases. A TintColorFilter paint sets the tint colour, colorFiltered
     * and paintAlpha = alpha/255 (alpha 128 gives about 0.502). Any other paint uses its alpha,
     * except that TextCache.TextTexture keeps 1.0. A null paint gives 1.0. Callers in this class
     * ignore the returned command.
     */
    private static DrawCommand enqueueDraw(GLES20RecordingCanvas canvas, Texture texture, Texture secondTexture,
                                           float offsetX, float offsetY, float textureWidth, float textureHeight,
                                           float left, float top, float right, float bottom, Paint paint) {
        DrawCommand command = DrawCommand.create();
        command.secondTexture = secondTexture;
        float alpha = 1.0f;

        if (paint != null) {
            ColorFilter colorFilter = paint.getColorFilter();
            if (colorFilter != null && (colorFilter instanceof TintColorFilter)) {
                int tintColor = ((TintColorFilter) colorFilter).getColor();
                command.color.setColor(tintColor);
                command.paintAlpha = (float) paint.getAlpha() / 255.0f;
                command.colorFiltered = true;
            } else {
                if (!(texture instanceof TextCache.TextTexture)) {
                    alpha = (float) paint.getAlpha() / 255.0f;
                }
                command.paintAlpha = alpha;
            }
        } else {
            command.paintAlpha = alpha;
        }

        command.texture = texture;

        // Custom UVs are set only when the requested region differs from the whole texture. A
        // 256×128 region at (0, 0) of a 256×128 texture keeps the mesh's own coordinates. A
        // texture with zero width or height would make these divisions infinite or NaN.
        if (offsetX != 0.0f || offsetY != 0.0f || textureWidth != texture.getWidth2() || textureHeight != texture.getHeight()) {
            float texWidth = texture.getWidth2();
            float texHeight = texture.getHeight();
            command.customTexCoords = true;
            // four (u, v) pairs, one per corner of the source rectangle
            float[] uv = command.texCoordValues;
            // Corner order is (uScale, vScale), (uOffset, vScale), (uScale, vOffset), (uOffset,
            // vOffset). For example, a 128×64 region at (0, 0) of a 256×128 texture gives (0.5,
            // 0.5), (0, 0.5), (0.5, 0), (0, 0); at (128, 64) it gives (1, 1), (0.5, 1), (1, 0.5),
            // (0.5, 0.5).
            float uScale = uv[0] = (offsetX + textureWidth) / texWidth;
            float vScale = uv[1] = (offsetY + textureHeight) / texHeight;
            float uOffset = uv[2] = offsetX / texWidth;
            uv[3] = vScale;
            uv[4] = uScale;
            float vOffset = uv[5] = offsetY / texHeight;
            uv[6] = uOffset;
            uv[7] = vOffset;
        }

        // Fills the command's matrices from the canvas matrix at its offset and the bounds left,
        // top, right and bottom.
        MatrixHelper.computeDefaultMatrix(canvas.getCanvasMatrix().values, canvas.getCanvasMatrix().offset, command, left, top, right, bottom);
        // Textures that are a SurfaceResource are drawn on fadePlane. For the others, the mesh
        // stays whatever DrawCommand.create left.
        if (texture instanceof SurfaceResource) {
            command.mesh = Shapes.fadePlane;
        }

        // The pooled Recycler carries the command. Its owner is the step the canvas hands it to
        // when the operation is drawn.
        Recycler recycler = Recycler.obtain();
        recycler.content = command;
        recycler.owner = bitmapHandler;
        canvas.addOp(recycler);
        return command;
    }

    /**
     * The origin comes from the first two entries of the mesh's scratch array. The model matrix is
     * a straight 16-float copy of the canvas matrix, starting at its offset.
     */
    private static DrawCommand createOp(GLES20RecordingCanvas canvas, Texture texture, MeshBase mesh) {
        DrawCommand command = DrawCommand.create();
        command.texture = texture;
        command.mesh = mesh;
        command.originX = mesh.getScratch()[0];
        command.originY = mesh.getScratch()[1];
        System.arraycopy(canvas.getCanvasMatrix().values, canvas.getCanvasMatrix().offset, command.modelMatrix, 0, 16);
        return command;
    }

    /**
     * Takes the same path as drawTextureRect. Nothing specific to tiling is set here.
     */
    public static void drawTextureTiled(GLES20RecordingCanvas canvas, Texture texture, float offsetX, float offsetY,
                                        float textureWidth, float textureHeight, float left, float top, float right, float bottom, Paint paint) {
        enqueueDraw(canvas, texture, null, offsetX, offsetY, textureWidth, textureHeight, left, top, right, bottom, paint);
    }

    /**
     * Executes one recorded DrawCommand: it chooses a program, sets uniforms, binds texture unit 0
     * and the mesh buffers, draws, and restores the attribute state.
     */
    private static class BitmapDrawHandler extends ChildDrawStep {
        @Override
        public void prepare(int phase, Transformer transformer) {
            DrawCommand command = (DrawCommand) transformer;

            // The draw is skipped when the command is disabled or RenderNode.hasFlag(phase) is
            // true. endPass at the end still runs in both cases.
            if (command.enabled && !RenderNode.hasFlag(phase)) {
                beginPass(command);
                finish(command);
                Color4 color = command.color;
                // Program choice is tested in order. tinted uses fadeColorProgram. A colour tint
                // or colorFiltered uses fill, custom, alphaMask or colorTexture. An alpha of
                // exactly 1.0 uses textureProgram. Anything else uses alphaProgram with that
                // alpha.
                if (command.tinted) {
                    command.program = ShaderPrograms.fadeColorProgram;
                    command.program.draw();
                    GLES20.glEnableVertexAttribArray(command.program.colorAttrib);
                    ((Buffer) command.mesh.getMesh().getPositions().getBuffer()).position(0);
                    command.program.setAlpha(command.alpha);
                    GLES20.glVertexAttribPointer(command.program.colorAttrib, 4,
                            GLES20.GL_FLOAT, false, 0, command.mesh.getMesh().getPositions().getBuffer());
                } else if (color.hasTint() || command.colorFiltered) {
                    // Fills color.scaledRgba with the colour scaled by command.alpha.
                    // setColorArray sends that array to whichever program this branch picks.
                    color.applyScale(command.alpha);

                    Texture secondTexture = command.secondTexture;
                    if (secondTexture != null) {
                        secondTexture.setOptions(transformer);
                        command.program = ShaderPrograms.fillProgram;
                        command.program.draw();
                        ShaderPrograms.fillProgram.applyFill();
                        // The second texture goes to unit 1. The main texture is bound after this,
                        // at unit 0, so unit 0 is left active for the rest of the draw.
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, command.secondTexture.getId());
                    } else {
                        if (command.useCustomProgram) {
                            command.program = ShaderPrograms.customProgram;
                            command.program.draw();
                            ShaderPrograms.customProgram.setCustomParam(command.customParam);
                        } else {
                            // A paint with a TintColorFilter leads here with colorFiltered set and
                            // selects alphaMaskProgram. Other tinted colours use
                            // colorTextureProgram.
                            command.program = command.colorFiltered ?
                                    ShaderPrograms.alphaMaskProgram : ShaderPrograms.colorTextureProgram;
                            command.program.draw();
                        }
                    }
                    command.program.setColorArray(color.scaledRgba);
                } else if (command.alpha == 1.0f) {
                    command.program = ShaderPrograms.textureProgram;
                    command.program.draw();
                } else {
                    command.program = ShaderPrograms.alphaProgram;
                    command.program.draw();
                    command.program.setAlpha(command.alpha);
                }
                applyCullFace(command);
                GLES20.glUniformMatrix4fv(command.program.mvpUniform, 1, false, command.mvpMatrix, 0);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, command.texture.getId());
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, command.mesh.getVertexBufferId());
                GLES20.glEnableVertexAttribArray(command.program.positionAttrib);
                GLES20.glVertexAttribPointer(command.program.positionAttrib, 3,
                        GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                // No GL_ARRAY_BUFFER is bound at this point, which is what lets
                // glVertexAttribPointer below take the client-side texCoords buffer. The eight
                // stored floats fill vertex 0 through vertex 3 in the corner order of enqueueDraw,
                // so the mesh's vertex order has to match.
                if (command.customTexCoords) {
                    DirtyVec2Buffer coords0 = texCoords;
                    float[] uv0 = command.texCoordValues;
                    coords0.set(0, uv0[0], uv0[1]);
                    DirtyVec2Buffer coords1 = texCoords;
                    float[] uv1 = command.texCoordValues;
                    coords1.set(1, uv1[2], uv1[3]);
                    DirtyVec2Buffer coords2 = texCoords;
                    float[] uv2 = command.texCoordValues;
                    coords2.set(2, uv2[4], uv2[5]);
                    DirtyVec2Buffer coords3 = texCoords;
                    float[] uv3 = command.texCoordValues;
                    coords3.set(3, uv3[6], uv3[7]);
                    // Only a changed buffer is uploaded. The position reset makes GL read from
                    // corner 0.
                    texCoords.uploadIfDirty();
                    ((Buffer) texCoords.getBuffer()).position(0);
                    GLES20.glVertexAttribPointer(command.program.texCoordAttrib, 2,
                            GLES20.GL_FLOAT, false, 0, texCoords.getBuffer());
                    GLES20.glEnableVertexAttribArray(command.program.texCoordAttrib);
                } else {
                    // Without custom UVs, texture coordinates come from the mesh's "normal"
                    // buffer, as in the immediate draws.
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, command.mesh.getNormalBufferId());
                    GLES20.glVertexAttribPointer(command.program.texCoordAttrib, 2,
                            GLES20.GL_FLOAT, false, 0, 0);
                    GLES20.glEnableVertexAttribArray(command.program.texCoordAttrib);
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                }
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, command.mesh.getIndexBufferId());
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, command.mesh.getIndexCount(),
                        GLES20.GL_UNSIGNED_SHORT, 0);

                PerformanceMonitor.countDrawCommand(tag, command.texture.getId(),
                         command.texture.getWidth2(), command.texture.getHeight());
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                GLES20.glDisableVertexAttribArray(command.program.positionAttrib);
                GLES20.glDisableVertexAttribArray(command.program.texCoordAttrib);
                // A location of -1 means the program has no colour attribute. Passing it to
                // glDisableVertexAttribArray would be an invalid index.
                int colorAttribLocation = command.program.colorAttrib;
                if (colorAttribLocation != -1) {
                    GLES20.glDisableVertexAttribArray(colorAttribLocation);
                }
            }
            endPass(command);
        }
    }

}
