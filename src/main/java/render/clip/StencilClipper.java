/*
 * Assigns screen rectangles to stencil layers so that overlapping clips get distinct stencil
 * values. Rectangles that do not overlap share a layer. Layer n has the value 2^n - 1, giving 1,
 * 3, 7 and so on. addClip registers the rectangles ahead of time, and drawLayerRects writes every
 * layer into a cleared stencil buffer. clip then sets an equality test for each draw. Once
 * disabled, clip instead draws the rectangle into the stencil at the moment it is clipped.
 */
package render.clip;

import android.graphics.RectF;
import android.opengl.GLES20;

import java.util.ArrayList;

import app.gl.GlUtil;
import app.gl3.MatrixHelper;
import app.gl3.ObjectPool;
import app.render2.RectVertexBuffer;
import app2.PerformanceMonitor;
import gl.GLUtils2;
import graphics.ShaderPrograms;
import graphics.mesh.MeshBase;
import graphics.mesh.Shapes;
import render.MatrixTransform;
import render5.Color4;
import shader.BaseShaderProgram;
import view.rect.RectRegistry;

public class StencilClipper {

  public static int[] palette = {
      1157575526,
      1157588531,
      1156954112,
      1154285363,
      1147600691,
      1144258508,
      1144245503,
      1144219391,
      1140862648,
      1154233343,
  };

  /**
   * Wraps around the palette, so mode 15 with 10 entries uses index 5.
   */
  public static int colorFor(int index) {
    return palette[index % palette.length];
  }

  static class LayerPool extends ObjectPool<RectRegistry> {
    @Override
    public RectRegistry create() {
      return new RectRegistry();
    }
  }

  private static LayerPool layerPool = new LayerPool();
  private ArrayList<RectRegistry> layers;
  private RectRegistry currentLayer;
  private static RectVertexBuffer rectBuffer = new RectVertexBuffer(50);
  private static Color4 colorHolder = new Color4();
  /**
   * This is the mask used by later equality tests. It always equals the newest layer's value, so
   * it covers the bits of every layer.
   */
  private int stencilRef = 1;
  /**
   * Shared scratch matrix for all clippers; it is overwritten on each applyClip call.
   */
  private static float matrix[] = new float[16];

  public StencilClipper() {
    layers = new ArrayList<RectRegistry>();
    initRoot();
  }

  /**
   * For example, pushing onto a root-only list makes the size 2, so stencilRef becomes 2^2 - 1 =
   * 3.
   */
  private void pushLayer() {
    currentLayer = layerPool.acquire();
    layers.add(currentLayer);
    stencilRef = (int) Math.pow(2, layers.size())-1;
    currentLayer.setMode(stencilRef);
  }

  /**
   * Returns every layer to the pool and starts again with a single root layer.
   */
  public void reset() {
    for (int i = 0; i < layers.size(); i++) {
      RectRegistry registry = layers.get(i);
      registry.clear();
      layerPool.release(registry);
    }
    layers.clear();
    initRoot();
  }

  /**
   * When enabled, the stencil was already written by drawLayerRects, so only the test is set.
   * Fragments pass where the stored bits under stencilRef equal transform.steps.
   */
  public void clip(MatrixTransform transform) {
    if (isEnabled()) {
      GlUtil.assertNoGlError("clipMap");
      GLES20.glEnable(GLES20.GL_STENCIL_TEST);
      GLES20.glStencilFunc(GLES20.GL_EQUAL, transform.steps, stencilRef);
      GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
      PerformanceMonitor.countClip();
      GlUtil.assertNoGlError("clipMap");
    } else {
      applyClip(transform);
    }
  }

  public void disableStencil() {
    GLES20.glDisable(GLES20.GL_STENCIL_TEST);
  }

  /**
   * Chooses the lowest layer whose rectangles miss transform.clipBounds, and pushes a new layer if
   * none does. It then stamps transform.bounds with that layer's value.
   */
  public void applyClip(MatrixTransform transform) {
    RectRegistry layerForClip = null;
    boolean nestAccepted = false;

    for (int level = 0; level < layers.size(); level++) {
      layerForClip = layers.get(level);
      boolean clipCollides = layerForClip.intersectsAny(transform.clipBounds);

      if (!clipCollides) {
        layerForClip.addRect(transform.bounds);
        nestAccepted = true;
        transform.steps = layerForClip.getMode();
        break;
      }
    }

    if (!nestAccepted) {
      pushLayer();
      currentLayer.addRect(transform.bounds);
      transform.steps = currentLayer.getMode();
    }

    GlUtil.assertNoGlError("clipMap");
    GLES20.glEnable(GLES20.GL_STENCIL_TEST);

    BaseShaderProgram program = ShaderPrograms.colorProgram;
    MeshBase unitPlane = Shapes.unitPlane;
    // GL_NEVER fails every fragment, so no color is drawn. The fail operation REPLACE still writes
    // transform.steps into the stencil wherever the plane covers.
    GLES20.glStencilFunc(GLES20.GL_NEVER, transform.steps, transform.steps);
    GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_REPLACE, GLES20.GL_REPLACE);
    program.draw();
    unitPlane.upload();
    /* Map stencil buffer */
    GlUtil.assertNoGlError("clipMap");
    GLES20.glEnable(GLES20.GL_CULL_FACE);

