/*
 * Base renderer for one layer, wrapping the Drawable2 that LayerFactory assigns through setLayer.
 * LayerGroup calls draw in its prepare step to bind the frame's drawer, render in its draw step,
 * and onTouch for each touch event. applyUniforms fills a UniformProgram from the config, the
 * HostCallbacks clock and a TouchTrail kept per renderer. onTouch maps event coordinates into
 * layer space and filters them by the config's ActionMode, then handleTouch turns them into calls
 * to onTouchPoint, an empty hook here.
 */
package render.layer;

import android.opengl.GLES20;
import android.view.MotionEvent;

import java.util.Random;

import render.RenderFrame;
import app.glhelper.ConfigPreloader;
import gpu.GLHelper;
import app.render.AbstractDrawer;
import app.scene3d.Drawable2;
import app.scene3d.PlaneMesh;
import app.trail.TouchTrail;
import app.graphics.DrawUtils;
import screen.ScreenMetrics;
import shader.BaseShaderProgram;

/**
 * 图层渲染控制器。
 * 封装 Drawable2，处理触摸交互（TouchTrail）、混合模式渲染和 uniform 设置。
 */
public class LayerRenderer {
    private LayerConfig config;
    /**
     * True from construction; once markDisabled clears it, every draw marks the theme resources
     * dirty when the host has them.
     */
    private boolean initialized;
    private LayerGroup host;
    private float lastX;
    private float lastY;
    private Drawable2 layer;
    private TouchTrail physics;
    /**
     * Seed sent to the randomSeed uniform. It stays 0 until releaseResources asks for a new one,
     * which the next applyUniforms then draws from the current time.
     */
    private float randomOffset;
    private boolean needsRandom;
    /**
     * Set once a move has passed touchRadius during the current press, so the press anchor is
     * reported only once.
     */
    private boolean dragging;
    private void resetRandom() {
        this.needsRandom = true;
    }

    /**
     * Scratch space for the two blend factors saved in render, shared by all instances.
     */
    private static int[] savedViewport = new int[2];
    public LayerConfig getConfig() {
        return this.config;
    }

    public void onResume() {
    }

    public LayerRenderer(LayerGroup host, LayerConfig config){
        this.initialized=true;
        this.config=config;
        this.host=host;
        ConfigPreloader.preloadTextures(config);
        ConfigPreloader.preloadShaders(config);
    }

    public LayerGroup getHost() {
        return this.host;
    }

    public Drawable2 getLayer() {
        return this.layer;
    }

    public String getName() {
        return this.config.name;
    }

    public void onPause() {
    }

    public void releaseResources() {
        if (this.physics != null) {
            this.physics.clear();
        }
        resetRandom();
    }

    public void draw(AbstractDrawer renderer, RenderFrame info) {
        this.layer.setDrawer(renderer);
        if (!this.initialized && getHost() != null && getHost().getSettings().getResources() != null) {
            getHost().getSettings().getResources().markDirty();
        }
    }

    public void setLayer(Drawable2 newLayer) {
        this.layer = newLayer;
    }

    public void applyUniforms(Drawable2 target) {
        BaseShaderProgram program = target.getShader();
        if (program instanceof UniformProgram) {
            UniformProgram uniformProgram = (UniformProgram) program;
            if (uniformProgram.hasResolutionUniform()) {
                if (target instanceof PlaneMesh) {
                    PlaneMesh planeMesh = (PlaneMesh) target;
                    // Resolution is taken only from a PlaneMesh and truncated to ints, so 320.7 by
                    // 240.2 becomes 320 by 240.
                    uniformProgram.setResolution((int) planeMesh.getWidth(), (int) planeMesh.getHeight());
                }
            }
            if (uniformProgram.hasGpuPowerUniform()) {
                uniformProgram.setGpuPower(GLHelper.getTextureUnit());
            }
            if (uniformProgram.hasColorsUniform() && this.config.vertices != null) {
                uniformProgram.setColors(this.config.vertices);
            }
            if (uniformProgram.hasTimeUniform()) {
                uniformProgram.setTimeValue(getHost().getEffects().now());
            }
            if (uniformProgram.hasFloatParamsUniform() && this.config.uvs != null) {
                uniformProgram.setFloatParams(this.config.uvs);
            }
            if (uniformProgram.hasRandomSeedUniform()) {
                if (this.needsRandom) {
                    this.randomOffset = new Random(System.currentTimeMillis()).nextFloat();
                    this.needsRandom = false;
                }
                uniformProgram.setRandomSeed(this.randomOffset);
            }
            if (uniformProgram.hasTouchesUniform()) {
                if (this.physics == null) {
                    // Created on first use, with room for 5 touch points.
                    this.physics = new TouchTrail(5, getHost().getEffects());
                }
                this.physics.updateTime();
                if (this.config.rotation == 0.0f || !this.physics.isActive()) {
                    uniformProgram.setTouchPoints(this.physics.getCapacity(), this.physics.getPoints());
                } else {
                    // The third value is lowered by the time since the last touch, capped at
                    // rotation: now 3.0, last touch 2.5 and rotation 1.0 subtract 0.5.
                    float duration = Math.min(getHost().getEffects().now() - this.physics.getLastTime(), this.config.rotation);
                    this.physics.getPoints()[2] = this.physics.getPoints()[2] - duration;
                    uniformProgram.setTouchPoints(this.physics.getCapacity(), this.physics.getPoints());
                }
                // Intensities are sent only when the shader also has the touches uniform.
                if (uniformProgram.hasIntensitiesUniform()) {
                    uniformProgram.setIntensities(this.physics.getPointDown());
                }
            }
            if (uniformProgram.hasScaleUniform()) {
                uniformProgram.setScaleValue(ScreenMetrics.scale3);
            }
        }
    }

    public void onTouchPoint(float x, float y) {
    }

    public void onTouch(MotionEvent event, boolean subTouch) {
        float x = getConfig().startX;
        // Y is negated to match the flipped layer position. With startX 10, startY 20 and a touch
        // at (100, 50) with both channels on, the point is (110, -70).
        float y = -getConfig().startY;
        if (getConfig().enabledChannels[0]) {
            x += event.getX();
        }
        if (getConfig().enabledChannels[1]) {
            y -= event.getY();
        }
        if (this.physics != null) {
            // The trail is fed even for touches that the action mode filters out below.
            this.physics.onTouch(x, y, event.getAction(), -this.layer.getPosition().x, getHost().getScale() + this.layer.getPosition().y, subTouch);
        }
        // Mode 0 takes every touch, mode 2 only touches that are not sub-touches, and mode 1 only
        // sub-touches.
        if (getConfig().actionMode.mode == 0) {
            handleTouch(x, y, event.getAction());
        } else if (getConfig().actionMode.mode == 2) {
            if (!subTouch) {
                handleTouch(x, y, event.getAction());
            }
        } else if (getConfig().actionMode.mode == 1 && subTouch) {
            handleTouch(x, y, event.getAction());
        }
    }

    private void handleTouch(float x, float y, int action) {
        // A down starts a new press: the anchor moves to it and dragging resets.
        if (action == MotionEvent.ACTION_DOWN) {
            this.dragging = false;
            this.lastX = x;
            this.lastY = y;
        }
        if (getConfig().actionMode.isModeEnabled(action)) {
            // Down and up are reported at once, and a move only past touchRadius. With radius 10
            // and anchor (0, 0), a move to (6, 8) is exactly 10 and is ignored, while a move to
            // (9, 9), about 12.7, reports (0, 0) and then (9, 9).
            if (action != MotionEvent.ACTION_MOVE) {
                onTouchPoint(x, y);
            } else if (getConfig().touchRadius != 0.0f && DrawUtils.distance(this.lastX, this.lastY, x, y) > getConfig().touchRadius) {
                if (!this.dragging) {
                    onTouchPoint(this.lastX, this.lastY);
                    this.dragging = true;
                }
                this.lastX = x;
                this.lastY = y;
                onTouchPoint(this.lastX, this.lastY);
            }
        }
    }

    public void markDisabled() {
        this.initialized = false;
    }

    public void render() {
        if (getConfig().italic) {
            // 保存当前混合因子，用图层自己的混合因子绘制后再恢复
            GLES20.glGetIntegerv(GLES20.GL_BLEND_SRC_ALPHA, savedViewport, 0);
            GLES20.glGetIntegerv(GLES20.GL_BLEND_DST_ALPHA, savedViewport, 1);
            // paddingX and paddingY must be valid GL blend factors; afterwards the saved alpha
            // factors are restored for both colour and alpha.
            GLES20.glBlendFunc(getConfig().paddingX, getConfig().paddingY);
            this.layer.render();
            GLES20.glBlendFunc(savedViewport[0], savedViewport[1]);
            return;
        }
        this.layer.render();
    }

}