    // map the unit plane onto the clip bounds
    RectF bounds = transform.bounds;
    // The orthographic matrix built from the bounds stretches the unit plane to cover exactly the
    // clip rectangle.
    MatrixHelper.buildOrthoMatrix(matrix, bounds.left, bounds.top, bounds.right, bounds.bottom);
    MatrixHelper.uploadMvpMatrix(matrix, program);

    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, unitPlane.getVertexBufferId());
    GLES20.glEnableVertexAttribArray(program.positionAttrib);
    GLES20.glVertexAttribPointer(
        program.positionAttrib, 3,
        GLES20.GL_FLOAT,
        false,
        0,
        0);

    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, unitPlane.getIndexBufferId());
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, unitPlane.getIndexCount(),
        GLES20.GL_UNSIGNED_SHORT,
        0);
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

    GlUtil.assertNoGlError("clipMap");
    GLES20.glDisableVertexAttribArray(program.positionAttrib);

    //restore clip config
    GLES20.glStencilFunc(GLES20.GL_EQUAL, transform.steps, stencilRef);
    GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
    PerformanceMonitor.countClip();
    GlUtil.assertNoGlError("clipMap");
  }

  /**
   * The root layer has the value 1. It also re-enables the clipper, which is why disable sets
   * enabled after calling reset.
   */
  private void initRoot() {
    currentLayer = layerPool.acquire();
    layers.add(currentLayer);
    stencilRef = 1;
    currentLayer.setMode(stencilRef);
    enabled = true;
  }

  /**
   * The clear must come first, so pixels outside every rectangle stay 0 and fail the equality test
   * for any layer. Layers are written in list order, so a higher layer overwrites a lower one
   * where they overlap.
   */
  public void drawLayerRects() {
    GlUtil.assertNoGlError("clipMap");

    // Clear stencil buffer to 0 before the layer areas are marked.
    GLES20.glClearStencil(0);
    GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
    if (enabled) {
      GLES20.glEnable(GLES20.GL_STENCIL_TEST);

      for (int i = 0; i < layers.size(); i++) {
        RectRegistry layer = layers.get(i);
        ArrayList<RectF> rects = layer.getRects();
        if (rects.size() != 0) {

          for (int ri = 0; ri < rects.size(); ri++) {
            RectF bounds = rects.get(ri);
            rectBuffer.setRect(ri, bounds);
          }

          rectBuffer.upload();

          BaseShaderProgram program = ShaderPrograms.colorProgram;

          // Each rectangle is six vertices, two triangles, and they are drawn with the identity
          // matrix, so the registry's rectangle coordinates are used as given.
          GLES20.glStencilFunc(GLES20.GL_NEVER, layer.getMode(), layer.getMode());
          GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_REPLACE, GLES20.GL_REPLACE);
          program.draw();

          GlUtil.assertNoGlError("clipMap");
          GLES20.glEnable(GLES20.GL_CULL_FACE);

          GLES20.glUniformMatrix4fv(program.mvpUniform, 1, false, GLUtils2.identityMatrix, 0);
          GLES20.glEnableVertexAttribArray(program.positionAttrib);
          GLES20.glVertexAttribPointer(
              program.positionAttrib, 3,
              GLES20.GL_FLOAT,
              false,
              0,
              rectBuffer.getVertices());

          GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, rects.size() * 6);

          GLES20.glDisableVertexAttribArray(program.positionAttrib);
          GlUtil.checkGlErrorWithIntParams("clipMap", rects.size(), 0);
        }
      }
      GLES20.glDisable(GLES20.GL_STENCIL_TEST);
    }
  }

  /**
   * For each layer, a collision result of 0 stores the pair in that layer, and 2 disables clipping
   * altogether. Any other result tries the next layer, and when no layer accepts the pair a new
   * one is pushed. Nothing happens while disabled.
   */
  public void addClip(MatrixTransform transform) {
    if (enabled) {
      boolean nestAccepted = false;

      for (int level = 0; level < layers.size(); level++) {
        RectRegistry layer = layers.get(level);
        int collision = layer.findCollision(transform.clipBounds, transform.bounds);

        if (collision == 0) {
          layer.addRectPair(transform.clipBounds, transform.bounds);
          nestAccepted = true;
          transform.steps = layer.getMode();
          break;

        } else if (collision == 2) {
          disable();
          //if we have to disable clip we also do not need to create a rect
          return;
        }
      }

      if (!nestAccepted) {
        pushLayer();
        currentLayer.addRectPair(transform.clipBounds, transform.bounds);
        transform.steps = currentLayer.getMode();
      }
    }
  }

  /**
   * Debug overlay that fills each layer's rectangles with the palette color for its stencil value.
   */
  public void drawLayerBounds() {
    if (enabled) {
      for (int i = 0; i < layers.size(); i++) {
        RectRegistry layer = layers.get(i);
        ArrayList<RectF> rects = layer.getRects();

        for (int ri = 0; ri < rects.size(); ri++) {
          RectF bounds = rects.get(ri);
          rectBuffer.setRect(ri, bounds);
        }

        rectBuffer.upload();

        BaseShaderProgram program = ShaderPrograms.colorProgram;

        program.draw();

        colorHolder.setColor(StencilClipper.colorFor(layer.getMode()));
        program.setColorArray(colorHolder.rgbaFloats);

        GLES20.glEnable(GLES20.GL_CULL_FACE);

        GLES20.glUniformMatrix4fv(program.mvpUniform, 1, false, GLUtils2.identityMatrix, 0);
        GLES20.glEnableVertexAttribArray(program.positionAttrib);
        GLES20.glVertexAttribPointer(
            program.positionAttrib, 3,
            GLES20.GL_FLOAT,
            false,
            0,
            rectBuffer.getVertices());

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, rects.size() * 6);
        GLES20.glDisableVertexAttribArray(program.positionAttrib);
      }
    }
  }

  private boolean enabled = true;

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Disabling leaves no layers for drawLayerRects to write, so every later clip call goes through
   * applyClip.
   */
  public void disable() {
    reset();
    enabled = false;
  }
}
